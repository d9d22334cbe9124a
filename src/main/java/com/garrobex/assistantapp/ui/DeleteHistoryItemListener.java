/*
 * Turns a swipe on a history row into an undoable delete. The swipe callback reads the row's _id
 * and profile_value from the list's cursor, then shows a short snack bar alert with an undo
 * button, with a listener instance attached that holds those two values. When the alert is shown,
 * the fragment is asked to query history for that id. When the alert closes, the row is deleted
 * through ProfileManager unless undo was pressed, and history is reloaded in both cases. Each
 * swipe creates its own listener, so an undo flag belongs to one alert only.
 */
package com.garrobex.assistantapp.ui;

import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.HistoryScrollHandler;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.widget.alertview.AlertLifecycle;
import com.garrobex.widget.alertview.AlertOptions;
import com.garrobex.widget.alertview.CustomAlert;
import com.garrobex.widget.alertview.Duration;
import com.garrobex.widget.alertview.SnackBarView;

/**
 * One instance serves one alert; the list, fragment, bar, id and profile value are fixed at
 * construction and only undoRequested changes afterwards.
 */
public class DeleteHistoryItemListener implements AlertOptions {
    private static final String TAG = DeleteHistoryItemListener.class.getSimpleName();

    private ListView mListView;
    private HistoryFragment historyController;
    private SnackBarView snackBar;
    private int itemId;
    private int profileValue;
    /**
     * Set only by the undo button; it decides in onAlertClosed whether the delete happens.
     */
    private Boolean undoRequested = false;

    //Created when a history item is swiped away
    public DeleteHistoryItemListener(ListView listView
                                    , HistoryFragment controller
                                    , SnackBarView bar
                                    , int requestedId
                                    , int providedProfileValue) {
        mListView = listView;
        historyController = controller;
        snackBar = bar;
        itemId = requestedId;
        profileValue = providedProfileValue;
    }

    /**
     * Builds the swipe handler for the history list. The list's adapter must be a
     * HeaderViewListAdapter wrapping a CursorAdapter, because onDismiss casts to both.
     */
    public static HistoryScrollHandler createSwipeListener(final HistoryFragment historyController, final ListView listView, final SnackBarView snackBar) {
        HistoryScrollHandler.Callback callback = new HistoryScrollHandler.Callback() {
            @Override
            public boolean canDismiss(int position) {
                // Position 0 is the list header, so it can never be swiped away; every other row
                // can.
                return position == 0 ? false :  true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // dismiss the snack bar if it is still showing
                if (snackBar.hasCurrentAlert() ) {
                    snackBar.clearCurrentAlert();
                }

                // Only the first entry is used; the array is reverse sorted, so this is the
                // highest dismissed position, and any other position in the same call gets no
                // alert.
                int swipedPosition = reverseSortedPositions[0];
                if (listView != null) {
                    final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)listView.getAdapter();
                    if (headerAdapter != null && headerAdapter.getWrappedAdapter() != null) {
                        final CursorAdapter listAdapter = (CursorAdapter)headerAdapter.getWrappedAdapter();
                        final Cursor itemCursor = listAdapter.getCursor();
                        if (itemCursor != null) {
                            // List positions count the header and cursor rows do not, so swiping
                            // list position 3 reads cursor row 2.
                            if (!itemCursor.moveToPosition(swipedPosition-1)) {
                                throw new IllegalStateException(TAG + "couldn't move cursor to that position " + (swipedPosition-1));
                            }
                            // If a column is missing, the exception is only logged and the
                            // listener is still created with -1 for any value that was not read.
                            int itemId = -1;
                            int profileValue = -1;
                            try {
                                itemId = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("_id"));
                                profileValue = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("profile_value"));
                            } catch (IllegalArgumentException exception) {
                                Logger.e(TAG, "Error occurs in DB: " + exception.toString());
                            }


                            CustomAlert alert = new CustomAlert();
                            alert.setMessageResourceId(R.string.dialog_message_delete_history_item);
                            alert.setPrimaryTextRes(R.string.undo);
                            alert.setDuration(Duration.SHORT);
                            // A new listener per alert keeps the captured id and the undo flag
                            // separate between swipes.
                            alert.addListener(new DeleteHistoryItemListener(listView, historyController, snackBar, itemId, profileValue));

                            snackBar.setCurrentAlert(alert);
                        }
                    }
                }
            }
        };

        return new HistoryScrollHandler(listView, callback);
    }

    @Override
    public void onAlertShown(AlertLifecycle alertContent) {
        // Showing the alert only asks the fragment to query history with this id; the stored row
        // stays until onAlertClosed decides.
        historyController.queryHistory(this.itemId);
    }

    @Override
    public void onAlertClosed(AlertLifecycle alertContent, CloseReason dismissal) {
        // The delete happens only here, after the alert closes without undo; the reload then runs
        // either way so the list matches storage.
        if (!undoRequested) {
            deleteItem();
        }

        historyController.reloadHistory();
    }

    @Override
    public void onAlertClicked(AlertLifecycle alertContent, ClickSource button) {
        // BUTTON_NEUTRAL is the undo button. Any other click just clears the alert and leaves
        // undoRequested false, so a later onAlertClosed still deletes.
        if (button == ClickSource.BUTTON_NEUTRAL) {
            undoRequested = true;
            historyController.reloadHistory(); //reload the item that were deleted
        }
        snackBar.clearCurrentAlert();
    }

    private void deleteItem(){
        // The item URI is the contract's content URI with the id appended, so id 42 gives
        // CONTENT_URI/42, and the selection also restricts to _id = 42; the row's profileValue is
        // passed along with it.
        Uri uri = Uri.parse(UserHistoryContract.CONTENT_URI.toString() + "/" + itemId);
        ProfileManager.deleteForProfile(mListView.getContext(),
                profileValue,
                uri,
                "_id = ?",
                new String[]{Integer.toString(itemId)});
    }
}
