/*
 * Holds the string constants shared by the search code: the mime types that identify searchables,
 * a namespace string, and the display and match mode names. Mime types are compared by exact
 * string equality (the loader keys its map of searchables by them), so a value here must match the
 * mime_type attribute in a plugin's XML character for character.
 */
package com.garrobex.universalsearch.results;

/**
 * Fields of an interface are implicitly public, static and final; implementing it only brings the
 * names into scope.
 */
public interface SearchTypes {
    public static final String MIME_TYPE_APP = "universalsearch/vnd.bb.app";
    public static final String MIME_TYPE_VIDEO = "universalsearch/vnd.bb.video";
    @Deprecated
    public static final String MIME_TYPE_WEBSEARCH = "universalsearch/vnd.bb.websearch";
    public static final String MIME_TYPE_BBM = "universalsearch/vnd.bb.bbm";
    public static final String MIME_TYPE_BBME = "universalsearch/vnd.bb.bbme";
    public static final String MIME_TYPE_CONTACT = "universalsearch/vnd.bb.contact";
    /**
     * Still read by the loader, which on API 23 and later removes the searchable with this mime
     * type from its mime type map and from its id map, using the id that SearchItem.computeId
     * gives for it.
     */
    @Deprecated
    public static final String MIME_TYPE_BROWSER = "universalsearch/vnd.bb.browser";
    public static final String MIME_TYPE_SETTING = "universalsearch/vnd.bb.setting";
    public static final String MIME_TYPE_DOCUMENT = "universalsearch/vnd.bb.document";
    public static final String MIME_TYPE_INSTANT_ACTION = "universalsearch/vnd.bb.instantaction";
    public static final String MIME_TYPE_MUSIC = "universalsearch/vnd.bb.music";
    public static final String MIME_TYPE_PHOTO = "universalsearch/vnd.bb.photo";
    public static final String MIME_TYPE_NOTE = "universalsearch/vnd.bb.note";
    public static final String MIME_TYPE_TASK = "universalsearch/vnd.bb.task";
    public static final String MIME_TYPE_SMS = "universalsearch/vnd.bb.sms";
    public static final String MIME_TYPE_MESSAGE = "universalsearch/vnd.bb.message";
    public static final String MIME_TYPE_TWITTER = "universalsearch/vnd.bb.twitter";
    public static final String MIME_TYPE_CALENDAR = "universalsearch/vnd.bb.calendar";
    public static final String MIME_TYPE_HELP = "universalsearch/vnd.bb.help";
    public static final String MIME_TYPE_REMOTE_CONTACT = "universalsearch/vnd.bb.contact.remote";
    public static final String MIME_TYPE_CONTACT_SEARCH = "universalsearch/vnd.bb.contact.search";
    public static final String MIME_TYPE_SUGGESTED_APP = "universalsearch/vnd.bb.suggested.app";
    public static final String MIME_TYPE_EXTENDED = "universalsearch/vnd.bb.extended";
    public static final String MIME_TYPE_NLP_CONTACT = "universalsearch/vnd.bb.nlp.contact";
    public static final String MIME_TYPE_NLP_MESSAGE = "universalsearch/vnd.bb.nlp.message";
    public static final String MIME_TYPE_NLP_SMS = "universalsearch/vnd.bb.nlp.sms";
    public static final String MIME_TYPE_NLP_TASK = "universalsearch/vnd.bb.nlp.task";
    public static final String MIME_TYPE_NLP_NOTE = "universalsearch/vnd.bb.nlp.note";
    public static final String MIME_TYPE_NLP_CALENDAR = "universalsearch/vnd.bb.nlp.calendar";

    /**
     * Holds the same string as MIME_TYPE_BROWSER, so both names match the same searchable, and the
     * loader's API 23 removal also covers this name.
     */
    public static final String MIME_TYPE_BROWSER_LEGACY = "universalsearch/vnd.bb.browser";
    /**
     * This string is the part before the slash in most mime types above; the five twitter types
     * below do not start with it.
     */
    public static final String NAMESPACE = "universalsearch";

    /**
     * These five use the Android cursor item mime form instead of the universalsearch prefix, so a
     * check on the NAMESPACE prefix would not match them.
     */
    public static final String MIME_TYPE_TWITTER_DIRECT_MESSAGE = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.direct_message";
    public static final String MIME_TYPE_TWITTER_FAVORITED = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited";
    public static final String MIME_TYPE_TWITTER_FOLLOWED = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.followed";
    public static final String MIME_TYPE_TWITTER_REPLIED = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.replied";
    public static final String MIME_TYPE_TWITTER_RETWEETED = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted";

    public static final String DISPLAY_MODE_SIMPLE = "SIMPLE";
    public static final String DISPLAY_MODE_DETAIL = "DETAIL";
    public static final String DISPLAY_MODE_SINGLE_LINE = "SINGLE_LINE";

    public static final String MATCH_MODE_PREFIX = "PREFIX";
    public static final String MATCH_MODE_SUBSTRING = "SUBSTRING";
    public static final String MATCH_MODE_NONE = "NONE";
}
