package com.garrobex.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>
 * The <code>EntityLinkContract</code> class contains constants used
 * for access to the Account Content Provider managing the
 * <code>Accounts</code> tables.
 * </p>
 */
public class EntityLinkContract {

	/**
	 * Authority for change notifications. It is a different string from AUTHORITY below, so
	 * notifier URIs and query URIs never share an authority.
	 */
	public static final String NOTIFIER_AUTHORITY = "com.garrobex.acount.notifier";
	/**
	 * Base authority of the account provider. Every table CONTENT_URI in this file is built on it.
	 */
	public static final String AUTHORITY = "com.garrobex.account.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Intent action to add an account.
	 */
	public static final String ACTION_ADD_ACCOUNT = "com.garrobex.account.ACTION_ADD_ACCOUNT";

	/**
	 * Intent action to create an account.
	 */
	public static final String ACTION_CREATE_ACCOUNT = "com.garrobex.account.CREATE_ACCOUNT";

	/**
	 * Intent action to edit an account.
	 */
	public static final String ACTION_EDIT_ACCOUNT = "com.garrobex.account.EDIT_ACCOUNT";

	/**
	 * Intent action to update an account.
	 */
	public static final String ACTION_UPDATE_ACCOUNT = "com.garrobex.account.ACTION_UPDATE_ACCOUNT";

	/**
	 * Intent action to remove an account.
	 */
	public static final String ACTION_REMOVE_ACCOUNT = "com.garrobex.account.REMOVE_ACCOUNT";


	/**
	 * Columns of the global attribute table. The interface is protected, so callers reach these
	 * names through GlobalAttributes.
	 */
	protected interface GlobalAttributeColumns extends BaseColumns {

		/**
		 * Name of the account attribute.
		 * <P>Type: TEXT</P>
		 */
		String ATTR_NAME = "name";

		/**
		 * Value for this attribute.
		 * <P>Type: TEXT</P>
		 */
		String ATTR_VALUE = "value";
	}


	/**
	 * Name/value rows that belong to no single account. Unlike Attributes, these rows have no
	 * account_key or pim_type column.
	 */
	public static final class GlobalAttributes implements GlobalAttributeColumns {

		/**
		 * The SQL table name. URIs are built from PATH, not from this name.
		 */
		public static final String TABLE_NAME = "GlobalAccountAttributes";
		public static final String PATH = "globalattribute";

		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = Uri.parse(EntityLinkContract.CONTENT_URI + "/" + PATH); //$NON-NLS-1$

		/**
		 * Type of a cursor over the whole table. The item type below differs only in "dir" versus
		 * "item".
		 */
		public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.blackberry.account.globalattr"; //$NON-NLS-1$

		/**
		 * Type of a single row, as opposed to the directory type above.
		 */
		public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.blackberry.account.globalattr"; //$NON-NLS-1$

		/**
		 * The carrier signature.
		 * <P>Type: TEXT</P>
		 */
		public static final String ATTR_CARRIER_SIGNATURE = "CarrierSignature";

		/**
		 * This is a default projection of columns to return in a Global Account Attribute query if none is given.
		 */
		public static final String[] PROJECTION = new String[]{_ID, ATTR_NAME, ATTR_VALUE};
	}


	/**
	 * Columns of the per-account attribute table. ATTR_NAME and ATTR_VALUE hold the same strings
	 * as in GlobalAttributeColumns, so a selection on those two columns fits both tables.
	 */
	protected interface AttributeColumns extends BaseColumns {

		/**
		 * Reference to the AccountTable.
		 * <p>Type: INTEGER</p>
		 */
		String ACCOUNT_KEY = "account_key";

		/**
		 * Type of information being saved.
		 * Will typically be a pim data type.
		 * <p>Type: TEXT</p>
		 */
		String PIM_TYPE = "pim_type";

		/**
		 * Name of the account attribute.
		 * <p>Type: TEXT</p>
		 */
		String ATTR_NAME = "name";

		/**
		 * Value for this attribute.
		 * <P>Type: TEXT</P>
		 */
		String ATTR_VALUE = "value";
	}


	/**
	 * One row per attribute of one account, keyed by account_key and pim_type. The ATTR_* strings
	 * below go in the name column, and ATTR_MESSAGE through ATTR_SOCIAL go in pim_type.
	 */
	public static final class Attributes implements AttributeColumns {
		public static final String TABLE_NAME = "AccountAttributes";
		public static final String PATH = "attribute";

		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = Uri.parse(EntityLinkContract.CONTENT_URI + "/" + PATH);

		/**
		 * The MIME type for a list of attributes.
		 */
		public static final String MIME_TYPE_DIR =
				"vnd.android.cursor.dir/vnd.blackberry.account.attr";

		/**
		 * The MIME type for a single attribute.
		 */
		public static final String MIME_TYPE_ITEM =
				"vnd.android.cursor.item/vnd.blackberry.account.attr";

		/**
		 * Attribute PIM_TYPE value for the Mail pim type.
		 */
		public static final String ATTR_MESSAGE = "Message";

		/**
		 * Attribute PIM_TYPE value for the Contacts pim type.
		 */
		public static final String ATTR_CONTACTS = "Contacts";

		/**
		 * Attribute PIM_TYPE value for the Calendar pim type.
		 */
		public static final String ATTR_CALENDAR = "Calendar";

		/**
		 * Attribute PIM_TYPE value for the Notes pim type.
		 */
		public static final String ATTR_NOTES = "Notes";

		/**
		 * Attribute PIM_TYPE value for the Other pim type.
		 */
		public static final String ATTR_OTHER = "Other";

		/**
		 * Attribute PIM_TYPE value for the Notifications pim type.
		 */
		public static final String ATTR_NOTIFICATIONS = "Notifications";

		/**
		 * Attribute PIM_TYPE value for the Social pim type.
		 */
		public static final String ATTR_SOCIAL = "Social";

		/**
		 * Version attribute.
		 * <P>Type: TEXT</P>
		 */
		public static final String ATTR_VERSION = "Version";

		/**
		 * The sync setting for a given pim type.
		 * Possible values for this attribute are:
		 * {@link #SYNC_OFF}
		 * {@link #SYNC_ON}
		 * {@link #SYNC_ON_DEMAND}<br>
		 * <br>
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_CONTENT_SYNC_RELATIONSHIP = "ContentSyncRelationship";

		/**
		 * Content provider authority.
		 * <P>Type: TEXT</P>
		 */
		public static final String ATTR_CONTENT_PROVIDER_AUTHORITY = "ContentProviderAuthority";

		/**
		 * package name of the service handling messaging.
		 * <P>Type: TEXT</P>
		 */
		public static final String ATTR_MESSAGING_SERVICE_PACKAGE = "MessagingServicePackage";

		/**
		 * Class name of the service handling messaging.
		 * <P>Type: TEXT</P>
		 */
		public static final String ATTR_MESSAGING_SERVICE_CLASS = "MessagingServiceClass";

		/**
		 * Message Group Type.  This defines the grouping type that the accounts data
		 * will be presented in.
		 * <P>Type: INT</P>
		 */
		@Deprecated
		public static final String ATTR_MESSAGE_GROUP_TYPE = "MessageGroupType";

		/**
		 * Message Group Member Server Id.  This defines the grouping of messages based on
		 * the accounts servers message id.
		 * <P>Type: INT</P>
		 */
		@Deprecated
		public static final String ATTR_GROUP_BY_SERVER_ID = "GroupByServerId";

		/**
		 * Message Group Member Server Type.  This defines the grouping of messages based on
		 * the accounts servers message subject.
		 * <P>Type: INT</P>
		 */
		@Deprecated
		public static final String ATTR_GROUP_BY_SUBJECT = "GroupBySubject";

		/**
		 * Differs from ATTR_SOCIAL only in case. With "=" SQLite compares text case-sensitively by
		 * default, so "social" and "Social" select different rows.
		 */
		public static final String ATTR_SOCIAL_KEY = "social";

		/**
		 * Indicates if out-of-office is enabled on the account.
		 * <P>Type: BOOLEAN</P>
		 */
		public static final String ATTR_OUT_OF_OFFICE = "OutOfOffice";

		/**
		 * Indicates the state of out-of-office.
		 * <P>Type: INTEGER</P>
		 * <P>Possible values:<br>
		 * {@link #OUT_OF_OFFICE_STATE_DISABLED}<br>
		 * {@link #OUT_OF_OFFICE_STATE_ENABLED}<br>
		 * {@link #OUT_OF_OFFICE_STATE_SCHEDULED}<br></P>
		 */
		public static final String ATTR_OUT_OF_OFFICE_STATE = "OutOfOfficeState";

		/**
		 * Indicates the out-of-office is disabled.
		 */
		public static final int OUT_OF_OFFICE_STATE_DISABLED = 0;

		/**
		 * Indicates the out-of-office is enabled.
		 */
		public static final int OUT_OF_OFFICE_STATE_ENABLED = 1;

		/**
		 * Indicates an out-of-office is scheduled.
		 */
		public static final int OUT_OF_OFFICE_STATE_SCHEDULED = 2;

		/**
		 * Indicates the sync status of the out-of-office.
		 * <P>Type: INTEGER</P>
		 * <P>Possible values: <br>
		 * {@link #SYNC_STATUS_NONE}<br>
		 * {@link #SYNC_STATUS_PENDING}<br>
		 * {@link #SYNC_STATUS_DONE}<br></P>
		 */
		public static final String ATTR_OUT_OF_OFFICE_SYNC_STATUS = "OutOfOfficeSyncStatus";

		/**
		 * Sync status indicating that out-of-office has not been set for the account.
		 */
		public static final int SYNC_STATUS_NONE = 0;

		/**
		 * Sync status indicating that out-of-office for the account is being synced.
		 */
		public static final int SYNC_STATUS_PENDING = 1;

		/**
		 * Sync status indicating that the account out-of-office has been successfully synced.
		 */
		public static final int SYNC_STATUS_DONE = 2;

		/**
		 * Out-of-office scheduled start time as a timestamp.
		 * <p>Type: STRING</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_START_TIME = "OutOfOfficeStartTime";

		/**
		 * Out-of-office scheduled end time as a timestamp.
		 * <p>Type: STRING</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_END_TIME = "OutOfOfficeEndTime";

		/**
		 * Indicates if the out-of-office message is enabled for internal addresses.
		 * <p>Type: BOOLEAN</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_INTERNAL_ENABLED = "OutOfOfficeMsgInternalEnabled";

		/**
		 * Indicates if the out-of-office message is enabled for external addresses in the contact list.
		 * <p>Type: BOOLEAN</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_KNOWN_ENABLED = "OutOfOfficeMsgExternalKnownEnabled";

		/**
		 * Indicates if the out-of-office message is enabled for external addresses not in the contact list.
		 * <p>Type: BOOLEAN</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_UNKNOWN_ENABLED = "OutOfOfficeMsgExternalUnknownEnabled";

		/**
		 * Internal out-of-office message type.
		 * <p>Type: INTEGER</p>
		 * <p>Possible values: <br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_NONE}<br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_ALL}<br></p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_INTERNAL_TYPE = "OutOfOfficeMsgInternalType";

		/**
		 * External known contact out-of-office message type.
		 * <p>Type: INTEGER</p>
		 * <p>Possible values: <br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_NONE}<br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_ALL}<br></p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_KNOWN_TYPE = "OutOfOfficeMsgExternalKnownType";

		/**
		 * External unknown out-of-office message type.
		 * <p>Type: INTEGER</p>
		 * <p>Possible values: <br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_NONE}<br>
		 * {@link #OUT_OF_OFFICE_MSG_TYPE_ALL}<br></p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_UNKNOWN_TYPE = "OutOfOfficeMsgExternalUnknownType";

		/**
		 * Out-of-office does not send any message.
		 */
		public static final int OUT_OF_OFFICE_MSG_TYPE_NONE = 0;

		/**
		 * Out-of-office sends all (out-of-office) messages.
		 */
		public static final int OUT_OF_OFFICE_MSG_TYPE_ALL = 1;

		/**
		 * Out-of-office message body for internal addresses.
		 * <p>Type: TEXT</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_INTERNAL_BODY = "OutOfOfficeMsgInternalBody";

		/**
		 * Out-of-office message body for external known addresses.
		 * <p>Type: TEXT</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_KNOWN_BODY = "OutOfOfficeMsgExternalKnownBody";

		/**
		 * Out-of-office message body for external unknown addresses.
		 * <p>Type: TEXT</p>
		 */
		public static final String ATTR_OUT_OF_OFFICE_MSG_EXTERNAL_UNKNOWN_BODY = "OutOfOfficeMsgExternalUnknownBody";

		/**
		 * Error type.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_ERROR_TYPE = "ErrorType";

		/**
		 * Error subtype.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_ERROR_SUBTYPE = "ErrorSubtype";

		/**
		 * Error code.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_ERROR_CODE = "ErrorCode";

		/**
		 * Error message.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_ERROR_MESSAGE = "ErrorMessage";

		/**
		 * Account error.
		 */
		public static final String ATTR_ACCOUNT_ERROR = "AccountError";

		/**
		 * Font family for the account signature.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_FONT_FAMILY = "FontFamily";

		/**
		 * Font size for the account signature.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_FONT_SIZE = "FontSize";

		/**
		 * A name of its own, distinct from both ATTR_FONT_FAMILY and ATTR_FONT_SIZE.
		 */
		public static final String ATTR_FONT = "Font";

		/**
		 * Text color for new email messages.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_TEXT_COLOR_NEW_MAIL = "TextColorNewMail";

		/**
		 * Text color for replied or forwarded email messages.
		 * <P>Type: INTEGER</P>
		 */
		public static final String ATTR_TEXT_COLOR_REPLY_OR_FORWARD_MAIL = "TextColorReplyOrForwardMail";

		/**
		 * Attribute names for protocol version, sub type and server type. Like every attribute,
		 * their values sit in the TEXT value column.
		 */
		public static final String ATTR_ACCOUNT_PROTOCOL_VERSION = "AccountProtocolVersion";
		public static final String ATTR_ACCOUNT_SUB_TYPE = "AccountSubType";
		public static final String ATTR_ACCOUNT_SERVER_TYPE = "AccountServerType";

		/**
		 * Quick file destination folder ID.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_QUICK_FILE_DESTINATION_FOLDER_ID = "QuickFileDestinationFolderId";

		/**
		 * Quick file destination folder name.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_QUICK_FILE_DESTINATION_FOLDER_NAME = "QuickFileDestinationFolderName";

		/**
		 * Sync window
		 * <P>Type: int</P>
		 */
		public static final String ATTR_SYNC_WINDOW = "SyncWindow";

		/**
		 * Multi-folder message support
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_MULTI_FOLDER_MESSAGES = "MultiFolderMessages";

		/**
		 * Notifications enabled state
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_NOTIFICATIONS_ENABLED = "NotificationsEnabled";

		/**
		 * Led enabled state
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_LED_ENABLED = "LedEnabled";

		/**
		 * LED colour value
		 * <P>Type: int</P>
		 */
		public static final String ATTR_LED_COLOUR = "LedColour";

		/**
		 * Sound enabled state
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_SOUND_ENABLED = "SoundEnabled";

		/**
		 * Sound uri
		 * <P>Type: string</P>
		 */
		public static final String ATTR_SOUND_URI = "SoundUri";

		/**
		 * Vibration enabled state
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_VIBRATION_ENABLED = "VibrationEnabled";

		/**
		 * Vibration count
		 * <P>Type: int</P>
		 */
		public static final String ATTR_VIBRATION_COUNT = "VibrationCount";

		/**
		 * Determines whether or not new mail notifications should "pop up" a quick view banner
		 * <P>Type: boolean</P>
		 */
		public static final String ATTR_HEADS_UP = "HeadsUp";

		/**
		 * Sync schedule types.  The following values are valid:<br />
		 * <br />
		 * 0 - off<br />
		 * 1 - push<br />
		 * 2 - on demand<br />
		 */
		public static final int SYNC_OFF = 0;
		/**
		 * Values for ATTR_CONTENT_SYNC_RELATIONSHIP, as listed above SYNC_OFF: 1 is push and 2 is
		 * on demand.
		 */
		public static final int SYNC_ON = 1;
		public static final int SYNC_ON_DEMAND = 2;

		/**
		 * Attachment Size Values
		 * The attachment size value is the maximum attachment size value a user can set for their mailbox account.
		 * <P>Type: Integer</P>
		 */
		public static final int ATTACHMENT_SIZE_NONE = 0x00;
		/**
		 * Sizes are in megabytes written in hex: 0x0a is 10, 0x14 is 20, 0x32 is 50, and 0x400 is
		 * 1024.
		 */
		public static final int ATTACHMENT_SIZE_5MB = 0x05;
		public static final int ATTACHMENT_SIZE_10MB = 0x0a;
		public static final int ATTACHMENT_SIZE_20MB = 0x14;
		public static final int ATTACHMENT_SIZE_50MB = 0x32;
		public static final int ATTACHMENT_SIZE_1024MB = 0x400;
		/**
		 * -1 is below every real limit, so a size check must test for UNLIMITED before comparing
		 * numbers, or it will reject every attachment. NONE is 0 and acts as a zero limit in a
		 * plain comparison.
		 */
		public static final int ATTACHMENT_SIZE_UNLIMITED = -1;

		/**
		 * The email address values for the account.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_EMAIL = "Email";

		/**
		 * The maximum size of an attachment that is allowed for emails on this account.
		 * <P>Type: Integer</P>
		 */
		public static final String ATTR_MAX_ATTACHMENT = "MaxAttachment";

		/**
		 * The maximum length of an email body that can be retrieved on this account
		 * when connected via the designated transport.
		 * <P>Type: Integer</P>
		 */
		public static final String ATTR_MAX_BODY_CELLULAR = "MaxBodyCellular";
		/**
		 * Same meaning as ATTR_MAX_BODY_CELLULAR, with one name per transport: roaming here and
		 * Wi-Fi on the next line.
		 */
		public static final String ATTR_MAX_BODY_ROAMING = "MaxBodyRoaming";
		public static final String ATTR_MAX_BODY_WIFI = "MaxBodyWifi";

		/**
		 * The list of domains that mail is allowed or restricted to.
		 * <P>Type: STRING</P>
		 */
		public static final String ATTR_DOMAINS_ALLOWED = "DomainsAllowed";
		/**
		 * Pairs with ATTR_DOMAINS_ALLOWED. The DOMAIN_MODE_* values below say which of the two
		 * lists applies.
		 */
		public static final String ATTR_DOMAINS_RESTRICTED = "DomainsRestricted";

		/**
		 * The managed state of the email signature.
		 * <P>Type: BOOLEAN</P>
		 */
		public static final String ATTR_IS_SIGNATURE_MANAGED = "IsSignatureManaged";

		/**
		 * Domain mode value
		 */
		public static final int DOMAIN_MODE_NONE = 0x0;
		/**
		 * Modes 0, 1 and 2 stand for no list, the allowed list and the restricted list.
		 */
		public static final int DOMAIN_MODE_ALLOWED = 0x1;
		public static final int DOMAIN_MODE_RESTRICTED = 0x2;

		/**
		 * MIME type authority key.
		 */
		public static final String MIME_TYPE_AUTHORITY_KEY = "com.garrobex.MIME_TYPE_AUTHORITY";

		/**
		 * This is a default projection of columns to return in a Account Attribute query if none is given.
		 */
		public static final String[] PROJECTION = new String[]{_ID, ACCOUNT_KEY, ATTR_NAME, ATTR_VALUE, PIM_TYPE};
	}


	/**
	 * Constants for the account table.
	 */
	public static final class AccountTable implements AccountColumns {

		/**
		 * Status bit values.
		 */
		public static final int STATUS_BIT_0 = 1;
		/**
		 * STATUS_BIT_n equals 1 << n, so each value doubles the last, up to 32 for bit 5.
		 */
		public static final int STATUS_BIT_1 = 2;
		public static final int STATUS_BIT_2 = 4;
		public static final int STATUS_BIT_3 = 8;
		public static final int STATUS_BIT_4 = 16;
		public static final int STATUS_BIT_5 = 32;

		/**
		 * Capability bit values.
		 */
		public static final long CAPABILITY_NONE = 0L;
		/**
		 * CAPABILITY_BIT_n equals 1L << n. These are long because bits 31 and up do not fit an
		 * int.
		 */
		public static final long CAPABILITY_BIT_0 = 1L;
		public static final long CAPABILITY_BIT_1 = 2L;
		public static final long CAPABILITY_BIT_2 = 4L;
		public static final long CAPABILITY_BIT_3 = 8L;
		public static final long CAPABILITY_BIT_4 = 16L;
		public static final long CAPABILITY_BIT_5 = 32L;
		public static final long CAPABILITY_BIT_6 = 64L;
		public static final long CAPABILITY_BIT_7 = 128L;
		public static final long CAPABILITY_BIT_8 = 256L;
		public static final long CAPABILITY_BIT_9 = 512L;
		public static final long CAPABILITY_BIT_10 = 1024L;
		public static final long CAPABILITY_BIT_11 = 2048L;
		public static final long CAPABILITY_BIT_12 = 4096L;
		public static final long CAPABILITY_BIT_13 = 8192L;
		public static final long CAPABILITY_BIT_14 = 16384L;
		public static final long CAPABILITY_BIT_15 = 32768L;
		public static final long CAPABILITY_BIT_16 = 65536L;
		public static final long CAPABILITY_BIT_17 = 131072L;
		public static final long CAPABILITY_BIT_18 = 262144L;
		public static final long CAPABILITY_BIT_19 = 524288L;
		public static final long CAPABILITY_BIT_20 = 1048576L;
		public static final long CAPABILITY_BIT_21 = 2097152L;
		public static final long CAPABILITY_BIT_22 = 4194304L;
		public static final long CAPABILITY_BIT_23 = 8388608L;
		public static final long CAPABILITY_BIT_24 = 16777216L;
		public static final long CAPABILITY_BIT_25 = 33554432L;
		public static final long CAPABILITY_BIT_26 = 67108864L;
		public static final long CAPABILITY_BIT_27 = 134217728L;
		public static final long CAPABILITY_BIT_28 = 268435456L;
		public static final long CAPABILITY_BIT_29 = 536870912L;
		public static final long CAPABILITY_BIT_30 = 1073741824L;
		/**
		 * 2147483648 is one past Integer.MAX_VALUE. Read the capabilities column with getLong:
		 * narrowing to int turns this bit into the sign bit and drops bits 32 to 44.
		 */
		public static final long CAPABILITY_BIT_31 = 2147483648L;
		public static final long CAPABILITY_BIT_32 = 4294967296L;
		public static final long CAPABILITY_BIT_33 = 8589934592L;
		public static final long CAPABILITY_BIT_34 = 17179869184L;
		public static final long CAPABILITY_BIT_35 = 34359738368L;
		public static final long CAPABILITY_BIT_36 = 68719476736L;
		public static final long CAPABILITY_BIT_37 = 137438953472L;
		public static final long CAPABILITY_BIT_38 = 274877906944L;
		public static final long CAPABILITY_BIT_39 = 549755813888L;
		public static final long CAPABILITY_BIT_40 = 1099511627776L;
		public static final long CAPABILITY_BIT_41 = 2199023255552L;
		public static final long CAPABILITY_BIT_42 = 4398046511104L;
		public static final long CAPABILITY_BIT_43 = 8796093022208L;
		/**
		 * Highest defined bit. A mask of all bits 0 to 44 is (1L << 45) - 1, which is
		 * 35184372088831.
		 */
		public static final long CAPABILITY_BIT_44 = 17592186044416L;

		public static final long OPTION_OFF = 0L;
		public static final long OPTION_ON = 1L;

		public static final int MODE_0 = 0;
		public static final int MODE_1 = 1;
		public static final int MODE_2 = 2;
		public static final int MODE_3 = 3;
		public static final int MODE_4 = 4;

		public static final String TABLE_NAME = "Accounts";
		public static final String PATH = "account";

		/**
		 * Same "dir" and "item" pattern as the attribute tables.
		 */
		public static String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.blackberry.account";
		public static String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.blackberry.account";

		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI = Uri.parse(EntityLinkContract.CONTENT_URI + "/" + PATH);

		/**
		 * This is a default projection of columns to return in an Account query if none is given.
		 */
		public static final String[] PROJECTION = new String[]{_ID, APPLICATION_ICON, APPLICATION_NAME,
				CAPABILITIES, CP_AUTHORITY, DESCRIPTION, DISPLAY_NAME, LOCAL_ACCT_ID, NAME, PACKAGE_NAME, STATUS,
				TYPE, PROFILE_ID, COLOR, SHOW_SPLAT, APPLICATION_ICON_RES_NAME, AUTO_ADD_ADDRESSES_FIELD_TYPE,
				AUTO_ADD_ADDRESSES_LIST};

		/**
		 * This projection has no _ID column, so its cursor cannot back a CursorAdapter, which
		 * requires _id.
		 */
		public static final String[] PROJECTION_AUTO_ADD = new String[]{AUTO_ADD_ADDRESSES_FIELD_TYPE,
				AUTO_ADD_ADDRESSES_LIST};

		/**
		 * Only the row id, for lookups that need nothing else.
		 */
		public static final String[] PROJECTION_ID = new String[]{_ID};

		/**
		 * Code that reads by index depends on this order: _ID is index 0 and CAPABILITIES is index
		 * 4.
		 */
		public static final String[] PROJECTION_SUMMARY = new String[]{_ID, COLOR, NAME, TYPE, CAPABILITIES};

		/**
		 * A single column. Read index 0 with getLong, since the mask can exceed int range.
		 */
		public static final String[] PROJECTION_CAPABILITIES = new String[]{CAPABILITIES};
	}


	/**
	 * Columns of the account table.
	 */
	public interface AccountColumns extends BaseColumns {

		/**
		 * This interface is declared after AccountTable, which Java allows. AccountTable gets
		 * these names by implementing it.
		 */
		public static final String COLOR = "color";

		public static final String DESCRIPTION = "description";

		public static final String DISPLAY_NAME = "display_name";

		/**
		 * "name" is also the name column of both attribute tables, so a join must qualify it with
		 * the table.
		 */
		public static final String NAME = "name";

		public static final String PACKAGE_NAME = "package_name";

		public static final String STATUS = "status";

		public static final String TYPE = "type";

		public static final String CP_AUTHORITY = "cp_authority";

		public static final String CAPABILITIES = "capabilities";

		public static final String APPLICATION_NAME = "application_name";

		/**
		 * APPLICATION_ICON and APPLICATION_ICON_RES_NAME are separate columns, and both are in the
		 * default projection.
		 */
		public static final String APPLICATION_ICON = "application_icon";

		public static final String APPLICATION_ICON_RES_NAME = "application_icon_res_name";

		/**
		 * The id of the profile that this account belongs to.
		 * <p>Type: INTEGER</p>
		 */
		public static final String PROFILE_ID = "profile_id";

		/**
		 * The id of the local account.
		 * <p>Type: INTEGER</p>
		 */
		public static final String LOCAL_ACCT_ID = "local_acct_id";

		/**
		 * If the account should show a status indicator.
		 * <p>Type: INTEGER</p>
		 */
		public static final String SHOW_SPLAT = "show_splat";

		/**
		 * Specifies what kind of address strings should be used to auto-add new accounts.
		 * <p>Type: INTEGER</p>
		 */
		String AUTO_ADD_ADDRESSES_FIELD_TYPE = "automatic_add_addresses_field_type";

		/**
		 * List of address strings used to auto-add new accounts.
		 * <p>Type: String</p>
		 */
		String AUTO_ADD_ADDRESSES_LIST = "automatic_add_addresses_list";
	}
}
