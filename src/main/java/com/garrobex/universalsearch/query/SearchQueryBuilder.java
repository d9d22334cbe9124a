/*
 * Builds SearchQuery objects for one SearchItem on top of ContentQueryBuilder. The constructor
 * fixes the source URI and base projection from the item. From, select and build are overridden to
 * throw, so buildUniversalQuery is the only way out, and it copies the limit, offset, term and
 * extra onto the result. Each filter is routed by the item's declared Filter of the same name:
 * URI_PARAM filters go to the parent's filter values, NUMERIC ones become an equality criterion,
 * and all others become a LIKE substring match. The remaining overrides call the parent and return
 * this, so chained calls keep this type.
 */
package com.garrobex.universalsearch.query;

import android.net.Uri;
import android.os.Bundle;

import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.ContentQueryBuilder;
import com.garrobex.common.content.query.criteria.ComparisonCriterion;
import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.universalsearch.results.Filter;
import com.garrobex.universalsearch.results.FilterList;
import com.garrobex.universalsearch.results.SearchItem;

import java.util.Iterator;
import java.util.List;

public class SearchQueryBuilder extends ContentQueryBuilder {

    private int mOffset;
    private int limit;
    private String searchTerm;
    private Bundle extra;
    /**
     * Set once by the constructor and never null after it; findFilter reads this item's
     * FilterList.
     */
    SearchItem searchable;

    {
        // The instance initializer runs before the constructor body; -1 marks limit and offset as
        // unset, matching the checks in SearchQuery.getUri.
        mOffset = -1;
        limit = -1;
    }

    public SearchQueryBuilder(SearchItem searchable)
    {
        super();
        if (searchable == null) {
            throw new IllegalArgumentException("searchable parameter must not be null");
        } else {
            this.searchable = searchable;
            // Calls go through super because this class's own from and select throw.
            super.from(this.searchable.getUri());
            super.select(this.searchable.getProjection());
            return;
        }
    }

    public SearchQueryBuilder addFilter(String column, String value)
    {
        Filter filter = this.findFilter(column);
        // A column with no declared Filter falls to the LIKE branch; e.g. ("title", "abc") becomes
        // title LIKE %abc%. A declared URI_PARAM filter goes to the parent whatever its type.
        if (filter == null || !(filter.getApplicationType().equals("URI_PARAM"))) {
            if (filter == null || !(filter.getType().equals("NUMERIC"))) {
                Criterion selection = new ComparisonCriterion(column, "LIKE", "%" + value + "%");
                this.addCondition(selection);
            } else {
                // NUMERIC filters applied as selections get an exact match instead of a substring
                // match.
                Criterion selection = Criterion.equalTo(column, value);
                this.addCondition(selection);
            }
        } else {
            // This must call super, because this.addFilterValue redirects back to addFilter and
            // would recurse without end.
            super.addFilterValue(column, value);
        }

        return this;
    }

    @Override
    public SearchQueryBuilder addFilterValue(String column, String value)
    {
        // Sends the parent's entry point through addFilter, so callers get the same type-based
        // routing.
        return this.addFilter(column, value);
    }

    public SearchQueryBuilder setLimit(int limit)
    {
        // Values below -1 are clamped to -1, which means unset; e.g. -5 is stored as -1.
        if (limit >= -1) {
            this.limit = limit;
        } else {
            this.limit = -1;
        }

        return this;
    }

    public SearchQueryBuilder setSearchTerm(String term)
    {
        this.searchTerm = term;
        return this;
    }

    public SearchQueryBuilder setOffset(int offset)
    {
        // Same clamping as setLimit; a stored -1 makes SearchQuery omit the offset parameter.
        if (offset >= -1) {
            this.mOffset = offset;
        } else {
            this.mOffset = -1;
        }

        return this;
    }

    public SearchQueryBuilder setExtra(Bundle extra)
    {
        this.extra = extra;
        return this;
    }

    public SearchQuery buildUniversalQuery()
    {
        // super.build() produces the ContentQuery, because this.build() throws.
        SearchQuery sQuery = new SearchQuery(this.searchable, super.build());
        sQuery.setLimit(this.limit);
        sQuery.setOffset(this.mOffset);
        sQuery.setSearchTerm(this.searchTerm);
        sQuery.setExtra(this.extra);
        return sQuery;
    }

    @Override
    @Deprecated
    public ContentQuery build()
    {
        // Always throws; buildUniversalQuery is the builder's only exit and keeps the limit,
        // offset, term and extra.
        throw new IllegalStateException("Illegal access to build() method.  Use buildUniversalQuery() instead");
    }

    @Override
    @Deprecated
    public SearchQueryBuilder from(Uri uri)
    {
        // Always throws; the source URI is fixed by the constructor from the SearchItem.
        throw new IllegalStateException("Illegal access to from() method");
    }

    @Override
    @Deprecated
    public SearchQueryBuilder select(String[] columns)
    {
        // Always throws; the base projection comes from the SearchItem, and addProjection still
        // lets callers add columns.
        throw new IllegalStateException("Illegal access to select()");
    }

    @Override
    public SearchQueryBuilder addProjection(String... columns)
    {
        // This and the overrides below only narrow the return type for chaining; their behavior is
        // the parent's.
        super.addProjection(columns);
        return this;
    }

    @Override
    public SearchQueryBuilder groupBy(String... columns)
    {
        super.groupBy(columns);
        return this;
    }

    @Override
    public SearchQueryBuilder orderBy(String... clause)
    {
        super.orderBy(clause);
        return this;
    }

    @Override
    public SearchQueryBuilder having(String... parameter)
    {
        super.having(parameter);
        return this;
    }

    @Override
    public SearchQueryBuilder distinct()
    {
        super.distinct();
        return this;
    }

    @Override
    public SearchQueryBuilder addSelectionArgs(String... args)
    {
        super.addSelectionArgs(args);
        return this;
    }

    @Override
    public SearchQueryBuilder unlimited()
    {
        super.unlimited();
        return this;
    }

    @Override
    public SearchQueryBuilder addCondition(Criterion criterion)
    {
        super.addCondition(criterion);
        return this;
    }

    @Override
    public SearchQueryBuilder addOrCondition(Criterion criterion)
    {
        super.addOrCondition(criterion);
        return this;
    }

    private Filter findFilter(String name)
    {
        // Returns the first Filter whose name equals the column. It returns null when the item has
        // no filter list, the list is null, or nothing matches; later filters with the same name
        // are never reached.
        FilterList filtersList = this.searchable.getFilterList();
        if (filtersList != null) {
            List<Filter> filters = filtersList.getFilters();
            if (filters != null) {
                Iterator<Filter> iterator = filters.iterator();
                while (iterator.hasNext()) {
                    Filter filter = iterator.next();
                    if (filter.getName().equals(name)) {
                        return filter;
                    }
                }
            }
        }

        return null;
    }
}
