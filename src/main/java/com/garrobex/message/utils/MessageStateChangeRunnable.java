package com.garrobex.message.utils;

/**
 * Runnable to dispatch state change.
 */
class MessageStateChangeRunnable implements Runnable {

    /**
     * Holds both states from dispatch time for a later call on the handler thread.
     */
    final MessageObserver observer;
    final int oldState;
    final int newState;

    MessageStateChangeRunnable(MessageObserver observer, int oldState,
            int newState) {
        this.observer = observer;
        this.oldState = oldState;
        this.newState = newState;
    }

    @Override
    public void run() {
        observer.onStateChanged(oldState, newState);
    }
}
