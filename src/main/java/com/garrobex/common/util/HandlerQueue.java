package com.garrobex.common.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A queue of Runnables that are executed on the handler's thread and can be cancelled.
 */
public class HandlerQueue {
    private final Handler mHandler;

    /**
     * Use this queue to pass messages to those awaiting the handler.
     *
     * @param handler the target handler, providing a thread for the callbacks
     */
    public HandlerQueue(final Handler handler) {
        mHandler = handler;
    }

    /**
     * Tasks posted but not yet run or cancelled. Accessed without locking, so calls are meant to
     * stay on one thread.
     */
    final LinkedList<PendingTask> pending = new LinkedList<>();
    private class PendingTask implements Runnable {
        private final Runnable task;

        public PendingTask(final Runnable task) {
            this.task = task;
        }
        public void run() {
            // Removed from pending before running, so removeCallbacks inside the task cannot
            // cancel it again.
            pending.remove(this);
            task.run();
        }

        public void cancel() {
            pending.remove(this);
            // Cancelling also removes the wrapper from the handler, so it never runs.
            unschedule(this);
        }
    }

    /**
     * Post a Runnable to the queue. It will be executed on the handler's thread.
     *
     * @param task the Runnable to post.
     */
    public void post(final Runnable task) {
        final PendingTask pendingTask = new PendingTask(task);
        pending.add(pendingTask);
        dispatch(pendingTask);
    }

    /**
     * Remove a previously queued Runnable from the queue.
     *
     * @param task the Runnable to remove. Same instance as the one posted with a prior call to post(Runnable).
     */
    public void removeCallbacks(final Runnable task) {
        PendingTask pendingTask = null;
        for (final PendingTask candidate : pending) {
            // Matched by identity, and only the first matching posting is cancelled when the same
            // Runnable was posted twice.
            if (candidate.task == task) {
                pendingTask = candidate;
                break;
            }
        }
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    /**
     * Remove all queued Runnables.
     */
    public void removeCallbacks() {
        // Iterates over a copy because cancel() removes entries from pending.
        for (final PendingTask pendingTask : new ArrayList<PendingTask>(pending)) {
            pendingTask.cancel();
        }
    }

    /** Override this method if the dispatch doesn't use a Handler */
    void dispatch(final Runnable pendingTask) {
        mHandler.post(pendingTask);
    }

    /** Override this method if the dispatch doesn't use a Handler */
    void unschedule(final Runnable task) {
        mHandler.removeCallbacks(task);
    }
}
