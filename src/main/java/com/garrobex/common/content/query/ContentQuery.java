/*
 * Holds the five arguments of a content resolver query, created only inside this package through
 * the package-private constructor. A null part means the resolver default: all columns, no filter,
 * no arguments or no ordering.
 */
package com.garrobex.common.content.query;

import android.net.Uri;

/**
 * The parts of a content resolver query, as built by {@link ContentQueryBuilder}.
 */
public class ContentQuery {

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    ContentQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public Uri getUri() {
        return uri;
    }

    public String[] getProjection() {
        return projection;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
