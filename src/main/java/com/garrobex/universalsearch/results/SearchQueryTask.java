package com.garrobex.universalsearch.results;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.adapters.SearchAdapter;
import com.garrobex.universalsearch.task.SearchTask;
import com.garrobex.universalsearch.task.SearchTimeoutException;

import java.util.concurrent.BlockingQueue;

/**
 * SearchQueryTask represents a query to be executed/run. The {@link #execute()} method takes
 * advantage of the abstraction provided by the {@link SearchAdapter} implementation for the
 * {@link SearchItem} (internally populated by the Searchable XML) to perform the actual query.
 */
public class SearchQueryTask extends SearchTask {
    private static final String TAG = SearchQueryTask.class.getSimpleName();

    /** The {@link SearchItem} from Searchable XML for this task */
    private SearchItem searchable = null;
    private BlockingQueue<SearchResults> resultQueue = null;
    private SearchRequest request = null;
    private Context mContext = null;
    private SearchAdapter executor;
    private int maxResults;
    private String searchTerm;

    private CancellationSignal cancellationSignal = null;

    public SearchQueryTask(Context context, String mimeType, int limit, SearchItem searchable,
            SearchRequest request, BlockingQueue<SearchResults> resultQueue) {
        super(mimeType, request.getTransactionId(), request.getPriority());

        this.searchable = searchable;
        this.resultQueue = resultQueue;
        this.request = request;
        mContext = context;
        searchTerm = null;
        maxResults = limit;
        // Each task gets its own signal. A CancellationSignal cannot be reset, so after cancel()
        // this task stays cancelled.
        cancellationSignal = new CancellationSignal();
        executor = null;
    }

    @Override
    public String getSearchTerm() {
        return request.getSearchTerm();
    }

    @Override
    public void completeTask() {
        if (executor != null) {
            // Time is measured from request.getTime(), not from when this task started. A request
            // at 1000 ms finishing at 1350 ms reports 350 ms, including any wait in the queue.
            long executiontime = System.currentTimeMillis() - request.getTime();
            resultQueue.add(new SearchResults(null, searchTerm,
                    getMimeType(), executiontime, true));
            // Call onSearchEnd() on the executor
            executor.onSearchEnd();
        }
    }

    @Override
    public void execute() {
        Cursor cursor = null;
        // The lock covers the whole query. Each exit below unlocks explicitly, including the
        // catch blocks.
        getLock().lock();
        // Captured under the lock so that completeTask() and cancel() logging use the term this
        // run queried.
        searchTerm = request.getSearchTerm();
        try {
            executor = searchable.getAdapter();
            if (executor != null) {
                // Determine the number of results we wish to receive.
                String limit = null;
                // When maxResults is zero or negative, limit stays null and no limit is passed to
                // the adapter.
                if (maxResults > 0) {
                    limit = String.valueOf(maxResults);
                }
                // Notifies the start of search
                executor.onSearchStart();
                // Perform the actual search
                cursor = executor.query(mContext, searchTerm, limit, "0", cancellationSignal);
                // Notifies the post processing of the cursor content
                cursor = executor.postProcess(getMimeType(), searchTerm, cursor, cancellationSignal);
            }
            // Operation was cancelled.
        } catch (OperationCanceledException e) {
            // A cancelled run queues nothing, so consumers get no result for this task.
            Logger.e(TAG,
                    "OperationCanceledException with keyword: " + Logger.t(
                            "universalsearch", searchTerm) + ", mimetype: "
                            + getMimeType());
            getLock().unlock();
            return;
            // Search operation timed out.
        } catch (SearchTimeoutException e) {
            // A timed-out run also queues nothing.
            Logger.e(TAG, e.getMessage());
            getLock().unlock();
            return;
        } catch (RuntimeException e) {
            getLock().unlock();
            throw e;
        }

        try {
            // Compute the time spent in the executor and add it to the completion queue
            long executiontime = System.currentTimeMillis() - request.getTime();

            // With no adapter, cursor is still null here and a result with a null cursor is
            // queued. Once queued, the consumer owns the cursor.
            resultQueue.add(new SearchResults(cursor, searchTerm, getMimeType(), executiontime,
                    false));
        } catch (IllegalArgumentException e) {
            // BlockingQueue.add throws IllegalArgumentException when it rejects the element. No
            // consumer then holds the cursor, so it is closed here.
            if (cursor != null) {
                cursor.close();
            }
            Logger.e(TAG, "IllegalArgumentException! ", e);
        }
        getLock().unlock();
    }

    /**
     * Marks this {@link SearchQueryTask} as cancelled. We do not know what phase this {@link
     * SearchQueryTask} will be in when it is cancelled, so we notify it through a
     * CancellationSignal instance. Any {@link SearchAdapter} implementation should call the {@link
     * CancellationSignal#isCanceled()} calls to check if it has been cancelled.
     */
    @Override
    public void cancel() {
        // The check keeps repeated cancel() calls from logging again. CancellationSignal.cancel()
        // itself has no effect once cancelled.
        if (!cancellationSignal.isCanceled()) {
            Logger.b(TAG,
                    "Attemping to cancel task for keyword: " + Logger.t(
                            "universalsearch", searchTerm) + ", mimetype: "
                            + getMimeType());
            cancellationSignal.cancel();
        }
    }

    /**
     * Returns whether the {@link SearchQueryTask} has been marked as cancelled.
     *
     * @return Whether the {@link SearchQueryTask} has been marked as cancelled.
     */
    @Override
    public boolean isCanceled() {
        return cancellationSignal.isCanceled();
    }
}
