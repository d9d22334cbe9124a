/*
 * Holds constants and static helpers for one provider and app: legacy and enterprise authorities,
 * path and query-parameter names, column names for conversation and send-text rows, status and
 * retry values, and builders for intents and search URIs. Both intent builders target the same
 * fixed activity in PACKAGE_NAME with the legacy open-conversation action, and both search
 * builders start from the legacy CONTENT_URI_BASE.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class BbmContract {

    // BBM
    @Deprecated
    public static final String AUTHORITY = "com.bbm";
    public static final String PACKAGE_NAME = "com.bbm";
    public static final String ENTERPRISE_AUTHORITY = "com.bbm.enterprise";

    /**
     * CONTENT_URI_BASE is the content scheme followed by AUTHORITY, and every deprecated URI
     * constant below is built from it.
     */
    @Deprecated
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final String CONVERSATIONS_PATH = "/Conversations";
    public static final String SEARCH_CONVERSATIONS_PATH = "/SearchConversations";
    public static final String SEARCH_TEXT_PARAM = "searchText";
    public static final String SUGGESTED_MAX_RESULTS_PARAM = "suggestedMaxResults";
    public static final int DEFAULT_SEARCH_LIMIT = 3;

    public static final String SEND_TEXT_PATH = "/SendText";

    /**
     * SEND_TEXT_URI and CONVERSATION_URI_PREFIX end in a slash, so a path segment can be appended
     * to them directly.
     */
    @Deprecated
    public static final String SEND_TEXT_URI = CONTENT_URI_BASE + SEND_TEXT_PATH + "/";

    @Deprecated
    public static final String CONVERSATIONS_URI = CONTENT_URI_BASE + CONVERSATIONS_PATH;
    @Deprecated
    public static final String CONVERSATION_URI_PREFIX = CONTENT_URI_BASE + CONVERSATIONS_PATH + "/";
    @Deprecated
    public static final String SEARCH_CONVERSATIONS_URI = CONTENT_URI_BASE + SEARCH_CONVERSATIONS_PATH;
    @Deprecated
    public static final String SETUP_STATE_URI = CONTENT_URI_BASE + "/SetupState";

    public static final String ACTION_OPEN_CONVERSATION_LEGACY = "bbm.com.intent.action.ACTION_OPEN_CONVERSATION";
    public static final String ACTION_OPEN_CONVERSATION = "com.bbm.enterprise.intent.action.ACTION_OPEN_CONVERSATION";

    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;

    /**
     * 5 * 1000 gives a timeout of 5000 milliseconds.
     */
    public static final long TIMEOUT_MILLIS = 5 * 1000;
    public static final int MAX_RETRIES = 5;
    public static final int RETRY_COUNT = 2;

    public static final class ConversationColumns {
        private ConversationColumns() {
            // Never called
        }

        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String TIMESTAMP = "timestamp";
        public static final String AVATAR_ICON = "avatarIcon";
        public static final String CONVERSATION_READ = "conversation_read";
        public static final String PREVIEW = "preview";
        public static final String PREVIEW_ICON = "preview_icon";
        public static final String SUBTITLE = "subtitle";
    }

    public static final class SendTextColumns {
        public static final String OUTGOING_MESSAGE_TEXT = "outgoing_message_text";
    }

    private BbmContract() {
        // Never called
    }

    /**
     * The conversation string is parsed into the intent's data URI, and the explicit component
     * makes the intent start that activity instead of being resolved by action.
     */
    public static Intent buildOpenConversationIntent(String conversationUri, PackageManager pm) {
        Uri uri = Uri.parse(conversationUri);
        Intent openConversation = new Intent(ACTION_OPEN_CONVERSATION_LEGACY, uri);
        openConversation.setComponent(new ComponentName(PACKAGE_NAME, "com.bbm.ui.activities.OpenInBbmActivity"));
        return openConversation;
    }

    /**
     * Uses the same action and component as buildOpenConversationIntent but carries no data URI.
     */
    public static Intent buildOpenBbmIntent(PackageManager pm) {
        Intent receiver = new Intent(ACTION_OPEN_CONVERSATION_LEGACY);
        receiver.setComponent(new ComponentName(PACKAGE_NAME, "com.bbm.ui.activities.OpenInBbmActivity"));
        return receiver;
    }

    /**
     * Builds a Uri used to search BBM
     * @param searchText Text to search on.
     * @deprecated
     * @return Uri containing authority for {@code searchText}.
     */
    @Deprecated
    public static Uri buildSearchUri(String searchText) {
        // appendQueryParameter encodes the value, so a term such as "a b" is sent as
        // searchText=a%20b.
        Uri.Builder uri = Uri.parse(CONTENT_URI_BASE + SEARCH_CONVERSATIONS_PATH).buildUpon();
        uri.appendQueryParameter(SEARCH_TEXT_PARAM, searchText);
        return uri.build();
    }

    /**
     * Builds a Uri used to search BBM.
     * @param searchText Text to search on.
     * @param limit a string representing the max number of results
     * @deprecated
     * @return Uri containing authority for {@code searchText}.
     */
    @Deprecated
    public static Uri buildSearchUriWithLimit(String searchText, String limit) {
        // The parse only checks that limit is an integer: null or "ten" falls back to
        // buildSearchUri, while "10" adds suggestedMaxResults=10 after searchText.
        try {
            Integer.parseInt(limit);
        } catch (NumberFormatException nfe) {
            return buildSearchUri(searchText);
        }
        Uri.Builder uri = Uri.parse(CONTENT_URI_BASE + SEARCH_CONVERSATIONS_PATH).buildUpon();
        uri.appendQueryParameter(SEARCH_TEXT_PARAM, searchText);
        uri.appendQueryParameter(SUGGESTED_MAX_RESULTS_PARAM, limit);
        return uri.build();
    }
}
