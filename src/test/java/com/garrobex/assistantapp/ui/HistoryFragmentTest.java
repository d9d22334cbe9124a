/*
 * Exercises the history list. Three seeded rows show newest first, and a click relaunches the
 * stored contact. A swipe removes the row from the list at once and shows a snackbar, but the
 * provider deletes it only after the snackbar's time has passed. Undo brings the row back and
 * keeps it. The helpers seed and reload history, find a view by text, fake a horizontal swipe with
 * touch events, and count provider rows.
 */
package com.garrobex.assistantapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.assistantapp.AssistantTestSupport;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.history.UserHistoryContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void listsNewestFirstRelaunchesOnClickAndDeletesASwipedRowWhenTheSnackbarCloses() {
        Activity activity = AssistantTestSupport.startBehindTheGate();
        HistoryFragment fragment = showHistory(activity);
        ListView list = fragment.getView().findViewById(R.id.history_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three rows give an adapter count of 4, and the newest row is child 1, so position 0 is
        // not a history row.
        assertEquals(4, list.getAdapter().getCount());
        View newest = list.getChildAt(1);
        // "Ann 3" has the largest timestamp, 1003, so newest-first order puts it at the top.
        assertEquals("Ann 3", ((TextView) newest.findViewById(R.id.history_text_view)).getText().toString());

        list.performItemClick(newest, 1, list.getItemIdAtPosition(1));
        Intent relaunched = shadowOf(activity).getNextStartedActivity();
        // The path is contacts/lookup/<viewinfo>/<duid>; historyRow stored "lookup-Ann 3" and the
        // hash code of the title.
        assertEquals(Arrays.asList("contacts", "lookup", "lookup-Ann 3", String.valueOf("Ann 3".hashCode())),
                relaunched.getData().getPathSegments());

        swipe(list, newest);
        // After 500 ms the list has already dropped the row and the snackbar shows, yet the
        // provider still holds all three rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(fragment.getView().findViewById(R.id.snackbar).isShown());
        assertEquals(3, count(activity));

        // Three more seconds let the snackbar run out. Only then is the row deleted from the
        // provider, while the list keeps its count of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, count(activity));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void undoBringsTheSwipedRowBackAndKeepsIt() {
        Activity activity = AssistantTestSupport.startBehindTheGate();
        HistoryFragment fragment = showHistory(activity);
        ListView list = fragment.getView().findViewById(R.id.history_list_view);

        swipe(list, list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, list.getAdapter().getCount());
        // The undo button is found by its text inside the snackbar.
        View undo = find(fragment.getView().findViewById(R.id.snackbar), activity.getString(R.string.undo));
        undo.performClick();
        // The wait runs past the snackbar's time, to show the undone row is not deleted later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(3, count(activity));
        assertEquals(4, list.getAdapter().getCount());
    }

    private static HistoryFragment showHistory(Activity activity) {
        // Inserts "Ann 1" to "Ann 3" at 1001 to 1003. The fragment is then told to reload, and the
        // looper is idled so the list is filled before it is read.
        for (int i = 1; i <= 3; i++) {
            activity.getContentResolver().insert(UserHistoryContract.CONTENT_URI,
                    AssistantTestSupport.historyRow("Ann " + i, 1000 + i));
        }
        HistoryFragment fragment = (HistoryFragment) AssistantTestSupport.current(activity);
        fragment.reloadHistory();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void swipe(ListView list, View row) {
        // The swipe presses 10 px in from the row's left edge at its vertical middle. Five moves
        // follow, each 10 ms apart and 15% of the row width further, and the lift comes at 75%
        // after 60 ms. For a 400 px row the moves land at +60, +120, +180, +240 and +300, and the
        // lift at +300.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + step * row.getWidth() * 0.15f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP,
                x + row.getWidth() * 0.75f, y, 0));
    }

    private static int count(Activity activity) {
        // Counts the provider's stored rows, as opposed to the list's own count; the cursor is
        // closed on return.
        try (Cursor c = activity.getContentResolver().query(UserHistoryContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
