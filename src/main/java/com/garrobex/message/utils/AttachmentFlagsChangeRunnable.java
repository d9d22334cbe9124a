/*
 * Carries an old and a new flags value from AttachmentObserver's refresh so that
 * dispatchFlagsChange can post it to the observer's handler, where run passes both to
 * onFlagsChanged.
 */
package com.garrobex.message.utils;

/**
 * Runnable to dispatch flags change.
 */
class AttachmentFlagsChangeRunnable implements Runnable {

    final AttachmentObserver observer;
    final int oldFlags;
    final int newFlags;

    AttachmentFlagsChangeRunnable(AttachmentObserver observer, int oldFlags,
            int newFlags) {
        this.observer = observer;
        this.oldFlags = oldFlags;
        this.newFlags = newFlags;
    }

    @Override
    public void run() {
        observer.onFlagsChanged(oldFlags, newFlags);
    }
}
