package com.garrobex.intent;

/**
 * PIM intent actions, extras and broadcast actions.
 */
public final class PimIntents {
    /**
     * Holds string constants only and is not meant to be instantiated. ACTION_PROVIDER_CHANGED is
     * defined both here and in BroadcastActions with different values, so a caller gets a
     * different action depending on which one it names.
     */
    private PimIntents() {
    }

    /**
     * Generic class for Broadcast related intents
     */
    public interface BroadcastActions {

        /**
         * Broadcast Action: A new application package has been added to the device.
         */
        String ACTION_PACKAGE_ADDED =
                "com.garrobex.intent.action.PACKAGE_ADDED";

        /**
         * Broadcast Action:  An existing application package has been changed.
         */
        String ACTION_PACKAGE_CHANGED =
                "com.garrobex.intent.action.PACKAGE_CHANGED";

        /**
         * Broadcast Action: An existing application package has been removed
         * from the device.
         */
        String ACTION_PACKAGE_REMOVED =
                "com.garrobex.intent.action.PACKAGE_REMOVED";

        /**
         * Broadcast Action: An existing application package has been replaced.
         */
        String ACTION_PACKAGE_REPLACED =
                "com.garrobex.intent.action.PACKAGE_REPLACED";

        /**
         * Broadcast Action: An existing application package has been completely removed
         * from the device.
         */
        String ACTION_PACKAGE_FULLY_REMOVED =
                "com.garrobex.intent.action.PACKAGE_FULLY_REMOVED";

        /**
         * Broadcast Action: A provider has been published or updated.
         */
        String ACTION_PROVIDER_CHANGED =
                "com.garrobex.intent.action.PROVIDER_CHANGED";

        /**
         * Broadcast that the Ringer Mode has changed.
         */
        String ACTION_RINGER_MODE_CHANGED =
                "com.garrobex.media.RINGER_MODE_CHANGED";

        /**
         * Broadcast Action:  The date has changed.
         */
        String ACTION_DATE_CHANGED =
                "com.garrobex.intent.action.DATE_CHANGED";
    };

    /**
     * PIM Action to place a call.
     */
    public static final String ACTION_PLACE_CALL = "com.garrobex.intent.action.PIM_ACTION_PLACE_CALL";

    /**
     * PIM Action to compose a new text message.
     */
    public static final String ACTION_COMPOSE_TEXT_MESSAGE = "com.garrobex.intent.action.PIM_ACTION_COMPOSE_TEXT_MESSAGE";

    /**
     * PIM Action to add a new Contact.
     */
    public static final String ACTION_ADD_CONTACT = "com.garrobex.intent.action.PIM_ACTION_ADD_CONTACT";

    /**
     * PIM Action to view a Contact.
     */
    public static final String ACTION_VIEW_CONTACT = "com.garrobex.intent.action.PIM_ACTION_VIEW_CONTACT";

    /**
     * PIM Action to invite to a meeting.
     */
    public static final String ACTION_INVITE_TO_MEETING = "com.garrobex.intent.action.PIM_ACTION_INVITE_TO_MEETING";

    /**
     * PIM Action to print.
     */
    public static final String ACTION_PRINT = "com.garrobex.intent.action.PIM_ACTION_PRINT";

    /**
     * PIM Action to indicate that a folder should be enabled for sync
     */
    public static final String ACTION_FOLDER_ENABLE_SYNC = "com.garrobex.intent.action.PIM_FOLDER_ACTION_ENABLE_SYNC";

    /**
     * PIM Action to indicate that a folder should be disabled for sync
     */
    public static final String ACTION_FOLDER_DISABLE_SYNC = "com.garrobex.intent.action.PIM_FOLDER_ACTION_DISABLE_SYNC";

    /**
     * PIM Action to indicate that a folder should be create
     */
    public static final String ACTION_FOLDER_CREATE_FOLDER = "com.garrobex.intent.action.PIM_FOLDER_ACTION_CREATE_FOLDER";

    /**
     * PIM Action to indicate that a folder should be edited
     */
    public static final String ACTION_FOLDER_EDIT_FOLDER = "com.garrobex.intent.action.PIM_FOLDER_ACTION_EDIT_FOLDER";

    /**
     * PIM Action to indicate that a folder should be deleted
     */
    public static final String ACTION_FOLDER_DELETE_FOLDER = "com.garrobex.intent.action.PIM_FOLDER_ACTION_DELETE_FOLDER";

    /**
     * PIM Action to indicate that sync is to occur for all folders.
     */
    public static final String ACTION_FOLDER_SYNC_ALL = "com.garrobex.intent.action.PIM_FOLDER_ACTION_SYNC_ALL";

    /**
     * PIM Action to indicate an error has occurred while accessing a folder.
     */
    public static final String ACTION_FOLDER_HANDLE_ERROR = "com.garrobex.intent.action.PIM_FOLDER_ACTION_HANDLE_ERROR";

    /**
     * PIM action to indicate folder demand sync
     */
    public static final String ACTION_FOLDER_DEMAND_SYNC = "com.garrobex.intent.action.PIM_FOLDER_DEMAND_SYNC";

    /**
     * Intent Action to indicate that all items in a folder should be deleted.
     */
    public static final String ACTION_FOLDER_EMPTY_FOLDER
            = "com.garrobex.intent.action.PIM_FOLDER_ACTION_EMPTY_FOLDER";

    /**
     * Intent Action to indicate a launch of an Account View.
     */
    public static final String ACTION_LAUNCH_ACCOUNT_VIEW = "com.garrobex.intent.action.PIM_LAUNCH_ACCOUNT_VIEW";

    /**
     * Intent Action to indicate cleanup after SOD.
     */
    public static final String ACTION_FOLDER_CLEANUP_AFTER_SOD
            = "com.garrobex.intent.action.PIM_FOLDER_CLEANUP_AFTER_SOD";

    /**
     * Intent extra indicating whether the user of the Intent accepts the GAL
     * (Global Address List) search result or not.
     */
    public static final String EXTRA_ACCEPT_GAL_RESULT = "com.garrobex.contacts.extra.ACCEPT_GAL_RESULT";

    /**
     * PIM Action to display an alert for a message.
     */
    public static final String ACTION_MESSAGE_DISPLAY_ALERT = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_DISPLAY_ALERT";

    /**
     * PIM Action applied to a batch of multi-selected items.
     */
    public static final String ACTION_BATCH_MULTISELECT = "com.garrobex.intent.action.PIM_BATCH_MULTISELECT_ACTION";

    /**
     * PIM action to indicate that sending of a message should occur.
     */
    public static final String ACTION_SEND_MESSAGE = "com.garrobex.intent.action.PIM_ACTION_SEND_MESSAGE";

    /**
     * PIM Action to mark prior messages as read.
     */
    public static final String ACTION_MESSAGE_MARK_PRIOR_READ = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_MARK_PRIOR_READ";

    /**
     * PIM Action to delete prior messages.
     */
    public static final String ACTION_ITEM_DELETE_PRIOR = "com.garrobex.intent.action.PIM_ITEM_ACTION_DELETE_PRIOR";

    /**
     * PIM broadcast to notify the system to query the provider if need be.
     */
    public static final String ACTION_PROVIDER_CHANGED = "com.garrobex.intent.action.PIM_PROVIDER_CHANGED";

    /**
     * PIM Action to save a messages to meeting history.
     */
    public static final String ACTION_MESSAGE_TO_MEETING_HISTORY = "com.garrobex.intent.action.PIM_MESSAGE_TO_MEETING_HISTORY";

    /**
     * PIM broadcast to notify the system to query the account provider.
     */
    public static final String ACTION_ACCOUNT_PROVIDER_CHANGED = "com.garrobex.intent.action.PIM_ACCOUNT_PROVIDER_CHANGED";

    /**
     * PIM Action to delete a message.
     */
    public static final String ACTION_ITEM_DELETE = "com.garrobex.intent.action.PIM_ITEM_ACTION_DELETE";

    /**
     * PIM Action to qucikly file a messages to recent folders.
     */
    public static final String ACTION_ITEM_QUICK_FILE = "com.garrobex.intent.action.PIM_ITEM_ACTION_QUICK_FILE";

    /**
     * PIM Action to perform a remote search to augment search results.
     */
    public static final String ACTION_ITEM_REMOTE_SEARCH = "com.garrobex.intent.action.PIM_ITEM_ACTION_REMOTE_SEARCH";

    /**
     * PIM Action to mark a messages as unread.
     */
    public static final String ACTION_MESSAGE_MARK_UNREAD = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_MARK_UNREAD";

    /**
     * PIM Action to mark a messages as read.
     */
    public static final String ACTION_MESSAGE_MARK_READ = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_MARK_READ";

    /**
     * PIM Action for creating (composing) a new email.
     */
    public static final String ACTION_COMPOSE_EMAIL = "com.garrobex.email.COMPOSE";

    /**
     *  PIM Action to add a messages as a priority message for this user.
     */
    public static final String ACTION_MESSAGE_ADD_PRIORITY = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_ADD_PRIORITY";

    /**
     *  PIM Action to remove a priority message for this user.
     */
    public static final String ACTION_MESSAGE_REMOVE_PRIORITY = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_REMOVE_PRIORITY";

    /**
     * PIM Action to add a flag to the message.
     */
    public static final String ACTION_MESSAGE_FLAG = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_FLAG";

    /**
     * PIM Action to remove a flag to the message.
     */
    public static final String ACTION_MESSAGE_CLEAR_FLAG = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_CLEAR_FLAG";

    /**
     * PIM Action to file a message.
     */
    public static final String ACTION_MESSAGE_FILE = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_FILE";

    /**
     * PIM Action to reply to a messages.
     */
    public static final String ACTION_MESSAGE_REPLY = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_REPLY";

    /**
     * PIM Action to reply to all on a messages.
     */
    public static final String ACTION_MESSAGE_REPLY_ALL = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_REPLY_ALL";

    /**
     * PIM Action to forward a messages.
     */
    public static final String ACTION_MESSAGE_FORWARD = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_FORWARD";

    /**
     * PIM Action to mute a message.
     */
    public static final String ACTION_MESSAGE_MUTE = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_MUTE";

    /**
     * PIM Action to unmute a message.
     */
    public static final String ACTION_MESSAGE_UNMUTE = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_UNMUTE";

    /**
     * PIM Action to search messages by sender
     */
    public static final String ACTION_MESSAGE_SEARCH_BY_SENDER = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_SEARCH_BY_SENDER";

    /**
     * PIM Action to search messages by subject
     */
    public static final String ACTION_MESSAGE_SEARCH_BY_SUBJECT = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_SEARCH_BY_SUBJECT";

    /**
     * Broadcast to notify that contact info of message recipients has been updated.
     */
    public static final String ACTION_MESSAGE_CONTACT_INFO_UPDATE = "com.garrobex.intent.action.PIM_MESSAGE_CONTACT_INFO_UPDATE";

    /**
     * Launch menu so that user can choose priority options on a priority mail.
     */
    public static final String ACTION_MESSAGE_LAUNCH_PRIORITY_MENU = "com.garrobex.intent.action.PIM_MESSAGE_ACTION_LAUNCH_PRIORITY_MENU";

    /**
     * Broadcast when a priority state has been set.
     */
    public static final String ACTION_PRIORITY_STATE_SET = "com.garrobex.action.ACTION_PIM_PRIORITY_ACTION_STATE_SET";

    /**
     * Broadcast when a priority state has been reset.
     */
    public static final String ACTION_PRIORITY_RESET = "com.garrobex.action.ACTION_PIM_PRIORITY_ACTION_RESET";

    /**
     * Intent extra key for the priority state in the priority state broadcasts.
     */
    public static final String EXTRA_PRIORITY_STATE = "com.garrobex.intent.extra.PRIORITY_STATE";

    /**
     * Broadcast when a notification is cleared.
     */
    public static final String ACTION_NOTIFICATION_CLEAR = "com.garrobex.intent.action.PIM_ACTION_NOTIFICATION_CLEAR";

    /**
     * Intent extra key for the notification package in the notification clear broadcast.
     */
    public static final String EXTRA_NOTIFICATION_PACKAGE = "com.garrobex.intent.extra.PIM_EXTRA_NOTIFICATION_PACKAGE";

    /**
     * Action to open the DM attachment within an external app.
     */
    public static final String ACTION_OPEN_DM_ATTACHMENT = "com.garrobex.intent.action.PIM_ACTION_OPEN_DM_ATTACHMENT";

    /**
     * Secure data message attachment uri extra.
     */
    public static final String EXTRA_DM_ATTACHMENT_URI = "com.garrobex.intent.extra.PIM_EXTRA_DM_ATTACHMENT_URI";


    /**
     * An action to send a quick response from the wear app.
     */
    public static final String ACTION_WEAR_QUICK_RESPONSE = "com.garrobex.intent.action.PIM_WEAR_ACTION_QUICK_RESPONSE";

    /**
     * An extra containing a set of addresses added through the automatic contacts feature
     */
    public static final String EXTRA_AUTOMATIC_ADDED_ADDRESSES = "com.garrobex.intent.extra.PIM_EXTRA_AUTOMATIC_ADDED_ADDRESSES";

    /**
     * An extra containing the type of the set of addresses added through the automatic contacts feature
     */
    public static final String EXTRA_AUTOMATIC_ADDED_ADDRESSES_TYPE = "com.garrobex.intent.extra.PIM_EXTRA_AUTOMATIC_ADDED_ADDRESSES_TYPE";

    /**
     * Broadcasted to notify callers if this device supports notification channels
     */
    public static final String ACTION_SUPPORTS_NOTIFICATION_CHANNELS = "com.garrobex.intent.action.PIM_ACTION_SUPPORTS_NOTIFICATION_CHANNELS";


    /**
     * Log tag.
     */
    public static final String TAG = "PimIntent";

};
