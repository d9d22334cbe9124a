/*
 * Holds a permission-check callback together with a pending flag; both are only read back through
 * the two getters.
 */
package com.garrobex.concierge;

class PendingPermissionCheck {

    private PermissionCheckCallback callback;

    private boolean pending;

    public PendingPermissionCheck(PermissionCheckCallback callback, boolean pending) {
        this.callback = callback;
        this.pending = false;
    }

    public PermissionCheckCallback getCallback() {
        return callback;
    }

    public boolean isPending() {
        return pending;
    }
}
