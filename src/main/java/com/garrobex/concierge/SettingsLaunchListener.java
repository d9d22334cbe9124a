/*
 * Handles the startup prompt by opening a settings screen on accept and finishing the hosting
 * activity on accept or cancel.
 */
package com.garrobex.concierge;

import android.app.Activity;
import android.content.ActivityNotFoundException;

class SettingsLaunchListener extends ConciergeSupport.EmptyCallback {
    final SimpleDependencyCheck owner;

    SettingsLaunchListener(SimpleDependencyCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        if (owner.mContext instanceof Activity) {
            ((Activity) owner.mContext).finish();
        }
    }

    @Override
    public void onDecline() {
    }

    @Override
    public void onAccept(String packageName) {
        try {
            // Opens the auto-start screen when it resolves, else application management; if either
            // launch throws ActivityNotFoundException, the top Settings screen opens instead.
            if (owner.createAutoStartIntent().resolveActivityInfo(owner.mContext.getPackageManager(),0) != null) {
                owner.mContext.startActivity(owner.createAutoStartIntent());
            }else{
                owner.mContext.startActivity(owner.createAppSettingsIntent());
            }
        } catch (ActivityNotFoundException anfe) {
            owner.mContext.startActivity(owner.createSettingsIntent());
        }

        // Only an Activity context can be finished.
        if (owner.mContext instanceof Activity) {
            ((Activity) owner.mContext).finish();
        }
    }
}
