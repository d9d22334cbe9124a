/*
 * Tests ProfileManager with a personal profile and a managed Work profile with user id and serial
 * number 10. Each test starts from one account row inserted locally. Queries, activity starts,
 * broadcasts and service starts for Work go through the stub agent provider and service, and are
 * refused when cross-profile access is off. Whether access is on is cached until
 * resetCrossProfileState or the state-changed broadcast clears it. tearDown clears the router and
 * the caches so one test's state doesn't reach the next.
 */
package com.garrobex.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;

import com.garrobex.contract.EntityLinkContract;
import com.garrobex.stubs.HybridAgentService;
import com.garrobex.stubs.ProfileStubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    private static final Uri ACCOUNTS = EntityLinkContract.AccountTable.CONTENT_URI;
    /**
     * Serial 10 matches the serial given to user 10 in setUp, so this value names the Work
     * profile.
     */
    private static final ProfileValue WORK = ProfileValue.fromSerialNumber(10);

    private final Application app = RuntimeEnvironment.getApplication();
    private ProfileStubs stubs;

    @Before
    public void setUp() {
        stubs = ProfileStubs.install(app);
        UserManager userManager = app.getSystemService(UserManager.class);
        // Adds user 10 as a managed profile of user 0, labelled "Work", which getProfileLabel
        // returns below.
        shadowOf(userManager).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        shadowOf(userManager).setSerialNumberForUser(UserHandle.of(10), 10);
        ContentValues account = new ContentValues();
        account.put("name", "me@example.com");
        // The one row that both the local and the Work query should return.
        app.getContentResolver().insert(ACCOUNTS, account);
    }

    @After
    public void tearDown() {
        // The router and the profile caches are process-wide.
        ProfileRouter.INSTANCE.onServiceDisconnected();
        ProfileManager.cachedProfiles = null;
        // Without this, a cached cross-profile answer would carry into the next test.
        ProfileManager.resetCrossProfileState();
    }

    @Test
    public void getProfilesListsThePersonalAndTheManagedProfile() {
        ProfileValue personal = ProfileManager.getCurrentProfile(app);
        // Listed personal first, then Work, and queryAllProfiles returns its cursors in that
        // order.
        assertArrayEquals(new ProfileValue[]{personal, WORK}, ProfileManager.getProfiles(app));
        assertEquals(0, personal.serialNumber);
        assertTrue(ProfileManager.isManagedProfile(app, WORK));
        assertFalse(ProfileManager.isManagedProfile(app, personal));
        assertEquals(personal, ProfileManager.getPrimaryProfile(app));
        assertEquals("Work", ProfileManager.getProfileLabel(app, WORK));
        assertEquals("Personal", ProfileManager.getProfileLabel(app, personal));
    }

    @Test
    public void queriesReachTheOtherProfileThroughTheAgentOnlyWhenEnabled() {
        try (Cursor local = ProfileManager.queryProfile(app, ProfileManager.getCurrentProfile(app), ACCOUNTS,
                new String[]{"name"}, null, null, null)) {
            assertTrue(local.moveToFirst());
            assertEquals("me@example.com", local.getString(0));
        }

        Cursor[] all = ProfileManager.queryAllProfiles(app, ACCOUNTS, new String[]{"name"}, null, null, null);
        assertEquals(2, all.length);
        // The profile can be recovered from each cursor: serial 0 for the first, 10 for the
        // second.
        assertEquals(0, ProfileManager.getProfileFromCursor(app, all[0]).serialNumber);
        assertEquals(10, ProfileManager.getProfileFromCursor(app, all[1]).serialNumber);
        assertTrue(all[1].moveToFirst());
        assertEquals("me@example.com", all[1].getString(0));
        // The selection reaches every profile's query.
        for (Cursor none : ProfileManager.queryAllProfiles(app, ACCOUNTS, new String[]{"name"}, "name = ?",
                new String[]{"nobody@example.com"}, null)) {
            assertEquals(0, none.getCount());
        }

        stubs.agentProvider.crossProfileEnabled = false;
        // The reset is needed because the earlier answer is cached; see the last test.
        ProfileManager.resetCrossProfileState();
        // With access off, the Work query returns null instead of a cursor.
        assertNull(ProfileManager.queryProfile(app, WORK, ACCOUNTS, new String[]{"name"}, null, null, null));
    }

    @Test
    public void startsInTheOtherProfileGoThroughTheRouterAndTheAgent() {
        // The flag is needed because an activity started from the application context must open a
        // new task.
        ProfileManager.startActivityForProfile(app, ProfileManager.getCurrentProfile(app), new Intent("local.VIEW").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("local.VIEW", shadowOf(app).getNextStartedActivity().getAction());

        ProfileManager.startActivityForProfile(app, WORK, new Intent("work.VIEW"));
        ProfileManager.sendBroadcastToProfile(app, WORK, new Intent("work.NOTIFY"));
        // startService needs an explicit intent, so the package is set.
        ProfileManager.startServiceForProfile(app, WORK, new Intent("work.SYNC").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Each Work request becomes one agent call naming user 10 and the action, in call order:
        // startIntent, cancelIntent, then resolveComponent.
        assertEquals("[startIntent 10 work.VIEW, cancelIntent 10 work.NOTIFY, resolveComponent 10 work.SYNC]",
                stubs.agentService.calls.toString());
        assertEquals("work.VIEW", shadowOf(app).getNextStartedActivity().getAction());
        // The agent's own binding comes first (the app's diagnostics binding may stand before it).
        List<String> started = new ArrayList<>();
        // Drains the queue of started services, keeping their actions in start order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        assertTrue(started.indexOf(HybridAgentService.ACTION) >= 0
                && started.indexOf(HybridAgentService.ACTION) < started.indexOf("work.SYNC"));
    }

    @Test
    public void crossProfileStateChangedBroadcastResetsTheCachedState() {
        assertTrue(ProfileManager.isCrossProfileEnabled(app));
        stubs.agentProvider.crossProfileEnabled = false;
        // Still true: the cached value ignores the change until something clears it.
        assertTrue(ProfileManager.isCrossProfileEnabled(app));

        // This broadcast clears the cached value, so the next check asks the agent again and sees
        // false.
        app.sendBroadcast(new Intent("com.garrobex.hybridagent.CROSS_PROFILE_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ProfileManager.isCrossProfileEnabled(app));
    }
}
