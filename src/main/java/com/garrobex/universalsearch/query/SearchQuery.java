/*
 * Holds one search against a content source. It keeps a ContentQuery, which supplies the
 * projection, selection, arguments and sort order, and the SearchItem being searched. It also
 * keeps an optional search term, limit, offset and extra Bundle. getUri adds the term, limit and
 * offset to the query's base URI as query parameters, while the projection, selection and sort
 * getters pass straight through to the ContentQuery. SearchQueryBuilder.buildUniversalQuery
 * creates instances and calls each setter after construction.
 */
package com.garrobex.universalsearch.query;

import android.net.Uri;
import android.os.Bundle;

import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.universalsearch.results.SearchItem;

public class SearchQuery {
    private ContentQuery query;
    private String searchTerm;
    private SearchItem searchable;
    private int limit;
    private int mOffset;
    private Bundle extra;
    private long creationTime;

    public SearchQuery(SearchItem searchable, ContentQuery query) {
        // -1 means unset for both offset and limit; getUri appends these parameters only for
        // values of 0 or more.
        mOffset = -1;
        limit = -1;
        this.searchable = searchable;
        this.query = query;
        // Wall-clock milliseconds taken once at construction and exposed through getCreationTime.
        creationTime = System.currentTimeMillis();
    }

    public ContentQuery getContentQuery() {
        return query;
    }

    public SearchItem getSearchable() {
        return searchable;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public Bundle getExtra() {
        return extra;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public Uri getUri() {

        // Each step rebuilds the URI, so parameters come out in the order search, limit, offset;
        // e.g. term "cat", limit 10 and offset -1 give base?search=cat&limit=10.
        Uri u = query.getUri();

        // A null or empty term adds no search parameter.
        if (searchTerm != null && !searchTerm.isEmpty()) {
            u = u.buildUpon().appendQueryParameter("search", searchTerm).build();
        }

        // A limit of 0 passes this check and is appended as limit=0.
        if (limit > -1) {
            u = u.buildUpon().appendQueryParameter("limit", Integer.toString(limit)).build();
        }

        if (mOffset > -1) {
            u = u.buildUpon().appendQueryParameter("offset", Integer.toString(mOffset)).build();
        }

        return u;
    }

    public String[] getProjection() {
        return query.getProjection();
    }

    public String getSelection() {
        return query.getSelection();
    }

    public String[] getSelectionArgs() {
        return query.getSelectionArgs();
    }

    public String getSortOrder() {
        return query.getSortOrder();
    }
}
