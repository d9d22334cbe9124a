/*
 * Defines integer event codes as public constants, plus a lookup that turns a code back into its
 * constant's name as a string. A static initializer fills a private SparseArray that maps each
 * code to its name. It runs once, when the class is first initialized. getEventName reads that
 * table and builds a hex fallback string for any code without an entry. Constants are declared in
 * no numeric order and registered in yet another order; neither matters, because SparseArray keeps
 * its keys sorted. A new code needs both a constant and a matching put, or its lookups return the
 * unknown form.
 */
package com.garrobex.ddt;

import android.util.SparseArray;

/**
 * Every member is static, and the class declares no constructor. Java therefore supplies a public
 * no-argument one, but an instance would carry no state of its own; all callers go through the
 * constants and getEventName.
 */
public class EventCodes
{
    /**
     * Each field is a compile-time constant (static final int with a literal initializer), so the
     * compiler copies its value into any class that uses it. Changing a value here only takes
     * effect elsewhere once those classes are recompiled. These three codes, 0x106 to 0x108, are
     * declared ahead of 0x100 to 0x105 further down; declaration order has no effect on the lookup
     * table.
     */
    public static final int LW_EVENT_QUIP_INVALID_EVENT_CREATION_TIME = 0x106;
    public static final int LW_EVENT_INVALID_EVENT_TYPE = 0x107;
    public static final int LW_EVENT_NET_MULTI_NET_CONNECTED = 0x108;
    
    
    
    /**
     * The values here are hexadecimal, so after 0x109 the next one declared is 0x110 (decimal
     * 272), not 0x10a. No constant in this class takes 0x10a through 0x10f. A lookup of any of
     * them, for example 0x10c, returns "UNKNOWN ID (0x10c)".
     */
    public static final int LW_EVENT_BLUETOOTH_STACK_LOCK = 0x109;
    public static final int LW_EVENT_BLUETOOTH_ASSERT = 0x110;
    public static final int LW_EVENT_PROCESS_CRASH_DURING_SHUTDOWN = 0x111;
    /**
     * Like every other named code apart from the UNMAPPED_EVENT_ constants and the 0x500 alias,
     * this one has a matching put in the static block, so its name resolves through getEventName.
     */
    public static final int LW_EVENT_TEMP_INVESTIGATION = 0x112;
    public static final int LW_EVENT_PROCESS_API_BAD_ARGS = 0x113;
    public static final int LW_EVENT_PROCESS_API_UNRESPONSIVE = 0x114;
    public static final int LW_EVENT_PROCESS_ASSERT = 0x115;
    public static final int LW_EVENT_PROCESS_DEADLOCK_SUSPECTED = 0x116;
    public static final int LW_EVENT_PROCESS_INIT_FAILURE = 0x117;
    public static final int LW_EVENT_PROCESS_NONZERO_EXIT = 0x118;
    /**
     * 0x119 is 281 in decimal, the number in the name. The static block has no put for this
     * constant, so getEventName(0x119) returns the fallback "UNKNOWN ID (0x119)" rather than this
     * identifier. The same holds for every UNMAPPED_EVENT_ constant in the class.
     */
    public static final int UNMAPPED_EVENT_281 = 0x119;
    /**
     * 0x120 directly follows 0x119 in declaration order, but 0x11a through 0x11f lie between them
     * in value. No constant here uses those six codes.
     */
    public static final int LW_EVENT_CSO_BUGREPORT = 0x120;
    /**
     * Two constants share the value 0x500. The static block registers only LW_EVENT_RESET_UNKNOWN,
     * so getEventName(LW_EVENT_RESET_UNKNOWN_ALIAS) returns "LW_EVENT_RESET_UNKNOWN". A switch
     * cannot use both as case labels: the compiler rejects duplicate constant case values.
     */
    public static final int LW_EVENT_RESET_UNKNOWN = 0x500;
    /**
     * Comparing a received code with either name gives the same result, because both are the int
     * 0x500. Any code that tells events apart by this value cannot tell which name the sender
     * meant.
     */
    public static final int LW_EVENT_RESET_UNKNOWN_ALIAS = 0x500;
    public static final int LW_EVENT_GRAPHICS_GPU_FAILURE = 0x501;
    public static final int LW_EVENT_RESET_WATCHDOG = 0x502;
    public static final int LW_EVENT_RESET_USER_FORCED = 0x503;
    public static final int LW_EVENT_RESET_USER_REQUESTED = 0x504;
    /**
     * The run continues at 0x507 on the next declaration. No constant here holds 0x506, so
     * getEventName(0x506) returns "UNKNOWN ID (0x506)".
     */
    public static final int LW_EVENT_RESET_SW_REQUESTED = 0x505;
   
    public static final int LW_EVENT_RESET_OTA_SW_UPGRADE = 0x507;
    public static final int LW_EVENT_RESET_POWERLOSS = 0x508;
    public static final int LW_EVENT_RESET_PMIC_WD = 0x509;
    /**
     * The lowest codes, 0x00 through 0x10, form one unbroken run of 17 constants, and every one is
     * registered. Because QUIP_EVENT_NONE is 0, getEventName(0) returns "QUIP_EVENT_NONE" rather
     * than a fallback. An uninitialized int field passed to the lookup will therefore read as this
     * name.
     */
    public static final int QUIP_EVENT_NONE = 0x00;
    public static final int QUIP_EVENT_ACTIVATION = 0x01;
    public static final int QUIP_EVENT_USERINFO = 0x02;
    public static final int QUIP_EVENT_COMPONENTUPDATE = 0x03;
    public static final int QUIP_EVENT_HEARTBEAT = 0x04;
    public static final int QUIP_EVENT_ANNOTATION_BUGREPORT = 0x05;
    public static final int QUIP_EVENT_ANNOTATION_COMMENT_USER = 0x06;
    public static final int QUIP_EVENT_ANNOTATION_COMMENT_SUPPORT = 0x07;
    public static final int QUIP_EVENT_ANNOTATION_COMMENT_ANALYST = 0x08;
    public static final int QUIP_EVENT_ANNOTATION_SYNOPSIS_ANALYST = 0x09;
    /**
     * Hex digits may be written in either case in Java, so 0x0a here and 0xA0C further down are
     * ordinary int literals. The mixed casing across the file has no effect on the values.
     */
    public static final int QUIP_EVENT_ANNOTATION_MKS = 0x0a;
    public static final int QUIP_EVENT_COUNTERS = 0x0b;
    public static final int QUIP_EVENT_LOGWORTHY_ATTACH_LARGE = 0x0c;
    public static final int QUIP_EVENT_LOGWORTHY_ATTACH_MEGA = 0x0d;
    
    public static final int QUIP_EVENT_ANNOTATION_BUGREPORT_REQUEST = 0x0e;
    public static final int QUIP_EVENT_ANNOTATION_RESET_SURVEY = 0x0f;
    /**
     * 0x10 is 16, the last of the low run. The next code up in value is 0x100, so 17 through 255
     * have no constant here.
     */
    public static final int QUIP_EVENT_ANNOTATION_LOG_CONSENT = 0x10;
    /**
     * Together with the three declarations at the top of the class, these fill 0x100 through 0x109
     * without a gap. The run then resumes at 0x110, since 0x10a to 0x10f belong to no constant.
     */
    public static final int LW_EVENT_RESET_KERNEL = 0x100;
    public static final int LW_EVENT_PROCESS_CRASH = 0x101;
    public static final int LW_EVENT_USER_TRIGGERED = 0x102;
    public static final int LW_EVENT_TEST = 0x103;
    public static final int LW_EVENT_BLUETOOTH_HCI_TRANSPORT_ERROR = 0x104;
    public static final int LW_EVENT_QUIP_EXIT = 0x105;
    
    
 
    /**
     * These five codes, 0x524 to 0x528, are declared here, but the values just below them, 0x50a
     * to 0x523, are declared later. Only the value decides where a code sits in the lookup table.
     */
    public static final int LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MAJOR = 0x524;
    public static final int LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MINOR = 0x525;
    public static final int LW_EVENT_NFC_VENDOR_ASSERTION = 0x526;
    public static final int LW_EVENT_NFC_VENDOR_PORTING_FAILURE = 0x527;
    public static final int LW_EVENT_NFC_VENDOR_PORTING_UNEXPECTED_STATE = 0x528;
    
    
    
    
    
    /**
     * After 0x529 the declarations jump to 0x530, so 0x52a through 0x52f have no constant. The
     * names then run through 0x53a to 0x53f, where the hex letters continue the sequence.
     */
    public static final int LW_EVENT_NFC_CONTROLLER_COMMUNICATION_ERROR = 0x529;
    public static final int LW_EVENT_DISPLAY_DSI_ERROR = 0x530;
    public static final int LW_EVENT_DISPLAY_READ_WRITE_FAILURE = 0x531;
    public static final int LW_EVENT_ROTATOR_ERROR = 0x532;
    public static final int LW_EVENT_ROTATOR_TIMEOUT = 0x533;
    public static final int LW_EVENT_DISPLAY_AXI_READ_WRITE_FAILUREG = 0x534;
    public static final int LW_EVENT_DISPLAY_ERROR_UNKNOWN = 0x535;
    public static final int LW_EVENT_GRAPHICS_GPU_RECOVERY = 0x536;
    public static final int LW_EVENT_USB_ERROR = 0x537;
    public static final int LW_EVENT_PROCESS_TERMINATION_REQUEST_FAILED = 0x538;
    public static final int LW_EVENT_RESET_BOOTROM_UPGRADE = 0x539;
    /**
     * 0x53a is 1338 decimal, one above 0x539 (1337). Here the lettered digits carry on the count
     * directly.
     */
    public static final int LW_EVENT_NP_PPS_FAILURE = 0x53a;
    public static final int LW_EVENT_RESET_CRITICAL_PROCESS_CRASH = 0x53b;
    
    public static final int LW_EVENT_RESET_BATTERY_DRAINED = 0x53c;
    public static final int LW_EVENT_LGMON_UI_LAG = 0x53d;
   
    public static final int LW_EVENT_LGMON_FRAMES_DROPPED = 0x53e;
    public static final int LW_EVENT_SENSOR_I2C_RETRY = 0x53f;
    
    /**
     * 0x540 to 0x542 close this run. It continues in value at 0x543, declared much lower in the
     * class.
     */
    public static final int LW_EVENT_SENSOR_I2C_RECOVERY_FAILURE = 0x540;
    public static final int LW_EVENT_PHONESERVICE_STALE_CALL = 0x541;
    public static final int LW_EVENT_NFC_UNKNOWN_CONTROLLER = 0x542;
    /**
     * Lines from here down to the NFC entries fill 0x50a through 0x522 with no gap, 25 codes in
     * all. With 0x500 to 0x505 and 0x507 to 0x509 above, every value from 0x500 to 0x522 except
     * 0x506 has a named constant.
     */
    public static final int LW_EVENT_RESET_HW_FAULT = 0x50a;
    public static final int LW_EVENT_SMMU_FAULT = 0x50b;
    public static final int LW_EVENT_DISPLAY_FRAME_TRANSFER_TIMEOUT = 0x50c;
    public static final int LW_EVENT_DISPLAY_DATA_UNDERFLOW = 0x50d;
    public static final int LW_EVENT_BATTERY_RAPID_DRAIN = 0x50e;
    public static final int LW_EVENT_THERMAL_HOT = 0x50f;
    
    public static final int LW_EVENT_RESET_THERMAL_HW_SHORT = 0x510;
    public static final int LW_EVENT_I2C_ARBITRATION_LOSS = 0x511;
    public static final int LW_EVENT_I2C_BUSY = 0x512;
    
    public static final int LW_EVENT_I2C_NACK = 0x513;
    public static final int LW_EVENT_I2C_BUS_ERROR = 0x514;
    
    /**
     * A name containing DEPRECATED still has a value and a registered name string. Looking up
     * 0x515 returns this identifier like any other entry.
     */
    public static final int LW_EVENT_BLUETOOTH_DEPRECATED_01 = 0x515;
    
    public static final int LW_EVENT_RESET_DETECTION_ERROR = 0x516;
    public static final int LW_EVENT_CAMERA_CAPTURE_FAILURE = 0x517;
    public static final int LW_EVENT_CAMERA_VIEWFINDER_FAILURE = 0x518;
    public static final int LW_EVENT_CAMERA_OPEN_FAILURE = 0x519;
    public static final int LW_EVENT_CAMERA_SAVE_FAILURE = 0x51a;
    public static final int LW_EVENT_CAMERA_SETTING_FAILURE = 0x51b;
    public static final int LW_EVENT_CAMERA_LIGHT_FAILURE = 0x51c;
    
    public static final int LW_EVENT_AUDIO_PCM_LOGGING_USER_REQUESTED = 0x51d;
    public static final int LW_EVENT_RESET_DEVELOPER = 0x51e;
    public static final int LW_EVENT_NFC_UNEXPECTED_HW_CONFIG = 0x51f;
    public static final int LW_EVENT_NFC_FIRMWARE_UPDATE_FAILURE = 0x520;
    public static final int LW_EVENT_NFC_DEPRECATED_HW = 0x521;
    public static final int LW_EVENT_NFC_DRIVER_FAILURE = 0x522;
    /**
     * 0x523 is 1315 decimal. With no put for it, getEventName(0x523) returns "UNKNOWN ID (0x523)",
     * although its neighbours 0x522 and 0x524 resolve to names.
     */
    public static final int UNMAPPED_EVENT_1315 = 0x523;
    
    
    /**
     * 0x563 is 1379 and 0x564 is 1380. Neither is registered, so both fall to the fallback form.
     * They sit in value between LW_EVENT_DIAG_NETWORK_TRAFFIC_SAMPLE (0x562) and
     * LW_EVENT_RESET_PMIC_TFT_WATCHDOG (0x565), which are both named.
     */
    public static final int UNMAPPED_EVENT_1379 = 0x563;
    public static final int UNMAPPED_EVENT_1380 = 0x564;
    
    
    
    
    
    /**
     * From here to the VPN constant the codes run unbroken from 0x565 to 0x575, 17 values, all
     * registered.
     */
    public static final int LW_EVENT_RESET_PMIC_TFT_WATCHDOG = 0x565;
    public static final int LW_EVENT_PHONESERVICE_EMERGENCY_CALL = 0x566;
    public static final int LW_EVENT_BATTERY_VOLTAGE_HIGH_SLUMP = 0x567;
    public static final int LW_EVENT_BATTERY_VOLTAGE_LOW_SLUMP = 0x568;
    public static final int LW_EVENT_VIDEO_PROCESSOR_FAILURE = 0x569;
    public static final int LW_EVENT_GEOLOC_LOCP_ERROR = 0x56a;
    public static final int LW_EVENT_GEOLOC_LOCP_BAD_DATA = 0x56b;
    public static final int LW_EVENT_GEOLOC_LOCP_UNRESPONSIVE = 0x56c;
    public static final int LW_EVENT_GEOLOC_AIDING_ERROR = 0x56d;
    public static final int LW_EVENT_GEOLOC_GNSS_COMM_ERROR = 0x56e;
    public static final int LW_EVENT_GEOLOC_LM_BAD_CLIENT_DATA = 0x56f;
    
    public static final int LW_EVENT_AUDIO_CTRL_INIT_FAILURE = 0x570;
    public static final int LW_EVENT_AUDIO_DSP_ERROR = 0x571;
    public static final int LW_EVENT_SENSOR_UNEXPECTED_STATE = 0x572;
    public static final int LW_EVENT_GRAPHICS_GPU_SMMU_FAULT = 0x573;
    public static final int LW_EVENT_RESET_SANITY_CHECKING = 0x574;
    
    public static final int LW_EVENT_VPN_SUBCOMPONENT_TERMINATION_FAILURE = 0x575;
    
    
    /**
     * Above 0x575 the values thin out: 0x580, 0x582, then 0x584 to 0x587. The codes 0x576 to
     * 0x57f, 0x581 and 0x583 have no constant.
     */
    public static final int LW_EVENT_RESET_TRUSTZONE_INITIATED = 0x580;
    public static final int LW_EVENT_THERMAL_SENSOR_FAILED_READING = 0x582;
    
    public static final int LW_EVENT_BBM_VOIP_CALL_DROP = 0x584;
    public static final int LW_EVENT_BBM_VOIP_CALL_SETUP_FAILURE = 0x585;
    
    public static final int LW_EVENT_RESET_XPU_VIOLATION = 0x586; 
    public static final int LW_EVENT_RESET_BUS_ERROR = 0x587; 	   
  
    
    /**
     * These continue the 0x540s run: 0x543 to 0x549, then 0x550 on the next group. Because the
     * literals are hex, 0x54a through 0x54f are skipped, and no constant here holds them.
     */
    public static final int LW_EVENT_RESET_BATTERY_SLUMP = 0x543;
    public static final int LW_EVENT_SLOG2_REGISTRATION_FAILURE = 0x544;
    public static final int LW_EVENT_NET_DEPRECATED_01 = 0x545;
    public static final int LW_EVENT_RESET_BATTERY_REMOVED_WITH_USB = 0x546;
    
    public static final int LW_EVENT_RESET_BATTERY_TOO_LOW_TO_BOOT = 0x547;
    public static final int LW_EVENT_RESET_POWER_SOURCE_UNPLUGGED = 0x548;
    public static final int LW_EVENT_RESET_NO_BATTERY = 0x549;
    
    public static final int LW_EVENT_RESET_WLAN_CALIBRATION = 0x550;
    public static final int LW_EVENT_RESET_BATTERY_TEMP_OUT_OF_RANGE = 0x551;
    public static final int LW_EVENT_RESET_WATCHDOG_HOG = 0x552;
    
    public static final int LW_EVENT_NFC_CONTROLLER_EXCEPTION = 0x553;
    public static final int LW_EVENT_NFC_CONTROLLER_CRASH = 0x554;
    public static final int LW_EVENT_RESET_INITIAL_SANITY_FAILED = 0x555;
    
    public static final int LW_EVENT_RESET_BATTERY_ERROR = 0x556;
    
    public static final int LW_EVENT_RESET_CHARGEMONITOR_UNKNOWN_ERROR = 0x557;
          
    /**
     * 0x558 to 0x562 run without a gap and are all registered. The two unregistered codes 0x563
     * and 0x564 follow directly in value.
     */
    public static final int LW_EVENT_RESET_DESKTOP = 0x558;
    public static final int LW_EVENT_BATTERY_ACTIVE_RAPID_DRAIN = 0x559;
    public static final int LW_EVENT_BATTERY_FUEL_GAUGE_DISCREPANCY = 0x55a;
    public static final int LW_EVENT_RESET_SECURITY_WIPE = 0x55b;
    public static final int LW_EVENT_RESET_BATTERY_INSERTED_WITH_USB = 0x55c;
    public static final int LW_EVENT_AUDIO_CODEC_FLL_FAILURE = 0x55d;
    public static final int LW_EVENT_AUDIO_FRAME_SYNC_FAILURE = 0x55e;
    public static final int LW_EVENT_AUDIO_LATENCY_DETECTED = 0x55f;
    public static final int LW_EVENT_AUDIO_SERIAL_FAILUREY = 0x560;
    public static final int LW_EVENT_AUDIO_DPLL_FAILURE = 0x561;
    public static final int LW_EVENT_DIAG_NETWORK_TRAFFIC_SAMPLE = 0x562;
    /**
     * 0x588 to 0x58c continue on from 0x587 above. After 0x58c the next declared value is 0x598,
     * leaving 0x58d to 0x597 without a constant.
     */
    public static final int LW_EVENT_LGMON_UI_LONG_SPINNER = 0x588;
    public static final int LW_EVENT_SDIO_BAD_API_CALL = 0x589;
    public static final int LW_EVENT_AUDIOMAN_DEVICE_NOT_CONFIGURED = 0x58a;
    public static final int LW_EVENT_PROCESS_CRASH_BEFORE_QUIP_STARTUP = 0x58b;
    public static final int LW_EVENT_RESET_CACHE_PARITY = 0x58c;
    public static final int LW_EVENT_FLASH_EXCESSIVE_USE = 0x598;
    public static final int LW_EVENT_VPN_SESSION_OPERATION_FAILED = 0x599;
    public static final int LW_EVENT_MTOUCH_FW_UPGRAGE_EXCEEDED_RETRIES = 0x59a;
    public static final int LW_EVENT_MTOUCH_EXCEEDED_COMM_RETRIES = 0x59b;
    public static final int LW_EVENT_MTOUCH_UNEXPECTED_RESET = 0x59c;
    
    /**
     * 0x59d through 0x5aa follow on from the touch-controller codes just above, with no gap, and
     * all are registered.
     */
    public static final int LW_EVENT_MEMORY_LOW_WARNING = 0x59d;
    public static final int LW_EVENT_MEMORY_LOW_SERIOUS = 0x59e;
    public static final int LW_EVENT_MEMORY_LOW_CRITICAL = 0x59f;
    public static final int LW_EVENT_FS_FREE_SPACE_LOW_WARNING = 0x5a0;
    public static final int LW_EVENT_CSUIFW_CLIENT_ASSERT = 0x5a1;
    public static final int LW_EVENT_CSUIFW_CLIENT_STARTUP_FAILURE = 0x5a2;
    
    public static final int LW_EVENT_CSUIFW_SERVER_ASSERT = 0x5a3;
    public static final int LW_EVENT_CSUIFW_SERVER_STARTUP_FAILURE = 0x5a4;
    public static final int LW_EVENT_CSUIFW_SERVER_RENDER_FAILURE = 0x5a5;
    public static final int LW_EVENT_GRAPHICS_GPU_DEBUG = 0x5a6;
    public static final int LW_EVENT_VIDEO_FATAL = 0x5a7;
    public static final int LW_EVENT_BATTERY_HIGH_IDLE_CURRENT = 0x5a8;
    public static final int LW_EVENT_BATTERY_HIGH_CPU = 0x5a9;
    public static final int LW_EVENT_MTOUCH_CONTROLLER_LOCKUP = 0x5aa;
    /**
     * 0x5ff is 1535 decimal and has no registered name. It is the highest value in the 0x500
     * block, and nothing else is declared between 0x5ab and it.
     */
    public static final int UNMAPPED_EVENT_1535 = 0x5ff;
    /**
     * The next block starts at 0x900 with three codes, 0x900 to 0x902, then jumps to 0x965.
     * Nothing between 0x903 and 0x964 has a constant.
     */
    public static final int LW_EVENT_WLAN_DRV_FW_RECOVERY = 0x900;
    public static final int LW_EVENT_WLAN_DRV_UNABLE_TO_ALLOC_MBUF = 0x901; 
    
    public static final int LW_EVENT_WLAN_DRV_OOB_INTR_TIMEOUT = 0x902; 
    public static final int LW_EVENT_WLAN_MNGR_EMC_FAIL = 0x965;
    public static final int LW_EVENT_WLAN_MNGR_MISSED_DISCONNECT = 0x966;
    public static final int LW_EVENT_WLAN_MNGR_MEM_CORRUPT = 0x967;
    public static final int LW_EVENT_WLAN_MNGR_CONNECTIVITY_LOST_PKT_MNT_TIMEOUT = 0x968;
    public static final int LW_EVENT_WLAN_MNGR_CONSECUTIVE_SCAN_TIMEOUTS = 0x969;
    public static final int LW_EVENT_WLAN_MNGR_POWMAN_TIMEOUTS = 0x96a;
    public static final int LW_EVENT_WLAN_MNGR_SCAN_FAILURE = 0x96b;
    public static final int LW_EVENT_WLAN_MNGR_INIT_FAILURE = 0x96c;
    public static final int LW_EVENT_WLAN_MNGR_CNTRL_INTF_ERROR = 0x96d;
    /**
     * 0x971 follows 0x96d, so 0x96e to 0x970 have no constant.
     */
    public static final int LW_EVENT_WLAN_SVC_SUPP_COMM_ERR = 0x971;
    /**
     * The 0xA00 block runs 0xA00 to 0xA15. Every value in it is named, but 0xA09 is registered
     * under no name.
     */
    public static final int LW_EVENT_CELLULAR_MODEM_CRASH = 0xA00;
    public static final int LW_EVENT_CELLULAR_CALL_DROP = 0xA01;
    public static final int LW_EVENT_CELLULAR_CALL_RELEASE_FAILURE = 0xA02;
    public static final int LW_EVENT_CELLULAR_NO_SERVICE = 0xA03;
    public static final int LW_EVENT_CELLULAR_DEPRECATED_01 = 0xA04;
    public static final int LW_EVENT_CELLULAR_SIM_CARD_ERROR = 0xA05;
    public static final int LW_EVENT_CELLULAR_SIM_CARD_UNUSABLE = 0xA06;
    public static final int LW_EVENT_CELLULAR_AUDIO_QUALITY_USER_REQUESTED = 0xA07;
    public static final int LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_OPEN_SESSION = 0xA08;
    /**
     * 0xA09 is 2569 decimal. It is the only code in 0xA00–0xA15 without a put, so
     * getEventName(0xA09) returns "UNKNOWN ID (0xa09)": Integer.toHexString writes lowercase
     * letters.
     */
    public static final int UNMAPPED_EVENT_2569 = 0xA09;
    public static final int LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_CLOSE_SESSION = 0xA0a;
    public static final int LW_EVENT_CELLULAR_NETWORK_REJECT = 0xA0b;
    
    public static final int LW_EVENT_CELLULAR_THERMAL_MITIGATION = 0xA0C;
    public static final int LW_EVENT_CELLULAR_CALL_SETUP_FAILURE = 0xA0D;
    public static final int LW_EVENT_CELLULAR_DSP_RESET = 0xA0E;
    public static final int LW_EVENT_CELLULAR_IMS_REGISTRATION_FAILURE = 0xA0F;
    
    public static final int LW_EVENT_CELLULAR_DATA_STALL = 0xA10;
    public static final int LW_EVENT_CELLULAR_RADIO_OFF_FAILURE = 0xA11;
    public static final int LW_EVENT_CELLULAR_MODEM_INIT_FAILURE = 0xA12;
    public static final int LW_EVENT_CELLULAR_IMS_NETWORK_ATTACH_FAILURE = 0xA13;
    
    public static final int LW_EVENT_CELLULAR_IMS_NETWORK_INITIATED_FAILURE = 0xA14;
    public static final int LW_EVENT_CELLULAR_DEVELOPER_INITIATED = 0xA15;
    /**
     * The numeric suffix counts down as the value counts up: _08 is 0xAF8 and _01 is 0xAFf. In
     * general suffix n has value 0xAF8 + (8 − n), so _03 is 0xAF8 + 5 = 0xAFd.
     */
    public static final int LW_EVENT_CELLULAR_TEMPORARY_08 = 0xAF8;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_07 = 0xAF9;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_06 = 0xAFa;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_05 = 0xAFb;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_04 = 0xAFc;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_03 = 0xAFd;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_02 = 0xAFe;
    public static final int LW_EVENT_CELLULAR_TEMPORARY_01 = 0xAFf;
    /**
     * 0x2000 is 8192 decimal and is not registered. The named codes start one above it.
     */
    public static final int UNMAPPED_EVENT_8192 = 0x2000;
    /**
     * From here to LW_EVENT_RESET_OTA_UPGRADE_FAIL the codes fill 0x2001 through 0x201c without a
     * gap, 28 values, all registered.
     */
    public static final int LW_EVENT_RESET_BOOT_LOADER = 0x2001;
    public static final int LW_EVENT_RESET_FAST_BOOT = 0x2002;
    public static final int LW_EVENT_RESET_RECOVERY = 0x2003;
    public static final int LW_EVENT_RESET_ADB = 0x2004;
    public static final int LW_EVENT_RESET_RTC = 0x2005;
    public static final int LW_EVENT_RESET_CRYPTO_HW = 0x2006;
    public static final int LW_EVENT_RESET_BATTERY_CHARGING_DISABLED = 0x2007;
    public static final int LW_EVENT_RESET_BATTERY_CABLE_CHANGE = 0x2008;
    public static final int LW_EVENT_RESET_BATTERY_CHARGING_MODE = 0x2009;
    public static final int LW_EVENT_RESET_SIM_SWAP = 0x200A;
    public static final int LW_EVENT_RESET_SYSTEM_SERVER_WD = 0x200B;
    public static final int LW_EVENT_SHUTDOWN_TOKEN = 0x200C;
    public static final int LW_EVENT_RESET_TOKEN = 0x200D;
    public static final int LW_EVENT_SHUTDOWN_CRYPTFS = 0x200E;
    public static final int LW_EVENT_RESET_CRYPTFS = 0x200F;
    public static final int LW_EVENT_APP_INSTALLED = 0x2010;
    public static final int LW_EVENT_APP_REMOVED = 0x2011;
    public static final int LW_EVENT_APP_UPDATED = 0x2012;
    public static final int LW_EVENT_BIDE_REPORT = 0x2013;
    public static final int LW_EVENT_DEVICE_POWER_OFF = 0x2014;
    public static final int LW_EVENT_PROCESS_NOT_RESPONDING = 0x2015;
    public static final int LW_EVENT_MEMORY_LEVEL_MODERATE = 0x2016;
    public static final int LW_EVENT_MEMORY_LEVEL_LOW = 0x2017;
    public static final int LW_EVENT_MEMORY_LEVEL_CRITICAL = 0x2018;
    public static final int LW_EVENT_DISK_LOW_SPACE = 0x2019;
    
    public static final int LW_EVENT_RESET_ECID_UPDATE = 0x201a;
    public static final int LW_EVENT_RESET_UNKNOWN_BOOTCHAIN = 0x201b;
    
    
    public static final int LW_EVENT_RESET_OTA_UPGRADE_FAIL = 0x201c;
    /**
     * 0x2100 is 8448 decimal and is left unregistered. The exception codes that follow start at
     * 0x2101.
     */
    public static final int UNMAPPED_EVENT_8448 = 0x2100;
    
    /**
     * 0x2101 to 0x2114 form an unbroken run of 20 codes, all registered.
     */
    public static final int LW_EVENT_EXCEPTION_JAVA_IO = 0x2101;
    public static final int LW_EVENT_EXCEPTION_JAVA_LANG = 0x2102;
    public static final int LW_EVENT_EXCEPTION_JAVA_LANG_ANNOTATION = 0x2103;
    public static final int LW_EVENT_EXCEPTION_JAVA_LANG_REFLECT = 0x2104;
    public static final int LW_EVENT_EXCEPTION_JAVA_NET = 0x2105;
    public static final int LW_EVENT_EXCEPTION_JAVA_NIO = 0x2106;
    
    /**
     * The identifier and its registered string both begin with LLW_, so getEventName(0x2107)
     * returns exactly that text. Renaming the constant without changing the string in the static
     * block would leave the two different.
     */
    public static final int LLW_EVENT_EXCEPTION_JAVA_NIO_CHANNELS = 0x2107;
    
    public static final int LW_EVENT_EXCEPTION_JAVA_NIO_CHARSET = 0x2108;
    public static final int LW_EVENT_EXCEPTION_JAVA_SECURITY = 0x2109;
    public static final int LW_EVENT_EXCEPTION_JAVA_SECURITY_ACL = 0x210a;
    public static final int LW_EVENT_EXCEPTION_JAVA_SECURITY_CERT = 0x210b;
    public static final int LW_EVENT_EXCEPTION_JAVA_SECURITY_SPEC = 0x210c;
    public static final int LW_EVENT_EXCEPTION_JAVA_SQL = 0x210d;
    public static final int LW_EVENT_EXCEPTION_JAVA_TEXT = 0x210e;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL = 0x210f;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL_CONCURRENT = 0x2110;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL_JAR = 0x2111;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL_PREFS = 0x2112;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL_REGEX = 0x2113;
    public static final int LW_EVENT_EXCEPTION_JAVA_UTIL_ZIP = 0x2114;
    /**
     * 0x2150 is 8528 decimal and unregistered. Values 0x2115 to 0x214f have no constant either.
     */
    public static final int UNMAPPED_EVENT_8528 = 0x2150;
    /**
     * 0x2151 to 0x215a run on without a gap, 10 codes, all registered.
     */
    public static final int LW_EVENT_EXCEPTION_JAVAX_CRYPTO = 0x2151;
    public static final int LW_EVENT_EXCEPTION_JAVAX_NET_SSL = 0x2152;
    public static final int LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH = 0x2153;
    public static final int LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH_CALLBACK = 0x2154;
    public static final int LW_EVENT_EXCEPTION_JAVAX_SECUIRTY_AUTH_LOGIN = 0x2155;
    public static final int LW_EVENT_EXCEPTION_JAVAX_SECURITY_CERT = 0x2156;
    public static final int LW_EVENT_EXCEPTION_JAVAX_XML_DATATYPE = 0x2157;
    public static final int LW_EVENT_EXCEPTION_JAVAX_XML_PARSERS = 0x2158;
    public static final int LW_EVENT_EXCEPTION_JAVAX_XML_TRANSFORM = 0x2159;
    public static final int LW_EVENT_EXCEPTION_JAVAX_XML_XPATH= 0x215a;
    /**
     * The 0x2500 block is sparse. Named values here are 0x2500, 0x2505, 0x2510, 0x2511, 0x2520 to
     * 0x2523, 0x2525 to 0x2527, 0x2530, 0x2535, 0x2536, 0x253a to 0x253d and 0x2540. Any value in
     * between resolves to the fallback.
     */
    public static final int LW_EVENT_BATTERY_LOG = 0x2500;
    
    public static final int LW_EVENT_BATTERY_FUEL_GAUGE_LOG = 0x2505;
    
    public static final int LW_EVENT_DEVICECHECKIN_BAD_REQUEST = 0x2510;
    public static final int LW_EVENT_DEVICECHECKIN_PAYLOAD_HASH_FAILED = 0x2511;
    
    public static final int LW_EVENT_MTOUCH_COUNTER = 0x2520;
    public static final int LW_EVENT_MTOUCH_PROXI_NOT_READY = 0x2521;
    public static final int LW_EVENT_MTOUCH_RW_ERROR = 0x2522;
    
    public static final int LW_EVENT_MTOUCH_DEBUG = 0x2523;
    public static final int LW_EVENT_KEYPAD_UNEXPECTED_RESET = 0x2525;
    
    public static final int LW_EVENT_KEYPAD_COMM_ERR = 0x2526;
    public static final int LW_EVENT_KEYPAD_COUNTERS = 0x2527;
    public static final int LW_EVENT_DISPLAY_NV_CORRUPTION = 0x2530;
    public static final int LW_EVENT_BLUETOOTH_SERIOUS = 0x2535;
    
    
    
    public static final int LW_EVENT_THERMAL_SAFETY = 0x2536;
    public static final int LW_EVENT_ZMAN_CRASH = 0x253a;
    public static final int LW_EVENT_AUDIO_SPKRPROT_CALIBRATION = 0x253b;
    public static final int LW_EVENT_NFC_CONTROLLER_SELF_DISABLED = 0x253c;
    public static final int LW_EVENT_API_USAGE_VIOLATION = 0x253d;
    public static final int LW_EVENT_ADB_PULL_REQUEST = 0x2540;
    
    /**
     * 0x3fff is 16383 decimal, the largest value declared in the class, and it has no registered
     * name.
     */
    public static final int UNMAPPED_EVENT_16383 = 0x3fff;
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Maps each registered code to the text of its constant's identifier. It starts empty and is
     * filled only by the static block below. Java completes class initialization before any thread
     * can run getEventName, so readers see the finished table. The field must stay declared above
     * that block: static initializers run in textual order, and reading it by simple name before
     * its declaration does not compile.
     */
    private static SparseArray<String> eventNames = new SparseArray<String>();
 
    
    /**
     * Runs once, during class initialization. SparseArray keeps its keys sorted, so the order of
     * puts does not affect lookup. A second put with the same key would replace the first name,
     * which is why 0x500 gets a single entry. Each string is the identifier of the constant used
     * as its key, written out by hand.
     */
    static
    {
        
        // The low run 0x00 to 0x10 is registered first. These keys sort before every other entry.
        eventNames.put(QUIP_EVENT_NONE, "QUIP_EVENT_NONE");
        eventNames.put(QUIP_EVENT_ACTIVATION, "QUIP_EVENT_ACTIVATION");
        eventNames.put(QUIP_EVENT_USERINFO, "QUIP_EVENT_USERINFO");
        eventNames.put(QUIP_EVENT_COMPONENTUPDATE, "QUIP_EVENT_COMPONENTUPDATE");
        eventNames.put(QUIP_EVENT_HEARTBEAT, "QUIP_EVENT_HEARTBEAT");
        eventNames.put(QUIP_EVENT_ANNOTATION_BUGREPORT, "QUIP_EVENT_ANNOTATION_BUGREPORT");
        eventNames.put(QUIP_EVENT_ANNOTATION_COMMENT_USER, "QUIP_EVENT_ANNOTATION_COMMENT_USER");
        eventNames.put(QUIP_EVENT_ANNOTATION_COMMENT_SUPPORT, "QUIP_EVENT_ANNOTATION_COMMENT_SUPPORT");
        eventNames.put(QUIP_EVENT_ANNOTATION_COMMENT_ANALYST, "QUIP_EVENT_ANNOTATION_COMMENT_ANALYST");
        eventNames.put(QUIP_EVENT_ANNOTATION_SYNOPSIS_ANALYST, "QUIP_EVENT_ANNOTATION_SYNOPSIS_ANALYST");
        eventNames.put(QUIP_EVENT_ANNOTATION_MKS, "QUIP_EVENT_ANNOTATION_MKS");
        eventNames.put(QUIP_EVENT_COUNTERS, "QUIP_EVENT_COUNTERS");
        eventNames.put(QUIP_EVENT_LOGWORTHY_ATTACH_LARGE, "QUIP_EVENT_LOGWORTHY_ATTACH_LARGE");
        eventNames.put(QUIP_EVENT_LOGWORTHY_ATTACH_MEGA, "QUIP_EVENT_LOGWORTHY_ATTACH_MEGA");
        eventNames.put(QUIP_EVENT_ANNOTATION_BUGREPORT_REQUEST, "QUIP_EVENT_ANNOTATION_BUGREPORT_REQUEST");
        
        eventNames.put(QUIP_EVENT_ANNOTATION_RESET_SURVEY, "QUIP_EVENT_ANNOTATION_RESET_SURVEY");
        eventNames.put(QUIP_EVENT_ANNOTATION_LOG_CONSENT, "QUIP_EVENT_ANNOTATION_LOG_CONSENT");
        
        // The 0x100 run is registered in value order, 0x100 to 0x108 across these lines.
        eventNames.put(LW_EVENT_RESET_KERNEL, "LW_EVENT_RESET_KERNEL");
        eventNames.put(LW_EVENT_PROCESS_CRASH, "LW_EVENT_PROCESS_CRASH");
        eventNames.put(LW_EVENT_USER_TRIGGERED, "LW_EVENT_USER_TRIGGERED");
        eventNames.put(LW_EVENT_TEST, "LW_EVENT_TEST");
        eventNames.put(LW_EVENT_BLUETOOTH_HCI_TRANSPORT_ERROR, "LW_EVENT_BLUETOOTH_HCI_TRANSPORT_ERROR");
        eventNames.put(LW_EVENT_QUIP_EXIT, "LW_EVENT_QUIP_EXIT");
        // The codes 0x106 to 0x108, declared at the top of the class, are registered here in
        // numeric position. Declaration order and put order are independent of each other.
        eventNames.put(LW_EVENT_QUIP_INVALID_EVENT_CREATION_TIME, "LW_EVENT_QUIP_INVALID_EVENT_CREATION_TIME");
        eventNames.put(LW_EVENT_INVALID_EVENT_TYPE, "LW_EVENT_INVALID_EVENT_TYPE");
        eventNames.put(LW_EVENT_NET_MULTI_NET_CONNECTED, "LW_EVENT_NET_MULTI_NET_CONNECTED");
        eventNames.put(LW_EVENT_BLUETOOTH_STACK_LOCK, "LW_EVENT_BLUETOOTH_STACK_LOCK");
        eventNames.put(LW_EVENT_BLUETOOTH_ASSERT, "LW_EVENT_BLUETOOTH_ASSERT");
        eventNames.put(LW_EVENT_PROCESS_CRASH_DURING_SHUTDOWN, "LW_EVENT_PROCESS_CRASH_DURING_SHUTDOWN");
        eventNames.put(LW_EVENT_TEMP_INVESTIGATION, "LW_EVENT_TEMP_INVESTIGATION");
        eventNames.put(LW_EVENT_PROCESS_API_BAD_ARGS, "LW_EVENT_PROCESS_API_BAD_ARGS");
        eventNames.put(LW_EVENT_PROCESS_API_UNRESPONSIVE, "LW_EVENT_PROCESS_API_UNRESPONSIVE");
        eventNames.put(LW_EVENT_PROCESS_ASSERT, "LW_EVENT_PROCESS_ASSERT");
        eventNames.put(LW_EVENT_PROCESS_DEADLOCK_SUSPECTED, "LW_EVENT_PROCESS_DEADLOCK_SUSPECTED");
        eventNames.put(LW_EVENT_PROCESS_INIT_FAILURE, "LW_EVENT_PROCESS_INIT_FAILURE");
        // 0x118 is followed directly by 0x120. The constant for 0x119 is skipped, so 0x119 has no
        // entry.
        eventNames.put(LW_EVENT_PROCESS_NONZERO_EXIT, "LW_EVENT_PROCESS_NONZERO_EXIT");
        eventNames.put(LW_EVENT_CSO_BUGREPORT, "LW_EVENT_CSO_BUGREPORT");
        // 0x500 is registered once under this name, and LW_EVENT_RESET_UNKNOWN_ALIAS gets no put
        // of its own. A put for the alias with its own string would overwrite this entry, changing
        // the name returned for every 0x500 lookup.
        eventNames.put(LW_EVENT_RESET_UNKNOWN, "LW_EVENT_RESET_UNKNOWN");
        eventNames.put(LW_EVENT_GRAPHICS_GPU_FAILURE, "LW_EVENT_GRAPHICS_GPU_FAILURE");
        eventNames.put(LW_EVENT_RESET_WATCHDOG, "LW_EVENT_RESET_WATCHDOG");
        eventNames.put(LW_EVENT_RESET_USER_FORCED, "LW_EVENT_RESET_USER_FORCED");
        eventNames.put(LW_EVENT_RESET_USER_REQUESTED, "LW_EVENT_RESET_USER_REQUESTED");
        eventNames.put(LW_EVENT_RESET_SW_REQUESTED, "LW_EVENT_RESET_SW_REQUESTED");
       
        // The registered codes step from 0x505 to 0x507 because no constant exists for 0x506.
        eventNames.put(LW_EVENT_RESET_OTA_SW_UPGRADE, "LW_EVENT_RESET_OTA_SW_UPGRADE");
        eventNames.put(LW_EVENT_RESET_POWERLOSS, "LW_EVENT_RESET_POWERLOSS");
        eventNames.put(LW_EVENT_RESET_PMIC_WD, "LW_EVENT_RESET_PMIC_WD");
        // These puts cover 0x50a to 0x522 in value order. They are kept separate from the
        // 0x500–0x509 entries above only by declaration grouping.
        eventNames.put(LW_EVENT_RESET_HW_FAULT, "LW_EVENT_RESET_HW_FAULT");
        eventNames.put(LW_EVENT_SMMU_FAULT, "LW_EVENT_SMMU_FAULT");
        eventNames.put(LW_EVENT_DISPLAY_FRAME_TRANSFER_TIMEOUT, "LW_EVENT_DISPLAY_FRAME_TRANSFER_TIMEOUT");
        eventNames.put(LW_EVENT_DISPLAY_DATA_UNDERFLOW, "LW_EVENT_DISPLAY_DATA_UNDERFLOW");
        eventNames.put(LW_EVENT_BATTERY_RAPID_DRAIN, "LW_EVENT_BATTERY_RAPID_DRAIN");
        eventNames.put(LW_EVENT_THERMAL_HOT, "LW_EVENT_THERMAL_HOT");
        eventNames.put(LW_EVENT_RESET_THERMAL_HW_SHORT, "LW_EVENT_RESET_THERMAL_HW_SHORT");
        eventNames.put(LW_EVENT_I2C_ARBITRATION_LOSS, "LW_EVENT_I2C_ARBITRATION_LOSS");
        eventNames.put(LW_EVENT_I2C_BUSY, "LW_EVENT_I2C_BUSY");
        eventNames.put(LW_EVENT_I2C_NACK, "LW_EVENT_I2C_NACK");
        eventNames.put(LW_EVENT_I2C_BUS_ERROR, "LW_EVENT_I2C_BUS_ERROR");
        eventNames.put(LW_EVENT_BLUETOOTH_DEPRECATED_01, "LW_EVENT_BLUETOOTH_DEPRECATED_01");
        eventNames.put(LW_EVENT_RESET_DETECTION_ERROR, "LW_EVENT_RESET_DETECTION_ERROR");
        eventNames.put(LW_EVENT_CAMERA_CAPTURE_FAILURE, "LW_EVENT_CAMERA_CAPTURE_FAILURE");
        eventNames.put(LW_EVENT_CAMERA_VIEWFINDER_FAILURE, "LW_EVENT_CAMERA_VIEWFINDER_FAILURE");
        eventNames.put(LW_EVENT_CAMERA_OPEN_FAILURE, "LW_EVENT_CAMERA_OPEN_FAILURE");
        eventNames.put(LW_EVENT_CAMERA_SAVE_FAILURE, "LW_EVENT_CAMERA_SAVE_FAILURE");
        eventNames.put(LW_EVENT_CAMERA_SETTING_FAILURE, "LW_EVENT_CAMERA_SETTING_FAILURE");
        eventNames.put(LW_EVENT_CAMERA_LIGHT_FAILURE, "LW_EVENT_CAMERA_LIGHT_FAILURE");
        eventNames.put(LW_EVENT_AUDIO_PCM_LOGGING_USER_REQUESTED, "LW_EVENT_AUDIO_PCM_LOGGING_USER_REQUESTED");
        eventNames.put(LW_EVENT_RESET_DEVELOPER, "LW_EVENT_RESET_DEVELOPER");
        eventNames.put(LW_EVENT_NFC_UNEXPECTED_HW_CONFIG, "LW_EVENT_NFC_UNEXPECTED_HW_CONFIG");
        eventNames.put(LW_EVENT_NFC_FIRMWARE_UPDATE_FAILURE, "LW_EVENT_NFC_FIRMWARE_UPDATE_FAILURE");
        eventNames.put(LW_EVENT_NFC_DEPRECATED_HW, "LW_EVENT_NFC_DEPRECATED_HW");
        eventNames.put(LW_EVENT_NFC_DRIVER_FAILURE, "LW_EVENT_NFC_DRIVER_FAILURE");
        // Registration resumes at 0x524. 0x523, held by UNMAPPED_EVENT_1315, is left out.
        eventNames.put(LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MAJOR, "LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MAJOR");
        eventNames.put(LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MINOR, "LW_EVENT_NFC_VENDOR_API_ERROR_CODE_MINOR");
        eventNames.put(LW_EVENT_NFC_VENDOR_ASSERTION, "LW_EVENT_NFC_VENDOR_ASSERTION");
        eventNames.put(LW_EVENT_NFC_VENDOR_PORTING_FAILURE, "LW_EVENT_NFC_VENDOR_PORTING_FAILURE");
        eventNames.put(LW_EVENT_NFC_VENDOR_PORTING_UNEXPECTED_STATE, "LW_EVENT_NFC_VENDOR_PORTING_UNEXPECTED_STATE");
        eventNames.put(LW_EVENT_NFC_CONTROLLER_COMMUNICATION_ERROR, "LW_EVENT_NFC_CONTROLLER_COMMUNICATION_ERROR");
        eventNames.put(LW_EVENT_DISPLAY_DSI_ERROR, "LW_EVENT_DISPLAY_DSI_ERROR");
        eventNames.put(LW_EVENT_DISPLAY_READ_WRITE_FAILURE, "LW_EVENT_DISPLAY_READ_WRITE_FAILURE");
        eventNames.put(LW_EVENT_ROTATOR_ERROR, "LW_EVENT_ROTATOR_ERROR");
        eventNames.put(LW_EVENT_ROTATOR_TIMEOUT, "LW_EVENT_ROTATOR_TIMEOUT");
        eventNames.put(LW_EVENT_DISPLAY_AXI_READ_WRITE_FAILUREG, "LW_EVENT_DISPLAY_AXI_READ_WRITE_FAILUREG");
        eventNames.put(LW_EVENT_DISPLAY_ERROR_UNKNOWN, "LW_EVENT_DISPLAY_ERROR_UNKNOWN");
        eventNames.put(LW_EVENT_GRAPHICS_GPU_RECOVERY, "LW_EVENT_GRAPHICS_GPU_RECOVERY");
        eventNames.put(LW_EVENT_USB_ERROR, "LW_EVENT_USB_ERROR");
        eventNames.put(LW_EVENT_PROCESS_TERMINATION_REQUEST_FAILED, "LW_EVENT_PROCESS_TERMINATION_REQUEST_FAILED");
        eventNames.put(LW_EVENT_RESET_BOOTROM_UPGRADE, "LW_EVENT_RESET_BOOTROM_UPGRADE");
        eventNames.put(LW_EVENT_NP_PPS_FAILURE, "LW_EVENT_NP_PPS_FAILURE");
        eventNames.put(LW_EVENT_RESET_CRITICAL_PROCESS_CRASH, "LW_EVENT_RESET_CRITICAL_PROCESS_CRASH");
        eventNames.put(LW_EVENT_RESET_BATTERY_DRAINED, "LW_EVENT_RESET_BATTERY_DRAINED");
        eventNames.put(LW_EVENT_LGMON_UI_LAG, "LW_EVENT_LGMON_UI_LAG");
        eventNames.put(LW_EVENT_LGMON_FRAMES_DROPPED, "LW_EVENT_LGMON_FRAMES_DROPPED");
        eventNames.put(LW_EVENT_SENSOR_I2C_RETRY, "LW_EVENT_SENSOR_I2C_RETRY");
        eventNames.put(LW_EVENT_SENSOR_I2C_RECOVERY_FAILURE, "LW_EVENT_SENSOR_I2C_RECOVERY_FAILURE");
        eventNames.put(LW_EVENT_PHONESERVICE_STALE_CALL, "LW_EVENT_PHONESERVICE_STALE_CALL");
        eventNames.put(LW_EVENT_NFC_UNKNOWN_CONTROLLER, "LW_EVENT_NFC_UNKNOWN_CONTROLLER");
        // 0x543 to 0x549 are registered here, then 0x550 to 0x555. This mirrors the declarations,
        // which skip 0x54a to 0x54f.
        eventNames.put(LW_EVENT_RESET_BATTERY_SLUMP, "LW_EVENT_RESET_BATTERY_SLUMP");
        eventNames.put(LW_EVENT_SLOG2_REGISTRATION_FAILURE, "LW_EVENT_SLOG2_REGISTRATION_FAILURE");
        eventNames.put(LW_EVENT_NET_DEPRECATED_01, "LW_EVENT_NET_DEPRECATED_01");
        eventNames.put(LW_EVENT_RESET_BATTERY_REMOVED_WITH_USB, "LW_EVENT_RESET_BATTERY_REMOVED_WITH_USB");
        eventNames.put(LW_EVENT_RESET_BATTERY_TOO_LOW_TO_BOOT, "LW_EVENT_RESET_BATTERY_TOO_LOW_TO_BOOT");
        eventNames.put(LW_EVENT_RESET_POWER_SOURCE_UNPLUGGED, "LW_EVENT_RESET_POWER_SOURCE_UNPLUGGED");
        eventNames.put(LW_EVENT_RESET_NO_BATTERY, "LW_EVENT_RESET_NO_BATTERY");
        eventNames.put(LW_EVENT_RESET_WLAN_CALIBRATION, "LW_EVENT_RESET_WLAN_CALIBRATION");
        eventNames.put(LW_EVENT_RESET_BATTERY_TEMP_OUT_OF_RANGE, "LW_EVENT_RESET_BATTERY_TEMP_OUT_OF_RANGE");
        eventNames.put(LW_EVENT_RESET_WATCHDOG_HOG, "LW_EVENT_RESET_WATCHDOG_HOG");
        eventNames.put(LW_EVENT_NFC_CONTROLLER_EXCEPTION, "LW_EVENT_NFC_CONTROLLER_EXCEPTION");
        eventNames.put(LW_EVENT_NFC_CONTROLLER_CRASH, "LW_EVENT_NFC_CONTROLLER_CRASH");
        eventNames.put(LW_EVENT_RESET_INITIAL_SANITY_FAILED, "LW_EVENT_RESET_INITIAL_SANITY_FAILED");
        // 0x582 is put before 0x580, which is registered further down. Insertion order does not
        // matter to SparseArray, so the table still sorts correctly.
        eventNames.put(LW_EVENT_THERMAL_SENSOR_FAILED_READING, "LW_EVENT_THERMAL_SENSOR_FAILED_READING");
        
        eventNames.put(LW_EVENT_LGMON_UI_LONG_SPINNER, "LW_EVENT_LGMON_UI_LONG_SPINNER");
        eventNames.put(LW_EVENT_SDIO_BAD_API_CALL, "LW_EVENT_SDIO_BAD_API_CALL");

        eventNames.put(LW_EVENT_AUDIOMAN_DEVICE_NOT_CONFIGURED, "LW_EVENT_AUDIOMAN_DEVICE_NOT_CONFIGURED");
        eventNames.put(LW_EVENT_PROCESS_CRASH_BEFORE_QUIP_STARTUP, "LW_EVENT_PROCESS_CRASH_BEFORE_QUIP_STARTUP");
        eventNames.put(LW_EVENT_RESET_CACHE_PARITY, "LW_EVENT_RESET_CACHE_PARITY");
        
        
        // 0x556 through 0x562 follow. The unregistered 0x563 and 0x564 are passed over before
        // 0x565 below.
        eventNames.put(LW_EVENT_RESET_BATTERY_ERROR, "LW_EVENT_RESET_BATTERY_ERROR");
        eventNames.put(LW_EVENT_RESET_CHARGEMONITOR_UNKNOWN_ERROR, "LW_EVENT_RESET_CHARGEMONITOR_UNKNOWN_ERROR");
        eventNames.put(LW_EVENT_RESET_DESKTOP, "LW_EVENT_RESET_DESKTOP");
        eventNames.put(LW_EVENT_BATTERY_ACTIVE_RAPID_DRAIN, "LW_EVENT_BATTERY_ACTIVE_RAPID_DRAIN");
        eventNames.put(LW_EVENT_BATTERY_FUEL_GAUGE_DISCREPANCY, "LW_EVENT_BATTERY_FUEL_GAUGE_DISCREPANCY");
        eventNames.put(LW_EVENT_RESET_SECURITY_WIPE, "LW_EVENT_RESET_SECURITY_WIPE");
        eventNames.put(LW_EVENT_RESET_BATTERY_INSERTED_WITH_USB, "LW_EVENT_RESET_BATTERY_INSERTED_WITH_USB");
        eventNames.put(LW_EVENT_AUDIO_CODEC_FLL_FAILURE, "LW_EVENT_AUDIO_CODEC_FLL_FAILURE");
        eventNames.put(LW_EVENT_AUDIO_FRAME_SYNC_FAILURE, "LW_EVENT_AUDIO_FRAME_SYNC_FAILURE");
        eventNames.put(LW_EVENT_AUDIO_LATENCY_DETECTED, "LW_EVENT_AUDIO_LATENCY_DETECTED");
        eventNames.put(LW_EVENT_AUDIO_SERIAL_FAILUREY, "LW_EVENT_AUDIO_SERIAL_FAILUREY");
        eventNames.put(LW_EVENT_AUDIO_DPLL_FAILURE, "LW_EVENT_AUDIO_DPLL_FAILURE");
        eventNames.put(LW_EVENT_DIAG_NETWORK_TRAFFIC_SAMPLE, "LW_EVENT_DIAG_NETWORK_TRAFFIC_SAMPLE");
        
        // The full 0x565–0x575 run is registered in value order, 17 entries.
        eventNames.put(LW_EVENT_RESET_PMIC_TFT_WATCHDOG, "LW_EVENT_RESET_PMIC_TFT_WATCHDOG");
        eventNames.put(LW_EVENT_PHONESERVICE_EMERGENCY_CALL, "LW_EVENT_PHONESERVICE_EMERGENCY_CALL");
        eventNames.put(LW_EVENT_BATTERY_VOLTAGE_HIGH_SLUMP, "LW_EVENT_BATTERY_VOLTAGE_HIGH_SLUMP");
        eventNames.put(LW_EVENT_BATTERY_VOLTAGE_LOW_SLUMP, "LW_EVENT_BATTERY_VOLTAGE_LOW_SLUMP");
        eventNames.put(LW_EVENT_VIDEO_PROCESSOR_FAILURE, "LW_EVENT_VIDEO_PROCESSOR_FAILURE");
        eventNames.put(LW_EVENT_GEOLOC_LOCP_ERROR, "LW_EVENT_GEOLOC_LOCP_ERROR");
        eventNames.put(LW_EVENT_GEOLOC_LOCP_BAD_DATA, "LW_EVENT_GEOLOC_LOCP_BAD_DATA");
        eventNames.put(LW_EVENT_GEOLOC_LOCP_UNRESPONSIVE, "LW_EVENT_GEOLOC_LOCP_UNRESPONSIVE");
        eventNames.put(LW_EVENT_GEOLOC_AIDING_ERROR, "LW_EVENT_GEOLOC_AIDING_ERROR");
        eventNames.put(LW_EVENT_GEOLOC_GNSS_COMM_ERROR, "LW_EVENT_GEOLOC_GNSS_COMM_ERROR");
        eventNames.put(LW_EVENT_GEOLOC_LM_BAD_CLIENT_DATA, "LW_EVENT_GEOLOC_LM_BAD_CLIENT_DATA");
        eventNames.put(LW_EVENT_AUDIO_CTRL_INIT_FAILURE, "LW_EVENT_AUDIO_CTRL_INIT_FAILURE");
        eventNames.put(LW_EVENT_AUDIO_DSP_ERROR, "LW_EVENT_AUDIO_DSP_ERROR");
        eventNames.put(LW_EVENT_SENSOR_UNEXPECTED_STATE, "LW_EVENT_SENSOR_UNEXPECTED_STATE");
        eventNames.put(LW_EVENT_GRAPHICS_GPU_SMMU_FAULT, "LW_EVENT_GRAPHICS_GPU_SMMU_FAULT");
        eventNames.put(LW_EVENT_RESET_SANITY_CHECKING, "LW_EVENT_RESET_SANITY_CHECKING");
        eventNames.put(LW_EVENT_VPN_SUBCOMPONENT_TERMINATION_FAILURE, "LW_EVENT_VPN_SUBCOMPONENT_TERMINATION_FAILURE");
        
        // 0x580 is registered here, after the higher 0x582 above; both end up in their sorted
        // positions.
        eventNames.put(LW_EVENT_RESET_TRUSTZONE_INITIATED, "LW_EVENT_RESET_TRUSTZONE_INITIATED");
        
        eventNames.put(LW_EVENT_BBM_VOIP_CALL_DROP, "LW_EVENT_BBM_VOIP_CALL_DROP");
        eventNames.put(LW_EVENT_BBM_VOIP_CALL_SETUP_FAILURE, "LW_EVENT_BBM_VOIP_CALL_SETUP_FAILURE");
        
        eventNames.put(LW_EVENT_RESET_XPU_VIOLATION, "LW_EVENT_RESET_XPU_VIOLATION");
        eventNames.put(LW_EVENT_RESET_BUS_ERROR, "LW_EVENT_RESET_BUS_ERROR");
        
        // 0x598 to 0x59c are registered, followed by 0x59d to 0x5aa. 0x5ff is not.
        eventNames.put(LW_EVENT_FLASH_EXCESSIVE_USE, "LW_EVENT_FLASH_EXCESSIVE_USE");
        eventNames.put(LW_EVENT_VPN_SESSION_OPERATION_FAILED, "LW_EVENT_VPN_SESSION_OPERATION_FAILED");
        eventNames.put(LW_EVENT_MTOUCH_FW_UPGRAGE_EXCEEDED_RETRIES, "LW_EVENT_MTOUCH_FW_UPGRAGE_EXCEEDED_RETRIES");
        eventNames.put(LW_EVENT_MTOUCH_EXCEEDED_COMM_RETRIES, "LW_EVENT_MTOUCH_EXCEEDED_COMM_RETRIES");
        eventNames.put(LW_EVENT_MTOUCH_UNEXPECTED_RESET, "LW_EVENT_MTOUCH_UNEXPECTED_RESET");
        
        
        eventNames.put(LW_EVENT_MEMORY_LOW_WARNING, "LW_EVENT_MEMORY_LOW_WARNING");
        eventNames.put(LW_EVENT_MEMORY_LOW_SERIOUS, "LW_EVENT_MEMORY_LOW_SERIOUS");
        eventNames.put(LW_EVENT_MEMORY_LOW_CRITICAL, "LW_EVENT_MEMORY_LOW_CRITICAL");    	  
        eventNames.put(LW_EVENT_FS_FREE_SPACE_LOW_WARNING, "LW_EVENT_FS_FREE_SPACE_LOW_WARNING");	  
        eventNames.put(LW_EVENT_CSUIFW_CLIENT_ASSERT, "LW_EVENT_CSUIFW_CLIENT_ASSERT");
        eventNames.put(LW_EVENT_CSUIFW_CLIENT_STARTUP_FAILURE, "LW_EVENT_CSUIFW_CLIENT_STARTUP_FAILURE");
    	  
    	  
        eventNames.put(LW_EVENT_CSUIFW_SERVER_ASSERT, "LW_EVENT_CSUIFW_SERVER_ASSERT");
        eventNames.put(LW_EVENT_CSUIFW_SERVER_STARTUP_FAILURE, "LW_EVENT_CSUIFW_SERVER_STARTUP_FAILURE");
        eventNames.put(LW_EVENT_CSUIFW_SERVER_RENDER_FAILURE, "LW_EVENT_CSUIFW_SERVER_RENDER_FAILURE");
        eventNames.put(LW_EVENT_GRAPHICS_GPU_DEBUG, "LW_EVENT_GRAPHICS_GPU_DEBUG");
        eventNames.put(LW_EVENT_VIDEO_FATAL, "LW_EVENT_VIDEO_FATAL");
        eventNames.put(LW_EVENT_BATTERY_HIGH_IDLE_CURRENT, "LW_EVENT_BATTERY_HIGH_IDLE_CURRENT");
        eventNames.put(LW_EVENT_BATTERY_HIGH_CPU, "LW_EVENT_BATTERY_HIGH_CPU");
        eventNames.put(LW_EVENT_MTOUCH_CONTROLLER_LOCKUP, "LW_EVENT_MTOUCH_CONTROLLER_LOCKUP");
        
        
        // The three 0x900-range codes are registered, then the manager codes 0x965 to 0x96d and
        // 0x971.
        eventNames.put(LW_EVENT_WLAN_DRV_FW_RECOVERY, "LW_EVENT_WLAN_DRV_FW_RECOVERY");    	  
        eventNames.put(LW_EVENT_WLAN_DRV_UNABLE_TO_ALLOC_MBUF, "LW_EVENT_WLAN_DRV_UNABLE_TO_ALLOC_MBUF");
        eventNames.put(LW_EVENT_WLAN_DRV_OOB_INTR_TIMEOUT, "LW_EVENT_WLAN_DRV_OOB_INTR_TIMEOUT");
    	  
    	  
        eventNames.put(LW_EVENT_WLAN_MNGR_EMC_FAIL, "LW_EVENT_WLAN_MNGR_EMC_FAIL");
        eventNames.put(LW_EVENT_WLAN_MNGR_MISSED_DISCONNECT, "LW_EVENT_WLAN_MNGR_MISSED_DISCONNECT");
        eventNames.put(LW_EVENT_WLAN_MNGR_MEM_CORRUPT, "LW_EVENT_WLAN_MNGR_MEM_CORRUPT");
        eventNames.put(LW_EVENT_WLAN_MNGR_CONNECTIVITY_LOST_PKT_MNT_TIMEOUT, "LW_EVENT_WLAN_MNGR_CONNECTIVITY_LOST_PKT_MNT_TIMEOUT");
        eventNames.put(LW_EVENT_WLAN_MNGR_CONSECUTIVE_SCAN_TIMEOUTS, "LW_EVENT_WLAN_MNGR_CONSECUTIVE_SCAN_TIMEOUTS");
        eventNames.put(LW_EVENT_WLAN_MNGR_POWMAN_TIMEOUTS, "LW_EVENT_WLAN_MNGR_POWMAN_TIMEOUTS");
        eventNames.put(LW_EVENT_WLAN_MNGR_SCAN_FAILURE, "LW_EVENT_WLAN_MNGR_SCAN_FAILURE");
        eventNames.put(LW_EVENT_WLAN_MNGR_INIT_FAILURE, "LW_EVENT_WLAN_MNGR_INIT_FAILURE");
        eventNames.put(LW_EVENT_WLAN_MNGR_CNTRL_INTF_ERROR, "LW_EVENT_WLAN_MNGR_CNTRL_INTF_ERROR");
        eventNames.put(LW_EVENT_WLAN_SVC_SUPP_COMM_ERR, "LW_EVENT_WLAN_SVC_SUPP_COMM_ERR");
    	  
        
        
        // The 0xA00 codes are registered from 0xA00 to 0xA08. 0xA09 is skipped, and registration
        // picks up at 0xA0a.
        eventNames.put(LW_EVENT_CELLULAR_MODEM_CRASH, "LW_EVENT_CELLULAR_MODEM_CRASH");
        eventNames.put(LW_EVENT_CELLULAR_CALL_DROP, "LW_EVENT_CELLULAR_CALL_DROP");
        eventNames.put(LW_EVENT_CELLULAR_CALL_RELEASE_FAILURE, "LW_EVENT_CELLULAR_CALL_RELEASE_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_NO_SERVICE, "LW_EVENT_CELLULAR_NO_SERVICE");
        eventNames.put(LW_EVENT_CELLULAR_DEPRECATED_01, "LW_EVENT_CELLULAR_DEPRECATED_01");
        eventNames.put(LW_EVENT_CELLULAR_SIM_CARD_ERROR, "LW_EVENT_CELLULAR_SIM_CARD_ERROR");
        eventNames.put(LW_EVENT_CELLULAR_SIM_CARD_UNUSABLE, "LW_EVENT_CELLULAR_SIM_CARD_UNUSABLE");
        eventNames.put(LW_EVENT_CELLULAR_AUDIO_QUALITY_USER_REQUESTED, "LW_EVENT_CELLULAR_AUDIO_QUALITY_USER_REQUESTED");
        eventNames.put(LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_OPEN_SESSION, "LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_OPEN_SESSION");
    	  
    	  
        eventNames.put(LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_CLOSE_SESSION, "LW_EVENT_CELLULAR_DATA_QCT_DSS_NET_IFACE_FAIL_CLOSE_SESSION");
        eventNames.put(LW_EVENT_CELLULAR_NETWORK_REJECT, "LW_EVENT_CELLULAR_NETWORK_REJECT");
        eventNames.put(LW_EVENT_CELLULAR_THERMAL_MITIGATION, "LW_EVENT_CELLULAR_THERMAL_MITIGATION");
        eventNames.put(LW_EVENT_CELLULAR_CALL_SETUP_FAILURE, "LW_EVENT_CELLULAR_CALL_SETUP_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_DSP_RESET, "LW_EVENT_CELLULAR_DSP_RESET");
        eventNames.put(LW_EVENT_CELLULAR_IMS_REGISTRATION_FAILURE, "LW_EVENT_CELLULAR_IMS_REGISTRATION_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_DATA_STALL, "LW_EVENT_CELLULAR_DATA_STALL");
    	  
    	  
        eventNames.put(LW_EVENT_CELLULAR_RADIO_OFF_FAILURE, "LW_EVENT_CELLULAR_RADIO_OFF_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_MODEM_INIT_FAILURE, "LW_EVENT_CELLULAR_MODEM_INIT_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_IMS_NETWORK_ATTACH_FAILURE, "LW_EVENT_CELLULAR_IMS_NETWORK_ATTACH_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_IMS_NETWORK_INITIATED_FAILURE, "LW_EVENT_CELLULAR_IMS_NETWORK_INITIATED_FAILURE");
        eventNames.put(LW_EVENT_CELLULAR_DEVELOPER_INITIATED, "LW_EVENT_CELLULAR_DEVELOPER_INITIATED");
        // The eight codes from 0xAF8 to 0xAFf are registered from _08 down to _01, which is
        // ascending value order.
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_08, "LW_EVENT_CELLULAR_TEMPORARY_08");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_07, "LW_EVENT_CELLULAR_TEMPORARY_07");
        
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_06, "LW_EVENT_CELLULAR_TEMPORARY_06");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_05, "LW_EVENT_CELLULAR_TEMPORARY_05");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_04, "LW_EVENT_CELLULAR_TEMPORARY_04");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_03, "LW_EVENT_CELLULAR_TEMPORARY_03");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_02, "LW_EVENT_CELLULAR_TEMPORARY_02");
        eventNames.put(LW_EVENT_CELLULAR_TEMPORARY_01, "LW_EVENT_CELLULAR_TEMPORARY_01");
    	  
        // Registration of the 0x2000 block starts at 0x2001. 0x2000 itself gets no name.
        eventNames.put(LW_EVENT_RESET_BOOT_LOADER, "LW_EVENT_RESET_BOOT_LOADER");
        eventNames.put(LW_EVENT_RESET_FAST_BOOT, "LW_EVENT_RESET_FAST_BOOT");
        eventNames.put(LW_EVENT_RESET_RECOVERY, "LW_EVENT_RESET_RECOVERY");
        eventNames.put(LW_EVENT_RESET_ADB, "LW_EVENT_RESET_ADB");
        eventNames.put(LW_EVENT_RESET_RTC, "LW_EVENT_RESET_RTC");
        eventNames.put(LW_EVENT_RESET_CRYPTO_HW, "LW_EVENT_RESET_CRYPTO_HW");
        eventNames.put(LW_EVENT_RESET_BATTERY_CHARGING_DISABLED, "LW_EVENT_RESET_BATTERY_CHARGING_DISABLED");
        eventNames.put(LW_EVENT_RESET_BATTERY_CABLE_CHANGE, "LW_EVENT_RESET_BATTERY_CABLE_CHANGE");
    	  
        
    	  
    	  
        eventNames.put(LW_EVENT_RESET_BATTERY_CHARGING_MODE, "LW_EVENT_RESET_BATTERY_CHARGING_MODE");
        eventNames.put(LW_EVENT_RESET_SIM_SWAP, "LW_EVENT_RESET_SIM_SWAP");
        eventNames.put(LW_EVENT_RESET_SYSTEM_SERVER_WD, "LW_EVENT_RESET_SYSTEM_SERVER_WD");
        eventNames.put(LW_EVENT_SHUTDOWN_TOKEN, "LW_EVENT_SHUTDOWN_TOKEN");
        eventNames.put(LW_EVENT_RESET_TOKEN, "LW_EVENT_RESET_TOKEN");
        eventNames.put(LW_EVENT_SHUTDOWN_CRYPTFS, "LW_EVENT_SHUTDOWN_CRYPTFS");
        eventNames.put(LW_EVENT_RESET_CRYPTFS, "LW_EVENT_RESET_CRYPTFS");
        eventNames.put(LW_EVENT_APP_INSTALLED, "LW_EVENT_APP_INSTALLED");
        eventNames.put(LW_EVENT_APP_REMOVED, "LW_EVENT_APP_REMOVED");
        eventNames.put(LW_EVENT_APP_UPDATED, "LW_EVENT_APP_UPDATED");
        eventNames.put(LW_EVENT_BIDE_REPORT, "LW_EVENT_BIDE_REPORT");
        eventNames.put(LW_EVENT_DEVICE_POWER_OFF, "LW_EVENT_DEVICE_POWER_OFF");
        eventNames.put(LW_EVENT_PROCESS_NOT_RESPONDING, "LW_EVENT_PROCESS_NOT_RESPONDING");
        eventNames.put(LW_EVENT_MEMORY_LEVEL_MODERATE, "LW_EVENT_MEMORY_LEVEL_MODERATE");
        eventNames.put(LW_EVENT_MEMORY_LEVEL_LOW, "LW_EVENT_MEMORY_LEVEL_LOW");
        eventNames.put(LW_EVENT_MEMORY_LEVEL_CRITICAL, "LW_EVENT_MEMORY_LEVEL_CRITICAL");
        eventNames.put(LW_EVENT_DISK_LOW_SPACE, "LW_EVENT_DISK_LOW_SPACE");
        eventNames.put(LW_EVENT_RESET_ECID_UPDATE, "LW_EVENT_RESET_ECID_UPDATE");
        eventNames.put(LW_EVENT_RESET_UNKNOWN_BOOTCHAIN, "LW_EVENT_RESET_UNKNOWN_BOOTCHAIN");
        eventNames.put(LW_EVENT_RESET_OTA_UPGRADE_FAIL, "LW_EVENT_RESET_OTA_UPGRADE_FAIL");
        
        
        
        // The exception codes from 0x2101 are registered. 0x2100 has no entry.
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_IO, "LW_EVENT_EXCEPTION_JAVA_IO");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_LANG, "LW_EVENT_EXCEPTION_JAVA_LANG");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_LANG_ANNOTATION, "LW_EVENT_EXCEPTION_JAVA_LANG_ANNOTATION");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_LANG_REFLECT, "LW_EVENT_EXCEPTION_JAVA_LANG_REFLECT");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_NET, "LW_EVENT_EXCEPTION_JAVA_NET");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_NIO, "LW_EVENT_EXCEPTION_JAVA_NIO");
        
        
        
        
        // The string repeats the identifier as written, LLW_ prefix included.
        eventNames.put(LLW_EVENT_EXCEPTION_JAVA_NIO_CHANNELS, "LLW_EVENT_EXCEPTION_JAVA_NIO_CHANNELS");
        
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_NIO_CHARSET, "LW_EVENT_EXCEPTION_JAVA_NIO_CHARSET");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_SECURITY, "LW_EVENT_EXCEPTION_JAVA_SECURITY");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_SECURITY_ACL, "LW_EVENT_EXCEPTION_JAVA_SECURITY_ACL");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_SECURITY_CERT, "LW_EVENT_EXCEPTION_JAVA_SECURITY_CERT");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_SECURITY_SPEC, "LW_EVENT_EXCEPTION_JAVA_SECURITY_SPEC");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_SQL, "LW_EVENT_EXCEPTION_JAVA_SQL");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_TEXT, "LW_EVENT_EXCEPTION_JAVA_TEXT");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL, "LW_EVENT_EXCEPTION_JAVA_UTIL");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL_CONCURRENT, "LW_EVENT_EXCEPTION_JAVA_UTIL_CONCURRENT");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL_JAR, "LW_EVENT_EXCEPTION_JAVA_UTIL_JAR");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL_PREFS, "LW_EVENT_EXCEPTION_JAVA_UTIL_PREFS");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL_REGEX, "LW_EVENT_EXCEPTION_JAVA_UTIL_REGEX");
        eventNames.put(LW_EVENT_EXCEPTION_JAVA_UTIL_ZIP, "LW_EVENT_EXCEPTION_JAVA_UTIL_ZIP");
        
        
        
        // 0x2151 to 0x215a are registered. 0x2150 is not.
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_CRYPTO, "LW_EVENT_EXCEPTION_JAVAX_CRYPTO");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_NET_SSL, "LW_EVENT_EXCEPTION_JAVAX_NET_SSL");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH, "LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH_CALLBACK, "LW_EVENT_EXCEPTION_JAVAX_SECURITY_AUTH_CALLBACK");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_SECUIRTY_AUTH_LOGIN, "LW_EVENT_EXCEPTION_JAVAX_SECUIRTY_AUTH_LOGIN");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_SECURITY_CERT, "LW_EVENT_EXCEPTION_JAVAX_SECURITY_CERT");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_XML_DATATYPE, "LW_EVENT_EXCEPTION_JAVAX_XML_DATATYPE");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_XML_PARSERS, "LW_EVENT_EXCEPTION_JAVAX_XML_PARSERS");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_XML_TRANSFORM, "LW_EVENT_EXCEPTION_JAVAX_XML_TRANSFORM");
        eventNames.put(LW_EVENT_EXCEPTION_JAVAX_XML_XPATH, "LW_EVENT_EXCEPTION_JAVAX_XML_XPATH");
    	  
        // The sparse 0x2500 block is registered entry by entry, matching the declarations one for
        // one.
        eventNames.put(LW_EVENT_BATTERY_LOG, "LW_EVENT_BATTERY_LOG");
        
        eventNames.put(LW_EVENT_BATTERY_FUEL_GAUGE_LOG, "LW_EVENT_BATTERY_FUEL_GAUGE_LOG");
    	  
        eventNames.put(LW_EVENT_DEVICECHECKIN_BAD_REQUEST, "LW_EVENT_DEVICECHECKIN_BAD_REQUEST");
        eventNames.put(LW_EVENT_DEVICECHECKIN_PAYLOAD_HASH_FAILED, "LW_EVENT_DEVICECHECKIN_PAYLOAD_HASH_FAILED");
    	  
        eventNames.put(LW_EVENT_MTOUCH_COUNTER, "LW_EVENT_MTOUCH_COUNTER");
        eventNames.put(LW_EVENT_MTOUCH_PROXI_NOT_READY, "LW_EVENT_MTOUCH_PROXI_NOT_READY");
        eventNames.put(LW_EVENT_MTOUCH_RW_ERROR, "LW_EVENT_MTOUCH_RW_ERROR");
        eventNames.put(LW_EVENT_MTOUCH_DEBUG, "LW_EVENT_MTOUCH_DEBUG");
        eventNames.put(LW_EVENT_KEYPAD_UNEXPECTED_RESET, "LW_EVENT_KEYPAD_UNEXPECTED_RESET");
        
        eventNames.put(LW_EVENT_KEYPAD_COMM_ERR, "LW_EVENT_KEYPAD_COMM_ERR");
        eventNames.put(LW_EVENT_KEYPAD_COUNTERS, "LW_EVENT_KEYPAD_COUNTERS");
        eventNames.put(LW_EVENT_DISPLAY_NV_CORRUPTION, "LW_EVENT_DISPLAY_NV_CORRUPTION");
        eventNames.put(LW_EVENT_BLUETOOTH_SERIOUS, "LW_EVENT_BLUETOOTH_SERIOUS");
        
        
        
        eventNames.put(LW_EVENT_THERMAL_SAFETY, "LW_EVENT_THERMAL_SAFETY");
        eventNames.put(LW_EVENT_ZMAN_CRASH, "LW_EVENT_ZMAN_CRASH");
        eventNames.put(LW_EVENT_AUDIO_SPKRPROT_CALIBRATION, "LW_EVENT_AUDIO_SPKRPROT_CALIBRATION");
        eventNames.put(LW_EVENT_NFC_CONTROLLER_SELF_DISABLED, "LW_EVENT_NFC_CONTROLLER_SELF_DISABLED");
        eventNames.put(LW_EVENT_API_USAGE_VIOLATION, "LW_EVENT_API_USAGE_VIOLATION");
        // This is the last put. With it, every constant except the UNMAPPED_EVENT_ ones and
        // LW_EVENT_RESET_UNKNOWN_ALIAS has an entry.
        eventNames.put(LW_EVENT_ADB_PULL_REQUEST, "LW_EVENT_ADB_PULL_REQUEST");
    	  
    	  
    	  
    }
 
    /**
     * Returns the constant identifier registered for id, or a fallback that shows the raw code in
     * hex. For example, getEventName(0x2540) returns "LW_EVENT_ADB_PULL_REQUEST", getEventName(0)
     * returns "QUIP_EVENT_NONE", and getEventName(0x5ff) returns "UNKNOWN ID (0x5ff)". It never
     * returns null, since no stored value is null and the default is always built. Lookup is a
     * binary search over the sorted keys.
     */
    public static String getEventName(int id)
    {
        // The fallback string is formatted on every call, before the lookup, whether or not id is
        // found. Integer.toHexString writes lowercase digits with no padding and treats negatives
        // as unsigned 32-bit, so -1 gives "UNKNOWN ID (0xffffffff)" and 17 gives "UNKNOWN ID
        // (0x11)".
        return eventNames.get(id, String.format("UNKNOWN ID (0x%s)", Integer.toHexString(id)));
    }
}
