package com.garrobex.concierge;

/**
 * Provides status if a specific ContentProvider is locked.
 */

public final class ProviderLockState {

    /**
     * Holds the state given to the constructor, returned by isLocked.
     */
    protected boolean locked = false;

    /**
     * Return the state of the ContentProvider.
     *
     * @return True if the ContentProvider is locked, false if is unlocked.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * The given state is stored and returned by isLocked.
     */
    public ProviderLockState(boolean isLocked) {
        this.locked = isLocked;
    }
}
