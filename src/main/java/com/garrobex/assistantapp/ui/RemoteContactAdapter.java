/*
 * RecyclerView adapter that loads contacts from one remote directory through a LoaderManager and
 * shows them as search result rows. The constructor takes the first searchable read from the
 * universal search package, and its URI, projection and mime type drive the query and the row
 * views. onCreateLoader builds the query, and onLoadFinished installs the resulting cursor,
 * sometimes with one extra row appended, then reports the count to the listener. Binding reads
 * rows straight from that cursor.
 */
package com.garrobex.assistantapp.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.ui.results.RowFactory;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.assistantapp.ui.search.SearchResultsAdapter;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.universalsearch.QueryManager;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchableXmlLoader;


public class RemoteContactAdapter extends RecyclerView.Adapter<RemoteContactAdapter.ResultViewHolder>
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = RemoteContactAdapter.class.getSimpleName();
    /**
     * Used both as the query limit and as the threshold for appending the extra row in
     * onLoadFinished.
     */
    private static int maxResults = 100;
    private static final String SEARCH_AUTHORITY = "com.garrobex.universalsearch";
    private static final String CONTACT_SEARCHABLES_PATH = "remote.contact.searchables";

    private String directory;
    private SearchItem searchable;

    private SearchResultsAdapter.ResultCountListener listener;

    private Context mContext;
    private Cursor mCursor;
    private String queryPath;

    public RemoteContactAdapter(Context context, String queryPath, String directory, SearchResultsAdapter.ResultCountListener listener) {
        mContext = context;
        this.queryPath = queryPath;
        this.directory = directory;
        this.listener = listener;

        SearchableXmlLoader loader = new SearchableXmlLoader(mContext);
        loader.addPackage("com.garrobex.universalsearch", "remote.contact.searchables");
        // At least one searchable must be found; only the first one is used.
        searchable = loader.getAllSearchables().get(0);
    }

    public void setCursor(Cursor cursor) {
        // Only a different cursor reference triggers a full refresh, and the previous cursor is
        // not closed here.
        if (mCursor != cursor) {
            mCursor = cursor;

            this.notifyDataSetChanged();
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row is built for the searchable's mime type, whatever view type is asked for.
        SearchResultView itemView =
                RowFactory.createForType(searchable.getMimeType(), viewGroup.getContext(), -1);

        ResultViewHolder viewHolder = new ResultViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder viewHolder, int i) {
        Logger.debug(TAG, "Element " + i + " set.");
        // A null or closed cursor leaves the row unbound. The row's query text comes from a string
        // resource formatted with the position.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.moveToPosition(i);
            if (mCursor.getPosition() >= 0) {
                SearchResult result = new SearchResult(mContext, mCursor);
                result.setQuery(mContext.getString(R.string.remote_contact_search_result_item_description, i));
                viewHolder.setSearchResultData(result);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getResultCount();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////// LoaderManager
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ContentQueryBuilder cqb = new ContentQueryBuilder();

        // The query URI is the searchable's URI plus queryPath, with directory,
        // deferred_snippeting=1 and limit=100 as parameters. The searchable's projection gives the
        // columns, and display_name is the sort order.
        Uri.Builder uriBuilder = searchable.getUri().buildUpon();
        uriBuilder.appendPath(queryPath);
        cqb.from(uriBuilder.build());

        cqb.addQueryParameter("directory", directory);
        cqb.addQueryParameter("deferred_snippeting", "1");
        cqb.addQueryParameter("limit", String.valueOf(maxResults));

        cqb.select(searchable.getProjection());
        cqb.orderBy("display_name");

        ContentQuery cq = cqb.build();
        CursorLoader cursorLoader = new CursorLoader(mContext, cq.getUri(), cq.getProjection(), null, null, cq.getSortOrder());

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        int resultCount = 0;

        if (c != null) {
            resultCount = c.getCount();
        }

        Cursor mergeCursor = c;

        // When the loader returns as many rows as the limit, a single row is appended telling the
        // user the maximum was reached. For example, 100 loaded rows become a 101-row merged
        // cursor, while the listener still gets a count of 100.
        if (resultCount >= maxResults) {
            // Add some extra - we ran out of max results
            MatrixCursor extras = new MatrixCursor(searchable.getProjection());
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/2130837667");

            // The values follow the searchable's projection column by column, with -1 in the
            // first. MatrixCursor.addRow throws IllegalArgumentException if their count differs
            // from the projection's.
            extras.addRow(new Object[] {-1, mContext.getString(R.string.max_results_reached), "", "", "", uri.toString(), "", "", ProfileManager.getCurrentProfile(mContext).serialNumber, "", "", "", "", ""});

            mergeCursor = new MergeCursor (new Cursor[] {c, extras});
        }

        // Columns are remapped for the searchable before the cursor reaches the adapter. The
        // listener's update index is always 0 here.
        setCursor(QueryManager.mapCursorColumns(mergeCursor, searchable));

        if (listener != null) {
            listener.onCountsChanged(resultCount, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setCursor(null);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////// Helpers
    protected int getResultCount() {
        int resultCount = 0;

        if (mCursor != null && !mCursor.isClosed()) {
            resultCount = mCursor.getCount();
        }

        return resultCount;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder{
        public ResultViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Tags the result with the remote contact category and with the directory as its account
         * before binding, so the click listener receives those values.
         */
        public void setSearchResultData(SearchResult result) {
            if (itemView instanceof  SearchResultView) {
                SearchResultView srv = (SearchResultView) itemView;
                result.setCategoryId("universalsearch/vnd.bb.contact.remote");
                result.setAccountId(directory);

                srv.setSearchResultData(result);

                srv.setOnClickListener(new ActionClickListener(result));
            }
        }
    }
}
