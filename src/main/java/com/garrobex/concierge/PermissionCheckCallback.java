/*
 * Receives the result of a Concierge permission check in one callback.
 */
package com.garrobex.concierge;

public interface PermissionCheckCallback {
    void onPermissionCheckResult(ConciergePermissionCheckResult permissionCheckResult);
}
