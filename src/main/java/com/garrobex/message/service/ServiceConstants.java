/*
 * Collects string and int constants for account type names, content MIME types, intent action and
 * extra keys, notification settings and result codes, grouped into nested interfaces of
 * ServiceConstants. There are no methods and no state: interface fields are implicitly public
 * static final and nested interfaces are implicitly static, so callers read values as, for
 * example, ServiceConstants.EmailTypes.emailFolderType without creating anything. Each field is a
 * compile-time constant, so the compiler copies its value into every class that reads it, and a
 * changed value reaches a caller only after that caller is recompiled. Several strings are
 * repeated with identical text in more than one nested interface, and many are prefixes of others,
 * so exact equals and startsWith checks give different answers.
 */
package com.garrobex.message.service;

/**
 * Holds no methods, so a class that implements it gains only unqualified access to the nested
 * interface names; reading constants through the qualified name needs no implementation at all.
 */
public interface ServiceConstants {
    /**
     * Account type strings meant for exact comparison; the missing public static final modifiers
     * are implied because these are interface fields.
     */
    interface AccountTypes
    {
        /**
         * Only unifiedEmailAccount, imapAccount and pop3Account share the dotted email prefix;
         * easAccount does not, so a startsWith test on that prefix would accept three of the four
         * and miss easAccount.
         */
        String unifiedEmailAccount = "com.garrobex.email.unified";
        String easAccount = "com.garrobex.eas";
        String imapAccount = "com.garrobex.email.imap";
        String pop3Account = "com.garrobex.email.pop3";

        /**
         * bbmAccount is a prefix of bbmAccountType, so a startsWith check against bbmAccount also
         * accepts bbmAccountType; use equals when the two must be told apart.
         */
        String bbmAccount = "com.bbm";
        String bbmAccountType = "com.bbm.account";

        /**
         * caldavAccount has the same text as CalendarTypes.ACCOUNT_TYPE but is a separate
         * constant, so editing one leaves the other unchanged and checks that mix the two would
         * stop matching.
         */
        String caldavAccount =  "com.garrobex.dav.caldav";
        String carddavAccount =  "com.garrobex.dav.carddav";

        String notificationAccount = "com.garrobex.notification";

        String subscribedCalendarAccount =  "com.garrobex.subscribed_calendar";

        String googleAccount = "com.google";

        String localPhoneAccount = "com.android.localphone";

        /**
         * Same text as MmsTypes.mmsSmsConversationDirType; the two are declared separately and
         * must be kept equal by hand.
         */
        String mmsSmsConversationType = "vnd.android-dir/mms-sms-conversation";

        String facebookLoginAuth = "com.facebook.auth.login";
        String twitterLoginAuth = "com.twitter.android.auth.login";
        String linkedinAccount = "com.linkedin.android";

        /**
         * Same text as CallTypes.callGroupDirType; the dir form of the content MIME type names a
         * set of rows rather than one row.
         */
        String callGroupType = "vnd.android.cursor.dir/vnd.blackberry.callGroup";
    }

    /**
     * Calendar account type, content MIME types and intent extra keys used when viewing or
     * answering an event.
     */
    interface CalendarTypes {

        /**
         * Identical to AccountTypes.caldavAccount, and, like it, starts with
         * ContactTypes.ACCOUNT_TYPE followed by ".caldav".
         */
        String ACCOUNT_TYPE =  "com.garrobex.dav.caldav";
        /**
         * Under the Android content MIME convention the vnd.android.cursor.item prefix names a
         * single row, while the dir prefix on eventDirType names a set of rows.
         */
        String calendarFolderType = "vnd.android.cursor.item/vnd.bb.calendar-folder";
        String eventDirType = "vnd.android.cursor.dir/event";
        /**
         * calendarMimeType and icsMimeType are different strings, and String.equals is exact and
         * case-sensitive, so code that accepts either kind of content has to test both.
         */
        String calendarMimeType = "text/calendar";
        String icsMimeType = "application/ics";

        /**
         * The five view-event keys share one dotted prefix and differ only in the last segment;
         * sender and receiver must use the same constant, or the extra is simply not found.
         */
        String titleExtra = "com.garrobex.calendar.ui.viewevent.TITLE";
        String eventColourExtra = "com.garrobex.calendar.ui.viewevent.EVENT_COLOUR";
        String isAllDayExtra = "com.garrobex.calendar.ui.viewevent.IS_ALL_DAY";
        String locationExtra = "com.garrobex.calendar.ui.viewevent.LOCATION";
        String availabilityExtra = "com.garrobex.calendar.ui.viewevent.AVAILABILITY";

        /**
         * Nested two levels deep, so callers write
         * ServiceConstants.CalendarTypes.CalendarResponseExtras.RESPONSE_TEXT or import the inner
         * interface.
         */
        interface CalendarResponseExtras {
            String RESPONSE_TEXT = "com.garrobex.calendar.RESPONSE_TEXT";
            String notifyOrganiserExtra = "com.garrobex.calendar.NOTIFY_ORGANISER";
            @Deprecated
            String calendarAttachmentsExtra = "com.garrobex.calendar.CALENDAR_ATTACHMENTS";
            String hasAttachmentsExtra = "com.garrobex.calendar.HAS_ATTACHMENTS";
            String attachmentIdsExtra = "com.garrobex.calendar.ATTACHMENT_IDS";
        }

    }

    /**
     * Call content types: callsType uses the single-row item form and callGroupDirType the
     * multi-row dir form.
     */
    interface CallTypes {
        String callsType = "vnd.android.cursor.item/calls";
        /**
         * Same text as AccountTypes.callGroupType, kept as a separate constant.
         */
        String callGroupDirType = "vnd.android.cursor.dir/vnd.blackberry.callGroup";
    }

    /**
     * ACCOUNT_TYPE is a prefix of AccountTypes.caldavAccount and carddavAccount, so startsWith
     * against it matches both of those while equals matches neither; the other fields are plain
     * key names, not MIME types.
     */
    interface ContactTypes {

        // Contact Account Type
        String ACCOUNT_TYPE = "com.garrobex.dav";
        String addressField = "address";
        String addressTypeField = "addressType";
        String displayNameField = "displayName";
        /**
         * Follows the same item-form folder pattern as calendarFolderType, tasksFolderType and
         * notesFolderType, each ending in its own "-folder" segment.
         */
        String contactsFolderType = "vnd.android.cursor.item/vnd.bb.contacts-folder";
    }

    interface TaskFolderTypes {
        String tasksFolderType = "vnd.android.cursor.item/vnd.bb.tasks-folder";
    }

    interface NoteFolderTypes {
        String notesFolderType = "vnd.android.cursor.item/vnd.bb.notes-folder";
    }

    /**
     * Fallback values; the fields are implicitly static, so the explicit final adds nothing.
     */
    interface DefaultValues {
        /**
         * An ordinary string compared with equals, which is case-sensitive, so a label of "none"
         * would not match it.
         */
        final String defaultLabel = "None";
        /**
         * Java reads this hex int literal as two's complement, so the stored value is -16777216;
         * in Android's packed ARGB layout that is full alpha with zero red, green and blue.
         */
        final int defaultColor = 0xff000000;
    }

    /**
     * Three distinct values 0, 1 and 2; being compile-time constants they can serve directly as
     * switch case labels, and their distinctness avoids duplicate-label errors.
     */
    interface ResultCodes {
        public final static int SUCCESS = 0;
        public final static int partialResult = 1;
        public final static int errorResult = 2;
    }

    /**
     * Document MIME types kept entirely in lower case; String.equals is case-sensitive, so a type
     * reported with mixed case, for example "...macroEnabled.12", matches only after it is
     * lower-cased.
     */
    interface DocumentMimeTypes {
        String officeType = "application/vnd.ms-office";
        String wordDocumentType = "application/vnd.ms-word.document.macroenabled.12";
        String wordTemplateType = "application/vnd.ms-word.template.macroenabled.12";

        String excelSheetType = "application/vnd.ms-excel.sheet.macroenabled.12";
        String excelTemplateType = "application/vnd.ms-excel.template.macroenabled.12";
        String excelAddinType = "application/vnd.ms-excel.addin.macroenabled.12";
        /**
         * Differs from excelSheetType by an extra ".binary" segment and neither string is a prefix
         * of the other, so each needs its own test.
         */
        String excelBinarySheetType = "application/vnd.ms-excel.sheet.binary.macroenabled.12";

        String pptPresentationType = "application/vnd.ms-powerpoint.presentation.macroenabled.12";
        String pptTemplateType = "application/vnd.ms-powerpoint.template.macroenabled.12";
        String pptAddinType = "application/vnd.ms-powerpoint.addin.macroenabled.12";
        String pptSlideshowType = "application/vnd.ms-powerpoint.slideshow.macroenabled.12";

        /**
         * rfc822Type and msgType are separate strings for message content, so a check accepting
         * messages must test each.
         */
        String rfc822Type = "message/rfc822";
        String msgType = "application/msg";
        String csvType = "text/csv";
        /**
         * The standard Android MIME type for a package archive file.
         */
        String apkType = "application/vnd.android.package-archive";

        /**
         * vcardType, xVcardType and directoryType are unrelated strings to String.equals, so code
         * accepting any of them must compare against each.
         */
        String vcardType = "text/vcard";
        String xVcardType = "text/x-vcard";
        String directoryType = "text/directory";
        /**
         * The generic binary MIME type, often reported when no more specific type is known.
         */
        String octetStreamType = "application/octet-stream";
    }

    /**
     * Email content MIME types arranged as item and dir pairs for accounts, messages, bodies,
     * attachments and host-auth records; the folder item type is declared further down, apart from
     * its dir form.
     */
    interface EmailTypes {
        String emailAccountItemType = "vnd.android.cursor.item/vnd.bb.email-account";
        String emailAccountDirType = "vnd.android.cursor.dir/vnd.bb.email-account";

        String emailFolderDirType = "vnd.android.cursor.dir/vnd.bb.email-folder";
        String emailMessageItemType = "vnd.android.cursor.item/vnd.bb.email-message";
        String meetingMessageType = "vnd.android.cursor.item/vnd.bb.meeting-message";
        String emailMessageDirType = "vnd.android.cursor.dir/vnd.bb.email-message";
        String emailBodyItemType = "vnd.android.cursor.item/vnd.bb.email-body";
        String emailBodyDirType = "vnd.android.cursor.dir/vnd.bb.email-body";

        String emailAttachmentItemType = "vnd.android.cursor.item/vnd.bb.email-attachment";
        String emailAttachmentDirType = "vnd.android.cursor.dir/vnd.bb.email-attachment";

        String emailConversationType = "vnd.android.cursor.item/vnd.bb.email-conversation";

        String emailSenderType = "vnd.android.cursor.item/vnd.bb.email-sender";

        String emailHostauthItemType = "vnd.android.cursor.item/vnd.bb.email-hostauth";
        String emailHostauthDirType = "vnd.android.cursor.dir/vnd.bb.email-hostauth";

        /**
         * The two differ only by an "x-" prefix on the subtype, so both must be tested to accept
         * either spelling.
         */
        String watchHtmlType = "text/watch-html";
        String xWatchHtmlType = "text/x-watch-html";

        /**
         * Item-form counterpart of emailFolderDirType, declared apart from it.
         */
        String emailFolderType =  "vnd.android.cursor.item/vnd.bb.email-folder";
        /**
         * An intent action string compared exactly, so any change has to be made on both the
         * sending and the receiving side.
         */
        String emailMessagingServiceAction = "com.garrobex.email.service.EmailMessagingServiceInternal";
    }

    /**
     * The public, final and static modifiers here are mixed but redundant: all four fields are
     * public static final, including bbmOpenConversationAction, which lists no public.
     */
    interface BbmIntents
    {
        /**
         * bbmItemType and bbmeItemType differ by one letter and neither is a prefix of the other,
         * so a typo silently selects the other constant.
         */
        public final static String bbmItemType = "vnd.android.cursor.item/vnd.bb.bbm-item";
        public final static String bbmeItemType = "vnd.android.cursor.item/vnd.bb.bbme-item";

        final public static String openConversationAction = "com.bbm.enterprise.intent.action.ACTION_OPEN_CONVERSATION";
        final static String bbmOpenConversationAction = "bbm.com.intent.action.ACTION_OPEN_CONVERSATION";
    }

    /**
     * Notification defaults; fields declared as just public int are still static final constants.
     */
    public interface NotificationConstants {
        public final static String expiredSnoozeType = "vnd.bb.notification/vnd.bb.notification-expired-snooze";
        /**
         * A content URI in string form, not a Uri object; it has to be parsed before use wherever
         * a Uri is required.
         */
        final static String NOTIFICATION_SOUND = "content://settings/system/notification_sound";
        /**
         * A single bit, 0x0002, so it can be combined with other flag bits by bitwise OR without
         * overlap; this matches Android's Notification.DEFAULT_VIBRATE value.
         */
        public int DEFAULT_VIBRATE = 0x0002;
        /**
         * The literal 0xFFFFFFFF is stored as the int -1; in ARGB packing every channel, alpha
         * included, is at its maximum.
         */
        public final static int ledDefaultColor = 0xFFFFFFFF;
        /**
         * ledOnTime and ledOffTime add up to 1000, so one on/off cycle keeps the light on for one
         * fifth of it.
         */
        public int ledOnTime = 200;
        public int ledOffTime = 800;
        public int shortVibrateTime = 250;
        public int mediumVibrateTime = 150;

        final static String customAlertUriExtra = "com.garrobex.intent.extra.CUSTOM_ALERT_URI";
    }

    /**
     * Identifiers for the snooze feature; both values are compared as exact strings.
     */
    public interface SnoozeConstants {
        public final static String snoozeNotificationPackage = "com.garrobex.notification.snooze";
        /**
         * Upper-case key, so a lookup with "phone" would miss it.
         */
        public final static String phoneSnoozeKey = "PHONE";
    }

    /**
     * Every MIME string here begins with bbsisType; notificationPackage, the two actions,
     * twitterLoginName and conversationSuffix are not MIME types.
     */
    public interface NotificationTypes {
        // BBSIS TYPES
         String linkedinConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.linkedin.conversation";
         /**
          * whatsappType is a prefix of whatsappConversationType, whatsappBusinessType and
          * whatsappBusinessConversationType, so startsWith against it matches all four; use equals
          * to pick one.
          */
         String whatsappType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.whatsapp";
         String whatsappConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.whatsapp.conversation";
         String whatsappBusinessType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.whatsapp_business";
         String whatsappBusinessConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.whatsapp_business.conversation";
         /**
          * facebookType is a prefix of facebookConversationType and facebookLiteTrayType, and it
          * does not begin with bbsisFacebookType, because it sits under the tray_notification
          * segment.
          */
         String facebookType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.facebook";
         String facebookConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.facebook.conversation";
         String pinterestType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.pinterest";
         String pinterestConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.pinterest.conversation";
         /**
          * skypeType is a prefix of skypeForBusinessTrayType, skypeLiteTrayType and
          * skypeCnTrayType as well as its conversation type.
          */
         String skypeType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype";
         String skypeConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype.conversation";
         String instagramType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.instagram";
         String instagramConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.instagram.conversation";
         String hangoutsType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.hangouts";
         String hangoutsConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.hangouts.conversation";
         /**
          * The twitter* types sit under bbsisTwitterType, not under trayNotificationType;
          * trayTwitterType further down is the separate tray form.
          */
         String twitterLoginType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.login";
         String twitterStatusType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.status";
         String twitterMentionedTaggedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.mentioned_tagged";
         String twitterRetweetedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted";
         String twitterRetweetedMentionType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted_mention";
         String twitterFavoritedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited";
         String twitterFavoritedMentionType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited_mention";
         String twitterFollowedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.followed";
         String twitterRepliedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.replied";
         String twitterMentionedActivityType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.mentioned_activity";
         String twitterQuotedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.quoted";
         /**
          * A prefix of every MIME string in this interface, so startsWith against it cannot tell
          * any of them apart.
          */
         String bbsisType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis";
         /**
          * A prefix of facebookLoginType and facebookLoginConversationType only, not of
          * facebookType.
          */
         String bbsisFacebookType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.facebook";
         String bbsisTwitterType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter";
         /**
          * Appending this to a base type gives its conversation form in the pairs shown, for
          * example whatsappType + conversationSuffix equals whatsappConversationType.
          */
         String conversationSuffix = ".conversation";

        /**
         * Package and action names rather than MIME types; actions are matched exactly, so sender
         * and receiver must agree on the text.
         */
        String notificationPackage = "com.garrobex.bbsis.notification";
        String notificationTriggerAction = "com.garrobex.bbsis.notification.NOTIFICATION_TRIGGER";
        String notificationDoNotAskAction = "com.garrobex.bbsis.notification.NOTIFICATION_DO_NOT_ASK";

        /**
         * A plain name, unlike the neighbouring MIME type strings.
         */
        String twitterLoginName = "twitter_login";
        String facebookLoginType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.facebook.login";
        String facebookLoginConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.facebook.login.conversation";
        /**
         * A prefix of every tray_notification type in this interface, including trayTwitterType.
         */
        String trayNotificationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification";
        String linkedinTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.linkedin";
        String wechatTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.wechat";
        String wechatConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.wechat.conversation";
        /**
         * lineTrayType is a prefix of lineLiteTrayType and lineLiteConversationTrayType.
         */
        String lineTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.line";
        String lineConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.line.conversation";
        String lineLiteTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.line_lite";
        String lineLiteConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.line_lite.conversation";
        String telegramTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.telegram";
        String telegramConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.telegram.conversation";
        String kikTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.kik";
        String kikConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.kik.conversation";
        /**
         * qqTrayType is a prefix of qqiTrayType and qqliteTrayType, so startsWith on it accepts
         * all three families.
         */
        String qqTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qq";
        String qqConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qq.conversation";
        String qqiTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qqi";
        String qqiConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qqi.conversation";
        String qqliteTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qqlite";
        String qqliteConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qqlite.conversation";
        String signalTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.signal";
        String signalConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.signal.conversation";
        String facebookLiteTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.facebook_lite";
        String facebookLiteConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.facebook_lite.conversation";
        String textnowTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.textnow";
        String textnowConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.textnow.conversation";
        String skypeForBusinessTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_for_business";
        String skypeForBusinessConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_for_business.conversation";
        String messengerLiteTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.messenger_lite";
        String messengerLiteConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.messenger_lite.conversation";
        String twitterAddedToListType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.added_to_list";
        String twitterDirectMessageType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.direct_message";
        String twitterFolderType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.folder";
        String twitterMediaTaggedType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.media_tagged";
        String twitterLoginConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.login.conversation";
        String twitterStatusConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.status.conversation";
        String twitterMentionedTaggedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.mentioned_tagged.conversation";
        String twitterRetweetedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted.conversation";
        String twitterRetweetedMentionConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted_mention.conversation";
        String twitterFavoritedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited.conversation";
        String twitterFavoritedMentionConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited_mention.conversation";
        String twitterFollowedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.followed.conversation";
        String twitterRepliedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.replied.conversation";
        String twitterMentionedActivityConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.mentioned_activity.conversation";
        String twitterQuotedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.quoted.conversation";
        String twitterAddedToListConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.added_to_list.conversation";
        String twitterDirectMessageConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.direct_message.conversation";
        String twitterFolderConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.folder.conversation";
        String twitterMediaTaggedConversationType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.media_tagged.conversation";
        String trayTwitterType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.twitter";

        //SLACK
        String slackTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.slack";
        String slackConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.slack.conversation";

      //Viber
        String viberTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.viber";
        String viberConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.viber.conversation";
        /**
         * messengerTrayType is a prefix of messengerLiteTrayType and
         * messengerLiteConversationTrayType declared above.
         */
        String messengerTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.messenger";
        String messengerConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.messenger.conversation";

        /**
         * The extra spaces before the literal are only alignment and do not change the value.
         */
        String skypeLiteTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_lite";
        String skypeLiteConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_lite.conversation";
        String kakaotalkTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.kakaotalk";
        String kakaotalkConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.kakaotalk.conversation";
        String zaloTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.zalo";
        String zaloConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.zalo.conversation";
        String qzoneTrayType =              "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qzone";
        String qzoneConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.qzone.conversation";
        String tumblrTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.tumblr";
        String tumblrConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.tumblr.conversation";
        String xingTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.xing";
        String xingConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.xing.conversation";
        String groupmeTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.groupme";
        String groupmeConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.groupme.conversation";
        String skypeCnTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_cn";
        String skypeCnConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.skype_cn.conversation";

        //Discord
        String discordTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.discord";
        String discordConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.discord.conversation";

        //Reddit
        String redditTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.reddit";
        String redditConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.reddit.conversation";

        //Microsoft Teams
        String teamsTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.teams";
        String teamsConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.teams.conversation";

        //Yahoo Messenger
        String yahooMessengerTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.yahoo_messenger";
        String yahooMessengerConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.yahoo_messenger.conversation";

        // Remind
        String remindTrayType =          "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.remind";
        String remindConversationTrayType = "vnd.android.cursor.item/vnd.com.blackberry.bbsis.notification.tray_notification.remind.conversation";
    }

    /**
     * MMS and SMS content types, an authority and URI scheme prefixes.
     */
    interface MmsTypes
    {
        String mmsSenderType = "vnd.android.cursor.item/vnd.bb.mms-sender";
        String mmsFolderType =  "vnd.android.cursor.item/vnd.bb.mms-folder";
        /**
         * mmsSmsDirType is a prefix of mmsSmsConversationDirType, so startsWith on the shorter one
         * also accepts the conversation type.
         */
        String mmsSmsDirType = "vnd.android-dir/mms-sms";
        String mmsSmsConversationDirType = "vnd.android-dir/mms-sms-conversation";
        String mmsSmsAuthority =  "mms-sms";
        /**
         * "sms:" is not a prefix of "smsto:", since the fourth characters differ, so a URI such as
         * smsto:5551234 fails a startsWith test on smsUriPrefix and needs its own check.
         */
        String smsUriPrefix = "sms:";
        String smsToUriPrefix = "smsto:";
    }

    /**
     * Item-form content types for the remote search launch and fetch-more entries.
     */
    interface RemoteSearchTypes {
        String remoteSearchLaunchType = "vnd.android.cursor.item/vnd.bb.remote-search-launch-item";
        String remoteSearchFetchMoreType = "vnd.android.cursor.item/vnd.bb.remote-search-fetch-more";
    }
}
