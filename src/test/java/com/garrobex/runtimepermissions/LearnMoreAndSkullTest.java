/*
 * Robolectric tests for two permission screens. LearnMoreActivity is built from an intent that
 * carries parallel lists of rationale texts and icons, and it shows one row per distinct rationale
 * plus a message that names the app. BbciSkullAndCrossbonesActivity is checked only through the
 * latest dialog it leaves open. Its positive button finishes the activity, and its negative button
 * starts the application-details settings screen for the infrastructure package and then finishes.
 */
package com.garrobex.runtimepermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.concierge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LearnMoreAndSkullTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void learnMoreListsEachDistinctRationaleOnce() {
        // The third entry repeats "Contacts" with a null icon. The two-row result shows it is
        // dropped, and the second row reading "Phone" shows first-seen order is kept.
        ArrayList<String> rationales = new ArrayList<>(Arrays.asList("Contacts", "Phone", "Contacts"));
        ArrayList<LearnMoreActivity.RationaleIcon> icons = new ArrayList<>(Arrays.asList(
                LearnMoreActivity.RationaleIcon.CONTACTS, LearnMoreActivity.RationaleIcon.PHONE, null));
        Intent intent = LearnMoreActivity.buildIntent(app, rationales, icons);

        LearnMoreActivity activity = Robolectric.buildActivity(LearnMoreActivity.class, intent).setup().get();

        LinearLayout rows = activity.findViewById(R.id.apiconcierge_learn_more_activity_rationale_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Phone", ((TextView) rows.getChildAt(1).findViewById(R.id.apiconcierge_learn_more_rationale_message)).getText().toString());
        String message = ((TextView) activity.findViewById(R.id.apiconcierge_learn_more_activity_message)).getText().toString();
        // The app name comes from the universalsearch resources, not from the concierge R imported
        // above.
        assertTrue(message, message.contains(app.getString(com.garrobex.universalsearch.R.string.app_name)));
    }

    @Test
    public void skullAndCrossbonesExitsOrOpensTheInfrastructureSettings() {
        ActivityController<BbciSkullAndCrossbonesActivity> exit = Robolectric.buildActivity(BbciSkullAndCrossbonesActivity.class).setup();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(exit.get().isFinishing());

        // A fresh activity is built, because the first one is already finishing and its dialog has
        // been answered.
        BbciSkullAndCrossbonesActivity settings = Robolectric.buildActivity(BbciSkullAndCrossbonesActivity.class).setup().get();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // The settings intent is read from the shadow's started-activity queue, since nothing is
        // really launched under Robolectric.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.garrobex.infrastructure", started.getDataString());
        assertTrue(settings.isFinishing());
    }

    private static void clickLatestDialog(int button) {
        // Takes whichever dialog was shown last, so each click targets the activity set up just
        // before it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the click posted, so finishing and starting the
        // activity have happened before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
