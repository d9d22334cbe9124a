package com.garrobex.message.interceptor;

public final class MessageInterceptExtras {
    /**
     * Same value as Activity.RESULT_OK, so receivers can report plain success with the platform
     * constant.
     */
    public static final int RESULT_OK = -1;

    /**
     * The Uri of the message body. If not stated, then the body is in the
     * Message record
     */
    public static final String EXTRA_MESSAGE_BODY_URI = "com.garrobex.message.extras.MESSAGE_BODY_URI";

    /**
     * An array stating the Uris of the attachments. If not stated, then the attachments are in the
     * Message record
     */
    public static final String EXTRA_ATTACHMENT_URIS = "com.garrobex.message.extras.EXTRAS_ATTACHEMNT_URIS";

    /**
     * A bundle of ContentValues that have changed on Message. Can be used to make changes to ones
     * self
     */
    public static final String EXTRA_MESSAGE_VALUES = "com.garrobex.message.extras.MESSAGE_VALUES";

    /**
     * A bundle of ContentValues that have changed on MessageExtras. Can be used to update the
     * MessageExtra table for this message
     */
    public static final String EXTRA_MESSAGE_EXTRAS = "com.garrobex.message.extras.MESSAGE_EXTRAS";

    /**
     * Action to intercept incoming messages
     */
    public static final String ACTION_INTERCEPT_INCOMING_MESSAGE = "com.garrobex.message.intent.action.INTERCEPT_INCOMING_MESSAGE";

    /**
     * Action to intercept outgoing messages. Intended for apps other than Message to send and
     * normally only AccountType as well.
     */
    public static final String ACTION_INTERCEPT_OUTGOING_MESSAGE = "com.garrobex.message.intent.action.INTERCEPT_OUTGOING_MESSAGE";
    /**
     * Action to intercept authority states.
     */
    public static final String ACTION_INTERCEPT_ATL_STATE_MESSAGE = "com.garrobex.message.intent.action.ACTION_INTERCEPT_ATL_STATE_MESSAGE";

    /**
     * Action to intercept incoming body in full text. Enables text transcription without needing
     * knowledge of were to get the text from
     */
    public static final String ACTION_INTERCEPT_INCOMING_BODY_AND_ATTACHMENTS = "com.garrobex.message.intent.action.ACTION_INTERCEPT_INCOMING_BODY_AND_ATTACHMENTS";

    /**
     * Action to intercept outgoing body in full text. Ensures that all body content is present
     * before anything is sent. Will send through after ALL interceptors have completed.
     */
    public static final String ACTION_INTERCEPT_OUTGOING_BODY_AND_ATTACHMENTS = "com.garrobex.message.intent.action.ACTION_INTERCEPT_OUTGOING_BODY_AND_ATTACHMENTS";

    /**
     * Attached to result code from receiver to indicate modification is complete and not aborted.
     */
    public static final int RESULT_SAVED = 1000;

    /**
     * Attached to result code from receiver to indicate the message was deleted and the chain aborted.
     */
    public static final int RESULT_ABORTED = 1001;

    /**
     * ArrayList of the result-extras keys that receivers have written to, so later stages know
     * which value bundles changed.
     */
    public static final String EXTRA_DIRTY_OBJECTS = "com.garrobex.message.extras.EXTRAS_DIRTY_OBJECTS";

    /**
     * Despite its name, InterceptorUtils fills this key with the message id.
     */
    public static final String EXTRA_ACCOUNT_ID = "com.garrobex.message.extras.EXTRA_ACCOUNT_ID";


    /**
     * Constructor
     */
    private MessageInterceptExtras() {
        // Empty
    }
}
