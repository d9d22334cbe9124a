/*
 * Holds one message row from the content provider together with in-memory lists of its contacts,
 * bodies and attachments. It moves that data between a provider Cursor, ContentValues, a Parcel
 * and content resolver calls. Instances built from a cursor or by createForEntityUri keep a
 * ContentValues change set: each setter copies its field into that set, and state-flag changes
 * collect as pending set and clear masks that getValues turns into a formatted "state" expression
 * just before update sends the set. Instances built with the no-argument constructor or from a
 * Parcel have no change set, so their setters only change fields and update writes nothing. Static
 * helpers query rows into instances, optionally loading contacts, attachments and a body, or send
 * state-bit set/clear expressions straight to a URI without loading the row.
 */
package com.garrobex.message.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.BitmaskUtils;
import com.garrobex.common.util.Logger;
import com.garrobex.message.utils.SyncUris;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderContracts;
import com.garrobex.provider.ProviderContracts.MessageTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Model object for a message together with its contacts, bodies and attachments.
 *
 * Objects loaded from a cursor or created with "createForEntityUri" record field
 * changes in a ContentValues set that "update" writes back to the provider.
 */
public class MessageValue implements Parcelable {
    static final String TAG = "MessageValue";
    /**
     * Thrown by ensureAttachmentList when a saved message still has attachmentCount -1, meaning
     * the count column was not in the projection and clearAttachments was not called.
     */
    private static final String ATTACHMENT_COUNT_ERROR = "Attachment count not loaded / initialized. Cannot add attachment(s). " +
            "Attachment count needs to be in projection / initialized by clearAttachments()";

    // Basic data fields
    public long profileId = -1;
    /**
     * -1 marks an unsaved message for isUnsaved. insert fills it from the returned URI, and update
     * addresses the row by this id whenever it is not -1.
     */
    public long id = -1;
    public long accountId;
    /**
     * Nullable because the column may be absent or null. It is changed only through setFolderId,
     * which also adjusts the folder-related state bits.
     */
    private Long folderId;
    public Uri entityUri;
    public Uri conversationEntityUri;
    public String conversationServerId;
    public String conversationMimeType;
    public String mimeType;
    public String remoteId;
    public long timestamp;
    public long creationTimestamp;
    public long replyStateTimestamp;
    public String subject = "";
    public String sender;
    public String senderAddress;
    public String bodyPreview;
    public boolean deleted;
    public boolean dirty;
    public long reserved;
    public String spare;
    public String meetingInfo;
    public Integer messageClass;
    public String messageMimeUri;
    public Long priorityState;
    public boolean downloadImages;


    public static final int NONE = -1;
    /**
     * Rebuilds through the Parcel constructor, which must read in exactly the order writeToParcel
     * writes: content values, contacts, bodies, attachments.
     */
    public static final Parcelable.Creator<MessageValue> CREATOR =
            new Parcelable.Creator<MessageValue>() {
                @Override
                public MessageValue createFromParcel(Parcel source) {
                    return new MessageValue(source);
                }

                @Override
                public MessageValue[] newArray(int size) {
                    return new MessageValue[size];
                }
            };

    // Aux data
    private List<MessageBodyValue> bodies = new ArrayList<MessageBodyValue>();
    private List<MessageContactValue> contacts = new ArrayList<MessageContactValue>();

    // Packed attachment and inline data
    protected List<MessageAttachmentValue> attachments = new ArrayList<MessageAttachmentValue>();
    /**
     * -1 means the count is unknown: the attachment_count column was not loaded and the list was
     * never recomputed. It is filled from the column by readContentValues or recomputed by
     * updateAttachmentCount.
     */
    protected int attachmentCount = -1;

    // Sync data fields
    public String syncData1;
    public String syncData2;
    public String syncData3;
    public String syncData4;
    public String syncData5;

    /**
     * These fields are neither written by writeToParcel nor included in toContentValues, so a
     * parcelled or inserted copy does not carry them.
     */
    public transient long spareD;
    public transient String spareA;
    public transient String spareB;
    public transient String spareC;
    public transient String spareE;
    public transient String spareG;
    public transient int spareF;

    /**
     * Full state bitmask as last loaded and locally changed. It is written as an absolute number
     * by toContentValues, but update sends only the pending bits below.
     */
    private long state;
    /**
     * Pending bits to set and to clear since the object was created. applyStateMask keeps the two
     * masks disjoint, and flushStateToValues formats them into the "state" value that update
     * writes.
     */
    private long stateSetBits;
    private long stateClearBits;
    /**
     * The change set. While null, setters only change fields, getValues returns null and update
     * returns 0 without calling the provider.
     */
    private ContentValues values = null;
    /**
     * Lazily built table of 64 names indexed by bit position, shared by every instance and used
     * only for log text.
     */
    private static String[] stateFlagNames;

    /**
     * 192 is 64 plus 128, the two read bits: isRead treats 128 as unread, and setRead sets one of
     * the pair and clears the other.
     */
    private static final long READ_STATE_MASK = 192L;
    private static final long FOLDER_STATE_MASK = 564882420273153L;
    /**
     * 62 covers the bits 2, 4, 8, 16 and 32 that setFlagBits replaces as a group.
     */
    private static final long FLAGS_MASK = 62L;
    /**
     * 3072 is 1024 plus 2048, the two bits setReplyStateBits replaces.
     */
    private static final long REPLY_STATE_MASK = 3072L;

    /**
     * Like the other setters here, this writes the field and, only when a change set exists, also
     * puts the column so the next update sends it. Without a change set the value reaches the
     * provider only through toContentValues, for example in insert or writeToParcel.
     */
    public void setId(long id) {
        Logger.debug(TAG, "setId: %d", id);
        this.id = id;
        if (values != null) {
            values.put("_id", this.id);
        }
    }

    public void setEntityUri(Uri entityUri) {
        // The URI is dereferenced for the log message, so this setter needs a non-null argument,
        // unlike setConversationEntityUri.
        Logger.debug(TAG, "setEntityUri: %s", entityUri.toString());
        this.entityUri = entityUri;
        if (values != null) {
            values.put("entity_uri", entityUri.toString());
        }
    }

    public void setAccountId(long accountId) {
        Logger.debug(TAG, "setAccountId: %d", accountId);
        this.accountId = accountId;
        if (values != null) {
            values.put("account_id", this.accountId);
        }
    }

    public void setMimeType(String mimeType) {
        Logger.debug(TAG, "setMimeType: %s", mimeType);
        this.mimeType = mimeType;
        if (values != null) {
            values.put("mime_type", this.mimeType);
        }
    }

    public void setConversationEntityUri(Uri conversationEntityUri) {
        Logger.debug(TAG, "setConversationEntityUri: %s",
                (conversationEntityUri != null ? conversationEntityUri.toString() : ""));
        this.conversationEntityUri = conversationEntityUri;
        if (values != null) {
            // A null URI is stored as an empty string, which readContentValues turns back into
            // null when it reads the row.
            values.put("conversation_entity_uri", conversationEntityUri != null ? conversationEntityUri.toString() : "");
        }
    }

    public void setServerConversationId(String conversationServerId) {
        Logger.debug(TAG, "setServerConversationId: %s", conversationServerId);
        this.conversationServerId = conversationServerId;
        if (values != null) {
            values.put("conversation_server_id", this.conversationServerId);
        }
    }

    public void setRemoteId(String remoteId) {
        Logger.debug(TAG, "setRemoteId: %s", remoteId);
        this.remoteId = remoteId;
        if (values != null) {
            values.put("remote_id", this.remoteId);
        }
    }

    public Long getFolderId() {
        return this.folderId;
    }

    /**
     * Returns {setBits, clearBits} for applyStateMask. When taskFolder is true and the type is not
     * 3, nothing is set and only the default clear mask applies. Otherwise the type picks the bits
     * to set. For type 4, bit 16 is set and the remaining bits of the clear mask are cleared;
     * since applyStateMask removes set bits from the clear mask, a bit present in both ends up
     * set. Type 3 uses a clear mask that differs from the default only by also clearing bit 1.
     * Types other than 1 to 4 set 258, that is 256 plus 2.
     */
    public static long[] folderStateMasks(long folderType, boolean taskFolder) {
        long setBits = 0;
        long clearBits = 4398046511418L;

        if (!taskFolder || folderType == 3) {
            if (1 == folderType) {
                setBits = 2L;
            } else if (3 == folderType) {
                clearBits = 4398046511419L;
                setBits = 4398046511104L;
            } else if (4 == folderType) {
                setBits = 16L;
            } else if (2 == folderType) {
                setBits = 1L;
            } else {
                setBits = 258L;
            }
        }

        return new long[]{setBits, clearBits};
    }

    /**
     * The folder external to this object determines some of the message's state.
     * The state flags are updated from the provider folder type.
     */
    public void setFolderId(Long newFolderId, long newProviderFolderType) {
        Logger.debug(TAG, "setFolderId: %d", newFolderId);
        this.folderId = newFolderId;
        if (values != null) {
            values.put("folder_id", this.folderId);
        }
        // The current bit 1 is read before the new masks are applied, so the folder change is
        // decided by the message's state as it was before this call.
        long[] bits = folderStateMasks(newProviderFolderType, isStateFlag1());
        applyStateMask(bits[0], bits[1]);
    }

    public void setTimeStamp(long ts) {
        Logger.debug(TAG, "setTimeStamp: %d", ts);
        timestamp = ts;
        if (values != null) {
            values.put("timestamp", timestamp);
        }
    }

    public void setCreationTimeStamp(long ct) {
        Logger.debug(TAG, "setCreationTimeStamp: %d", ct);
        creationTimestamp = ct;
        if (values != null) {
            values.put("creation_timestamp", creationTimestamp);
        }
    }

    public void setReplyStateTimeStamp(long rt) {
        Logger.debug(TAG, "setReplyStateTimeStamp: %d", rt);
        replyStateTimestamp = rt;
        if (values != null) {
            values.put("reply_state_timestamp", replyStateTimestamp);
        }
    }

    public void setSubject(String value) {
        Logger.debug(TAG, "setSubject: %s", value);
        subject = value;
        if (values != null) {
            values.put("subject", subject);
        }
    }

    public void setSender(String sender) {
        Logger.debug(TAG, "setSender: %s", sender);
        this.sender = sender;
        if (values != null) {
            values.put("sender", this.sender);
        }
    }

    public void setSyncData1(String syncData1) {
        this.syncData1 = syncData1;
        if (values != null) {
            values.put("sync1", this.syncData1);
        }
    }

    public void setSyncData2(String syncData2) {
        this.syncData2 = syncData2;
        if (values != null) {
            values.put("sync2", this.syncData2);
        }

    }

    public void setSyncData3(String syncData3) {
        this.syncData3 = syncData3;
        if (values != null) {
            values.put("sync3", this.syncData3);
        }
    }

    public void setSyncData4(String syncData4) {
        this.syncData4 = syncData4;
        if (values != null) {
            values.put("sync4", this.syncData4);
        }
    }

    public void setSyncData5(String syncData5) {
        this.syncData5 = syncData5;
        if (values != null) {
            values.put("sync5", this.syncData5);
        }
    }

    /**
     * @return same as getAttachmentCount
     */
    public int getCachedAttachmentCount() {
        return getAttachmentCount();
    }

    /**
     * @return attached count of attachments as read from DB.
     * If not loaded, returns -1
     */
    public int getAttachmentCount() {
        return attachmentCount;
    }

    /**
     * @return size attachments list
     */
    public int getLoadedAttachmentTotal() {
        // Reports -1 whenever the count is unknown, even if the list already holds items.
        return (attachmentCount < 0 || attachments == null) ? -1 : attachments.size();
    }

    /**
     * @return size of the attachments list above the attachment count cached in the database.
     * -1 if the list of attachments is not loaded.
     */
    public int getExtraAttachmentCount() {
        // Example: a stored count of 2 and a loaded list of 3 give 1. If the count is -1, the
        // result is -1 rather than a difference.
        if (attachmentCount < 0)
            return -1;

        return getLoadedAttachmentTotal() - attachmentCount;
    }

    /**
     * Recomputes attachmentCount from the attachments list and updates the
     * attachment state flag.
     */
    protected void updateAttachmentCount() {
        // Recounts the list after every change to it. A part with no mime type always counts. A
        // part is skipped only when it carries attachment flag 2048 and its mime type begins with
        // image/ or one of the PKCS7 prefixes. Example: an image/png flagged 2048, an
        // application/pdf and a part with a null type give 2, so bit 65536 is set. An image
        // without flag 2048 still counts.
        int attcount = 0;
        for (MessageAttachmentValue att : attachments) {
            if (att.mimeType == null) {
                attcount++;
            } else {
                if (att.isFlagged(2048) &&
                        (att.mimeType.startsWith("image/") ||
                                att.mimeType.startsWith("application/pkcs7-signature") ||
                                att.mimeType.startsWith("application/pkcs7-mime") ||
                                att.mimeType.startsWith("application/x-pkcs7-mime") ||
                                att.mimeType.startsWith("application/p7m"))
                        ) {
                    // inline images and S/MIME parts are not counted
                } else {
                    attcount++;
                }
            }
        }
        this.attachmentCount = attcount;
        if (values != null) {
            values.put("attachment_count", this.attachmentCount);
        }

        // The attachment bit goes through applyStateMask, so the change becomes part of the
        // pending bits that update sends, not only the local state.
        if (attachmentCount > 0) {
            setAttachmentFlag(65536L);
        } else {
            clearAttachmentFlag(65536L);
        }
    }

    public void setMeetingInfo(final String value) {
        meetingInfo = value;
        if (values != null) {
            values.put("meeting_info", this.meetingInfo);
        }
    }

    public void setMessageClass(final Integer value) {
        messageClass = value;
        if (values != null) {
            values.put("message_class", this.messageClass);
        }
    }

    public void setMessageMimeUri(String value) {
        messageMimeUri = value;
        if (values != null) {
            values.put("message_mime_uri", messageMimeUri);

        }
    }

    public void setPriorityState(Long value) {
        priorityState = value;
        if (values != null) {
            values.put("priority_state", priorityState);
        }
    }

    /**
     * No change set is created here and id stays -1, so the object counts as unsaved and its
     * setters are not recorded.
     */
    public MessageValue() {
    }

    public MessageValue(Cursor cursor) {
        this(null, cursor);
    }

    public MessageValue(@Nullable Context context, Cursor cursor) {
        populateFromCursor(context, cursor);

        // The change set is created only after the cursor fields are read. It therefore starts
        // empty, and update sends only later setter calls and state changes.
        this.values = new ContentValues();
    }

    public MessageValue(Parcel in) {
        // The values carry the profile id, download_images and an absolute state. No change set is
        // created, so later setters on this copy are not recorded.
        readContentValues(ContentValues.CREATOR.createFromParcel(in));
        this.contacts = new ArrayList<MessageContactValue>();
        ClassLoader messageContactLoader = MessageContactValue.class.getClassLoader();
        in.readList(this.contacts, messageContactLoader);
        this.bodies = new ArrayList<MessageBodyValue>();
        ClassLoader messageBodyLoader = MessageBodyValue.class.getClassLoader();
        in.readList(this.bodies, messageBodyLoader);
        this.attachments = new ArrayList<MessageAttachmentValue>();
        ClassLoader messageAttachmentLoader = MessageAttachmentValue.class.getClassLoader();
        in.readList(this.attachments, messageAttachmentLoader);

        // Recompute the attachment count from the unpacked attachment list
        updateAttachmentCount();
    }

    public long getState() {
        return state;
    }

    public long getReplyStateBits() {
        return state & REPLY_STATE_MASK;
    }

    public long getLoadedStateBits() {
        return state & 0x1c00000000000L;
    }

    public long getBodyDownloadStateBits() {
        return state & 0xc000000000000L;
    }

    public boolean isStateFlag2() {
        return (state & 0x2L) != 0;
    }

    /**
     * Read is the absence of bit 128. setRead(false) sets 128 and clears 64; setRead(true) does
     * the reverse.
     */
    public boolean isRead() {
        return (state & 0x80L) == 0;
    }

    public boolean isStateFlag1() {
        return (state & 0x1L) != 0;
    }

    public boolean isStateFlag512() {
        return (state & 0x200L) != 0;
    }

    public boolean isStateFlag2048() {
        return (state & 0x800L) != 0;
    }

    public boolean isStateFlag1024() {
        return (state & 0x400L) != 0;
    }

    public boolean isStateFlag16384() {
        return (state & 0x4000L) != 0;
    }

    public boolean isStateFlag16() {
        return (state & 0x10L) != 0;
    }

    public boolean isStateFlag256() {
        return (state & 0x100L) != 0;
    }

    /**
     * Bits outside 3072 are dropped and both reply bits are reset first. Example: flags 1024 sets
     * 1024 and clears 2048.
     */
    public void setReplyStateBits(long flags) {
        applyStateMask(flags & REPLY_STATE_MASK, REPLY_STATE_MASK);
    }

    // Records the bits as pending set/clear bits and applies them to the state.
    private void applyStateMask(long setMask, long clearMask) {
        stateClearBits |= clearMask;
        stateClearBits &= ~setMask;
        stateSetBits &= ~clearMask;
        stateSetBits |= setMask;

        state &= ~stateClearBits;
        state |= stateSetBits;
    }

    public void setLoadedStateBits(long flags) {
        Logger.info(TAG, "setLoadedState: mId: %d bitsToSet: %s", id, stateFlagNames(flags));
        // Only bits inside the loaded mask can be set. The clear mask equals 0xdc00000000000,
        // which covers both the loaded bits and the body-download bits 0xc000000000000, so setting
        // a loaded state also clears any body-download state.
        applyStateMask(flags & 0x1c00000000000L, 3870280929771520L);
    }

    public void setBodyDownloadStateBits(long flags) {
        Logger.info(TAG, "setBodyDownloadState: mId: %d bitsToSet: %s", id, stateFlagNames(flags));
        // The clear mask equals 0xc000000000000, the same bits this method may set, so the new
        // download state fully replaces the old one.
        applyStateMask(flags & 0xc000000000000L, 3377699720527872L);
    }

    public void setFlagBits(long flags) {
        applyStateMask(flags & FLAGS_MASK, FLAGS_MASK);
    }

    public void setRead(boolean read) {
        Logger.debug(TAG, "setRead: %s", (read ? "#t" : "#f"));
        applyStateMask((read ? 64L : 128L) & READ_STATE_MASK, READ_STATE_MASK);
    }

    public static int updateReadFlags(Context context, Uri uri, boolean read) {
        Logger.debug(TAG, "setRead: %s", uri.toString());
        // Passes the opposite read bit as the bit to clear, so the provider receives a complete
        // replacement of the read pair.
        return updateStateFlags(context, uri, read ? 64L : 128L, read ? 128L : 64L);
    }

    public void setFolderStateBits(long flags) {
        // The hex select mask equals FOLDER_STATE_MASK, so only folder bits can be set. When flags
        // includes bit 1, the alternative clear mask also clears bit 256, which is
        // FOLDER_STATE_MASK plus 256.
        applyStateMask(flags & 0x201c1f0001001L, (flags & 1L) != 0 ? 564882420273409L : FOLDER_STATE_MASK);
    }

    /**
     * Sets bit 65536 through applyStateMask, so the bit is also pending for the next update.
     */
    public void setAttachmentFlag(long flag) {
        applyStateMask(65536L, 65536L);
    }

    public void clearAttachmentFlag(long flag) {
        applyStateMask(0, 65536L);
    }

    /**
     * Contacts are kept only in memory and in the parcel; neither the change set nor update writes
     * them.
     */
    public void addContact(final MessageContactValue contact) {
        contacts.add(contact);
    }

    public void addAllContacts(final List<MessageContactValue> contactList) {
        contacts.addAll(contactList);
    }

    public void clearContacts() {
        contacts.clear();
    }

    public void addBody(final MessageBodyValue body) {
        // The body takes the id the message has now, so a body added before insert keeps -1.
        body.messageId = this.id;
        bodies.add(body);
    }

    /**
     * Replaces all bodies with the given one.
     *
     * @param body
     */
    public void setBody(final MessageBodyValue body) {
        bodies.clear();
        body.messageId = this.id;
        addBody(body);
    }

    /**
     * Precondition for adding attachments: the count must be known. An unsaved message is treated
     * as having no attachments, but a saved one with count -1 throws, because the loaded list
     * might not match the stored rows.
     */
    private void ensureAttachmentList() {
        if (attachmentCount < 0) {
            if (isUnsaved()) {
                attachmentCount = 0;
            } else {
                throw new UnsupportedOperationException(ATTACHMENT_COUNT_ERROR);
            }
        }
        if (attachments == null) {
            attachments = new ArrayList<MessageAttachmentValue>();
        }
    }

    public void addAttachment(MessageAttachmentValue attachment) {
        ensureAttachmentList();
        attachments.add(attachment);
        updateAttachmentCount();
    }

    /**
     * Applies the same counting rule as updateAttachmentCount without changing any message state,
     * so callers can count a list that is not attached to a message.
     */
    public static int countNonInlineAttachments(final List<MessageAttachmentValue> attachments) {
        int count = 0;
        for (MessageAttachmentValue att : attachments) {
            if (att.mimeType == null) {
                count++;
            } else {
                if (att.isFlagged(2048) &&
                        (att.mimeType.startsWith("image/") ||
                                att.mimeType.startsWith("application/pkcs7-signature") ||
                                att.mimeType.startsWith("application/pkcs7-mime") ||
                                att.mimeType.startsWith("application/x-pkcs7-mime") ||
                                att.mimeType.startsWith("application/p7m")
                        )) {
                    // inline images and S/MIME parts are not counted
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Each item is appended before a single recount, so the count and bit 65536 are updated once
     * for the whole batch.
     */
    public void addAttachments(List<MessageAttachmentValue> atts) {
        ensureAttachmentList();
        for (MessageAttachmentValue att : atts) {
            attachments.add(att);
        }
        updateAttachmentCount();
    }

    /**
     * Unlike addAttachment, this does not require a known count, so it also turns a count of -1
     * into 0 for a saved message.
     */
    public void clearAttachments() {
        if (attachments != null) {
            attachments.clear();
        }
        updateAttachmentCount();
    }

    public void clearBodies() {
        if (bodies != null) {
            bodies.clear();
        }
    }

    public List<MessageContactValue> getContacts() {
        return contacts;
    }

    public List<MessageBodyValue> getBodies() {
        return bodies;
    }

    /**
     * Returns a new list of the matching contacts in their stored order. The message's own list is
     * not changed.
     */
    public List<MessageContactValue> getContactsByType(int fieldType) {
        List<MessageContactValue> contactsByType = new ArrayList<MessageContactValue>();
        for (int i = 0; i < contacts.size(); ++i) {
            MessageContactValue contact = contacts.get(i);
            if (contact.fieldType == fieldType) {
                contactsByType.add(contact);
            }
        }
        return contactsByType;
    }

    public List<MessageAttachmentValue> getAttachments() {
        return attachments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Includes the id. The profile id and download_images are added because toContentValues
        // does not include them. The state is written as an absolute number; the pending set and
        // clear masks and the change set are not parcelled.
        ContentValues values = toContentValues(false);
        values.put("com.garrobex.extras.profile.id", profileId);
        values.put("download_images", downloadImages ? 1 : 0);
        values.writeToParcel(out, flags);

        // The three lists are written in the fixed order the Parcel constructor reads them.
        out.writeList(contacts);
        out.writeList(bodies);
        out.writeList(attachments);
    }

    public boolean isUnsaved() {
        return id == -1;
    }

    /**
     * Builds an absolute snapshot of the row. State is a plain number, not a set/clear expression.
     * The two URI columns, the conversation id and mime type, message class, mime URI and priority
     * state are omitted when null; the other columns are put even when null. excludeId lets insert
     * leave id assignment to the provider.
     */
    public ContentValues toContentValues(boolean excludeId) {
        ContentValues values = new ContentValues();
        if (!excludeId) {
            values.put("_id", id);
        }
        if (entityUri != null) {
            values.put("entity_uri", entityUri.toString());
        }
        if (conversationEntityUri != null) {
            values.put("conversation_entity_uri", conversationEntityUri.toString());
        }
        if (conversationServerId != null) {
            values.put("conversation_server_id", conversationServerId);
        }
        if (conversationMimeType != null) {
            values.put("conversation_mime_type", conversationMimeType);
        }
        values.put("mime_type", this.mimeType);
        values.put("sender", this.sender);
        values.put("sender_address", this.senderAddress);
        values.put("timestamp", timestamp);
        values.put("creation_timestamp", creationTimestamp);
        values.put("reply_state_timestamp", replyStateTimestamp);
        values.put("subject", subject);
        values.put("state", state);
        values.put("body_preview", bodyPreview);
        values.put("remote_id", remoteId);
        values.put("folder_id", folderId);
        values.put("account_id", accountId);
        values.put("dirty", dirty ? 1 : 0);
        values.put("deleted", deleted ? 1 : 0);
        values.put("sync1", syncData1);
        values.put("sync2", syncData2);
        values.put("sync3", syncData3);
        values.put("sync4", syncData4);
        values.put("sync5", syncData5);
        values.put("meeting_info", meetingInfo);
        if (messageClass != null) {
            values.put("message_class", messageClass);
        }
        if (messageMimeUri != null) {
            values.put("message_mime_uri", messageMimeUri);
        }
        if (priorityState != null) {
            values.put("priority_state", priorityState);
        }

        // An unknown count of -1 is stored as 0, so a reloaded message reads 0 rather than -1.
        values.put("attachment_count", attachmentCount == -1 ? 0 : attachmentCount);
        return values;
    }

    private void putAttachmentCount(ContentValues values) {
        values.put("attachment_count", attachmentCount == -1 ? 0 : attachmentCount);
    }

    private void putSyncData(ContentValues values) {
        values.put("sync1", syncData1);
        values.put("sync2", syncData2);
        values.put("sync3", syncData3);
        values.put("sync4", syncData4);
        values.put("sync5", syncData5);
    }

    /**
     * Present keys overwrite fields. An absent key leaves most numeric fields unchanged, but the
     * string columns, message class and priority state are reset to null when absent, and sender,
     * sender address and subject become empty strings.
     */
    public void readContentValues(ContentValues values) {
        if (values.containsKey("com.garrobex.extras.profile.id")) {
            this.profileId = values.getAsLong("com.garrobex.extras.profile.id");
        }
        if (values.containsKey("_id")) {
            this.id = values.getAsLong("_id");
        }
        if (values.containsKey("account_id")) {
            this.accountId = values.getAsLong("account_id");
        }
        if (values.containsKey("folder_id")) {
            this.folderId = values.getAsLong("folder_id");
        }
        String stringUri = values.getAsString("entity_uri");
        // An empty or missing URI string becomes null, the reverse of how setConversationEntityUri
        // stores a null URI.
        entityUri = TextUtils.isEmpty(stringUri) ? null : Uri.parse(stringUri);
        stringUri = values.getAsString("conversation_entity_uri");
        conversationEntityUri = TextUtils.isEmpty(stringUri) ? null : Uri.parse(stringUri);
        if (values.containsKey("timestamp")) {
            this.timestamp = values.getAsLong("timestamp");
        }
        if (values.containsKey("creation_timestamp")) {
            this.creationTimestamp = values.getAsLong("creation_timestamp");
        }
        if (values.containsKey("reply_state_timestamp")) {
            this.replyStateTimestamp = values.getAsLong("reply_state_timestamp");
        }
        if (values.containsKey("state")) {
            state = values.getAsLong("state");
        }
        if (values.containsKey("body_preview")) {
            this.bodyPreview = values.getAsString("body_preview");
        }
        if (values.containsKey("dirty")) {
            // Only the value 1 counts as true; 0, 2 or any other integer gives false.
            this.dirty = values.getAsInteger("dirty") == 1;
        }
        if (values.containsKey("deleted")) {
            this.deleted = values.getAsInteger("deleted") == 1;
        }
        this.mimeType = values.getAsString("mime_type");
        this.conversationServerId = values.getAsString("conversation_server_id");
        this.conversationMimeType = values.getAsString("conversation_mime_type");
        this.sender = getStringOrDefault(values, "sender", "");
        this.senderAddress = getStringOrDefault(values, "sender_address", "");
        this.subject = getStringOrDefault(values, "subject", "");
        this.remoteId = values.getAsString("remote_id");
        this.meetingInfo = values.getAsString("meeting_info");
        this.messageClass = values.getAsInteger("message_class");
        this.messageMimeUri = values.getAsString("message_mime_uri");
        this.priorityState = values.getAsLong("priority_state");

        syncData1 = values.getAsString("sync1");
        syncData2 = values.getAsString("sync2");
        syncData3 = values.getAsString("sync3");
        syncData4 = values.getAsString("sync4");
        syncData5 = values.getAsString("sync5");

        if (values.containsKey("download_images")) {
            downloadImages = (values.getAsInteger("download_images") == 1);
        }

        if (values.containsKey("attachment_count")) {
            this.attachmentCount = values.getAsInteger("attachment_count");
        }
    }

    /**
     * Reads only the three timestamp columns with the same present-key rule as readContentValues.
     */
    private void readTimestamps(ContentValues values) {
        if (values.containsKey("timestamp")) {
            this.timestamp = values.getAsLong("timestamp");
        }
        if (values.containsKey("creation_timestamp")) {
            this.creationTimestamp = values.getAsLong("creation_timestamp");
        }
        if (values.containsKey("reply_state_timestamp")) {
            this.replyStateTimestamp = values.getAsLong("reply_state_timestamp");
        }
    }

    /**
     * Reads only the profile, row, account and folder ids, leaving each field unchanged when its
     * key is absent.
     */
    private void readIds(ContentValues values) {
        if (values.containsKey("com.garrobex.extras.profile.id")) {
            this.profileId = values.getAsLong("com.garrobex.extras.profile.id");
        }
        if (values.containsKey("_id")) {
            this.id = values.getAsLong("_id");
        }
        if (values.containsKey("account_id")) {
            this.accountId = values.getAsLong("account_id");
        }
        if (values.containsKey("folder_id")) {
            this.folderId = values.getAsLong("folder_id");
        }
    }

    /**
     * Applies the string and nullable column part of readContentValues: absent keys become null,
     * or an empty string for sender, sender address and subject.
     */
    private void readStrings(ContentValues values) {
        this.mimeType = values.getAsString("mime_type");
        this.conversationServerId = values.getAsString("conversation_server_id");
        this.conversationMimeType = values.getAsString("conversation_mime_type");
        this.sender = getStringOrDefault(values, "sender", "");
        this.senderAddress = getStringOrDefault(values, "sender_address", "");
        this.subject = getStringOrDefault(values, "subject", "");
        this.remoteId = values.getAsString("remote_id");
        this.meetingInfo = values.getAsString("meeting_info");
        this.messageClass = values.getAsInteger("message_class");
        this.messageMimeUri = values.getAsString("message_mime_uri");
        this.priorityState = values.getAsLong("priority_state");

        syncData1 = values.getAsString("sync1");
        syncData2 = values.getAsString("sync2");
        syncData3 = values.getAsString("sync3");
        syncData4 = values.getAsString("sync4");
        syncData5 = values.getAsString("sync5");
    }

    /**
     * Any non-null value is converted with toString, so a number stored under the key is returned
     * as text. Absent keys and null values give def.
     */
    private static String getStringOrDefault(ContentValues values, String key, String def) {
        Object valueObj = values.get(key);
        return (valueObj != null) ? valueObj.toString() : def;
    }

    public void loadFromCursor(Cursor cursor) {
        populateFromCursor(null, cursor);
    }

    /**
     * @param context or null to ignore profile columns
     * @param cursor
     */
    public void populateFromCursor(@Nullable Context context, Cursor cursor) {
        // Copies only the columns the cursor actually has into a scratch set, so the projection
        // decides which fields are read. The field change set is not touched, so loading is never
        // recorded as a change.
        ContentValues values = new ContentValues();

        // The profile id is added only when a context is given and a profile is found for the
        // cursor.
        if (context != null) {
            ProfileValue profile = ProfileManager.getProfileFromCursor(context, cursor);
            if (profile != null) {
                values.put("com.garrobex.extras.profile.id",
                        profile.serialNumber);
            }
        }

        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "remote_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "folder_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "account_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "entity_uri");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "mime_type");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "conversation_entity_uri");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sender");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sender_address");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "timestamp");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "creation_timestamp");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "reply_state_timestamp");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "subject");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "state");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "body_preview");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync1");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync2");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync3");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync4");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync5");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "dirty");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "deleted");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "download_images");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "meeting_info");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "message_class");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "message_mime_uri");
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, "attachment_count");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "priority_state");

        readContentValues(values);
    }

    /**
     * Copies the profile id and the four id columns from the cursor into values, with the same
     * conditions populateFromCursor uses.
     */
    private static void putIdsFromCursor(@Nullable Context context, Cursor cursor, ContentValues values) {
        if (context != null) {
            ProfileValue profile = ProfileManager.getProfileFromCursor(context, cursor);
            if (profile != null) {
                values.put("com.garrobex.extras.profile.id",
                        profile.serialNumber);
            }
        }
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "_id");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "remote_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "folder_id");
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, "account_id");
    }

    /**
     * Copies the five sync columns from the cursor into values, skipping any column the cursor
     * lacks.
     */
    private static void putSyncFromCursor(Cursor cursor, ContentValues values) {
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync1");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync2");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync3");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync4");
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, "sync5");
    }

    private ContentValues flushStateToValues() {
        // Returns the change set unchanged, possibly null, when there is no change set or no
        // pending state bit.
        if (!(values != null && ((stateSetBits | stateClearBits) != 0))) {
            return values;
        }

        // Equivalent to removing set bits from the clear bits. Example: clear 6 and set 2 give
        // clear 4, so a bit is never both set and cleared in the sent value.
        stateClearBits = stateClearBits ^ (stateClearBits & stateSetBits);

        // The "state" column receives a formatted set/clear string rather than a number. The
        // pending masks are not reset, so later flushes send the same accumulated changes again.
        String stateValues = BitmaskUtils.formatMask("state", stateSetBits, stateClearBits);
        values.put("state", stateValues);

        return values;
    }

    /**
     * Returns the change set with pending state bits folded in, or null for objects without a
     * change set.
     */
    public ContentValues getValues() {
        return flushStateToValues();
    }

    public Uri insert(Context context, boolean asAdapter) {
        // A positive id means the row already exists. Ids of -1 and 0 are both accepted.
        if (id > 0) {
            throw new UnsupportedOperationException();
        }

        Uri uri = asAdapter ? MessageTable.ADAPTER_CONTENT_URI : MessageTable.CONTENT_URI;

        // Inserts the full snapshot without the id. The change set is not used or reset by insert.
        Uri retUri = context.getContentResolver().insert(uri, toContentValues(true));

        if (retUri != null) {
            // The id is taken from the second path segment of the returned URI: for a path /x/42,
            // segment 1 is 42. A null result leaves the id unchanged.
            id = Long.parseLong(retUri.getPathSegments().get(1));
        }

        return retUri;
    }

    /**
     * Writes the recorded changes by id, or by entity URI for messages without an id.
     *
     * @param context
     * @param isSyncAdapter
     * @return number of updated rows
     */
    public int update(Context context, boolean isSyncAdapter) {
        // Chooses the target by id when there is one, else by entity URI, else writes nothing. The
        // change set is not cleared afterwards, so a second call resends every recorded column.
        Logger.debug(TAG, "update: %d", id);
        ContentValues values = getValues();
        int ret = 0;
        if (values != null) {
            if (id != -1) {
                Logger.debug(TAG, "update: %d", id);
                Uri uri = SyncUris.appendIdAsSyncAdapter(MessageTable.CONTENT_URI, id, isSyncAdapter);
                ret = context.getContentResolver().update(uri, values, null, null);
            } else if (entityUri != null) {
                Logger.debug(TAG, "update: %s", entityUri.toString());
                Uri uri = isSyncAdapter ? MessageTable.ADAPTER_CONTENT_URI : MessageTable.CONTENT_URI;
                String[] whereArgs = {entityUri.toString()};
                // Matches rows by the stored entity_uri text and may update every row sharing that
                // URI.
                ret = context.getContentResolver().update(uri, values, "entity_uri=?", whereArgs);
            } else {
                Logger.debug(TAG, "update: failed");
            }
        }
        return ret;
    }

    /**
     * Rebuilds the list from the provider. The count is set to 0 first so ensureAttachmentList,
     * called from addAttachments, does not throw for a saved message whose count was never loaded.
     */
    public void loadAttachments(final Context context) {
        if (attachments != null) {
            attachments.clear();
        } else {
            attachments = new ArrayList<MessageAttachmentValue>();
        }
        attachmentCount = 0;
        // An unsaved message has no stored attachments, so the query is skipped and the list stays
        // empty.
        if (!isUnsaved()) {
            addAttachments(queryAttachments(context));
        }
        // Runs again so the unsaved path also ends with the attachment bit cleared for an empty
        // list.
        updateAttachmentCount();
    }

    /**
     * Allows subclasses to replace the mechanism by
     * which loadAttachments populates the attachment list
     *
     * @param context
     * @return attachments of this message
     */
    protected List<MessageAttachmentValue> queryAttachments(final Context context) {
        return MessageAttachmentValue.getForMessageId(context, id);
    }

    /**
     * Queries message by ID and populates its contacts and attachments.
     *
     * @param context
     * @param id
     * @return the message, or null if not found
     */
    public static MessageValue loadFull(final Context context, long id, boolean useSyncAdapterFlag) {
        // Loads contacts and attachments but no body. queryFull also adds the body.
        MessageValue message = queryById(context, id, useSyncAdapterFlag);
        if (message != null) {
            message.loadContacts(context);
            message.loadAttachments(context);
        }
        return message;
    }

    /**
     * Returns the first row as a message with an empty change set, or null when there is no row or
     * the cursor is null. The sync-adapter path also uses the adapter projection.
     */
    public static MessageValue queryById(final Context context, long id, boolean asAdapter) {
        MessageValue message = null;
        Uri uri;
        String[] projection;


        if (asAdapter) {
            uri = SyncUris.appendIdAsSyncAdapter(MessageTable.CONTENT_URI, id, true);
            projection = MessageTable.ADAPTER_PROJECTION;
        } else {
            uri = ContentUris.withAppendedId(MessageTable.CONTENT_URI, id);
            projection = MessageTable.DEFAULT_PROJECTION;
        }

        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    message = new MessageValue(context, cursor);
                }
            } finally {
                // Closed in finally so an exception while reading the row does not leak the
                // cursor.
                cursor.close();
            }
        } else {
            Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
        }
        return message;
    }

    public static MessageValue queryByUri(final Context context, final Uri entityUri, boolean asAdapter) {
        MessageValue message = null;
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (entityUri == null) {
            throw new IllegalArgumentException("entityUri is null");
        }
        // A URI with the provider's own authority is treated as a row URI whose last segment is
        // the id. Any other URI is looked up through the entity_uri column.
        if (entityUri.getAuthority().equals(ProviderContracts.AUTHORITY)) {
            message = queryById(context, ContentUris.parseId(entityUri), asAdapter);
        } else {
            Uri uri = SyncUris.appendSyncAdapterFlag(MessageTable.CONTENT_URI, asAdapter);
            String[] whereArgs = {entityUri.toString()};
            // The default projection is used even when asAdapter is true; asAdapter only adds the
            // sync-adapter flag to the URI.
            Cursor cursor = context.getContentResolver().query(uri, MessageTable.DEFAULT_PROJECTION,
                    "entity_uri=?", whereArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        message = new MessageValue(context, cursor);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
            }
        }
        return message;
    }

    /**
     * Returns every row of the conversation within the given profile, in cursor order. An empty
     * list is returned for no rows or a null cursor. A negative id throws, while 0 is allowed.
     */
    public static ArrayList<MessageValue> queryByConversationId(final Context context, ProfileValue profile, final long conversationId) {
        if (context == null) {
            throw new IllegalArgumentException("context argument cannot be null");
        }
        if (conversationId < 0) {
            throw new IllegalArgumentException("conversationId argument cannot be negative");
        }

        ArrayList<MessageValue> messages = new ArrayList<MessageValue>(0);
        String selection = "conversation_id=?";
        String[] whereArgs = {String.valueOf(conversationId)};
        Cursor cursor = ProfileManager.queryProfile(context, profile, MessageTable.CONTENT_URI, MessageTable.DEFAULT_PROJECTION, selection, whereArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        messages.add(new MessageValue(context, cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return messages;
    }

    @Deprecated
    public static ArrayList<MessageValue> listByConversationIdDefault(final Context context, final long conversationId, boolean syncAdapter) {
        // Uses the current profile; the syncAdapter argument does not affect the query.
        return queryByConversationId(context, ProfileManager.getCurrentProfile(context), conversationId);
    }

    public static ArrayList<MessageValue> queryByConversationUri(final Context context, ProfileValue profile, Uri conversationUri) {
        final String conversationUriString = conversationUri.toString();

        // Any URI whose text contains the conversations content URI is accepted; its last path
        // segment must be the numeric id. Example: a URI ending in /17 queries conversation 17.
        if (conversationUriString.contains(ProviderContracts.Conversations.CONTENT_URI.toString())) {
            ArrayList<MessageValue> messages;
            List<String> pathSegments = conversationUri.getPathSegments();

            // A URI with no path segments returns an empty list instead of throwing.
            if (pathSegments.size() > 0) {
                try {
                    messages = queryByConversationId(context, profile,
                            Long.parseLong(pathSegments.get(pathSegments.size() - 1)));
                } catch (NumberFormatException ex) {
                    // A non-numeric last segment becomes IllegalArgumentException. A negative
                    // number passes this step and is then rejected by queryByConversationId.
                    throw new IllegalArgumentException("Invalid conversationUri argument (unable to retrieve conversation id)"
                            + conversationUri.toString());
                }
            } else {
                messages = new ArrayList<MessageValue>(0);
            }
            return messages;
        } else {
            throw new IllegalArgumentException("Invalid conversationUri argument: " + conversationUri.toString());
        }
    }

    @Deprecated
    public static ArrayList<MessageValue> queryByConversationUriDefault(final Context context, final Uri conversationUri, boolean syncAdapter) {
        // Uses the current profile; the syncAdapter argument does not affect the query.
        return queryByConversationUri(context, ProfileManager.getCurrentProfile(context), conversationUri);
    }

    /**
     * Replaces all bodies with at most one, the body stored for this id. If none is found, the
     * list is left empty.
     */
    public void loadBody(final Context context) {
        bodies.clear();
        MessageBodyValue body = MessageBodyValue.loadByMessageId(context, this.id);
        if (body != null) {
            addBody(body);
        }
    }

    /**
     * Replaces the contact list with the stored contacts for the current id.
     */
    public void loadContacts(final Context context) {
        this.contacts.clear();
        addAllContacts(MessageContactValue.getForMessage(context, this.id));
    }

    /**
     * Queries message by ID and populates the contacts field.
     *
     * @param context
     * @param id
     * @return the message, or null if not found
     */
    public static MessageValue queryWithContacts(final Context context, long id, boolean useSyncAdapterFlag) {
        MessageValue message = queryById(context, id, useSyncAdapterFlag);
        if (message != null) {
            message.loadContacts(context);
        }
        return message;
    }

    /**
     * Same as loadFull plus the stored body. The body is appended without clearing, which is fine
     * only because queryById returns a fresh object with no bodies.
     */
    public static MessageValue queryFull(final Context context, long id, boolean useSyncAdapterFlag) {
        MessageValue message = queryById(context, id, useSyncAdapterFlag);
        if (message != null) {
            message.loadContacts(context);
            message.loadAttachments(context);
        }
        if (message != null) {
            MessageBodyValue body = MessageBodyValue.loadByMessageId(context, id);
            if (body != null) {
                message.addBody(body);
            }
        }
        return message;
    }

    /**
     * @param fieldType
     * @return addresses of the contacts with the given field type
     */
    public String[] getContactAddressesByType(int fieldType) {
        // Addresses keep the contact order, and null addresses are copied as they are.
        ArrayList<String> addresses = new ArrayList<String>();

        for (MessageContactValue contact : contacts) {
            if (contact.fieldType == fieldType) {
                addresses.add(contact.address);
            }
        }

        return addresses.toArray(new String[addresses.size()]);
    }

    /**
     * Creates an unsaved message with an empty change set. The URI is assigned directly, not
     * through setEntityUri, so it is not recorded; update then matches rows by it, since id is -1.
     */
    public static MessageValue createForEntityUri(Uri entityUri) {
        MessageValue message = new MessageValue();
        message.values = new ContentValues();
        message.entityUri = entityUri;
        return message;
    }

    public static int clearStateFlags(Context context, Uri uri, long bitsToClear) {
        Logger.debug(TAG, "clearStateFlags: %s", uri.toString());
        // Sends only a clear mask, adjusted by buildStateValues for the grouped bits.
        return updateStateFlags(context, uri, 0L, bitsToClear);
    }

    public static int setStateFlags(Context context, Uri uri, long bitsToSet) {
        Logger.debug(TAG, "setStateFlags: %s", uri.toString());
        // Sends only a set mask, adjusted by buildStateValues, which may add bits to clear.
        return updateStateFlags(context, uri, bitsToSet, 0L);
    }

    /**
     * Formats a bitmask as names joined by "|" for logging. Example: bits 129 list the names of
     * bits 0 and 7. Zero gives NO_STATE, and a set bit with no named field contributes an empty
     * name.
     */
    public static String stateFlagNames(long bits) {
        final int NUM_BITS = 64;
        ArrayList<String> namesAccum = new ArrayList<String>();

        if (stateFlagNames == null) {
            stateFlagNames = new String[NUM_BITS];
            for (int i = 0; i < NUM_BITS; ++i) {
                stateFlagNames[i] = "";
            }

            // map each single-bit public field of the state flag class to its bit position

            MessageTable.StateFlags stateFlags = new MessageTable.StateFlags();

            // Only public fields of the flags class are examined. Fields whose value has exactly
            // one bit set are named by that bit's position; multi-bit values are ignored.
            Field[] fields = stateFlags.getClass().getFields();
            long fieldval = 0;
            for (Field f : fields) {
                try {
                    fieldval = f.getLong(stateFlags);
                } catch (Exception e) {
                    // don't care
                }

                // get the single set bit in the value and use that to index the name
                if (Long.bitCount(fieldval) == 1) {
                    // The position of the single set bit is the table index. Example: 128 has 7
                    // trailing zeros, so the field name goes to index 7.
                    stateFlagNames[Long.numberOfTrailingZeros(fieldval)] = f.getName();
                }
            }
        }

        if (bits == 0) {
            namesAccum.add("NO_STATE");
        } else {
            for (int i = 0; i < NUM_BITS; ++i) {
                if ((bits & (1L << i)) != 0) {
                    namesAccum.add(stateFlagNames[i]);
                }
            }
        }
        return TextUtils.join("|", namesAccum);
    }

    /**
     * Writes a set/clear expression to every row the URI selects, without loading or changing any
     * MessageValue, and returns the provider's count of updated rows.
     */
    public static int updateStateFlags(Context context, Uri uri, long bitsToSet, long bitsToClear) {
        final ContentValues stateValues = buildStateValues(bitsToSet, bitsToClear);
        Logger.info(TAG, "updateStateFlags: message: %s bitsToSet: %s, bitsToClear: %s", uri, stateFlagNames(bitsToSet), stateFlagNames(bitsToClear));
        return context.getContentResolver().update(uri, stateValues, null, null);
    }

    /**
     * Same as updateStateFlags, but the selection and its arguments narrow the rows updated under
     * the URI.
     */
    public static int updateStateFlagsWhere(Context context, Uri uri, long bitsToSet, long bitsToClear,
                                            String where, String[] selectionArgs) {
        final ContentValues stateValues = buildStateValues(bitsToSet, bitsToClear);
        Logger.info(TAG, "updateStateFlags: message: %s bitsToSet: %s, bitsToClear: %s", uri,
                stateFlagNames(bitsToSet), stateFlagNames(bitsToClear));
        return context.getContentResolver().update(uri, stateValues, where, selectionArgs);
    }

    /**
     * Completes grouped bits so the provider never keeps a contradictory combination. Clearing 128
     * adds 64 to the set bits and clearing 64 adds 128. Setting 128 clears 64 and setting 64
     * clears 128. Example: set 128, clear 0 becomes set 128, clear 64.
     */
    public static ContentValues buildStateValues(long bitsToSet, long bitsToClear) {
        // Bits of a mutually exclusive group: setting or clearing one adjusts the others
        long newBitsToSet = bitsToSet;
        if ((bitsToClear & 0x80L) != 0) {
            newBitsToSet |= 0x40L;
        } else if ((bitsToClear & 0x40L) != 0) {
            newBitsToSet |= 0x80L;
        }
        if ((bitsToSet & 0x80L) != 0) {
            bitsToClear |= 0x40L;
        } else if ((bitsToSet & 0x40L) != 0) {
            bitsToClear |= 0x80L;
        }

        // Of 0x20000, 0x80000 and 0x40000, setting one clears the other two. If several are set,
        // the first match in this order decides which two are cleared.
        if ((bitsToSet & 0x20000L) != 0) {
            bitsToClear |= 0x40000L | 0x80000L;
        } else if ((bitsToSet & 0x80000L) != 0) {
            bitsToClear |= 0x40000L | 0x20000L;
        } else if ((bitsToSet & 0x40000L) != 0) {
            bitsToClear |= 0x80000L | 0x20000L;
        }
        final String stateValue = BitmaskUtils.formatMask("state", newBitsToSet, bitsToClear);

        final ContentValues stateValues = new ContentValues();
        stateValues.put("state", stateValue);
        return stateValues;
    }

    /**
     * Writes only the reply_state_timestamp column of the rows the URI selects; the reply state
     * bits are not changed.
     */
    public static int updateReplyStateTimestamp(Context context, Uri uri, long time) {
        Logger.debug(TAG, "updateReplyStateTimestamp: %s", uri.toString());
        final ContentValues stateValues = new ContentValues();
        stateValues.put("reply_state_timestamp", time);
        return context.getContentResolver().update(uri, stateValues, null, null);
    }
}
