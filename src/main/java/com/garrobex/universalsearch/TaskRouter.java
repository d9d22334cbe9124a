/*
 * Routes one search request to two search thread pools: eight workers for most categories and one
 * worker for the categories whose mime types are listed in dispatchSearch. Each dispatch first
 * cancels earlier tasks in both pools, then builds one SearchQueryTask per requested non-compound
 * category, and every task is handed the response queue passed in for its results. shutdown shuts
 * down each pool that is not already shut down.
 */
package com.garrobex.universalsearch;

import android.content.Context;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchQueryTask;
import com.garrobex.universalsearch.results.SearchRequest;
import com.garrobex.universalsearch.results.SearchResults;
import com.garrobex.universalsearch.task.SearchThreadPool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class TaskRouter {
    private static final String TAG = TaskRouter.class.getSimpleName();

    // Pool sizes
    private static final int NON_PIM_POOL_SIZE = 8;
    private static final int PIM_POOL_SIZE = 1;

    private SearchThreadPool nonPimExecutor = null;
    private SearchThreadPool pimExecutor = null;

    public TaskRouter(){
        nonPimExecutor = new SearchThreadPool("Non-PIM", NON_PIM_POOL_SIZE);
        nonPimExecutor.setPriority(Thread.MAX_PRIORITY);

        pimExecutor = new SearchThreadPool("PIM", PIM_POOL_SIZE);
        pimExecutor.setPriority(Thread.MAX_PRIORITY);
    }

    public void dispatchSearch(
                    Context context, 
                    List<SearchItem> allSearchables, 
                    SearchRequest srequest, 
                    BlockingQueue<SearchResults> responseQueue) {

        String queryString = srequest.getSearchTerm();
        // A blank or whitespace-only term returns before any cancellation, so tasks from the
        // previous request are left in the pools.
        if (queryString == null || queryString.trim().isEmpty()) {
            // Nothing to search, return
            return;
        }

        // The request's priority is passed to cancelTasks on both pools, and both calls happen
        // before any new task is submitted below.
        int priority = srequest.getPriority();

        // Cancel tasks in NON-PIM pool
        int size = nonPimExecutor.cancelTasks(priority, true);
        Logger.debug(TAG, "[Perf] - handleSearch() cancelled None-PIM tasks size: " + size);

        // Cancel tasks in PIM pool
        size = pimExecutor.cancelTasks(priority, true);
        Logger.debug(TAG, "[Perf] - handleSearch() cancelled PIM tasks size: " + size);
        
        // Try to dispatch query request to all pools
        Map<Integer, Integer> monitoredCategories = srequest.getSourceCounts();

        // A category is searched only if it is not compound and its id is a key of the request's
        // source counts, so a null map searches nothing. The value stored for that id becomes the
        // task's limit, for example -1 for searches made through QueryManager.searchWithSelection.
        for (SearchItem item : allSearchables) {
            int categoryId = item.getID();
            String mimeType = item.getMimeType();

            if (!item.isCompound() && monitoredCategories != null && monitoredCategories.containsKey(categoryId)) {

                int limit = monitoredCategories.get(categoryId);
                SearchQueryTask sTask = new SearchQueryTask(context, mimeType, limit, item, srequest, responseQueue);
                
                // Mime types are compared ignoring case; the five listed ones go to the one-thread
                // pool and every other type shares the eight-thread pool, with both submissions
                // keyed by the request's transaction id.
                if (mimeType.equalsIgnoreCase("universalsearch/vnd.bb.message") ||
                                mimeType.equalsIgnoreCase("universalsearch/vnd.bb.sms") ||
                                mimeType.equalsIgnoreCase("universalsearch/vnd.bb.twitter") ||
                                mimeType.equalsIgnoreCase("universalsearch/vnd.bb.bbme") ||
                                mimeType.equalsIgnoreCase("universalsearch/vnd.bb.bbm") ) {

                    // Put this task to PIM pool
                    pimExecutor.submitTask(srequest.getTransactionId(), sTask);

                } else {

                    // Put this task to Non-PIM pool
                    nonPimExecutor.submitTask(srequest.getTransactionId(), sTask);
                }
            }
        }
    }

    /**
     * The isShutdown checks mean a second call to this method skips both pools.
     */
    public void shutdown() {
        if(!nonPimExecutor.isShutdown()) {
            nonPimExecutor.shutdown();
        }

        if(!pimExecutor.isShutdown()) {
            pimExecutor.shutdown();
        }
    }
}
