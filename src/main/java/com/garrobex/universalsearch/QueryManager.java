package com.garrobex.universalsearch;

import android.content.Context;
import android.database.Cursor;
import android.database.Observable;
import android.os.Bundle;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.query.SearchQuery;
import com.garrobex.universalsearch.results.Column;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchRequest;
import com.garrobex.universalsearch.results.SearchResults;
import com.garrobex.universalsearch.results.SearchableXmlLoader;
import com.garrobex.universalsearch.task.ColumnAliasCursor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Accepts search requests, runs them on two worker threads and hands each category's results to
 * the registered observers. One thread feeds requests to the task router, and the other delivers
 * responses.
 */
public class QueryManager extends Observable<QueryManager.QueryResultObserver> {
    private static final String PACKAGE_HELP = "com.garrobex.help";

    private static final String SEARCHABLES_PATH = "universalsearch.searchables";

    private static final String TAG = QueryManager.class.getSimpleName();

    private static final int DEFAULT_PRIORITY = 999;

    public interface QueryResultObserver {
        public void onResult(SearchResults result);
    }

    private WeakReference<Context> mContextRef = null;

    private TaskRouter mTaskRouter = null;

    private SearchableXmlLoader searchables = null;

    private LinkedBlockingQueue<SearchRequest> mRequestQueue;

    private LinkedBlockingQueue<SearchResults> mResponseQueue;

    private Thread mRequestQueueWorker;

    private Thread mResponseQueueWorker;

    private int mTransactionCounter = 0;

    private boolean mRunLoop = false;

    public QueryManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // Held weakly so the manager does not keep the context alive. Once the context is
        // collected, dispatched requests are dropped.
        mContextRef = new WeakReference<Context>(context);

        mRequestQueue = new LinkedBlockingQueue<SearchRequest>();
        mResponseQueue = new LinkedBlockingQueue<SearchResults>();

        mTaskRouter = new TaskRouter();
                
        // Reset TX ID
        mTransactionCounter = 0;
        
        if (searchables == null) {
            searchables = new SearchableXmlLoader(mContextRef.get());
            searchables.addPackage("com.garrobex.infrastructure", SEARCHABLES_PATH);
            searchables.addPackage(PACKAGE_HELP, SEARCHABLES_PATH);
        }

        // Workers start here, so a search can be queued right after construction.
        startQueueWorkers();
    }

    private void ensureSearchables() {
        if (searchables == null) {
            searchables = new SearchableXmlLoader(mContextRef.get());
            searchables.addPackage("com.garrobex.infrastructure", SEARCHABLES_PATH);
            searchables.addPackage(PACKAGE_HELP, SEARCHABLES_PATH);
        }
    }

    /**
     * Stops the run loop of the queue workers, shuts down the task router and clears both queues.
     */
    public void shutdown() {
        Logger.debug(TAG, "shutdown()");
        mRunLoop = false;
        mRequestQueueWorker.interrupt();
        mResponseQueueWorker.interrupt();
        mTaskRouter.shutdown();

        mRequestQueue.clear();
        mResponseQueue.clear();
    }

    private void startQueueWorkers() {
        mRunLoop = true;

        // Start RequestQueue worker thread
        if (mRequestQueueWorker == null || !mRequestQueueWorker.isAlive()) {
            mRequestQueueWorker = new Thread(new RequestWorker(mRequestQueue), "RequestQueue");
            mRequestQueueWorker.start();
            Logger.debug(TAG, "startQueueWorker() RequestQueue worker has been started!");
        }

        // Start ResponseQueue worker thread
        if (mResponseQueueWorker == null || !mResponseQueueWorker.isAlive()) {
            mResponseQueueWorker = new Thread(new ResponseWorker(mResponseQueue), "ResponseQueue");
            mResponseQueueWorker.start();
            Logger.debug(TAG, "startQueueWorker() ResponseQueue worker has been started!");
        }
    }

    /**
     * Submits the requested search to the pending query queue.
     *
     * @param query The search query.
     *
     * @param mapping Collection of categories to search using the given query, keyed by category id.  The values
     * are passed on to the search task of each category.
     */
    public void search(String query, Map<Integer,Integer> mapping) {
        // A search after shutdown() restarts the workers. Any worker thread that has ended is
        // replaced rather than reused.
        if (!mRunLoop || !mRequestQueueWorker.isAlive() || !mResponseQueueWorker.isAlive()) {
            Logger.debug(TAG, "search() about to start queue worker " + "(mRunLoop: " + mRunLoop
                    + ", mRequestQueueWorker: " + mRequestQueueWorker.isAlive()
                    + ", mResponseQueueWorker: " + mResponseQueueWorker.isAlive() + ")");

            startQueueWorkers();
        }

        // Each request gets a larger transaction id than the one before it, and the id goes to the
        // thread pools with every task.
        mTransactionCounter++;

        SearchRequest request = new SearchRequest(query, mapping, mTransactionCounter, DEFAULT_PRIORITY);

        try {
            // Only the latest request is kept pending
            mRequestQueue.clear();
            mRequestQueue.put(request);
        } catch (InterruptedException e) {
            Logger.debug(TAG, "InterruptedException when putting request onto the queue!");
            e.printStackTrace();
        }
    }

    /**
     * A null request is ignored. The search is sent against every searchable known to the loader,
     * and the request's map picks which of them run.
     */
    private void dispatchRequest(SearchRequest request) {
        Logger.debug(TAG, "dispatchRequest() is called!");

        if(request != null) {
            Context context = mContextRef.get();
    
            // The context may already be collected, because only a weak reference is held. In that
            // case the request is discarded and no task is started.
            if (context == null) {
                Logger.debug(TAG, "dispatchRequest() - Invalid context");
                return;
            }
    
            mTaskRouter.dispatchSearch(context, searchables.getAllSearchables(), request, mResponseQueue);
        }

    }

    /**
     * Submits a search over the given items to the pending query queue.
     *
     * @param searchItems     The list of searches to be performed.
     * @param queryString     The search query.
     * @param priority        Ignored.
     * @param maxSearchLimit  Ignored.
     * @param selection       Ignored.
     * @param selectionArgs   Ignored.
     * @param sortOrder       Ignored.
     * @param limitPerCategory    Ignored.
     */
    public void searchWithSelection(List<SearchItem> searchItems, String queryString, int priority, int maxSearchLimit,
                           String selection, String[] selectionArgs, String sortOrder, Bundle limitPerCategory) {
        // Every item maps to -1, which becomes the limit handed to its search task. Items with the
        // same ID collapse into one entry, and an empty list submits no tasks.
        Map<Integer, Integer> requestedCategory = new HashMap<Integer, Integer>();
        for (SearchItem item: searchItems) {
            requestedCategory.put(item.getID(), -1);
        }

        search(queryString, requestedCategory);
    }

    /**
     * Submits a search over the given items to the pending query queue.
     *
     * @param searchItems     The list of searches to be performed.
     * @param queryString     The search query.
     * @param priority        Ignored.
     * @param maxSearchLimit  Ignored.
     * @param limitPerCategory    Ignored.
     */
    public void searchWithLimits(List<SearchItem> searchItems, String queryString, int priority, int maxSearchLimit,
                           Bundle limitPerCategory) {
        // To route old search API calls to the new API, we just set selection, selectionArgs, and sortOrder to null.
        searchWithSelection(searchItems, queryString, -1, -1, null, null, null, limitPerCategory);
    }

    /**
     * Submits a search over the given items to the pending query queue.
     *
     * @param searchItems     The list of searches to be performed.
     * @param queryString     The search query.
     * @param limitPerCategory    Ignored.
     */
    public void searchCategories(List<SearchItem> searchItems, String queryString, Bundle limitPerCategory) {
        // To route old search API calls to the new API, we just set maxSearchLimit to -1.
        searchWithLimits(searchItems, queryString, -1, -1, limitPerCategory);
    }

    /**
     * Does nothing.
     *
     * @param searchQuery     The query object containing all the search parameters.
     * @param queryString     The search query.
     * @param priority        Priority of the query.
     * @param requestedResultCnt  Requested number of results.
     * @param limitPerCategory    Requested limits per category.
     */
    public void searchWithQuery(SearchQuery searchQuery, String queryString, int priority, int requestedResultCnt,
                           Bundle limitPerCategory) {
    }

    private void searchWithPriority(List<SearchItem> searchItems, String queryString, int priority, int maxSearchLimit,
                                       String selection, String[] selectionArgs, String sortOrder, Bundle limitPerCategory) {
        Map<Integer, Integer> requestedCategory = new HashMap<Integer, Integer>();
        for (SearchItem item: searchItems) {
            requestedCategory.put(item.getID(), priority);
        }

        // We need to route this search to the new one
        search(queryString, requestedCategory);
    }

    private static void searchInternal(SearchQuery searchQuery, String queryString, int priority, int requestedResultCnt,
                                          Bundle limitPerCategory) {
    }


    /**
     * Blocks on the request queue and dispatches each request on this thread, so requests are
     * handled one at a time in arrival order.
     */
    private class RequestWorker implements Runnable {

        BlockingQueue<SearchRequest> queue;

        RequestWorker(BlockingQueue<SearchRequest> q) {
            queue = q;
        }

        @Override
        public void run() {
            while (mRunLoop) {
                SearchRequest request = null;

                try {
                    request = queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt clears the shared run flag, which also stops the response loop
                    // after its next result.
                    mRunLoop = false;

                    break;
                }

                // Start to perform search
                dispatchRequest(request);
            }
        }
    }

    /**
     * Delivers each result to all observers while holding the observer list lock, so observers
     * can't be added or removed mid-delivery.
     */
    private class ResponseWorker implements Runnable {

        BlockingQueue<SearchResults> queue;

        ResponseWorker(BlockingQueue<SearchResults> q) {
            queue = q;
        }

        @Override
        public void run() {
            while (mRunLoop) {
                SearchResults results = null;

                try {
                    results = queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mRunLoop = false;
                    break;
                }

                // Post response
                synchronized (mObservers) {

                    // With no observer to take ownership, the result is closed here so its cursor
                    // is released.
                    if (mObservers.isEmpty()) {
                        results.close();
                        results = null;
                    }

                    if (results != null) {                        
                        // Renames cursor columns as declared by the searchable registered under
                        // the result's ID.
                        results.setCursor(mapCursorColumns(
                                results.getCursor(), searchables.getSearchable(results.getID())));
                    }

                    for (QueryResultObserver observer: mObservers) {
                        observer.onResult(results);
                    }
                }

            }
        }
    }

    /**
     * Returns null when either argument is null. A searchable with no declared columns returns the
     * cursor unchanged. Otherwise the cursor is wrapped with a map from each column name to its
     * projection, such as "title" to "display_title".
     */
    public static Cursor mapCursorColumns(Cursor orignalCursor, SearchItem searchable) {
        // Convert cursor columns if required.
        if (orignalCursor == null || searchable == null) {
            return null;
        }

        final List<Column> columns = searchable.getColumns();

        if (columns != null && !columns.isEmpty()) {
            final HashMap<String,String> projection = new HashMap<>();
            for (Column column : columns) {
                projection.put(column.getColumnName(), column.getProjection());
            }

            final ColumnAliasCursor aliasCursor = new ColumnAliasCursor(orignalCursor, projection);
            return aliasCursor;
        } 
        else {
            return orignalCursor;
        }
    }

    public SearchableXmlLoader getSearchables() {
        return searchables;
    }

}
