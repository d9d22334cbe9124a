/*
 * Accumulates the pieces of a content-provider query (base URI and path, projection columns, a
 * WHERE clause and sort order) and notifies registered observers each time the query changes.
 * Columns are reference-counted, so several users can request the same column, and it leaves the
 * projection only when every request is withdrawn. Batched edits go through beginTransaction: the
 * returned QueryTransaction copies the current state and suppresses notifications while it is
 * edited, and commit copies it back so the owner notifies its observers once.
 */
package com.garrobex.common.content;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class QueryBuilder {
    public interface QueryObserver {
        void onQueryChanged(QueryBuilder builder);
    }

    private String[] cachedColumns = null;
    private Uri baseUri;
    private String path;

    private WhereClause where;
    private String mSortOrder;
    /**
     * Maps each projection column to how many times it has been added; a column is in the
     * projection while its count is at least one.
     */
    private HashMap<String, Integer> columnCounts;

    private ArrayList<QueryObserver> observers = new ArrayList<>();

    private Uri notifyUri;

    public QueryBuilder(final Uri baseUri) {
        this.baseUri = baseUri;
        where = new WhereClause();
        columnCounts = new HashMap<>();
    }

    public QueryBuilder(final QueryBuilder from) {
        copyFrom(from);
    }

    public QueryBuilder(final Uri baseUri, final Uri notify) {
        this(baseUri);
        notifyUri = notify;
    }

    protected void copyFrom(final QueryBuilder from) {
        where = new WhereClause(from.where);
        mSortOrder = from.mSortOrder;
        columnCounts = new HashMap<>(from.columnCounts); // TODO: Do we really need to copy this?
        cachedColumns = null;
        baseUri = from.baseUri;
        path = from.path;

        notifyObservers();
    }

    public QueryTransaction beginTransaction() {
        return new QueryTransaction(this);
    }

    public void setPath(final String path) {
        final String old = this.path;
        // An empty string is stored as null, so setPath("") and setPath(null) both mean no path
        // and getUri returns the base URI unchanged; observers fire only on a real change, so
        // setting "items" twice notifies once.
        this.path = (path == null || path.isEmpty()) ? null : path;
        if( (old == null && this.path != null) ||
                (old != null && !old.equals(this.path))) {
            notifyObservers();
        }
    }

    public Uri getUri() {
        return path != null ? Uri.withAppendedPath(baseUri, path) : baseUri;
    }

    public Uri getBaseUri() { return baseUri; }

    public Uri getNotifyUri() {
        return notifyUri == null ? baseUri : notifyUri;
    }

    public void addColumn(final String column) {
         // Only a first-time addition changes the projection, so a second addColumn of the same
         // name raises its count to 2 without notifying.
         if(incrementColumn(column)) {
             notifyObservers();
         }
    }

    private boolean incrementColumn(final String column) {
        Integer count = columnCounts.get(column);
        boolean newTerm = false;

        if(count == null) {
            newTerm = true;
            cachedColumns = null;
            count = 1;
        } else {
            count++;
        }

        columnCounts.put(column, count);
        return newTerm;
    }

    public void addColumns(final String[] columns) {
        boolean newItem = false;
        for(String column: columns) {
            if(incrementColumn(column)) {
                newItem = true;
            }
        }

        if(newItem) {
            notifyObservers();
        }
    }

    public void removeColumn(final String column) {
        if(decrementColumn(column)) {
            notifyObservers();
        }
    }

    private boolean decrementColumn(final String column) {
        final Integer count = columnCounts.get(column);

        if(count != null) {
            // A count of 1 means this is the last request, so the column leaves the map; removing
            // an unknown column does nothing and returns false.
            if (count == 1) {
                columnCounts.remove(column);
                cachedColumns = null;
                return true;
            } else {
                columnCounts.put(column, count - 1);
            }
        }
        return false;
    }

    public void removeColumns(final String[] columns) {
        boolean removed = false;
        for(String col: columns) {
            if(decrementColumn(col)) removed = true;
        }

        if(removed) {
            notifyObservers();
        }
    }

    public void addWhere(final WhereClause.Clause clause) {
        where.addClause(clause);
        notifyObservers();
    }

    public void removeWhere(final WhereClause.Clause clause) {
        where.removeClause(clause);
        notifyObservers();
    }

    public void setSortOrder(final String order) {
        mSortOrder = order;
        notifyObservers();
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public String[] getColumns() {
        if(cachedColumns == null) {
            final Set<String> cols = columnCounts.keySet();
            // Order follows the HashMap key set, not the order in which columns were added, and
            // the cached array itself is returned, not a copy.
            cachedColumns = cols.toArray(new String[cols.size()]);
        }

        return cachedColumns;
    }

    public String getSelection() {
        return where.getSelection();
    }

    public String[] getSelectionArgs() {
        return where.getSelectionArgs();
    }

    public void addObserver(final QueryObserver observer) {
        if(!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(final QueryObserver observer) {
        observers.remove(observer);
    }

    // TODO: Should we notify when we initially add/remove an observer?
    public void notifyObservers() {
        for(QueryObserver observer: observers) {
            observer.onQueryChanged(this);
        }
    }

    public static class QueryTransaction extends QueryBuilder {
        private QueryBuilder owner;

        QueryTransaction(final QueryBuilder owner) {
            super(owner);
            this.owner = owner;
        }

        public void commit() {
            if(owner == null) {
                throw new IllegalStateException("The transaction was already committed");
            }

            // copyFrom replaces the owner's where clause, columns, sort order, base URI and path
            // with this copy's and then fires the owner's observers; clearing owner afterwards
            // makes a second commit throw.
            owner.copyFrom(this);
            owner = null;
        }

        @Override
        public void notifyObservers() {
            // The owner notifies its observers when the transaction is committed.
        }
    }
}
