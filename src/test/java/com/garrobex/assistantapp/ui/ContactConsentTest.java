/*
 * With the services system property set to disabled, opening a contact result first shows a
 * consent dialog and starts nothing. Ticking the dialog's checkbox and accepting stores both the
 * allow and don't-ask preferences, then opens the contact URI built from the row's lookup key and
 * duid. A second open goes straight through without a new dialog.
 */
package com.garrobex.assistantapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.ui.results.RowFactory;
import com.garrobex.assistantapp.ui.results.SearchResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ContactConsentTest {

    @Test
    public void regionWithoutGoogleServicesAsksConsentBeforeOpeningAContact() {
        // The property is overridden before the activity is started, so the app sees it from the
        // beginning.
        ShadowSystemProperties.override("ro.product.google.services", "disabled");
        Activity activity = AssistantTestSupport.startBehindTheGate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        clickContact(activity);
        // No started activity means the open is held back until consent is given.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.contact_permission_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are queued on the main looper, so it is idled before the preferences
        // and started intent are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("ContactPermissionAllow", false));
        assertTrue(prefs.getBoolean("ContactPermissionDontAsk", false));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The path is lookup/<viewinfo>/<duid>, here "ann-key" and "7" from the cursor row.
        assertEquals("content://com.android.contacts/contacts/lookup/ann-key/7", opened.getDataString());

        clickContact(activity);
        // The latest dialog is still the first one, so the second open raised no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertEquals("content://com.android.contacts/contacts/lookup/ann-key/7",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void clickContact(Activity activity) {
        // A one-row cursor holding the columns a contact result is read from. It is moved to its
        // first row before SearchResult reads it.
        MatrixCursor row = new MatrixCursor(new String[] {"category_id", "primary_text", "viewinfo", "duid", "profile_value"});
        row.addRow(new Object[] {"universalsearch/vnd.bb.contact", "Ann Lee", "ann-key", "7", 0});
        row.moveToFirst();
        SearchResult result = new SearchResult(activity, row);
        // A row view of the result's type is what the click listener gets as the clicked view.
        SearchResultView view = RowFactory.createForType(result.getCategoryId(), activity, -1);
        new ActionClickListener(result).onClick(view);
    }
}
