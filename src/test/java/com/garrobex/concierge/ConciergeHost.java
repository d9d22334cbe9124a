package com.garrobex.concierge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrobex.stubs.ConciergeStubs;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test host setup: the concierge stand-ins installed, and a fresh singleton state per test. */
final class ConciergeHost {
    private ConciergeHost() {
    }

    static Application setUp() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        ConciergeStubs.install(app);
        // Robolectric keeps static state between tests; a grant is cached for the service's
        // lifetime, which here would outlive the test that made it.
        Field permissionState = Concierge.class.getDeclaredField("permissionState");
        permissionState.setAccessible(true);
        // The field is private, so it is replaced through reflection; its name must match the
        // field in Concierge.
        permissionState.set(Concierge.getInstance(), new PermissionCache());
        return app;
    }

    /** Runs the main looper until the background work has delivered (fails after ~30 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of 10 ms is about 30 s; each sleep lets background threads progress, and the
        // idle runs what they posted.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a delivery in the last round still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("background work did not deliver");
        }
    }
}
