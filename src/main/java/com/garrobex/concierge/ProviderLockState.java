package com.garrobex.concierge;

/**
 * Provides status if a specific ContentProvider is locked.
 */

public final class ProviderLockState {

    /**
     * Stays false because the constructor does not assign it, so isLocked always returns false.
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
     * The given state is not stored; the state stays unlocked.
     */
    public ProviderLockState(boolean isLocked) {
    }
}
