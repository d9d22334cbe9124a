package com.garrobex.runtimepermissions;

/**
 * Listener to act on results from permission requests.
 *
 */
public interface PermissionListener {

    /**
     * Permissions were granted.
     * @param granteeRequest - request to grant permissions.
     */
    void onPermissionsGranted(PermissionRequest granteeRequest);

    /**
     * Permissions were denied by the user.
     * @param deniedPermissions array of permissions
     * @param deniedRequest - request for permissions.
     */
    void onPermissionsDenied(PermissionRequest deniedRequest, RuntimePermission[] deniedPermissions);

    /**
     * The user denied the permissions, and the "never ask again" box was checked. Subsequent
     * requests will yield the same denial.
     * @param deniedPermissions array of permissions
     * @param permissionRequest - request for permissions.
     */
    void onPermissionsNeverAsk(PermissionRequest permissionRequest, RuntimePermission[] deniedPermissions);
}
