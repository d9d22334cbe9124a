/*
 * Robolectric tests for the alert widgets. An AlertView or SnackBarView is added to a plain
 * activity's content view, and an alert built with PredefinedAlert.AlertBuilder or CustomAlert is
 * shown on it. A Recorder listener logs each callback as a string, so a test can compare the exact
 * order of shown, clicked and closed events. Timed dismissals are fired by advancing the main
 * looper's clock. The last test checks the R id fields against their resource entry names and the
 * snackbar entry of the style table.
 */
package com.garrobex.widget.alertview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {

    /** Records the listener calls in order. */
    static class Recorder implements AlertOptions {
        /**
         * The entries are built from the callbacks' enum values, for example "clicked
         * BUTTON_POSITIVE" or "closed DISMISSED".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onAlertShown(AlertLifecycle alert) {
            events.add("shown");
        }

        @Override
        public void onAlertClosed(AlertLifecycle alert, CloseReason reason) {
            events.add("closed " + reason);
        }

        @Override
        public void onAlertClicked(AlertLifecycle alert, ClickSource source) {
            events.add("clicked " + source);
        }
    }

    /**
     * Adds the view under android.R.id.content, so it sits in the activity's real hierarchy. The
     * returned root is not used by the tests.
     */
    private static ViewGroup content(Activity activity, View container) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(container);
        return root;
    }

    @Test
    public void coachMarkCountdownEndsInTimeoutAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertView alertView = new AlertView(activity);
        content(activity, alertView);
        Recorder recorder = new Recorder();

        // As EnterKeyCoachMark builds it.
        PredefinedAlert alert = new PredefinedAlert.AlertBuilder().dismissAfterOnClick(10000)
                .cancelableMessageResource(R.string.alertview_internal_test_string_do_not_translate)
                .style(recorder).color(AlertColor.COACH_MARK).build();
        alertView.setCurrentAlert(alert);
        assertTrue(alertView.hasCurrentAlert());
        assertEquals(List.of("shown"), recorder.events);

        // Advancing 11 s passes the 10 s dismissal, so every timed callback has run.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

        // The timeout is reported as a BUTTON_TIMEOUT click, then a BUTTON_NEUTRAL click, and only
        // then the close.
        assertEquals(List.of("shown", "clicked BUTTON_TIMEOUT", "clicked BUTTON_NEUTRAL", "closed DISMISSED"),
                recorder.events);
        assertFalse(alertView.hasCurrentAlert());
    }

    @Test
    public void dualButtonAlertReportsPrimaryAsPositiveAndSecondaryAsNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertView alertView = new AlertView(activity);
        content(activity, alertView);
        Recorder recorder = new Recorder();
        alertView.setCurrentAlert(new PredefinedAlert.AlertBuilder().message("Keep it?").style(recorder)
                .dualButtons().primaryMessage("Yes").secondaryMessage("No").build());

        findButton(alertView, "Yes").performClick();
        findButton(alertView, "No").performClick();

        // Neither click closes the alert, since no "closed" event follows.
        assertEquals(List.of("shown", "clicked BUTTON_POSITIVE", "clicked BUTTON_NEGATIVE"), recorder.events);
    }

    @Test
    public void undoSnackbarReportsTheActionAndDismissesAfterItsDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnackBarView snackBar = new SnackBarView(activity);
        content(activity, snackBar);
        Recorder recorder = new Recorder();

        CustomAlert alert = new CustomAlert();
        alert.setMessage("Deleted");
        alert.setPrimaryText("Undo");
        alert.setDuration(com.garrobex.widget.alertview.Duration.SHORT);
        alert.addListener(recorder);
        snackBar.setCurrentAlert(alert);
        // Runs the work posted while the alert is shown, before the buttons are searched for.
        ShadowLooper.idleMainLooper();

        Button undo = findButton(snackBar, "Undo");
        undo.performClick();
        // The snackbar's primary "Undo" is reported as BUTTON_NEUTRAL, and the click leaves the
        // alert showing.
        assertEquals(List.of("shown", "clicked BUTTON_NEUTRAL"), recorder.events);
        assertTrue(snackBar.hasCurrentAlert());

        // 2000 ms is enough for the SHORT duration to run out and dismiss the alert.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("closed DISMISSED", recorder.events.get(recorder.events.size() - 1));
        assertFalse(snackBar.hasCurrentAlert());

        // A snackbar with only its secondary button is measured too.
        CustomAlert keep = new CustomAlert();
        keep.setMessage("Deleted");
        keep.setSecondaryText("Keep");
        snackBar.setCurrentAlert(keep);
        ShadowLooper.idleMainLooper();
        // Measured at an exact width of 1080 px with an unspecified height.
        snackBar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A positive width shows the secondary-only button is laid out and not collapsed.
        assertTrue(findButton(snackBar, "Keep").getMeasuredWidth() > 0);
    }

    @Test
    public void handWrittenIdsNameTheirResourcesAndSnackBarStyleIsNotReadFromClosedHeight() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Walks each nested R class by reflection and checks every public field.
        for (Class<?> type : R.class.getClasses()) {
            for (java.lang.reflect.Field field : type.getFields()) {
                // The styleable class is skipped because its int fields are attribute indices, not
                // resource ids.
                if (field.getType() == int.class && !type.getSimpleName().equals("styleable")) {
                    String name = activity.getResources().getResourceEntryName(field.getInt(null));
                    // Entry names may contain dots, which become underscores in field names. For
                    // example, the entry AlertView.AlertAppearance.SnackBar maps to the field
                    // AlertView_AlertAppearance_SnackBar.
                    assertEquals(field.getName(), name.replace('.', '_'));
                }
            }
        }
        // getStyles is indexed by AlertColor ordinal, so the SNACKBAR slot must hold the snackbar
        // appearance style.
        assertEquals(R.style.AlertView_AlertAppearance_SnackBar,
                new AlertView(activity).getStyles()[AlertColor.SNACKBAR.ordinal()]);
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the given
     * string, or null if none does. contentEquals compares the text's characters, so styled text
     * matches too.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
