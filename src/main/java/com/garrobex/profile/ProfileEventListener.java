package com.garrobex.profile;

/**
 * Handles profile events.
 */
public interface ProfileEventListener {
    /**
     * Event type constant for when a new profile has been added.
     */
    public static final int EVENT_ADDED = 1;
    
    /**
     * Event type constant for when a profile has been deleted.
     */
    public static final int EVENT_REMOVED = 2;
    
    /**
     * Called to report a profile event.
     * 
     * @param type The event type.
     * @param prof The profile that event applies to.
     */
    void onProfileEvent(int type, Object prof);
}
