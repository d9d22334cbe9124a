package com.garrobex.provider;

import android.net.Uri;

import com.garrobex.contract.MessageContract;
import com.garrobex.message.utils.SyncUris;

/**
 * Tables of the message provider. Rows are addressed as content://AUTHORITY/&lt;table&gt;/&lt;id&gt;;
 * change notifications go out on the notifier authority (MessageContract.NOTIFIER_AUTHORITY).
 */
public final class ProviderContracts {

    /**
     * The message provider's authority; its notifier is com.garrobex.message.notifier.
     */
    public static final String AUTHORITY = "com.garrobex.message.provider";

    private static final String CONTENT = "content://" + AUTHORITY + "/";

    /**
     * Notification URIs use the notifier authority, so they differ from the content URIs even for
     * the same table path.
     */
    private static final String NOTIFIER = "content://" + MessageContract.NOTIFIER_AUTHORITY + "/";

    private ProviderContracts() {
    }

    /**
     * Columns every message table holds: account_id, entity_uri, mime_type, dirty, deleted,
     * sync1..sync5 (named as literals by the callers).
     */
    public interface CommonMessageColumns {
    }

    /**
     * Columns of rows mirrored from a server: remote_id.
     */
    public interface EntityRemoteColumns {
    }

    /**
     * Folder definitions shared by the folder tables.
     */
    public interface FolderDefinitions {
    }

    /**
     * The message table.
     */
    public static final class MessageTable {

        private static final String PATH = "message";

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + PATH);

        /**
         * CONTENT_URI as the sync adapter.
         */
        public static final Uri ADAPTER_CONTENT_URI = SyncUris.appendSyncAdapterFlag(CONTENT_URI, true);

        /**
         * The URI a sync adapter reads pending changes from.
         */
        public static final Uri SYNC_URI = ADAPTER_CONTENT_URI;

        /**
         * ADAPTER_PROJECTION repeats these 21 columns in the same order, so a column index valid
         * here is valid there too.
         */
        public static final String[] DEFAULT_PROJECTION = {
                "_id", "remote_id", "folder_id", "account_id", "entity_uri", "mime_type",
                "conversation_entity_uri", "sender", "sender_address", "timestamp", "creation_timestamp",
                "reply_state_timestamp", "subject", "state", "body_preview", "download_images", "meeting_info",
                "message_class", "message_mime_uri", "attachment_count", "priority_state"
        };

        /**
         * DEFAULT_PROJECTION and the sync adapter's columns.
         */
        public static final String[] ADAPTER_PROJECTION = {
                "_id", "remote_id", "folder_id", "account_id", "entity_uri", "mime_type",
                "conversation_entity_uri", "sender", "sender_address", "timestamp", "creation_timestamp",
                "reply_state_timestamp", "subject", "state", "body_preview", "download_images", "meeting_info",
                "message_class", "message_mime_uri", "attachment_count", "priority_state",
                "sync1", "sync2", "sync3", "sync4", "sync5", "dirty", "deleted"
        };

        private MessageTable() {
        }

        /**
         * The single-bit values of the message state column; MessageValue names bits by reflection
         * over these fields.
         */
        public static class StateFlags {
            public final long FLAG_1 = 0x1L;
            public final long FLAG_2 = 0x2L;
            public final long FLAG_16 = 0x10L;
            public final long READ = 0x40L;
            /**
             * READ and UNREAD are separate bits, so a state value can carry both or neither.
             */
            public final long UNREAD = 0x80L;
            public final long FLAG_256 = 0x100L;
            public final long FLAG_512 = 0x200L;
            public final long FLAG_1024 = 0x400L;
            public final long FLAG_2048 = 0x800L;
            public final long FLAG_16384 = 0x4000L;
            public final long ATTACHMENT = 0x10000L;
        }
    }

    /**
     * The message body table.
     */
    public static final class MessageBody {

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + "body");

        public static final String[] DEFAULT_PROJECTION = {
                "_id", "message_id", "account_id", "data", "type", "path", "message_body_uri", "state",
                "sync1", "sync2", "sync3", "sync4", "sync5"
        };

        private MessageBody() {
        }
    }

    /**
     * The message contact (sender and recipient) table.
     */
    public static final class MessageContact {

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + "contact");

        public static final String[] DEFAULT_PROJECTION = {
                "_id", "message_id", "account_id", "name", "friendly_name", "address", "address_type", "field_type"
        };

        private MessageContact() {
        }
    }

    /**
     * The conversation table.
     */
    public static final class Conversations {

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + "conversation");

        public static final String[] PROJECTION = {
                "_id", "entity_uri", "mime_type", "server_id", "account_id", "name", "subject", "state",
                "participants", "summary", "last_message_id", "last_message_entity_uri", "last_message_timestamp",
                "last_message_state", "last_inbound_message_state", "unread_count", "draft_count", "sent_count",
                "error_count", "filed_count", "inbound_count", "flagged_count", "high_importance_count",
                "low_importance_count", "meeting_invite_count", "total_message_count", "total_attachment_count",
                "system_extras_text", "priority_state"
        };

        private Conversations() {
        }
    }

    /**
     * The message attachment table.
     */
    public static final class Attachments {

        private static final String PATH = "attachment";

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + PATH);

        /**
         * Sub-paths of the attachment table URI, e.g. .../attachment/download and
         * .../attachment/view.
         */
        public static final Uri DOWNLOAD_URI = Uri.parse(CONTENT + PATH + "/download");

        public static final Uri VIEW_URI = Uri.parse(CONTENT + PATH + "/view");

        /**
         * Same path under the notifier authority, not the provider's.
         */
        public static final Uri NOTIFICATION_URI = Uri.parse(NOTIFIER + PATH);

        private Attachments() {
        }
    }

    /**
     * The email attachment table.
     */
    public static final class MessageItems {

        /**
         * Same URI layout as Attachments under its own path; both notify on the notifier
         * authority.
         */
        private static final String PATH = "emailattachment";

        public static final Uri CONTENT_URI = Uri.parse(CONTENT + PATH);

        public static final Uri DOWNLOAD_URI = Uri.parse(CONTENT + PATH + "/download");

        public static final Uri VIEW_URI = Uri.parse(CONTENT + PATH + "/view");

        public static final Uri NOTIFICATION_URI = Uri.parse(NOTIFIER + PATH);

        private MessageItems() {
        }
    }
}
