/*
 * Holds only static final values and has a private constructor, so nothing is ever instantiated.
 * The values are file paths under the app's data directory, configuration parameter names and
 * default values in string form, JSON field names, intent actions and extras, and numeric codes
 * for consent, notifications and states. The JSON field names shape the messages in ConfigJson:
 * parseConfiguration reads the ret_code and configuration entries of a configure reply, and
 * serializeConfiguration builds the configuration array for a configure_set request. Each path is
 * a full literal rather than built from another constant, so changing a base directory means
 * editing every path that contains it.
 */
package com.garrobex.ddt.config;

/**
 * Helper class which keep list of global constants.
 * Should be used;
 * 1) If the same valued then used from different places.
 * 2) If it is not possible to use resource.
 * 3) If Enumeration is budget to expensive for this value.
 */

public final class DdtConstants {

	/**
	 * Make this class not instantiable and derived
	 */
	private DdtConstants() { /* Nothing */}

    /**
     * STREAM_LOGS_PATH ends with STREAM_LOGS_NAME and sits under SS_DIR, but all three are
     * separate literals, so renaming one does not update the others.
     */
    public static final String STREAM_LOGS_NAME = "StreamLogs";
    public static final String STREAM_LOGS_PATH = "/data/data/com.garrobex.ddt/ss/StreamLogs";
	/**
	 * STORAGE_PATH is SS_DIR plus "/storage", and BUGREPORTS_DIR and RAMDUMP_DIR below repeat that
	 * prefix as text.
	 */
	public static final String STORAGE_PATH = "/data/data/com.garrobex.ddt/ss/storage";
    public static final String APP_PACKAGE = "com.garrobex.ddt";
	public static final String RAW_MEMORY_CONSENT_ACTIVITY =
        "com.garrobex.ddt.ui.dialogs.DdtRawMemoryConsentActivity";

	public static final String ENABLE_VALUE = "enable";
	public static final String DISABLE_VALUE = "disable";
	public static final String GENERAL_CAPTURE_KEY = "general_capture";
	public static final String OFFLINE_MODE_KEY = "offline_mode";
	public static final String OFFLINE_MODE_BACKUP_KEY = "offline_mode_backup";
	public static final String SHOW_NOTIFICATION_KEY = "show_notification";
	public static final String RAMDUMP_KEY = "ramdump";
	public static final String LOGS_QUOTA_KEY = "logs_quota";
	public static final String NOTIFY_OVER_CELLULAR_KEY = "notify_over_cellular";
	public static final String LOGS_OVER_CELLULAR_KEY = "logs_over_cellular";
	public static final String NOTIFY_OVER_CELLULAR_ROAMING_KEY = "notify_over_cellular_in_roaming";
	public static final String SEND_RAMDUMPS_VIA_WIFI_KEY = "send_ramdumps_via_wifi";
	public static final String TRAFFIC_SAMPLING_KEY = "traffic_sampling";
	public static final String TRAFFIC_SAMPLING_PERIOD_KEY = "traffic_sampling_period";
    public static final String SHOW_DDT_MODAL_DIALOGS_KEY = "show_ddt_modal_dialogs";
    public static final String CSO_INCIDENT_NUMBER_KEY = "cso_incident_number";
    public static final String CSO_EMAIL_ADDRESS_KEY = "cso_email_address";
	/**
	 * ZERO_STRING and DEFAULT_ZERO both equal "0", and ONE_STRING and FLAG_ONE both equal "1";
	 * they are distinct constants with equal values.
	 */
	public static final String ZERO_STRING = "0";
	public static final String ONE_STRING = "1";
	public static final String VALUE_320 = "320";
	public static final String DDT_DATA_DIR = "/data/data/com.garrobex.ddt";
	public static final String SS_DIR = "/data/data/com.garrobex.ddt/ss";
	public static final String BUGREPORTS_DIR = "/data/data/com.garrobex.ddt/ss/storage/bugreports";
	/**
	 * RAMDUMP_DIR is the one directory here that ends with a slash, so a file name can be appended
	 * directly, while the others need a separator added.
	 */
	public static final String RAMDUMP_DIR = "/data/data/com.garrobex.ddt/ss/storage/ramdump/";

    public static final String DEFAULT_ZERO = "0";

    /**
     * The four flag strings are the decimal forms of 1, 2, 4 and 8, so each is a different power
     * of two.
     */
    public static final String FLAG_ONE = "1";
    public static final String FLAG_TWO = "2";
    public static final String FLAG_FOUR = "4";
    public static final String FLAG_EIGHT = "8";

    public static final String SIZE_512 = "512";
    public static final String SIZE_1024 = "1024";
    public static final String SIZE_3072 = "3072";
    public static final String SIZE_5120 = "5120";
    public static final String SIZE_3276 = "3276";
    public static final String SIZE_8192 = "8192";
    public static final String SIZE_10000000 = "10000000";

    /**
     * These two share the value "10240" but are separate constants, so changing one leaves the
     * other as it is.
     */
    public static final String LOG_SIZE_10240 = "10240";
    public static final String BUFFER_SIZE_10240 = "10240";

    /**
     * EXTRA parameters used to store DDT data
     */
    public static final String CONSENT_ACCEPTED_FLAG_KEY = "DDT_User_Consent_Dialog_Accepted_Flag";
    /**
     * parseResult reads RET_CODE_KEY as an array and uses only element 0, taking CODE_KEY with a
     * default of -1 and MESSAGE_KEY as text. For example, a reply of
     * {"ret_code":[{"code":0}],"configuration":[{"name":"a","value":"b"}]} gives the map a=b,
     * while a code of 2 or a missing code (read as -1) makes parseConfiguration throw
     * ConfigException.
     */
    public static final String RET_CODE_KEY = "ret_code";
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    /**
     * serializeConfiguration writes one object holding NAME_KEY and VALUE_KEY per map entry into a
     * CONFIGURATION_KEY array, and parseConfiguration reads the same shape back. While reading,
     * entries with an empty name are skipped and a missing value becomes "". Renaming any of these
     * keys changes both the requests that are written and the replies that can be read.
     */
    public static final String CONFIGURATION_KEY = "configuration";
    public static final String NAME_KEY = "name";
    public static final String VALUE_KEY = "value";

    public static final int CONSENT_STATE_NONE = 0;
    /**
     * CONSENT_STATE_0 is an alias of CONSENT_STATE_NONE, so both are 0; there is no state 2 in
     * this set.
     */
    public static final int CONSENT_STATE_0 = CONSENT_STATE_NONE;
    public static final int CONSENT_STATE_1 = 1;
    public static final int CONSENT_STATE_3 = 3;
    public static final int CONSENT_STATE_4 = 4;

    public static final int NOTIFICATION_ID_7 = 7;
    public static final int NOTIFICATION_ID_8 = 8;
    public static final int NOTIFICATION_ID_9 = 9;
    public static final int NOTIFICATION_ID_10 = 10;
    public static final int NOTIFICATION_ID_11 = 11;
    /**
     * NOTIFICATION_ID_11_ALT has the same value as NOTIFICATION_ID_11, so an id alone cannot tell
     * them apart.
     */
    public static final int NOTIFICATION_ID_11_ALT = 11;
    public static final int NOTIFICATION_NONE = 0;

    public static final int NOTIFICATION_GROUP_ID = 3281187;
    public static final String BUGREPORT_NOTIFICATION_GROUP_KEY = "DDT_BUGREPORT_NOTIFICATION_GROUP_NAME";
    public static final int CSO_NOTIFICATION_GROUP_ID = 1192737;
    public static final String CSO_UPD_NOTIFICATION_GROUP_KEY = "DDT_CSO_UPD_BUGREPORT_NOTIFICATION_GROUP_NAME";

    public static final String TRIAGE_XML_FILE = "triage.xml";
    public static final String ZERO_ID = "0000000000";
    public static final String UNKNOWN_VALUE = "Unknown";
	
    public static final String BUGREPORTER_PACKAGE = "com.garrobex.ddt.bugreporter";
    
    public static final String BUGREPORTER_SERVICE = "com.garrobex.ddt.bugreporter.BugReporterService";

	/*
	 * Constants used in intents to communicate with the bugreporter
	 */

	public static final String RESEND_ACTION = "com.garrobex.ddt.RESEND";

	/**
	 * Extras
	 */

	public static final String RESEND_EUID_EXTRA = "ACTION_RESEND_PARAMETER_EUID";
    
    
    /* Bug reporter intents actions */
	public static final String PROCESS_ACTION = "com.garrobex.ddt.PROCESS";

	public static final String PROCESS_RESEND_ACTION = "com.garrobex.ddt.PROCESS_RESEND";

	public static final String COUNTERS_SEND_ACTION = "com.garrobex.ddt.COUNTERS_SEND";

    public static final String COUNTERS_CACHE_ACTION = "com.garrobex.ddt.COUNTERS_CACHE";

    /* Action from bug reporter */
	public static final String BUGREPORT_STATE_CHANGED_ACTION = "com.garrobex.intent.action.ddt.BUGREPORT_STATE_CHANGED";

    public static final String BUGREPORTER_EMAIL_ACTIVITY = "com.garrobex.ddt.bugreporter.BugReporterEmailActivity";

    /**
     * Extras params for intent from bug reporter
     */
	public static final String BUGREPORT_STATE_EXTRA = "DDT_BUGREPORT_STATE_PARAMETER";
	
	public static final String BUGREPORT_EUID_EXTRA = "DDT_BUGREPORT_EUID_PARAMETER";

	public static final String BUGREPORT_INCIDENT_NUMBER_EXTRA = "DDT_BUGREPORT_INCIDENT_NUMBER_PARAMETER";

	/**
	 * Unlike the dotted action names above, this action and BUGREPORTER_EMAIL_SHOW_ACTION are bare
	 * strings, so a sender and a receiver must use exactly these values to match.
	 */
	public static final String BUGREPORT_EMAIL_UPDATED_ACTION = "DDT_BUGREPORT_EMAIL_UPDATED";

	public static final String BUGREPORT_EMAIL_EXTRA = "DDT_BUGREPORT_EMAIL_PARAMETER";

    /* Action to BugReporter */
	public static final String BUGREPORTER_EMAIL_SHOW_ACTION = "DDT_INTENT_ACTION_BUGREPORTER_EMAIL_SHOW";

	public static final String BUGREPORTER_EMAIL_DIALOG_TYPE_EXTRA = "DDT_BUGREPORTER_EMAIL_DIALOG_TYPE";
    
    public static final String EVENT_ID_EXTRA = "EVENT_ID";

    public static final String BUGREPORT_CONSENT_DIALOG_ACTION =
    		"com.garrobex.intent.action.ddt.RAW_MEM_CONSENT_DIALOG_SHOW";

	/*
	 * Defines for initial state_code, which will be used in other states
	 */

	public static final int STATE_REQUEST_CODE = 111;
	public static final int EMAIL_REQUEST_CODE = 222;
	/**
	 * STATE_CODE_11 and STATE_CODE_12 lie outside the range 0 to 6 of the notification states
	 * below, so the two sets do not overlap.
	 */
	public static final int STATE_CODE_11 = 11;
	public static final int STATE_CODE_12 = 12;

	/*
	 * States supported by the bugreporter notification
	 */
	public static final int STATE_CODE_0 = 0;
	public static final int STATE_CODE_1 = 1;
	public static final int STATE_CODE_2 = 2;
	public static final int STATE_CODE_3 = 3;
	public static final int STATE_CODE_4 = 4;
	public static final int STATE_CODE_5 = 5;
	public static final int STATE_CODE_6 = 6;

    /**
     * Level of the consent mean in which is user and what function is available now.
     */
    public static final int CONSENT_LEVEL_1 = 1;
    /**
     * The levels are 1, 2, 3, 5 and 9, with gaps between them, so adding one to a level does not
     * always give another defined level.
     */
    public static final int CONSENT_LEVEL_2 = 2;
    public static final int CONSENT_LEVEL_3 = 3;
    public static final int CONSENT_LEVEL_5 = 5;
    public static final int CONSENT_LEVEL_9 = 9;

    /**
     * Result of some custom operation. SUCCESS or NOT_SUCCESS.
     */
    public static final boolean FEATURE_ENABLED = true;
    public static final boolean FEATURE_DISABLED = false;
}
