package com.garrobex.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the JobService class to Job ID mappings and provides a method to enqueue work to a JobService.
 */
public final class JobServiceRegistry {
    /**
     * Static mapping between JobService class, given as a String, and its associated Job ID.
     */
    private static final ConcurrentHashMap<String, Integer> jobIds = new ConcurrentHashMap<>();
    /**
     * Returned when a class is not registered; enqueueJobIntent skips such intents.
     */
    private static final int NO_JOB_ID = -1;
    static {
        // The hard-coded set of JobServices. Each Job ID is the hash code of the class name, so
        // callers of enqueueJobIntent don't have to specify it.
        jobIds.put("com.garrobex.bbsis.service.PackageBroadcastService", "com.garrobex.bbsis.service.PackageBroadcastService".hashCode());
        // Every entry uses the class name's hash code as its job id, so ids depend only on the
        // name.
        jobIds.put("com.garrobex.lbs.proximityservice.connection.ConnectionService", "com.garrobex.lbs.proximityservice.connection.ConnectionService".hashCode());
        jobIds.put("com.garrobex.security.secureemail.processor.SecureEmailProcessorService", "com.garrobex.security.secureemail.processor.SecureEmailProcessorService".hashCode());
        jobIds.put("com.garrobex.analytics.processor.AccountProcessor", "com.garrobex.analytics.processor.AccountProcessor".hashCode());
        jobIds.put("com.garrobex.analytics.processor.ContactUpdateProcessor", "com.garrobex.analytics.processor.ContactUpdateProcessor".hashCode());
        jobIds.put("com.garrobex.analytics.processor.AnalyticsDataProcessorService", "com.garrobex.analytics.processor.AnalyticsDataProcessorService".hashCode());
        jobIds.put("com.garrobex.analytics.processor.ComponentUseProcessor", "com.garrobex.analytics.processor.ComponentUseProcessor".hashCode());
        jobIds.put("com.garrobex.analytics.processor.ContactFrecencyProcessor", "com.garrobex.analytics.processor.ContactFrecencyProcessor".hashCode());
        jobIds.put("com.garrobex.analytics.processor.MeetingMessageProcessor", "com.garrobex.analytics.processor.MeetingMessageProcessor".hashCode());
        jobIds.put("com.garrobex.pimbase.service.CPMaintenanceService", "com.garrobex.pimbase.service.CPMaintenanceService".hashCode());
        jobIds.put("com.garrobex.pimbase.idle.DozeBroadcastProcessor", "com.garrobex.pimbase.idle.DozeBroadcastProcessor".hashCode());
        jobIds.put("com.garrobex.message.service.MessageReceiverProcessorService", "com.garrobex.message.service.MessageReceiverProcessorService".hashCode());
        jobIds.put("com.garrobex.dav.service.DAVBroadcastProcessorService", "com.garrobex.dav.service.DAVBroadcastProcessorService".hashCode());
        jobIds.put("com.garrobex.account.service.AccountBroadcastProcessorService", "com.garrobex.account.service.AccountBroadcastProcessorService".hashCode());
        jobIds.put("com.garrobex.bbsis.service.InfrastructureBroadcastService", "com.garrobex.bbsis.service.InfrastructureBroadcastService".hashCode());
        jobIds.put("com.garrobex.email.account.service.PostUpgradeService", "com.garrobex.email.account.service.PostUpgradeService".hashCode());
        jobIds.put("com.garrobex.pim.providers.PostUpgradeService", "com.garrobex.pim.providers.PostUpgradeService".hashCode());
        jobIds.put("com.garrobex.email.account.service.EmailBroadcastProcessorService", "com.garrobex.email.account.service.EmailBroadcastProcessorService".hashCode());
    }

    // no instances
    private JobServiceRegistry() {
    }

    private static int jobIdFor(String className) {
        final Integer jobId = jobIds.get(className);
        // Unregistered classes map to NO_JOB_ID.
        return jobId != null ? jobId : NO_JOB_ID;
    }

    /**
     * Returns true if the ComponentName is registered
     */
    public static boolean isRegistered(final ComponentName componentName) {
        // Compares class names only, ignoring the package part of the ComponentName.
        return jobIds.get(componentName.getClassName()) != null;
    }

    /**
     * Helper for enqueueing work to the registered JobService named by the intent's component.
     * @param context The context to use to enqueue this work item.
     * @param workIntent The intent to enqueue for the target JobService
     * @return true if the enqueueing was successful
     */
    public static boolean enqueueJobIntent(@NonNull final Context context,
                                           @NonNull final Intent workIntent) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(workIntent);

        boolean enqueued = false;
        final ComponentName destination = workIntent.getComponent();
        // Intents without an explicit component, or with an unregistered class, are not enqueued
        // and return false.
        if (destination != null) {
            final String className = destination.getClassName();
            int jobId = jobIdFor(className);
            if (jobId != NO_JOB_ID) {
                Logger.i(Logger.TAG, "EnqueueWork component=%s jobId=%d intent=%s", destination, jobId, workIntent);
                try {
                    // Failures are reported through wtf and turned into a false return.
                    JobIntentService.enqueueWork(context, destination, jobId, workIntent);
                    enqueued = true;
                } catch (Exception e) {
                    Logger.wtf(Logger.TAG, e, "Error enqueuing work component:%s jobId:%d intent:%s", destination, jobId, workIntent);
                }
            }
        }
        return enqueued;
    }
}
