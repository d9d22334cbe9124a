/*
 * Collects fully qualified package and component class names as string constants, grouped into
 * nested interfaces by kind: packages, services, activities, broadcast receivers and processor
 * services. Every field is implicitly public, static and final, so each is a compile-time constant
 * that other code can inline. The only computed value is KNOWN_PACKAGES, which is built once when
 * PackageNames is initialized. Nothing here checks that a named package or class exists; the
 * strings are plain data, so a typo shows up only where a caller uses it.
 */
package com.garrobex.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Suppresses every warning the compiler or IDE would otherwise report for this interface and all
 * its nested members.
 */
@SuppressWarnings("ALL")
public interface ComponentNames {

    /**
     * As members of an interface, the nested interfaces are implicitly public and static, so they
     * are reached as ComponentNames.PackageNames and so on without any instance.
     */
    interface PackageNames {
        String CALENDAR = "com.garrobex.calendar";
        String CONTACTS = "com.garrobex.contacts";
        String NOTES = "com.garrobex.notes";
        String INFRASTRUCTURE_PACKAGE = "com.garrobex.infrastructure";
        String HUB_PACKAGE = "com.garrobex.hub";
        String TASKS_PACKAGE = "com.garrobex.tasks";
        /**
         * BBM_ENTERPRISE_PACKAGE begins with BBM_PACKAGE followed by a dot, so a test on package
         * prefixes, rather than exact names, would treat the enterprise package as lying under the
         * plain one.
         */
        String BBM_PACKAGE = "com.bbm";
        String BBM_ENTERPRISE_PACKAGE = "com.bbm.enterprise";
        /**
         * SYSTEM_API_PROXY_PACKAGE is declared here but is not one of the names added to
         * KNOWN_PACKAGES, so a membership check on that set returns false for it.
         */
        String SYSTEM_API_PROXY_PACKAGE = "com.garrobex.systemapiproxy";
        String LAUNCHER_PACKAGE = "com.garrobex.blackberrylauncher";

        /**
         * Built eagerly as a HashSet from a fixed list of 19 names: nine taken from the constants
         * above and ten written as literals. A contains check is an exact, case-sensitive string
         * match. Because the list has no repeats, the set keeps all 19 entries. The qualified
         * PackageNames.X references resolve to the same constants as the unqualified ones.
         */
        Set<String> KNOWN_PACKAGES = new HashSet<>(Arrays.asList(
                BBM_PACKAGE,
                BBM_ENTERPRISE_PACKAGE,
                PackageNames.INFRASTRUCTURE_PACKAGE,
                PackageNames.HUB_PACKAGE,
                CALENDAR,
                CONTACTS,
                NOTES,
                TASKS_PACKAGE,
                LAUNCHER_PACKAGE,
                "com.garrobex.enterprise.bscp",
                "com.garrobex.privacydashboard",
                "com.garrobex.passwordkeeper",
                "com.garrobex.hiddencontacts",
                "com.garrobex.jot",
                "com.garrobex.privacyfilter",
                "com.garrobex.keyboard",
                "com.garrobex.productivityedge",
                "com.garrobex.universalsearch",
                "com.rim.mobilefusion.client"
        ));
    }

    /**
     * Service class names written out in full; each value carries its own package prefix, and
     * these prefixes differ from entry to entry.
     */
    interface ServiceNames {
        String EMAIL = "com.garrobex.email.service.EmailMessagingService";
        String PIM_FOLDER_SERVICE = "com.garrobex.pim.service.PIMFolderService";
        String NOTIFICATION_SERVICE = "com.garrobex.hub.notifications.NotificationService";
        String SYSTEM_API_PROXY_SERVICE = "com.garrobex.systemapiproxy.SystemApiProxyService";
        String BBM_SYNC_SERVICE = "com.garrobex.pim.providers.bbm.BbmSyncService";
        String AVAILABILITY_SERVICE = "com.garrobex.calendar.availability.AvailabilityService";
        String CALDAV_SYNC_SERVICE = "com.garrobex.caldav.CalDAVSyncService";
        String CALL_LOG_INTENT_SERVICE = "com.garrobex.pim.providers.calllog.CallLogIntentService";
        String CERTIFICATE_EXEMPTION_SERVICE = "com.garrobex.security.certexem.svc.CertificateExemptionService";
        String CONTENT_OBSERVER_SERVICE = "com.garrobex.pim.providers.ContentObserverService";
        String EMAIL_MESSAGING_SERVICE_INTERNAL = "com.garrobex.email.service.EmailMessagingServiceInternal";
        String EMAIL_INTENT_SERVICE = "com.garrobex.email.service.EmailIntentService";
        String PIM_FOLDER_INTENT_SERVICE = "com.garrobex.pim.service.PIMFolderIntentService";
        String HUB_INTENT_SERVICE = "com.garrobex.hub.service.HubIntentService";
        String KRB5_SERVICE = "com.garrobex.security.krb5.svc.Krb5Svc";
        String RESTRICTION_SERVICE = "com.garrobex.security.restriction.svc.RestrictionService";
        String SYSTEM_STATE_INTENT_SERVICE = "com.garrobex.pim.providers.SystemStateIntentService";
        String SECURE_EMAIL_MESSAGING_SERVICE = "com.garrobex.security.secureemail.service.SecureEmailMessagingService";
        String SOCIAL_MESSAGE_SERVICE = "com.garrobex.bbsis.service.SocialMessageService";
        String TEXT_MESSAGES_SERVICE = "com.garrobex.pim.providers.TextMessagesService";
        /**
         * The five UNIFIED_*_SYNC_SERVICE names share the package prefix
         * com.garrobex.email.service and differ only in the final class name.
         */
        String UNIFIED_EMAIL_SYNC_SERVICE = "com.garrobex.email.service.UnifiedEmailSyncService";
        String UNIFIED_CALENDAR_SYNC_SERVICE = "com.garrobex.email.service.UnifiedCalendarSyncService";
        String UNIFIED_CONTACTS_SYNC_SERVICE = "com.garrobex.email.service.UnifiedContactsSyncService";
        String UNIFIED_NOTE_SYNC_SERVICE = "com.garrobex.email.service.UnifiedNoteSyncService";
        String UNIFIED_TASK_SYNC_SERVICE = "com.garrobex.email.service.UnifiedTaskSyncService";
        String TASK_INTENT_SERVICE = "com.garrobex.task.service.TaskIntentService";
        String TRIGGER_SERVICE = "com.garrobex.triggeredintent.service.TriggerService";
    }

    /**
     * Activity class names; some simple class names repeat across entries, so only the package
     * part tells those entries apart.
     */
    interface ActivityNames {
        String CALL_DETAILS_ACTIVITY = "com.garrobex.hub.calllog.CallDetailsActivity";
        String FILING_INTENT_ACTIVITY = "com.garrobex.hub.ui.FilingIntentActivity";
        String FOLDER_ACTIVITY = "com.garrobex.hub.folders.FolderActivity";
        String INTRO_ACTIVITY = "com.garrobex.hub.ui.IntroActivity";
        String HUB_ACTIVITY = "com.garrobex.hub.ui.HubActivity";
        String EMAIL_DISAMBIGUATION_ACTIVITY = "com.garrobex.hub.calllog.EmailDisambiguationActivity";
        String NOTIFICATION_ACTIVITY = "com.garrobex.hub.notifications.NotificationActivity";
        String NOTIFICATION_SNOOZE_ACTIVITY = "com.garrobex.hub.notifications.NotificationActivityForSnooze";
        String PRIOR_INTENT_ACTIVITY = "com.garrobex.hub.ui.PriorIntentActivity";
        String HUB_SHORTCUT_SERVICE_ACTIVITY = "com.garrobex.hub.ui.HubShortcutServiceActivity";
        String FOLDER_CRUD_DIALOG_ACTIVITY = "com.garrobex.hub.folders.FolderCrudDialogActivity";
        String DELETE_INTENT_ACTIVITY = "com.garrobex.hub.ui.DeleteIntentActivity";
        String ATTACHMENT_VIEW_ACTIVITY = "com.garrobex.hub.ui.HubAttachmentViewActivity";
        String ATTACHMENT_SAVE_ACTIVITY = "com.garrobex.hub.ui.hubattachment.HubAttachmentSaveActivity";
        /**
         * OPEN_IN_BBM_ACTIVITY and OPEN_IN_BBM_ENTERPRISE_ACTIVITY share the simple class name
         * OpenInBbmActivity. They differ only in package prefix, matching BBM_PACKAGE and
         * BBM_ENTERPRISE_PACKAGE respectively.
         */
        String OPEN_IN_BBM_ACTIVITY = "com.bbm.ui.activities.OpenInBbmActivity";
        String OPEN_IN_BBM_ENTERPRISE_ACTIVITY = "com.bbm.enterprise.ui.activities.OpenInBbmActivity";
        String ALL_IN_ONE_ACTIVITY = "com.garrobex.calendar.AllInOneActivity";
        String VIEW_EVENT_ACTIVITY = "com.garrobex.calendar.ui.viewevent.ViewEventActivity";
        /**
         * COMPOSE_ACTIVITY_DARK names a separate class, ComposeActivityDark, rather than a variant
         * of COMPOSE_ACTIVITY selected some other way.
         */
        String COMPOSE_ACTIVITY_DARK = "com.garrobex.emailviews.ui.compose.controllers.ComposeActivityDark";
        String COMPOSE_ACTIVITY = "com.garrobex.emailviews.ui.compose.controllers.ComposeActivity";
        String SWIPEABLE_EMAIL_ACTIVITY = "com.garrobex.emailviews.activity.SwipeableEmailActivity";
        String EML_VIEWER_ACTIVITY = "com.garrobex.emailviews.activity.EmlViewerActivity";
        String HYBRID_ACTIVITY_PROXY = "com.garrobex.hybridagent.HybridActivityProxy";
        String SECURE_EMAIL_SETTINGS_ACTIVITY = "com.garrobex.security.secureemail.settings.controller.SecureEmailSettingsActivity";
        String VIEW_SECURE_EMAIL_DETAILS_ACTIVITY = "com.garrobex.emailviews.secureemail.activity.ViewSecureEmailDetailsActivity";
    }

    /**
     * SPLAT_RECEIVER sits under LAUNCHER_PACKAGE's prefix and TASKS_NOTIFICATION_RECEIVER under
     * TASKS_PACKAGE's. These strings are written out in full rather than built from those
     * constants, so renaming a package means changing both places.
     */
    interface ReceiverNames {
        String HUB_RECEIVER = "com.garrobex.hub.ui.HubBroadcastReceiver";
        String SPLAT_RECEIVER = "com.garrobex.blackberrylauncher.splat.SplatReceiver";
        String PRIORITY_RECEIVER = "com.garrobex.priority.provider.PriorityReceiver";
        String PROTECTED_NOTIFICATION_STARTUP_RECEIVER = "com.garrobex.hub.notifications.ProtectedNotificationStartup";
        String START_SERVICE_RECEIVER = "com.garrobex.infrastructure.receiver.StartServiceReceiver";
        String TASKS_NOTIFICATION_RECEIVER = "com.garrobex.tasks.notifications.NotificationReceiver";
        String ANALYTICS_DATA_RECEIVER = "com.garrobex.analytics.receiver.AnalyticsDataReceiver";
        String SNOOZE_TRIGGER_RECEIVER = "com.garrobex.pim.providers.SnoozeTriggerReceiver";
        String TASK_BROADCAST_RECEIVER = "com.garrobex.task.service.TaskBroadcastReceiver";
    }

    /**
     * Six of these eighteen names sit under com.garrobex.analytics.processor; the rest are spread
     * over several other packages.
     */
    interface ProcessorServiceNames {
        String ANALYTICS_PROCESSOR_SERVICE = "com.garrobex.analytics.processor.AnalyticsDataProcessorService";
        String COMPONENT_USE_PROCESSOR = "com.garrobex.analytics.processor.ComponentUseProcessor";
        String CONTACT_FRECENCY_PROCESSOR = "com.garrobex.analytics.processor.ContactFrecencyProcessor";
        String MEETING_MESSAGE_PROCESSOR = "com.garrobex.analytics.processor.MeetingMessageProcessor";
        String CP_MAINTENANCE_SERVICE = "com.garrobex.pimbase.service.CPMaintenanceService";
        String DOZE_BROADCAST_PROCESSOR = "com.garrobex.pimbase.idle.DozeBroadcastProcessor";
        String MESSAGE_RECEIVER_PROCESSOR_SERVICE = "com.garrobex.message.service.MessageReceiverProcessorService";
        String DAV_BROADCAST_PROCESSOR_SERVICE = "com.garrobex.dav.service.DAVBroadcastProcessorService";
        String ACCOUNT_BROADCAST_PROCESSOR_SERVICE = "com.garrobex.account.service.AccountBroadcastProcessorService";
        String INFRASTRUCTURE_BROADCAST_SERVICE = "com.garrobex.bbsis.service.InfrastructureBroadcastService";
        /**
         * EMAIL_POST_UPGRADE_SERVICE and PIM_POST_UPGRADE_SERVICE both end in PostUpgradeService
         * and differ only in package, so matching on the simple class name alone would not tell
         * them apart.
         */
        String EMAIL_POST_UPGRADE_SERVICE = "com.garrobex.email.account.service.PostUpgradeService";
        String PIM_POST_UPGRADE_SERVICE = "com.garrobex.pim.providers.PostUpgradeService";
        String EMAIL_BROADCAST_PROCESSOR_SERVICE = "com.garrobex.email.account.service.EmailBroadcastProcessorService";
        String PACKAGE_BROADCAST_SERVICE = "com.garrobex.bbsis.service.PackageBroadcastService";
        String CONNECTION_SERVICE = "com.garrobex.lbs.proximityservice.connection.ConnectionService";
        String SECURE_EMAIL_PROCESSOR_SERVICE = "com.garrobex.security.secureemail.processor.SecureEmailProcessorService";
        String ACCOUNT_PROCESSOR = "com.garrobex.analytics.processor.AccountProcessor";
        String CONTACT_UPDATE_PROCESSOR = "com.garrobex.analytics.processor.ContactUpdateProcessor";
    }
}
