/*
 * Checks two value classes over the message provider stub. FolderAttributeValue is looked up by
 * two ids and an attribute name, or created unsaved, and save inserts or updates its row.
 * FolderSuggestionValue is read from a cursor with aliased columns and copied through a Parcel.
 */
package com.garrobex.folder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.garrobex.contract.MessageContract;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderValuesTest {
    private Context context;

    @Before
    public void setUp() {
        MessageStubs.install(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void folderAttributeIsCreatedSavedAndUpdated() {
        // No row exists yet, so the returned value has no id until it is saved.
        FolderAttributeValue created = FolderAttributeValue.queryOrCreate(context, 1, 2, "NumTimesFiled");
        assertFalse(created.hasId());
        created.mValue = "3";
        // The first save inserts a row, fills in id and returns that row's URI under
        // FolderAttributes.CONTENT_URI.
        Uri uri = created.save(context);
        assertEquals(ContentUris.withAppendedId(MessageContract.FolderAttributes.CONTENT_URI, created.id), uri);
        assertEquals("3", FolderAttributeValue.query(context, 1, 2, "NumTimesFiled").mValue);

        // The second lookup finds the saved row, so it has the same id. Saving it again updates in
        // place and returns the same URI.
        FolderAttributeValue existing = FolderAttributeValue.queryOrCreate(context, 1, 2, "NumTimesFiled");
        assertEquals(created.id, existing.id);
        existing.mValue = "4";
        assertEquals(uri, existing.save(context));
        assertEquals("4", FolderAttributeValue.query(context, 1, 2, "NumTimesFiled").mValue);
    }

    @Test
    public void folderSuggestionReadsAFolderRowAndParcels() {
        ContentValues cv = new ContentValues();
        cv.put("account_id", 1);
        cv.put("name", "Receipts");
        cv.put("type", 12);
        long folderId = ContentUris.parseId(
                context.getContentResolver().insert(MessageContract.FolderTable.CONTENT_URI, cv));
        FolderSuggestionValue suggestion;
        try (Cursor c = context.getContentResolver().query(MessageContract.FolderTable.CONTENT_URI,
                new String[]{"account_id", "_id AS folder_id", "name AS folder_name", "type AS folder_type"},
                null, null, null)) {
            c.moveToFirst();
            suggestion = new FolderSuggestionValue(c);
        }
        Parcel parcel = Parcel.obtain();
        suggestion.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end, so it is rewound to 0 before
        // createFromParcel reads it back.
        parcel.setDataPosition(0);
        FolderSuggestionValue copy = FolderSuggestionValue.CREATOR.createFromParcel(parcel);
        // folderId is compared as a boxed Long.
        assertEquals(Long.valueOf(folderId), copy.folderId);
        assertEquals("Receipts", copy.folderName);
        assertEquals(12, copy.folderType);
    }
}
