/*
 * Checks that SuggestedAppSearchAdapter answers with rows for suggested apps that are not
 * installed. Column 0 holds the name, column 1 the icon bytes and column 2 the package name. With
 * none installed it gives five rows. Installing one of the packages removes that row, and the
 * third query argument caps the count.
 */
package com.garrobex.universalsearch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.garrobex.universalsearch.adapters.SuggestedAppSearchAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestedAppsTest {

    @Test
    public void appsNotInstalledComeBackAsRows() {
        Application app = RuntimeEnvironment.getApplication();
        // With null as the third argument the count is not capped, and all five suggestions come
        // back.
        Cursor cursor = new SuggestedAppSearchAdapter().query(app, "ann", null, "0", null);
        assertEquals(5, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Hub", cursor.getString(0));
        assertEquals("com.garrobex.hub", cursor.getString(2));
        assertEquals(0x89, cursor.getBlob(1)[0] & 0xff); // PNG signature

        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.garrobex.notes";
        // Once the notes package is installed, its row disappears, leaving 4.
        shadowOf(app.getPackageManager()).installPackage(notes);
        assertEquals(4, new SuggestedAppSearchAdapter().query(app, "ann", "9", "0", null).getCount());
        // "9" is above the 4 remaining rows, so it leaves the count unchanged, while "2" cuts it
        // to 2.
        assertEquals(2, new SuggestedAppSearchAdapter().query(app, "ann", "2", "0", null).getCount());
    }
}
