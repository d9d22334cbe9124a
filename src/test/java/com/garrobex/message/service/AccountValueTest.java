/*
 * Saves an account with one attribute through AccountValue, then reads it back and changes it with
 * the lookups the class offers. The test checks that a second save updates the same row rather
 * than adding one, and that lookups by name ignore letter case. It also checks that an attribute
 * can be read and updated on its own, through its own row id.
 */
package com.garrobex.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.stubs.ProfileStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountValueTest {
    private static final String TYPE = "com.garrobex.email";
    private Context context;

    @Before
    public void setUp() {
        // Installs the provider stubs before any save, so every call in the test goes to them.
        ProfileStubs.install(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void accountIsAddedAndUpdatedThroughTheProviderCallWithItsAttributes() {
        AccountValue account = new AccountValue();
        account.mName = "ann@example.com";
        account.accountType = TYPE;
        // The same bit is checked with hasCapability after reloading, so the capability survives
        // the round trip.
        account.setCapability(true, 131072);
        AccountAttributeValue attribute = new AccountAttributeValue();
        attribute.mName = "MessagingServicePackage";
        attribute.pimType = "Account";
        attribute.mType = Cursor.FIELD_TYPE_STRING;
        // The value is stored as bytes, which is why the reads below rebuild a String from
        // valueBytes.
        attribute.setValue("com.example.mail");
        account.addAttribute(attribute);

        Uri uri = account.save(context);
        // save writes the new row id back into the object, and it matches the id in the returned
        // URI.
        assertEquals(ContentUris.parseId(uri), account.rowId);
        assertEquals(1, AccountValue.count(context));
        AccountValue loaded = AccountValue.loadByIdWithAttributes(context, account.rowId);
        assertTrue(loaded.hasCapability(131072));
        AccountAttributeValue savedAttribute = loaded.getAttributes().get(0);
        assertEquals("com.example.mail", new String(savedAttribute.valueBytes));

        loaded.displayName = "Ann";
        // Clearing the loaded attribute list doesn't remove the stored attribute: one is still
        // found by account key at the end.
        loaded.clearAttributes();
        // With rowId already set, save updates and returns the same URI, and the count stays at 1.
        assertEquals(uri, loaded.save(context));
        assertEquals(1, AccountValue.count(context));
        assertEquals("Ann", AccountValue.loadByNameAndType(context, "ANN@example.com", TYPE).displayName);
        assertEquals(account.rowId, AccountValue.getIdByName(context, "Ann@Example.com"));
        AccountValue probe = new AccountValue();
        probe.mName = "ann@example.com";
        probe.accountType = TYPE;
        // Fills in rowId on an object that only knows its name and type.
        probe.loadIdByNameAndType(context);
        assertEquals(account.rowId, probe.rowId);

        savedAttribute.setValue("com.example.other");
        // update returns the number of rows changed, here exactly one.
        assertEquals(1, savedAttribute.update(context));
        assertEquals("com.example.other", new String(AccountAttributeValue.loadById(context, savedAttribute.rowId).valueBytes));
        assertEquals(1, AccountAttributeValue.loadByAccountKeyAndType(context, account.rowId, "Account").size());
    }
}
