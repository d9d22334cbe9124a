/*
 * Defines the contract for a priority content provider: its authority and base URIs, three
 * accepted item MIME types, column names and projections for sender, message and conversation
 * tables, and builders for SQL CASE expressions that compute a priority state. Each table URI
 * carries its MIME type in its first two path segments. getMimeTypeFromUri reads those segments
 * back and accepts them only if they match MIME_TYPES.
 */
package com.garrobex.priority.provider;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.util.List;

public final class PriorityContract {
    public static String AUTHORITY = "com.garrobex.priority.provider";

    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * Each entry must equal the first two path segments of a URI joined by '/', or
     * getMimeTypeFromUri rejects that URI.
     */
    public static String[] MIME_TYPES = new String[]{
        "vnd.android.cursor.item/vnd.bb.email-conversation",
        "vnd.android.cursor.item/vnd.bb.email-message",
        "vnd.android.cursor.item/vnd.bb.email-sender"
    };

    /**
     * Built during class initialization from MIME_TYPES, so MIME_TYPES must stay declared above
     * it. The result reads WHEN (e1.mime_type NOT IN ('…conversation','…message','…sender')) THEN
     * 0. Any query using it needs a table aliased e1 with a mime_type column.
     */
    private final static String EXCLUDED_MIME_CASE
        = " WHEN (e1.mime_type NOT IN ('" + TextUtils.join("','", MIME_TYPES) + "')) THEN 0 ";

    public static String[] PROJECTION = new String[] {
            CommonColumns.ACCOUNT_ID,
            CommonColumns.DUID,
            CommonColumns.PRIORITY_STATE,
    };

    /** @hide */
    public static class ResetContract {
        public static Uri RESET_URI = Uri.parse("content://" + AUTHORITY + "/reset");
    }

    public static class MenuContract {
        /**
         * Shadows the outer AUTHORITY inside this class, so URI below points at the menu provider,
         * not the priority provider.
         */
        public static String AUTHORITY = "com.garrobex.priority.menu.provider";

        public static Uri URI = Uri.parse("content://" + AUTHORITY + "/");

    }

    public static String getMimeTypeFromUri(final Uri uri) {
        String mimeType = null;
        final List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2) {
            // we assume the first 2 segments contain the mime type (in the form <type>/<subtype>)
            mimeType = segments.get(0) + "/" + segments.get(1);
            // make sure that we are not returning an invalid mime type
            boolean isValid = false;
            for (String type : MIME_TYPES) {
                if (type.equals(mimeType)) {
                    isValid = true;
                    break;
                }
            }

            // Non-null only when the joined pair exactly equals one of the three listed types.
            if (!isValid) {
                mimeType = null;
            }
        }

        return mimeType;
    }

    public interface CommonColumns {
        public static final String ACCOUNT_ID = "account_id";
        public static final String DUID = "duid";
        public static final String PRIORITY_STATE = "priority_state";
    }

    /**
     * Each flag is a separate bit, so flags combine with OR; FLAG_FIRST | FLAG_THIRD is 0x05.
     */
    public interface PriorityFlags {
        public static final long FLAG_FIRST = 0x01;

        public static final long FLAG_SECOND = 0x02;

        public static final long FLAG_THIRD = 0x04;
    }

    /**
     * Contains columns with details about the Sender
     */
    public interface SenderColumns extends CommonColumns {
        /**
         * The friendly name of the sender.
         */
        public static final String FRIENDLY_NAME = "friendly_name";

        /**
         * The address of the sender.
         */
        public static final String ADDRESS = "address";
    }

    /** Emails Sender Table */
    public static class SenderTable implements SenderColumns {
        /**
         * Its path matches the sender MIME type, so getMimeTypeFromUri(CONTENT_URI) returns
         * vnd.android.cursor.item/vnd.bb.email-sender.
         */
        public static Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/vnd.android.cursor.item/vnd.bb.email-sender");

        public static String[] PROJECTION = new String[] { CommonColumns.ACCOUNT_ID, // accountId
                CommonColumns.DUID, // duid
                SenderColumns.FRIENDLY_NAME, // friendlyName
                SenderColumns.ADDRESS, // address
                CommonColumns.PRIORITY_STATE, // priorityState
        };
    }

    /**
     * Columns of an email message.
     *
     */
    public interface MessageColumns extends CommonColumns {
        /**
         * The old message state.
         */
        public static final String OLD_MESSAGE_STATE = "old_message_state";
    }

    /** Emails Table */
    public static class MessageTable implements MessageColumns {
        public static Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/vnd.android.cursor.item/vnd.bb.email-message");

        public static String[] PROJECTION = new String[] { CommonColumns.ACCOUNT_ID,
                CommonColumns.DUID,
                CommonColumns.PRIORITY_STATE,
        };

        /**
         * Column names are inserted into the SQL as given, so they must be valid column
         * expressions. CASE takes the first WHEN that matches: an excluded MIME type gives 0, then
         * a nonzero sender value, then a nonzero address value, then the optional fallback, else
         * 0.
         */
        public static String buildMessageStateSql(@NonNull String columnContributedBySender,
                @NonNull String columnContibutedByAddress,
                @javax.annotation.Nullable String fallbackColumnIfProvided) {
            Preconditions.checkNotNull(columnContributedBySender);
            Preconditions.checkNotNull(columnContibutedByAddress);

            StringBuilder builder = new StringBuilder("(CASE");
            builder.append(PriorityContract.EXCLUDED_MIME_CASE);
            builder.append(" WHEN (").append(columnContributedBySender).append(" != 0)");
            builder.append(" THEN ").append(columnContributedBySender);
            builder.append(" WHEN (").append(columnContibutedByAddress).append(" != 0)");
            builder.append(" THEN ").append(columnContibutedByAddress);
            // With a null fallback the CASE has only the sender and address branches, e.g. (CASE …
            // WHEN (s != 0) THEN s WHEN (a != 0) THEN a ELSE 0 END).
            if (fallbackColumnIfProvided != null) {
                builder.append(" WHEN (").append(fallbackColumnIfProvided).append(" != 0)");
                builder.append(" THEN ").append(fallbackColumnIfProvided);
            }

            builder.append(" ELSE 0 END)");
            return builder.toString();
        }
    }

    //////////////////////////////////////////////////////
    // Conversations
    //////////////////////////////////////////////////////
    /**
     * Columns of a conversation.
     *
     */
    public interface ConversationColumns extends CommonColumns {
    }

    /** Conversations Table */
    public static class ConversationTable {
        public static Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY
                + "/vnd.android.cursor.item/vnd.bb.email-conversation");

        public static String[] PROJECTION = new String[] {
            CommonColumns.ACCOUNT_ID,
            CommonColumns.DUID,
            CommonColumns.PRIORITY_STATE,
        };

        /**
         * MAX makes this an aggregate expression, meant for a grouped conversation query.
         */
        public static String buildConversationStateSql(@NonNull String columnContributedBySender,
                @NonNull String columnContibutedByAddress,
                @NonNull String fallBackCaseCondition) {
            Preconditions.checkNotNull(columnContributedBySender);
            Preconditions.checkNotNull(columnContibutedByAddress);
            Preconditions.checkNotNull(fallBackCaseCondition);

            // If the largest sender value in the group is nonzero, the sender column is used.
            // Otherwise the result is the group's MAX of a per-row value: the fallback column if
            // nonzero, else the address if nonzero, else 0. Unlike the message builder, the
            // fallback here is checked before the address.
            return "(CASE" + PriorityContract.EXCLUDED_MIME_CASE
                + " WHEN (MAX(" + columnContributedBySender + ") != 0)"
                + " THEN " + columnContributedBySender + " ELSE"
                + " (MAX((CASE WHEN (" + fallBackCaseCondition + " != 0) THEN "
                + fallBackCaseCondition + " WHEN (" + columnContibutedByAddress
                + " != 0) THEN " + columnContibutedByAddress + " ELSE 0 END)))"
                + " END)";
        }
    }
}
