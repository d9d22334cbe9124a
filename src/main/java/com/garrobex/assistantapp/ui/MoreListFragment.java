/*
 * Fragment that shows one category of search results in a RecyclerView and keeps them in step with
 * the current search term. onResume registers it with the QueryManager and SearchState and starts
 * a search, and onPause unregisters both. Term changes call startSearch, which asks the adapter to
 * refresh counts. Results arrive in onResult on a callback thread, where stale ones are closed and
 * dropped and the rest are passed to the adapter on the UI thread. The chosen SearchItem is shared
 * between threads and is read and written under a ReentrantLock.
 */
package com.garrobex.assistantapp.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.assistantapp.EventTracker;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.EnterKeyCoachMark;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.search.SearchResultsAdapter;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.QueryManager;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchResults;

import java.util.concurrent.locks.ReentrantLock;

public class MoreListFragment extends BaseCardListFragment
        implements SearchState.SearchTermListener, SearchResultsAdapter.ResultCountListener,
        QueryManager.QueryResultObserver {
    private static final String TAG = MoreListFragment.class.getSimpleName();

    protected RecyclerView mRecyclerView = null;
    /**
     * Created once per view in onCreateView and cleared in onDestroyView. startSearch and the
     * posted result handler check it for null.
     */
    protected SearchResultsAdapter adapter = null;
    protected SearchItem searchable = null;
    private View noResultsView;

    /**
     * Guards searchable, which is read on the query callback thread in onResult and
     * written on the UI thread.
     */
    private ReentrantLock lock = new ReentrantLock();

    public enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    public interface SearchableListener {
        public void onSearchableChanged(final SearchItem si);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView(): " + this);
        View view = inflater.inflate(R.layout.fragment_more_list, container, false);
        view.setTag(TAG);

        noResultsView = view.findViewById(R.id.no_results_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // On recreation, searchable is restored from the id that onSaveInstanceState stored.
        // Without a saved id, the value set through setSearchable is kept.
        lock.lock();
        if (savedInstanceState != null && savedInstanceState.containsKey("searchableId")) {

            searchable = SearchHelper.getInstance().getUniversalSearch(this.getActivity()).getSearchables()
                    .getSearchable(savedInstanceState.getInt("searchableId"));
        }
        lock.unlock();
        // The adapter needs a searchable; if none was set or restored, the RecyclerView gets a
        // null adapter.
        if (adapter == null && searchable != null) {
            adapter = new SearchResultsAdapter(this.getActivity(), searchable, this);
        }
        mRecyclerView.setAdapter(adapter);
        setLayoutManagerType(LayoutManagerType.LINEAR_LAYOUT_MANAGER);

        ((SearchableListener) this.getActivity()).onSearchableChanged(searchable);

        return view;
    }

    @Override
    public void onCountsChanged(int itemCount, int updateIndex) {
        // Scrolls so that the row after updateIndex sits at the top; for example, updateIndex 4
        // puts position 5 at offset 0. Indices 0 and 1 leave the scroll position alone. The cast
        // assumes the linear manager that setLayoutManagerType installs.
        if (updateIndex > 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(updateIndex + 1, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()");
        // Registering twice throws IllegalStateException, which is logged and ignored, so a
        // repeated registration does not crash the fragment.
        if (SearchHelper.getInstance().getUniversalSearch(this.getActivity()) != null) {
            try {
                SearchHelper.getInstance().getUniversalSearch(this.getActivity()).registerObserver(this);
                Logger.debug(TAG, "Registered MoreListFragment with QueryManager!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already registered!");
            }
        }
        if (SearchState.getInstance() != null) {
            try {
                SearchState.getInstance().registerObserver(this);
                Logger.debug(TAG, "Registered CardListFragment with SearchTermHelper!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already registered!");
            }
        }
        // A search is started on every resume with the current term, since term changes are not
        // received while the fragment is paused.
        startSearch(SearchState.getInstance().getSearchTerm());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
        if (SearchHelper.getInstance().getUniversalSearch(this.getActivity()) != null) {
            try {
                SearchHelper.getInstance().getUniversalSearch(this.getActivity()).unregisterObserver(this);
                Logger.debug(TAG, "Unregistered MoreListFragment with QueryManager!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already unregistered!");
            }
        }
        if(SearchState.getInstance() != null) {
            try {
                SearchState.getInstance().unregisterObserver(this);
                Logger.debug(TAG, "Unregistered CardListFragment with SearchTermHelper!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already unregistered!");
            }
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView()");
        super.onDestroyView();

        // Detaching the adapter lets the RecyclerView let go of its item views. Clearing adapter
        // also makes any result handler already posted to the UI thread skip its work.
        mRecyclerView.setAdapter(null);

        mRecyclerView = null;
        adapter = null;
        lock.lock();
        searchable = null;
        lock.unlock();
    }

    @Override
    public void onResult(SearchResults results) {
        Logger.debug(TAG, "onResult() is called for mime type: " + results.getMimeType());
        final boolean timedOut = results.isTimedOut();
        final String mimeType = results.getMimeType();
        final String searchTerm = results.getSearchTerm();

        if (timedOut) {
            EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.TIMEOUT_EXCEPTION, mimeType);
        }

        final Cursor cursor = results.getCursor();

        final int resultCount = cursor == null ? 0 : cursor.getCount();
        int id = results.getID();

        // Results for a term other than the current one, compared ignoring case, are stale: their
        // cursor and results are closed, and only the timing is logged.
        if (!SearchState.getInstance().getSearchTerm().equalsIgnoreCase(results.getSearchTerm())) {
            if (cursor != null) {
                cursor.close();
            }
            results.close();
            Logger.debug(TAG, "NON-UI-Perf: Category: " + mimeType + " Time: " + results.getQueryTime() + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
            return;
        }

        // The id check reads searchable under the lock, since setSearchable and onDestroyView
        // write it on the UI thread. The lock is released on both paths before closing or posting.
        lock.lock();
        if (id != searchable.getID()) {
            lock.unlock();
            if (cursor != null) {
                cursor.close();
            }
            results.close();
            Logger.debug(TAG, "NON-UI-Perf: Category: " + mimeType + " Time: " + results.getQueryTime() + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
            return;
        }
        lock.unlock();

        if (cursor != null) {
            cursor.moveToFirst();
        }
        final long searchTime = results.getQueryTime();

        Logger.debug(TAG, "NON-UI-Perf: Category: " + mimeType + " Time: " + searchTime + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
        // The work is posted because views may only be touched on the UI thread. The adapter null
        // check covers a view destroyed between posting and running. On this path the cursor is
        // not closed here but is passed on to the adapter.
        this.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        if (adapter != null) {
                            // A null or empty cursor shows the no-results view, and any rows hide
                            // it.
                            if ((cursor == null ? 0 : cursor.getCount()) <= 0) {
                                noResultsView.setVisibility(View.VISIBLE);
                            }
                            else {
                                noResultsView.setVisibility(View.GONE);
                            }

                            adapter.onSearchResults(mimeType, searchTerm, searchTime, timedOut, cursor);
                        }
                    }
                }
        );
    }

    @Override
    public void openSelectedCard() {
        EnterKeyCoachMark ekcm = EnterKeyCoachMark.getInstance();
        // The coach mark is disallowed first, whatever the category.
        ekcm.setAllowed(false);

        // Only the instant-action category acts here. For it, the child view one past the first
        // visible position is clicked, and nothing happens if that child does not exist.
        if ("universalsearch/vnd.bb.instantaction".equals(searchable.getMimeType())) {
            if (mRecyclerView != null) {
                LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                View firstElement = mRecyclerView.getChildAt(lm.findFirstVisibleItemPosition() + 1);

                if (firstElement != null) {
                    firstElement.callOnClick();
                }
            } else {
                Logger.error(TAG, "First item is null");
            }
        }
    }

    /**
     * The assignment is done under the lock because onResult reads searchable on another thread.
     */
    public void setSearchable(SearchItem searchable) {
        lock.lock();
        if (this.searchable != searchable) {
            this.searchable = searchable;
        }
        lock.unlock();
    }

    public void setLayoutManagerType(LayoutManagerType layoutManagerType) {
        // With a layout manager already installed, the requested type is ignored and the list only
        // scrolls back to its first fully visible item. The cast assumes a linear manager.
        if (mRecyclerView.getLayoutManager() != null) {
            int scrollPosition =
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
            mRecyclerView.scrollToPosition(scrollPosition);
        } else {

            // Every layout type currently uses a linear layout manager.
            switch (layoutManagerType) {
                case GRID_LAYOUT_MANAGER:
                case LINEAR_LAYOUT_MANAGER:
                default:
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.scrollToPosition(0);
                    break;
            }
        }
    }

    @Override
    protected void startSearch(String searchTerm) {
        try {
            QueryManager universalSearch = SearchHelper.getInstance().getUniversalSearch(this.getActivity());
            Logger.debug(TAG, "startSearch() with SearchTerm: " + Logger.redact(TAG, searchTerm) + " QueryManager: " + universalSearch + " Adapter: " + adapter);

            if (universalSearch != null && adapter != null) {
                // An empty term clears the adapter's cursor instead of querying; any other term
                // refreshes counts through the QueryManager. Nothing happens until both the
                // QueryManager and the adapter exist, and any exception, including one from a null
                // term, is printed and swallowed.
                if (searchTerm.isEmpty()) {
                    adapter.setCursor(null);
                } else {
                    adapter.refreshCounts(universalSearch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the id read back in onCreateView. Nothing is stored when searchable is null.
        if (searchable != null) {
            outState.putInt("searchableId", searchable.getID());
        }
    }

    @Override
    public void onSearchTermChanged(String searchTerm) {
        startSearch(searchTerm);
    }
}
