/*
 * Carries one search run: the term, the map passed as maxResultsPerSource, a transaction id, a
 * priority and the start time taken at construction. The getters return these values as stored.
 */
package com.garrobex.universalsearch.results;

import java.util.Map;

public class SearchRequest {
    private static final String TAG = SearchRequest.class.getSimpleName();
    private String searchTerm;
    private long mStartTime;
    private int transactionId;
    private Map<Integer, Integer> sourceCounts;
    private int priority;

    public SearchRequest(final String searchTerm, final Map<Integer, Integer> maxResultsPerSource, final int transactionID, final int timeoutMilliseconds)
    {
        this.searchTerm = searchTerm;
        // The map is stored by reference, so later changes to the caller's map show through
        // getSourceCounts.
        this.sourceCounts = maxResultsPerSource;
        this.transactionId = transactionID;
        // getPriority always returns this fixed value.
        this.priority = 999;
        // Start time in wall-clock milliseconds, read back through getTime.
        this.mStartTime = System.currentTimeMillis();
    }

    public String getSearchTerm()
    {
        return this.searchTerm;
    }

    public Map<Integer, Integer> getSourceCounts()
    {
        return this.sourceCounts;
    }

    public int getTransactionId()
    {
        return this.transactionId;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public long getTime()
    {
        return this.mStartTime;
    }
}
