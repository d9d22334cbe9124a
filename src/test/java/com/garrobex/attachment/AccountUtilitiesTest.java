/*
 * Tests the account helpers against profile stubs. setUp inserts one account row with a name, type
 * and colour and keeps its id, and each test works on that single account. The tests cover the
 * summary query and account count, a sync request that only goes through once the account is
 * syncable for the provider authority, and storing, reading and clearing an account error.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.garrobex.account.AccountError;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.contract.EntityLinkContract;
import com.garrobex.provider.ProviderContracts;
import com.garrobex.stubs.ProfileStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("me@example.com", "com.garrobex.email");
    /**
     * Id of the row inserted in setUp, parsed from the URI the insert returns. JUnit builds a new
     * test instance for each test, so each test gets a fresh row.
     */
    private long accountId;

    @Before
    public void setUp() {
        ProfileStubs.install(app);
        ContentValues values = new ContentValues();
        values.put("name", account.name);
        values.put("type", account.type);
        values.put("color", 0xff336699);
        accountId = ContentUris.parseId(app.getContentResolver().insert(EntityLinkContract.AccountTable.CONTENT_URI, values));
    }

    @Test
    public void accountQueryReadsTheAccountSummary() {
        // The built query is run as it is through the resolver, so the projection, selection,
        // arguments and sort order all come from it.
        ContentQuery query = AccountUtilities.buildAccountQuery();
        assertArrayEquals(EntityLinkContract.AccountTable.PROJECTION_SUMMARY, query.getProjection());
        try (Cursor cursor = app.getContentResolver().query(query.getUri(), query.getProjection(),
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder())) {
            assertTrue(cursor.moveToFirst());
            // The summary projection has the id in column 0 and the colour in column 1, matching
            // the values inserted in setUp.
            assertEquals(accountId, cursor.getLong(0));
            assertEquals(0xff336699, cursor.getInt(1));
        }
        // Exactly one account exists: the one setUp inserted.
        assertEquals(1, AccountUtilities.countAccounts(app));
    }

    @Test
    public void syncIsRequestedOnlyForASyncableAccount() {
        // While the account is not syncable for the authority, no sync is requested and the call
        // returns false.
        assertFalse(AccountUtilities.requestSyncIfIdle(account, true));
        ContentResolver.setIsSyncable(account, ProviderContracts.AUTHORITY, 1);

        assertTrue(AccountUtilities.requestSyncIfIdle(account, true));
        // After setIsSyncable, the call returns true and the shadow records one sync request for
        // that account and authority.
        assertEquals(1, ShadowContentResolver.getStatus(account, ProviderContracts.AUTHORITY).syncRequests);
    }

    @Test
    public void accountErrorsAreStoredAsAttributesAndCleared() {
        // Stores an authentication credentials error with code 5 and a message on the setUp
        // account.
        AccountUtilities.setAccountError(app, accountId, AccountError.ErrorType.AUTHENTICATION,
                AccountError.ErrorSubtype.CREDENTIALS, 5, "bad password");

        // Reads the error back by the same account id. The type, subtype and message come back
        // unchanged, and the test expects a code of -1.
        AccountError error = AccountUtilities.getAccountError(app, accountId);
        assertEquals(AccountError.ErrorType.AUTHENTICATION, error.errorType);
        assertEquals(AccountError.ErrorSubtype.CREDENTIALS, error.errorSubtype);
        assertEquals(-1, error.errorCode);
        assertEquals("bad password", error.mErrorMessage);

        AccountUtilities.clearAccountError(app, accountId);
        // After clearing, reading the error gives null rather than an empty error object.
        assertNull(AccountUtilities.getAccountError(app, accountId));
    }
}
