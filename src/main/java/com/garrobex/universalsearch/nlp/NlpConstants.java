/*
 * Holds the string constants shared by the NLP classifier's JSON output and the suggestion
 * handlers: classification names, entity types and the JSON keys those values are read from.
 * Handlers compare a result's secondary classification against the feature constants to decide
 * whether they accept it, and read entity values by the entity type names. Some classifications,
 * such as CALL_CALLING, are also written into suggestion rows so the row records which action
 * produced it.
 */
package com.garrobex.universalsearch.nlp;

public class NlpConstants {
    //Reminder and search classifications
    public static final String REMINDER = "REMINDER";
    public static final String REMINDER_SET = "REMINDER_SET";
    public static final String REMINDER_QUERY = "REMINDER_QUERY";
    public static final String SEARCH = "SEARCH";
    public static final String SEARCH_BING = "SEARCH_BING";
    public static final String SEARCH_DEFAULT = "SEARCH_DEFAULT";
    public static final String SEARCH_GOOGLE = "SEARCH_GOOGLE";
    /**
     * An alias with the very same string as SEARCH_DEFAULT, so a check against either one matches
     * the same results.
     */
    public static final String SEARCH_DEFAULT_ALIAS = NlpConstants.SEARCH_DEFAULT;
    //Entity types
    public static final String CONTACT_NAME = "CONTACTNAME";
    public static final String DESTINATION = "DESTINATION";
    public static final String HOME_ADDRESS = "HOMEADDRESS";
    public static final String WORK_ADDRESS = "WORKADDRESS";
    public static final String EMAIL_ADDRESS = "EMAILADDRESS";
    /**
     * PHONE_NUMBER, CONTACT_NAME and PREDICTION are the keys CallActionHandler looks up in the map
     * that ContactSearchHelper.extractEntities returns; PHONE_NUMBER is also the key used when a
     * row's own number is serialized.
     */
    public static final String PHONE_NUMBER = "PHONENUMBER";
    public static final String PREDICTION = "PREDICTION";
    public static final String SEARCH_QUERY = "SEARCHQUERY";
    public static final String WEBSITE = "WEBSITE";
    public static final String ARTIST = "ARTIST";
    public static final String ALBUM = "ALBUM";
    public static final String GENRE = "GENRE";
    public static final String OBJECT = "OBJECT";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String SONG = "SONG";
    public static final String TITLE = "TITLE";
    //JSON keys
    public static final String PRIMARY_CLASSIFICATION = "primaryClassification";
    /**
     * Key names read from each classifier JSON object; SECONDARY_CLASSIFICATION holds the value
     * that the feature constants below are compared with.
     */
    public static final String SECONDARY_CLASSIFICATION = "secondaryClassification";
    public static final String ENTITIES = "entities";
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    //Secondary Categories For Each Feature:
    //Alarm
    public static final String ALARM_BY_TIME = "ALARM_BY_TIME";
    //Browser
    public static final String APPLICATION_BROWSER = "APPLICATION_BROWSER";
    //Calendar
    public static final String CALENDAR_CREATE_EVENT = "CALENDAR_CREATE_EVENT";
    public static final String CALENDAR_SEARCH = "CALENDAR_SEARCH";
    //Call
    public static final String CALL = "CALL";
    /**
     * Used both to accept a result and as the classification value stored in every call suggestion
     * row.
     */
    public static final String CALL_CALLING = "CALL_CALLING";
    //Contact
    public static final String CONTACT_FIND_FIELD = "CONTACT_FIND_FIELD";
    //Messaging
    public static final String MESSAGING_READ_SEARCH = "MESSAGING_READ_SEARCH";
    public static final String MESSAGING_SEND = "MESSAGING_SEND";
    public static final String MESSAGING_SEND_EMAIL = "MESSAGING_SEND_EMAIL";
    public static final String MESSAGING_SEND_TEXT = "MESSAGING_SEND_TEXT";
    //Music
    public static final String MUSIC = "MUSIC";
    public static final String MUSIC_PLAY = "MUSIC_PLAY";
    //Navigation
    public static final String NAVIGATION = "NAVIGATION";
    public static final String NAVIGATION_ON_MAP = "NAVIGATION_ON_MAP";
    public static final String NAVIGATION_ROUTE_FROM_X_TO_Y = "NAVIGATION_ROUTE_FROM_X_TO_Y";
    //Note
    public static final String NOTE = "NOTE";
    public static final String NOTE_SET = "NOTE_SET";
}
