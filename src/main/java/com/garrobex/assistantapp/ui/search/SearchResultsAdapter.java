package com.garrobex.assistantapp.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.ActionClickListener;
import com.garrobex.assistantapp.ui.BaseCardListFragment;
import com.garrobex.assistantapp.ui.HeaderView;
import com.garrobex.assistantapp.ui.TimeoutBannerView;
import com.garrobex.assistantapp.ui.results.RowFactory;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.common.util.Logger;
import com.garrobex.search.limits.SearchLimits;
import com.garrobex.universalsearch.QueryManager;
import com.garrobex.universalsearch.results.SearchItem;

import java.util.HashMap;
import java.util.Map;

/**
 * SearchResultsAdapter
 * <p>
 * Adapter to display search results
 */
public class SearchResultsAdapter extends RecyclerView.Adapter {

    /**
     * Allows a listener to respond to the change in the number of search results
     */
    public interface ResultCountListener {
        /**
         * Tells the listener that the result counts have changed
         *
         * @param resultTotalCount Total number of results found
         * @param nextEventIndex   Index of the next event from the current time
         */
        void onCountsChanged(int resultTotalCount, int nextEventIndex);
    }

    private String headerTitle;
    private boolean bannerVisible;
    /**
     * Keyed by provider ID and seeded with this adapter's own source at zero; the map is passed to
     * the query manager for count queries and to the timeout banner.
     */
    private Map<Integer, Integer> resultCounts;
    /**
     * Position 0 is always the header; every later position is either the banner or a result row,
     * never a mix.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RESULT = 1;
    private static final int TYPE_BANNER = 2;
    private static final String TAG = SearchResultsAdapter.class.getSimpleName();

    private ResultCountListener resultListener;
    private Context mContext;
    protected Cursor mCursor;
    protected SearchItem searchSource;

    /**
     * Default constructor
     *
     * @param context        Context within the view is running
     * @param source         Category with which this adapter is associated
     * @param resultListener Listener to result count changes
     */
    public SearchResultsAdapter(Context context, SearchItem source,
                                ResultCountListener resultListener) {
        // The title is resolved once here, so a later change to the source's title is not
        // reflected until a new adapter is built.
        mContext = context;
        searchSource = source;
        headerTitle = source.getLabel(context);
        this.resultListener = resultListener;
        // The field is always null at this point in the constructor, so the map is always created
        // and seeded.
        if (resultCounts == null) {
            resultCounts = new HashMap<>();
            resultCounts.put(this.searchSource.getID(), 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder instances.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Closes the given cursor if it's not null, and not closed
     *
     * @param cursor
     */
    public void closeCursor(Cursor cursor) {
        // Closing an already-closed cursor is skipped, so it is harmless to call this twice on the
        // same cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Sets a new cursor. If the new cursor is not the same as the last one, the
     * last one will be closed
     *
     * @param newCursor
     */
    public void setCursor(Cursor newCursor) {
        // Passing the current cursor again does nothing: it is not closed and no redraw is
        // triggered. Passing null closes the old cursor and empties the list down to the header.
        if (mCursor != newCursor) {
            // The adapter owns the cursor it holds, so the previous one is closed before it is
            // replaced.
            if (mCursor != null) {
                closeCursor(mCursor);
            }
            mCursor = newCursor;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the type of view to use for an item
     *
     * @param position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        // Single header.
        int result;
        // Row 0 is the header in every state.
        if (position == 0) {
            result = TYPE_HEADER;
        } else {
            // While the banner is visible, every row after the header reports banner type;
            // getItemCount limits that to one row.
            if (bannerVisible) {
                result = TYPE_BANNER;
            } else {
                result = TYPE_RESULT;
            }
        }
        return result;
    }

    /**
     * Creates a new view for a specific result or search category
     *
     * @param parent
     * @param viewType
     * @return ViewHolder
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {
            v = new HeaderView(parent.getContext());
        } else if (viewType == TYPE_BANNER) {
            v = new TimeoutBannerView(parent.getContext());
        } else {
            // Result rows are built for the source's MIME type, so all results in one adapter
            // share one row layout.
            v = RowFactory.createForType(searchSource.getMimeType(), parent.getContext(),
                    -1);
        }
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bindHeader() {
            // The instanceof checks keep a holder from binding data its view cannot show if the
            // view type and position ever disagree.
            if (itemView instanceof HeaderView) {
                HeaderView header = (HeaderView) itemView;
                int overflow = getOverflowCount();
                // The overflow suffix appears only when there are more results than the limit. For
                // example, 25 results with a limit of 20 shows "Title (5)"; 15 results gives -5
                // and no suffix.
                header.setHeaderText(headerTitle + (overflow <= 0 ? "" : " (" + String.valueOf(overflow) + ")"));
                header.setHeaderColor(searchSource.getColor());
                // The description is cleared on every bind so a recycled header view keeps no
                // earlier text.
                header.setDescriptionText("");
                header.setIsNLPQuery(searchSource.isCompound());
                header.setHeaderIcon(searchSource.getIconDrawable(mContext), SearchHelper.getInstance()
                        .iconFor(searchSource.getMimeType()));
            }
        }

        public void bindBanner() {
            if (itemView instanceof TimeoutBannerView) {
                TimeoutBannerView banner = (TimeoutBannerView) itemView;
                banner.setVisibility(View.VISIBLE);
                // The banner gets the whole count map along with the title.
                banner.setQueryDetails(resultCounts, headerTitle);
            }
        }

        public void bindResult(SearchResult result, int index) {
            if (itemView instanceof SearchResultView) {
                SearchResultView view = (SearchResultView) itemView;
                view.bind(result, index);
                view.setOnClickListener(new ActionClickListener(result));
            }
        }
    }

    /**
     * Binds the view to the given index position
     *
     * @param holder
     * @param index
     */
    public void bindItemViewHolder(ItemViewHolder holder, int index) {
        // The view type is recomputed from the position rather than the holder, so it follows the
        // current bannerVisible value.
        Logger.info(TAG, "Element " + index + " set.");

        if (getItemViewType(index) == TYPE_HEADER) {
            // Bind header to view holder.
            holder.bindHeader();
        } else if (getItemViewType(index) == TYPE_BANNER) {
            holder.bindBanner();
        } else {
            // Bind result to view holder.
            // Subtract 1 to adjust for header row
            if (mCursor != null && !mCursor.isClosed() && index >= 1 && index <= mCursor.getCount()) {
                mCursor.moveToPosition(index - 1);
                SearchResult sr = new SearchResult(mContext, mCursor);
                // The query text is built with the 1-based adapter index, while the row itself is
                // bound with the 0-based cursor index.
                sr.setQuery(mContext.getString(R.string.search_result_item_description,
                        headerTitle, index));
                sr.setCategoryId(searchSource.getMimeType());
                sr.setSearchTerm(SearchState.getInstance().getSearchTerm());
                sr.setProviderId(searchSource.getID());
                holder.bindResult(sr, index - 1);
                // Only the first result reports its prediction to the hosting context.
                if (index != 1) return;
                // The cast below requires the adapter's Context to implement
                // OnPredictionSelectedListener, or it throws ClassCastException.
                if (sr.getPrediction() == null || sr.getSearchTerm() == null
                        || mContext == null) return;
                ((BaseCardListFragment.OnPredictionSelectedListener) mContext).onPredictionSelected(sr.getPrediction(),
                        sr.getSearchTerm());
            }
        }
    }

    /**
     * Gets the count of items in the adapter
     * 1 is added for the header
     *
     * @return Count of items in this adapter
     */
    @Override
    public int getItemCount() {
        // In the timeout state the list is exactly the header plus one banner row, whatever cursor
        // is held.
        if (bannerVisible) {
            return 2;
        }
        return 1 + getResultCount();
    }

    /**
     * Gets the total result count
     *
     * @return Total number of results
     */
    private int getResultCount() {
        int count = 0;
        // A closed cursor counts as zero results instead of throwing on getCount.
        if (mCursor != null && !mCursor.isClosed()) {
            count = mCursor.getCount();
        }
        return count;
    }

    /**
     * Returns the overflow count, which is determined by taking the total number
     * of results less the result limit, if there are any results
     *
     * @return Overflow count
     */
    private int getOverflowCount() {
        int resultCount = getResultCount();

        // With no results this returns 0 without reading the limit. Otherwise the value can be
        // negative when results are below the limit, and callers must treat that as no overflow.
        if (resultCount > 0) {
            int limit = getResultLimit();
            return resultCount - limit;
        }

        return 0;
    }

    /*
     * Gets the item result limit
     *
     * @return Result item limit
     */
    protected int getResultLimit() {
        // This is protected so subclasses can apply a different limit to the overflow count.
        return SearchLimits.DEFAULT_COUNT;
    }

    /*
     * Refresh the current result counts
     * @param queryManager Query manager that gets callbacks related to queries
     */
    public void refreshCounts(QueryManager queryManager) {
        // Both checks guard against a null manager or map; in practice the constructor always
        // creates the map.
        if (queryManager != null && resultCounts != null) {
            queryManager.search(SearchState.getInstance().getSearchTerm(), resultCounts);
        }
    }

    /**
     * Handles the search results: saves cursor and updates result notification
     * listener. If the search term doesn't match the last term, this result is
     * ignored. Also disregards the result if hasTimeout is true, and invokes the
     * result listener to signal the timeout
     *
     * @param mimeType
     * @param searchTerm
     * @param hasTimedOut
     * @param c
     */
    public void onSearchResults(String mimeType, String searchTerm, long queryTime, boolean hasTimedOut,
                                Cursor c) {
        // The start time is taken before any work so the logged time covers this method's
        // processing plus the query time passed in.
        final long startTime = System.currentTimeMillis();
        // The count is read before the cursor may be closed below, because a closed cursor cannot
        // be counted.
        final int count = c == null ? 0 : c.getCount();

        // Results for a term other than the current one, compared case-insensitively, are
        // discarded. Their cursor is closed here because nothing else will take ownership of it.
        if (!SearchState.getInstance().getSearchTerm().equalsIgnoreCase(
                searchTerm)) {
            closeCursor(c);
            return;
        }

        // On timeout the incoming cursor is closed rather than stored. The previously held cursor
        // stays in mCursor but is hidden, because getItemCount returns 2.
        if (hasTimedOut) {
            bannerVisible = true;
            closeCursor(c);
            notifyDataSetChanged();

            // Show timed out header.
            if (resultListener != null) {
                // The next-event index is reported as 0 because no cursor is kept to search.
                resultListener.onCountsChanged(count, 0);
            }
        } else {
            // If the previous state was that is was a timeout then
            // reset header.
            if (bannerVisible) {
                // Clearing the flag before setCursor matters: setCursor's notifyDataSetChanged
                // then redraws in result mode. If the same cursor arrives again, setCursor does
                // not notify, so the banner-to-results switch would not be redrawn.
                bannerVisible = false;
            }
            setCursor(c);

            if (resultListener != null) {
                // This reads mCursor after setCursor, which is the incoming cursor c.
                int nextIndex = SearchHelper.getInstance()
                        .findNextEventPosition(mCursor, searchSource.getMimeType());
                resultListener.onCountsChanged(count, nextIndex);
            }
            // The query time is added to the time spent here; both are in milliseconds.
            long processTime = System.currentTimeMillis() - startTime + queryTime;
            Logger.info(TAG, "N2N-Perf: Category: " + mimeType + " Time: " + processTime + " Count: " + count +
                    " Term: " + Logger.redact("universalsearch", searchTerm));
        }
    }
}
