/*
 * Package-private interface of three callbacks, each receiving the affected PermissionRequest.
 */
package com.garrobex.runtimepermissions;

interface PermissionRequestListener {
    void onRequestAccepted(PermissionRequest pr);

    void onRequestDeclined(PermissionRequest pr);

    void onRequestRemoved(PermissionRequest pr);
}
