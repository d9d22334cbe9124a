/*
 * Queries one profile for ProfileManager.queryAllProfiles and stores the result in arrays shared
 * by every task of that call. Each task wraps its cursor in a ProfileCursor, puts it in its own
 * slot of cursors and bumps counts[0], which the caller uses to compact the array. With debug
 * logging on, it also appends its timing to timings[0]. When a latch is given, the caller waits on
 * it, so each task counts down once, success or not.
 */
package com.garrobex.profile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * ProfileQueryTask is used for cursor call backs.
 */
class ProfileQueryTask implements Runnable {
    final Context context;
    final Uri uri;
    final String[] projection;
    final String selection;
    final String[] selectionArgs;
    final String sortOrder;
    /**
     * Single-element holders shared with the caller and sibling tasks so each can append or
     * increment in place.
     */
    final String[] timings;
    final Cursor[] cursors;
    final int[] counts;

    private final ProfileValue profile;
    private final CountDownLatch countDownLatch;
    /**
     * Slot this task fills in cursors, which keeps results in profile order even when tasks finish
     * out of order.
     */
    private final int mIndex;

    ProfileQueryTask(final ProfileValue profile, final Context context, final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder, final String[] timings, final Cursor[] cursors,
            final int[] counts) {
        // No latch is given, so the caller must run this directly; index 0 is used.
        this(profile, null, 0, context, uri, projection, selection, selectionArgs, sortOrder,
                timings, cursors, counts);
    }

    ProfileQueryTask(final ProfileValue profile, final CountDownLatch countDownLatch, final int i,
            final Context context, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String sortOrder,
            final String[] timings, final Cursor[] cursors, final int[] counts) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        // The three filter fields are kept as passed and applied to the query.
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.timings = timings;
        this.cursors = cursors;
        this.counts = counts;
        this.profile = profile;
        this.countDownLatch = countDownLatch;
        this.mIndex = i;
    }

    @Override
    public void run() {
        try {
            long startTime = SystemClock.uptimeMillis();
            final Cursor cursor = ProfileManager.queryProfile(context, profile, uri, projection, selection,
                    selectionArgs, sortOrder);

            if (cursor != null) {
                if (Log.isLoggable("ProfileManager", Log.DEBUG)) {
                    final long endTime = SystemClock.uptimeMillis();
                    synchronized (timings) {
                        // Relies on timings[0] starting as "", as queryAllProfiles sets it;
                        // separators go only between entries, giving "12 @ 5 ms; 3 @ 8 ms".
                        if (!timings[0].isEmpty()) {
                            timings[0] += "; ";
                        }
                        timings[0] += cursor.getCount() + " @ " + (endTime - startTime) + " ms";
                    }
                }
                // Locking on cursors keeps the increment of counts[0] from being lost when tasks
                // run on several pool threads.
                synchronized (cursors) {
                    cursors[mIndex] = new ProfileCursor(context, cursor, profile);
                    counts[0]++;
                }
            }
        } finally {
            // In finally so a query that throws still releases the caller blocked in await.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }
}
