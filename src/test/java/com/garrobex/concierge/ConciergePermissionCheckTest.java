package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConciergePermissionCheckTest {
    private Application app;
    private final List<Boolean> results = new ArrayList<>();
    private final PermissionCheckCallback listener = result -> results.add(result.isAllPermissionsGranted());

    @Before
    public void setUp() throws Exception {
        app = ConciergeHost.setUp();
    }

    @Test
    public void serviceAnswerDecidesTheGrantAndEachListenerHearsOnce() throws Exception {
        Concierge.getInstance().registerListener(app, listener);
        ConciergeHost.await(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertFalse(Concierge.getInstance().getPermissionCheckResult(app).isAllPermissionsGranted());

        shadowOf(app).grantPermissions(ConciergeContract.ALL_PERMISSIONS);
        Concierge.getInstance().registerListener(app, listener);
        assertEquals(List.of(false, true), results);
        assertTrue(Concierge.getInstance().checkPermissions(app).isAllPermissionsGranted());
    }
}
