package com.garrobex.message.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.provider.ProviderContracts;

/**
 * A ContentValue like object for representing a conversation in code.
 */
public class ConversationValue implements Parcelable {

    /**
     * The primary key ID of this conversation.
     */
    public long id = -1L;

    /**
     * The Uri that points to this conversation in this content provider.
     */
    public Uri entityUri;

    /**
     * The server ID of this conversation.
     */
    public String serverId;

    /**
     * The internal message provider ID of the account that this conversation
     * belongs to.
     */
    public long accountId = -1L;

    /**
     * The name of the conversation.
     */
    public String mName;

    /**
     * The mime type of the messages in this conversation.
     */
    public String mimeType;

    /**
     * The conversation's subject.
     */
    public String subject;

    /**
     * The state of the conversation.
     */
    public long state = 0L;

    /**
     * The participant(s) in the conversation.
     */
    public String participants;

    /**
     * Summary of the conversation.
     */
    public String summary;

    /**
     * The message provider ID of the last message in this conversation.
     */
    public long lastMessageId = -1L;

    /**
     * The URI of the last message in the conversation.
     */
    public Uri lastMessageEntityUri;

    /**
     * The timestamp of the last message in the conversation.
     */
    public long lastMessageTimestamp = 0L;

    /**
     * The state of the last message.
     */
    public long lastMessageState = 0L;

    /**
     * The state of the last inbound message.
     */
    public long lastInboundMessageState = 0L;

    /**
     * The number of unread messages in this conversation.
     */
    public long unreadCount = 0;

    /**
     * The number of draft messages in this conversation.
     */
    public long draftCount = 0;

    /**
     * The number of sent messages in this conversation.
     */
    public long sentCount = 0;

    /**
     * The number of error messages in this conversation.
     */
    public long errorCount = 0;

    /**
     * The number of filed messages in this conversation.
     */
    public long filedCount = 0;

    /**
     * The number of inbound messages in this conversation.
     */
    public long inboundCount = 0;

    /**
     * The number of flagged messages in this conversation.
     */
    public long flaggedCount = 0;

    /**
     * The number of high importance messages in this conversation.
     */
    public long highImportanceCount = 0;

    /**
     * The number of low importance messages in this conversation.
     */
    public long lowImportanceCount = 0;

    /**
     * The number of meeting invite messages in this conversation.
     */
    public long meetingInviteCount = 0;

    /**
     * The number of total messages in this conversation.
     */
    public long totalMessageCount = 0;

    /**
     * The number of total attachments in this conversation.
     */
    public long totalAttachmentCount = 0;

    /**
     * The extra sync information.
     */
    public String systemExtrasText;

    /**
     * The priority state of the conversation.
     */
    public long priorityState;

    /**
     * Additional text; not stored in the content values.
     */
    public String data;

    /**
     * Default constructor.
     */
    public ConversationValue() {
    }

    /**
     * Constructs a conversation value from a cursor.
     *
     * @param cursor the cursor whose current value to get values from
     */
    public ConversationValue(final Cursor cursor) {
        fromCursor(cursor);
    }

    /**
     * Creates a ConversationValue from a passed Parcel.
     *
     * @param in the Parcel
     */
    public ConversationValue(final Parcel in) {
        // The parcel holds exactly one ContentValues written by writeToParcel, so reading it back
        // restores every field that toContentValues emits.
        final ContentValues cv = ContentValues.CREATOR.createFromParcel(in);
        fromContentValues(cv);
    }

    @Override
    public int describeContents() {
        // No custom Parcelable objects in this Parcelable.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Parceling goes through toContentValues, so a new field reaches the other side only if it
        // is also put there and read back in fromContentValues.
        final ContentValues cv = toContentValues(false);
        cv.writeToParcel(out, flags);
    }

    /**
     * Save this conversation value as a ContentValues object.
     *
     * @param includePrimaryKey currently not used; the primary key id is always included.
     * @return the ContentValues that represents this ConversationValue.
     */
    public ContentValues toContentValues(final boolean includePrimaryKey) {
        final ContentValues cv = new ContentValues();
        // The id is written even when it is still -1, so fromContentValues can always unbox "_id"
        // after a round trip through a parcel.
        cv.put("_id", id);
        // A null Uri leaves the key out, and fromContentValues turns a missing or empty string
        // into a null Uri, so null survives the round trip.
        if (entityUri != null) {
            cv.put("entity_uri", entityUri.toString());
        }
        if (lastMessageEntityUri != null) {
            cv.put("last_message_entity_uri", lastMessageEntityUri.toString());
        }
        cv.put("mime_type", mimeType);
        cv.put("server_id", serverId);
        cv.put("account_id", accountId);
        cv.put("name", mName);
        cv.put("subject", subject);
        cv.put("state", state);
        cv.put("participants", participants);
        cv.put("summary", summary);
        cv.put("last_message_id", lastMessageId);
        cv.put("last_message_timestamp", lastMessageTimestamp);
        cv.put("last_message_state", lastMessageState);
        cv.put("last_inbound_message_state", lastInboundMessageState);
        cv.put("unread_count", unreadCount);
        cv.put("draft_count", draftCount);
        cv.put("sent_count", sentCount);
        cv.put("error_count", errorCount);
        cv.put("filed_count", filedCount);
        // This puts "sent_count" a second time with the same value; ContentValues keeps one entry
        // per key, so the output is unchanged.
        cv.put("sent_count", sentCount);
        cv.put("inbound_count", inboundCount);
        cv.put("flagged_count", flaggedCount);
        cv.put("high_importance_count", highImportanceCount);
        cv.put("low_importance_count", lowImportanceCount);
        cv.put("meeting_invite_count", meetingInviteCount);
        cv.put("total_message_count", totalMessageCount);
        cv.put("total_attachment_count", totalAttachmentCount);
        cv.put("system_extras_text", systemExtrasText);
        cv.put("priority_state", priorityState);
        return cv;
    }

    /**
     * Set the properties of this ConversationValue based on the values in a ContentValues.
     *
     * @param cv the ContentValues
     */
    public void fromContentValues(final ContentValues cv) {
        // This unboxes the Long, so a ContentValues without "_id", such as a cursor row whose
        // projection leaves out that column, throws a NullPointerException here.
        this.id = cv.getAsLong("_id");

        String uriString = cv.getAsString("entity_uri");
        this.entityUri = !TextUtils.isEmpty(uriString) ? Uri.parse(uriString) : null;

        this.mimeType = cv.getAsString("mime_type");
        this.serverId = cv.getAsString("server_id");
        // Like "_id", every unguarded getAsLong below needs its key present and non-null; a
        // missing column or SQL NULL throws instead of keeping the field default.
        this.accountId = cv.getAsLong("account_id");
        this.mName = cv.getAsString("name");
        this.subject = cv.getAsString("subject");
        this.state = cv.getAsLong("state");
        this.participants = cv.getAsString("participants");
        this.summary = cv.getAsString("summary");

        uriString = cv.getAsString("last_message_entity_uri");
        this.lastMessageEntityUri = !TextUtils.isEmpty(uriString) ? Uri.parse(uriString) : null;
        // This key is checked first, so a missing value keeps the field default of -1 rather than
        // failing the unboxing.
        if (cv.containsKey("last_message_id")) {
            this.lastMessageId = cv.getAsLong("last_message_id");
        }
        this.lastMessageTimestamp = cv.getAsLong("last_message_timestamp");
        this.lastMessageState = cv.getAsLong("last_message_state");
        this.lastInboundMessageState = cv.getAsLong("last_inbound_message_state");
        this.unreadCount = cv.getAsLong("unread_count");
        this.draftCount = cv.getAsLong("draft_count");
        this.sentCount = cv.getAsLong("sent_count");
        this.errorCount = cv.getAsLong("error_count");
        this.filedCount = cv.getAsLong("filed_count");
        this.inboundCount = cv.getAsLong("inbound_count");
        this.flaggedCount = cv.getAsLong("flagged_count");
        this.highImportanceCount = cv.getAsLong("high_importance_count");
        this.lowImportanceCount = cv.getAsLong("low_importance_count");
        this.meetingInviteCount = cv.getAsLong("meeting_invite_count");
        this.totalMessageCount = cv.getAsLong("total_message_count");
        this.totalAttachmentCount = cv.getAsLong("total_attachment_count");
        this.systemExtrasText = cv.getAsString("system_extras_text");
        // When the key is absent, priorityState keeps whatever value it already held, which is 0
        // on a new instance.
        if (cv.containsKey("priority_state")) {
            this.priorityState = cv.getAsLong("priority_state");
        }
    }

    /**
     * Restore the state of the ConversationValue from the current cursor position.
     *
     * @param cursor the cursor to copy values from
     */
    public void fromCursor(final Cursor cursor) {
        // The IfPresent helpers copy only the columns the cursor actually has, so the unguarded
        // reads in fromContentValues need a projection with every non-guarded column.
        final ContentValues cv = new ContentValues();
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "entity_uri");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "mime_type");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "server_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "account_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "name");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "subject");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "state");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "participants");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "summary");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "last_message_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "last_message_entity_uri");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "last_message_timestamp");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "last_message_state");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "last_inbound_message_state");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "unread_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "draft_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "sent_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "error_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "filed_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "inbound_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "flagged_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "high_importance_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "low_importance_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "meeting_invite_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "total_message_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "total_attachment_count");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, cv, "system_extras_text");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, cv, "priority_state");

        fromContentValues(cv);
    }

    /**
     * Determine if this ConversationValue represents an email conversation.
     *
     * @return true if this is an email conversation, false if it's not.
     */
    public boolean isEmailMessage() {
        // Both mime types count as email; any other value, including null, returns false.
        return TextUtils.equals("message/rfc822", mimeType)
                || TextUtils.equals("application/msg", mimeType);
    }

    /**
     * Loads a conversation by its entity uri.
     *
     * @param context         the context to use
     * @param conversationUri the Uri pointing to the conversation
     * @return an instance of this class matching the conversation Uri, or null if none was found
     */
    public static ConversationValue loadByEntityUri(final Context context, final String conversationUri) {
        ConversationValue values = null;
        final String where = "entity_uri=?";
        final String[] whereArgs = {conversationUri};
        final ContentResolver contentResolver = context.getContentResolver();
        // Only the first matching row is used; if several rows share the entity uri, the rest are
        // ignored.
        final Cursor cursor = contentResolver.query(ProviderContracts.Conversations.CONTENT_URI,
                ProviderContracts.Conversations.PROJECTION, where, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    values = new ConversationValue(cursor);
                }
            } finally {
                // The cursor is closed even when building the value throws.
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getMethodName());
        }

        return values;
    }

    @Override
    public String toString() {
        return "[" + serverId + " " + id + "," + accountId + "]";
    }

    /**
     * Allows to construct instances of {@link com.garrobex.message.service.ConversationValue}
     * from a {@link android.os.Parcel}.
     */
    public static final Parcelable.Creator<ConversationValue> CREATOR = new Parcelable.Creator<ConversationValue>() {

        @Override
        public ConversationValue createFromParcel(final Parcel in) {
            return new ConversationValue(in);
        }

        @Override
        public ConversationValue[] newArray(final int size) {
            return new ConversationValue[size];
        }

    };
}
