/*
 * Reopens a tapped history entry. The list position is mapped to a cursor row, and that row's _id
 * and profile_value are read. The full history record is then queried for that profile and turned
 * into a SearchResult, which is launched through the inherited setSearchResult and handleClick.
 * The search term is copied from the list's cursor when that column exists. setSearchResult must
 * run before handleClick, because this listener's constructor passes no result to the launcher.
 */
package com.garrobex.assistantapp.ui;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;

import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;

public class HistoryItemClickListener extends SearchResultLauncher implements AdapterView.OnItemClickListener {
    private static final String TAG = HistoryItemClickListener.class.getSimpleName();

    private HistoryFragment callback;

    HistoryItemClickListener(HistoryFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // The parent's adapter must be a HeaderViewListAdapter wrapping a CursorAdapter; either
        // cast throws otherwise.
        final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)((AbsListView)parent).getAdapter();
        final CursorAdapter listAdapter = (CursorAdapter)headerAdapter.getWrappedAdapter();
        final Cursor itemCursor = listAdapter.getCursor();
        // Position 0 is the header row, which has no cursor row behind it, so it is logged and
        // ignored; position 1 maps to cursor row 0.
        if (position < 1) {
            Log.e(TAG, "Invalid position " + position + " in history list click handler, ignoring");
        } else {
            // move to correct position and retrieve info about history item within it
            if (!itemCursor.moveToPosition(position - 1)) {
                throw new IllegalStateException(TAG + "couldn't move cursor to position " + (position-1));
            }
            final int itemId = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("_id"));
            final int profileValue = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("profile_value"));
            Uri uri = Uri.parse(UserHistoryContract.CONTENT_URI.toString() + "/" + itemId);
            Cursor historyItem = null;
            try {
                // Any failure in the query is logged at debug level, and the click is dropped
                // without launching anything.
                historyItem = ProfileManager.queryProfile(v.getContext(),
                        profileValue,
                        uri,
                        UserHistoryContract.Columns.COLUMNS,
                        null,
                        null,
                        "_id DESC");
            } catch (Exception exception) {
                Logger.d(TAG, exception.getMessage());
                return;
            }

            // A null cursor throws, and an empty cursor is closed and then throws, so only a found
            // record reaches the launch.
            if (historyItem == null) {
                throw new IllegalStateException(TAG + " Null cursor onItemClick()");
            } else if (historyItem.moveToPosition(0)) {
                SearchResult result = new SearchResult(v.getContext(), historyItem);
                // The search term comes from the list's cursor, not from historyItem;
                // getColumnIndex returns -1 when the column is absent, which skips the copy.
                int searchTermIndex = itemCursor.getColumnIndex("search_term");
                // check that there is a search term (which might not be present for older history items)
                if (searchTermIndex > -1)
                    result.setSearchTerm(itemCursor.getString(searchTermIndex));
                // close cursor then launch intent
                historyItem.close();
                // historyItem is already closed at this point, so the SearchResult must not read
                // from that cursor during the launch.
                setSearchResult(result);
                handleClick(v);
            } else {
                // close cursor before throwing exception
                historyItem.close();
                throw new IllegalStateException(TAG + " couldn't move cursor to 0 element");
            }
        }
    }
}
