/*
 * Stand-in for the hybrid agent's client service (action com.garrobex.hybridagent.client.service in
 * com.garrobex.infrastructure), the binder HybridClientProxy talks to. Each call is carried out in
 * the "other profile", which under Robolectric is this same process, and recorded as
 * "method user action".
 */
package com.garrobex.stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.garrobex.hybridagent.HybridClientService;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HybridAgentService extends HybridClientService.Stub {

    public static final String ACTION = "com.garrobex.hybridagent.client.service";
    public static final String PACKAGE = "com.garrobex.infrastructure";

    private final Context context;
    private final Map<IBinder, ServiceConnection> bindings = new HashMap<>();

    /**
     * The calls received, as "method user action".
     */
    public final List<String> calls = new ArrayList<>();

    public HybridAgentService(Context context) {
        this.context = context;
    }

    private void record(String method, int userId, Intent intent) {
        calls.add(method + " " + userId + " " + (intent != null ? intent.getAction() : null));
    }

    /** Starts an activity. */
    @Override
    public void startIntent(Intent intent, int userId, int options) {
        record("startIntent", userId, intent);
        context.startActivity(intent);
    }

    /** Sends a broadcast. */
    @Override
    public void cancelIntent(Intent intent, int userId, int options) {
        record("cancelIntent", userId, intent);
        context.sendBroadcast(intent);
    }

    /** Starts an activity whose result goes back through the callback binder in the intent. */
    @Override
    public void stopIntent(Intent intent, int userId, int options) {
        record("stopIntent", userId, intent);
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Sends a broadcast that needs the given permission. */
    @Override
    public void dispatchIntent(Intent intent, int userId, int options, String type) {
        record("dispatchIntent", userId, intent);
        context.sendBroadcast(intent, type);
    }

    /** Starts an activity with options. */
    @Override
    public void dispatchIntentWithExtras(Intent intent, Bundle extras, int userId, int options) {
        record("dispatchIntentWithExtras", userId, intent);
        context.startActivity(intent, extras);
    }

    @Override
    public ResolveInfo resolveIntent(Intent intent, int flags, int userId, int options) {
        record("resolveIntent", userId, intent);
        return context.getPackageManager().resolveActivity(intent, flags);
    }

    @Override
    public ResolveInfo queryIntents(Intent intent, int flags, int userId, int options) {
        record("queryIntents", userId, intent);
        return context.getPackageManager().resolveService(intent, flags);
    }

    /** Binds the service and hands back its binder; token identifies the binding. */
    @Override
    public IBinder getBinder(Intent intent, int userId, IBinder token, int options) {
        record("getBinder", userId, intent);
        final IBinder[] bound = new IBinder[1];
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (bound[0] != null) {
            bindings.put(token, connection);
        }
        return bound[0];
    }

    /** Releases the binding made under the token. */
    @Override
    public void linkBinders(IBinder remote, IBinder local, int flags) {
        calls.add("linkBinders");
        final ServiceConnection connection = bindings.remove(local);
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    /** Starts a service. */
    @Override
    public ComponentName resolveComponent(Intent intent, int userId, int options) {
        record("resolveComponent", userId, intent);
        return context.startService(intent);
    }

    /** Starts a foreground service. */
    @Override
    public ComponentName startComponent(Intent intent, int userId, int options) {
        record("startComponent", userId, intent);
        return context.startForegroundService(intent);
    }

    /** Stops a service. */
    @Override
    public boolean canHandleIntent(Intent intent, int userId, int options) {
        record("canHandleIntent", userId, intent);
        return context.stopService(intent);
    }
}
