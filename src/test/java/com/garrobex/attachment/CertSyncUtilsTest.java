/*
 * Tests requesting certificate resolution for recipients. setUp inserts an account row and keeps
 * its id as a string, and the request is sent for that account with a callback and a main-thread
 * handler. A stub sync run for the matching account must then fire the completion callback exactly
 * once. An account id with no row must be refused.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.contract.EntityLinkContract;
import com.garrobex.stubs.CertificateSyncStub;
import com.garrobex.stubs.ProfileStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CertSyncUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private String accountId;

    @Before
    public void setUp() {
        ProfileStubs.install(app);
        ContentValues account = new ContentValues();
        account.put("name", "me@example.com");
        account.put("type", "com.garrobex.email");
        Uri uri = resolver.insert(EntityLinkContract.AccountTable.CONTENT_URI, account);
        // The helper takes the id as a string, so it is parsed from the insert URI and converted.
        accountId = Long.toString(ContentUris.parseId(uri));
    }

    @Test
    public void resolveRequestReachesTheSyncAdapterAndTheCallbackFires() {
        // Slot 0 counts completions and slot 1 counts failures; an array lets the anonymous
        // callback change them.
        final int[] done = new int[2];
        CertSyncUtils.requestResolveRecipients(Arrays.asList("a@example.com", "b@example.com"), accountId, resolver,
                new CertSyncUtils.SyncCallback() {
                    @Override
                    public void onSyncComplete() {
                        done[0]++;
                    }

                    @Override
                    public void onSyncFailed() {
                        done[1]++;
                    }
                }, new Handler(Looper.getMainLooper()));

        // Runs the stub sync for the account with the inserted row's name and type.
        CertificateSyncStub.performSync(app, new Account("me@example.com", "com.garrobex.email"));
        // Callbacks are delivered through the main-looper handler, so the looper is idled before
        // the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, done[0]);
        assertEquals(0, done[1]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void resolveForAnUnknownAccountIsRefused() {
        // Id 999 has no row in this test, so the request must throw IllegalArgumentException.
        CertSyncUtils.requestResolveRecipients(Arrays.asList("a@example.com"), "999", resolver, null,
                new Handler(Looper.getMainLooper()));
    }
}
