/*
 * Stand-in for the device's sync manager (the "content" system service) for the calls Robolectric
 * does not shadow: ContentResolver.isSyncPending. A sync requested through
 * ContentResolver.requestSync stays pending, since no sync manager runs it here; other calls answer
 * nothing.
 */
package com.garrobex.stubs;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.IContentService;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

public final class SyncManagerStub {

    private SyncManagerStub() {
    }

    public static void install() {
        final Object service = Proxy.newProxyInstance(IContentService.class.getClassLoader(),
                new Class<?>[]{IContentService.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("isSyncPending")) {
                        final ShadowContentResolver.Status status =
                                ShadowContentResolver.getStatus((Account) args[0], (String) args[1], false);
                        return status != null && status.syncRequests > 0;
                    }
                    final Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", service);
    }
}
