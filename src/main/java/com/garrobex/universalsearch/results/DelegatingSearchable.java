/*
 * A SearchItem that always reports itself as compound and forwards authority, path, projection,
 * columns and filter list to a delegate set through setDelegate. Until a delegate is set,
 * authority and path come back as empty strings and the rest as null. The inherited getUri
 * therefore builds a URI from empty parts rather than returning Uri.EMPTY. The MIME type, label,
 * icon and the other inherited fields stay this object's own.
 */
package com.garrobex.universalsearch.results;

import java.util.List;

public class DelegatingSearchable extends SearchItem {
    private String alias;
    private SearchItem delegate;

    public String getAlias()
    {
        return this.alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    @Override
    public boolean isCompound()
    {
        return true;
    }

    public void setDelegate(SearchItem delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public String getAuthority()
    {
        String authority = "";
        if (delegate != null) {
            authority = delegate.getAuthority();
        }

        return authority;
    }

    @Override
    public String getPath()
    {
        String path = "";
        if (delegate != null) {
            path = delegate.getPath();
        }

        return path;
    }

    @Override
    public String[] getProjection()
    {
        String[] projection = null;
        if (delegate != null) {
            projection = delegate.getProjection();
        }

        return projection;
    }

    @Override
    public List<Column> getColumns()
    {
        List<Column> columns = null;
        if (delegate != null) {
            columns = delegate.getColumns();
        }

        return columns;
    }

    @Override
    public FilterList getFilterList()
    {
        FilterList list = null;
        if (delegate != null) {
            list = delegate.getFilterList();
        }

        return list;
    }
}
