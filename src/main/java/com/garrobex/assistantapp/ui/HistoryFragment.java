package com.garrobex.assistantapp.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.HistoryScrollHandler;
import com.garrobex.assistantapp.history.UserHistoryContract;
import com.garrobex.common.cursor.SortedMergeCursor;
import com.garrobex.common.cursor.compare.CompositeComparator;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.widget.alertview.SnackBarView;

/**
 * Class representing the history card used within the Assistant App. This class consists of a ListView
 * of History Items and can be swipped and dismissed to remove items from the History.
 */
public class HistoryFragment extends BaseCardListFragment {
    private static final String TAG = HistoryFragment.class.toString();

    /**
     * Columns requested from every profile's history provider. result_opened_timestamp is also the
     * key used for sorting and merging.
     */
    private static final String[] PROJECTION = new String[]{
            "primary_text",
            "secondary_text",
            "imageuri",
            "imagedata",
            "_id",
            "category_id",
            "viewinfo",
            "profile_value",
            "search_term",
            "result_opened_timestamp",
    };

    private HistoryListAdapter adapter;
    private Context mContext;
    private SnackBarView snackBar;
    private ViewGroup backgroundLayout;
    private ListView historyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume so the list is current each time the card comes back into
        // view.
        Logger.debug(TAG, "onResume()");
        reloadHistory();
        super.onResume();
    }

    @Override
    public void onPause() {
        // snackBar is set only in onCreateView, so this assumes a view was created before the
        // fragment pauses.
        snackBar.clearCurrentAlert();
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView() called!");

        View rootView = inflater.inflate(R.layout.fragment_history_list, container, false);
        backgroundLayout = (ViewGroup) rootView.findViewById(R.id.background_layout);
        historyList = (ListView) rootView.findViewById(R.id.history_list_view);

        // Added with isSelectable false, so the header row is not clickable. It also shifts
        // adapter positions by one in the ListView.
        View header = inflater.inflate(R.layout.history_list_header_view, null);
        historyList.addHeaderView(header, null, false);

        // mContext comes from onAttach, which runs before onCreateView.
        adapter = new HistoryListAdapter(mContext, null, 0);
        historyList.setAdapter(adapter);

        HistoryItemClickListener clickListener = new HistoryItemClickListener(this);
        historyList.setOnItemClickListener(clickListener);

        snackBar = (SnackBarView) rootView.findViewById(R.id.snackbar);

        HistoryScrollHandler scrollHandler = DeleteHistoryItemListener.createSwipeListener(this, historyList, snackBar);
        historyList.setOnTouchListener(scrollHandler);
        historyList.setOnScrollListener(scrollHandler.getScrollListener());

        // History is queried again here and again in onResume, so the first display runs the query
        // twice.
        reloadHistory();

        return rootView;
    }

    /**
     * This is called from the onResume() and onCreateView() methods to reload the whole history list.
     */
    public void reloadHistory() {
        // -1 acts as an id that no row matches, so no row is filtered out.
        queryHistory(-1);
    }

    /**
     * Take in an id that we want to filter out of the results set and then query the Profile Manager to get all History related
     * items from all accessible profiles.
     *
     * @param idToFilter is the id that we want to filter out
     */
    public void queryHistory(int idToFilter) {
        Cursor mergeCursor = null;
        try {
            // Runs one query per accessible profile, each excluding idToFilter and sorted newest
            // first. Any failure is logged and treated as an empty history.
            Cursor[] cursors = ProfileManager.queryAccessibleProfiles(getActivity(),
                    UserHistoryContract.CONTENT_URI,
                    PROJECTION,
                    "_id != ?",
                    new String[]{Integer.toString(idToFilter)},
                    "result_opened_timestamp DESC"
            );
            // If there is more than one cursor, merge the results in the correct order
            if (cursors.length > 1) {
                CompositeComparator comparator = new CompositeComparator.Builder()
                        .orderBy("result_opened_timestamp DESC").build();
                // Merges the per-profile cursors, each already sorted newest first, into a single
                // newest-first list using the same sort key.
                mergeCursor = new SortedMergeCursor(cursors, comparator, true);
            } else if (cursors.length == 1) {
                mergeCursor = cursors[0];
            } // else zero-length array, invalid...
        } catch (Exception e) {
            Logger.error(TAG, "Error happened when querying the usage history CP! ", e);
        }

        // A null or empty result hides the list and shows the empty-state background instead.
        if (mergeCursor == null || mergeCursor.getCount() == 0) {
            if (historyList != null) {
                historyList.setVisibility(View.GONE);
            }
            if (backgroundLayout != null) {
                backgroundLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (historyList != null) {
                historyList.setVisibility(View.VISIBLE);
            }
            if (backgroundLayout != null) {
                backgroundLayout.setVisibility(View.GONE);
            }
        }

        if (adapter != null) {
            // changeCursor closes the previous cursor, and the adapter then owns the new one.
            // Without an adapter, the new cursor is closed here so it does not leak.
            adapter.changeCursor(mergeCursor);
        } else if (mergeCursor != null) {
            mergeCursor.close();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach()");
        super.onAttach(activity);
        mContext = activity;

    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView()");
        super.onDestroyView();
        // Make sure we no longer have any references to the cards views and adapter so we don't leak them
        if (historyList != null) {
            historyList.setOnItemClickListener(null);
            historyList.setAdapter(null);
            historyList.setOnTouchListener(null);
            historyList.setOnScrollListener(null);
        }
        if (adapter != null) {
            // Passing null closes the current cursor when the view is torn down.
            adapter.changeCursor(null);
        }
    }
}
