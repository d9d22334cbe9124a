/*
 * Stands in for the concierge service provider of the infrastructure app
 * (authority com.garrobex.concierge.service): it lists the modules the installed infrastructure
 * carries, answers runtime permission checks from the permissions actually granted, and reports
 * whether a provider's data is locked (before the user first unlocks the device). An asynchronous
 * permission check is answered later through the caller's PendingIntent.
 * Like the real provider, it is reachable only while its package is installed and enabled.
 */
package com.garrobex.stubs;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import com.garrobex.concierge.ConciergeContract;

import java.util.ArrayList;
import java.util.Arrays;

public class ConciergeServiceProvider extends EmptyProvider {
    static final String COMMON_INFRASTRUCTURE = "com.garrobex:bbci";
    /** The modules the infrastructure app carries, each at the app's own version. */
    static final String[] MODULES = {"com.garrobex:concierge", "com.garrobex:pimclient"};

    /** Stands for the service's process: a grant lives as long as this binder. */
    private final Binder serviceBinder = new Binder();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        PackageInfo infrastructure = installedInfrastructure();
        if (infrastructure == null) {
            return null;
        }
        switch (method) {
            case ConciergeContract.GET_MODULE_LIST_METHOD:
                return moduleList(infrastructure);
            case ConciergeContract.ACTION_CHECK_PERMISSIONS_DO_NOT_REQUEST: {
                Bundle result = new Bundle();
                result.putBoolean(ConciergeContract.EXTRA_RESULT, permissionsGranted());
                result.putBinder("binder", serviceBinder);
                return result;
            }
            case ConciergeContract.ACTION_CHECK_PERMISSIONS: {
                boolean granted = permissionsGranted();
                Bundle result = new Bundle();
                result.putBoolean(ConciergeContract.EXTRA_RESULT, granted);
                PendingIntent reply = extras == null ? null : extras.getParcelable(ConciergeContract.BUNDLE_PENDING_INTENT);
                if (reply != null) {
                    // Asynchronous case: the answer goes back later through the caller's PendingIntent.
                    new Handler(Looper.getMainLooper()).post(() -> sendResult(reply, granted));
                }
                return result;
            }
            case ConciergeContract.ACTION_MOVE_PERMISSION_TO_FRONT:
            case ConciergeContract.ACTION_CHECK_DEPENDENT_PACKAGES:
                return null;
            default: {
                // Any other method is a lock query naming a provider authority: provider data is
                // locked until the user has unlocked the device.
                UserManager userManager = (UserManager) getContext().getSystemService(Context.USER_SERVICE);
                Bundle result = new Bundle();
                result.putBoolean(Intent.EXTRA_RETURN_RESULT, !userManager.isUserUnlocked());
                return result;
            }
        }
    }

    private void sendResult(PendingIntent reply, boolean granted) {
        try {
            reply.send(getContext(), 0, new Intent().putExtra(ConciergeContract.EXTRA_RESULT, granted));
        } catch (PendingIntent.CanceledException e) {
            // the caller is gone; nothing to answer
        }
    }

    private PackageInfo installedInfrastructure() {
        PackageManager pm = getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(InfrastructurePackage.PACKAGE_NAME, 0);
            int state = pm.getApplicationEnabledSetting(InfrastructurePackage.PACKAGE_NAME);
            boolean disabled = state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
            return disabled ? null : info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Bundle moduleList(PackageInfo infrastructure) {
        String coordinate = COMMON_INFRASTRUCTURE + ":" + infrastructure.versionName;
        ArrayList<String> modules = new ArrayList<>();
        for (String module : MODULES) {
            modules.add(module + ":" + infrastructure.versionName);
        }
        Bundle result = new Bundle();
        result.putString("commonInfrastructure", coordinate);
        result.putString(coordinate + ".package", infrastructure.packageName);
        result.putString(coordinate + ".public-name",
                String.valueOf(getContext().getPackageManager().getApplicationLabel(infrastructure.applicationInfo)));
        result.putStringArrayList(coordinate + ".modules", modules);
        result.putString("createdDate", String.valueOf(infrastructure.lastUpdateTime));
        return result;
    }

    private boolean permissionsGranted() {
        return Arrays.stream(ConciergeContract.ALL_PERMISSIONS)
                .allMatch(p -> getContext().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
    }
}
