/*
 * Collects query parts across chained calls and converts them in build. Extra parameters and the
 * group, having, distinct and unlimited settings are appended to a copy of the source URI. The
 * criterion tree supplies the selection text, and its arguments are turned into strings ahead of
 * the loose selection arguments. Empty lists become nulls. build leaves the collected state in
 * place, so calls made after a build add to the earlier parts.
 */
package com.garrobex.common.content.query;

import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.common.content.query.criteria.CombinedCriterion;
import com.garrobex.common.content.query.criteria.Criterion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a {@link ContentQuery} from a source URI, a projection, criteria and ordering. Every
 * method returns the builder, so calls chain. GROUP BY, HAVING, DISTINCT and "unlimited" have no
 * place in a content resolver query, so they travel to the provider as URI parameters.
 */
public class ContentQueryBuilder {

    public static final String PARAM_GROUP_BY = "groupBy";
    public static final String PARAM_HAVING = "having";
    public static final String PARAM_DISTINCT = "distinct";
    public static final String PARAM_UNLIMITED = "unlimited";

    private Uri uri;
    private final List<String> projection = new ArrayList<>();
    private Criterion selection;
    private final List<String> selectionArgs = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();
    private final List<String> groupBy = new ArrayList<>();
    private final List<String> having = new ArrayList<>();
    private boolean distinct;
    private boolean unlimited;
    /**
     * Name and value pairs, kept in insertion order; duplicate names are all appended.
     */
    private final List<String[]> parameters = new ArrayList<>();

    public ContentQueryBuilder() {
    }

    public ContentQueryBuilder from(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** Replaces the projection; the column order is kept. */
    public ContentQueryBuilder select(String[] columns) {
        // A null array leaves the projection empty, which build turns into null, meaning all
        // columns.
        projection.clear();
        if (columns != null) {
            Collections.addAll(projection, columns);
        }
        return this;
    }

    public ContentQueryBuilder addProjection(String... columns) {
        // Appends to whatever select set. A null array here throws a NullPointerException from
        // Collections.addAll.
        Collections.addAll(projection, columns);
        return this;
    }

    /** Joins the criterion to the selection with AND. */
    public ContentQueryBuilder addCondition(Criterion criterion) {
        // Conditions fold left to right. After A, then B, then an OR with C, the OR combines the
        // whole earlier A AND B with C.
        selection = selection == null ? criterion : selection.and(criterion);
        return this;
    }

    /** Joins the criterion to the selection with OR. */
    public ContentQueryBuilder addOrCondition(Criterion criterion) {
        selection = selection == null ? criterion
                : new CombinedCriterion(selection, CombinedCriterion.LogicalOperator.OR, criterion);
        return this;
    }

    /** Arguments for placeholders written outside the criteria; they follow the criteria's. */
    public ContentQueryBuilder addSelectionArgs(String... args) {
        Collections.addAll(selectionArgs, args);
        return this;
    }

    public ContentQueryBuilder orderBy(String... clause) {
        Collections.addAll(orderBy, clause);
        return this;
    }

    public ContentQueryBuilder groupBy(String... columns) {
        Collections.addAll(groupBy, columns);
        return this;
    }

    public ContentQueryBuilder having(String... parameter) {
        // Several having clauses are joined with AND in build.
        Collections.addAll(having, parameter);
        return this;
    }

    public ContentQueryBuilder distinct() {
        distinct = true;
        return this;
    }

    public ContentQueryBuilder unlimited() {
        unlimited = true;
        return this;
    }

    /** A filter value for the provider, passed as a URI parameter. */
    public ContentQueryBuilder addFilterValue(String column, String value) {
        return addQueryParameter(column, value);
    }

    public ContentQueryBuilder addQueryParameter(String name, String value) {
        parameters.add(new String[] { name, value });
        return this;
    }

    public ContentQuery build() {
        Uri builtUri = uri;
        // Without a source URI, no parameters are added and the query carries a null URI.
        if (builtUri != null) {
            Uri.Builder b = builtUri.buildUpon();
            for (String[] p : parameters) {
                // Parameters from addQueryParameter come before the group, having and flag
                // parameters.
                b.appendQueryParameter(p[0], p[1]);
            }
            if (!groupBy.isEmpty()) {
                // For example, groupBy("a", "b") becomes one groupBy parameter with the value "a,
                // b".
                b.appendQueryParameter(PARAM_GROUP_BY, TextUtils.join(", ", groupBy));
            }
            if (!having.isEmpty()) {
                b.appendQueryParameter(PARAM_HAVING, TextUtils.join(" AND ", having));
            }
            if (distinct) {
                b.appendQueryParameter(PARAM_DISTINCT, "true");
            }
            if (unlimited) {
                b.appendQueryParameter(PARAM_UNLIMITED, "true");
            }
            builtUri = b.build();
        }

        List<String> args = new ArrayList<>();
        if (selection != null) {
            // String.valueOf turns a null argument into the text "null".
            for (Object arg : selection.getArguments()) {
                args.add(String.valueOf(arg));
            }
        }
        // Criterion arguments come first and loose ones after, matching positional placeholders
        // left to right.
        args.addAll(selectionArgs);

        // Empty parts become null so the resolver applies its defaults. Order clauses are joined
        // with commas, so "name ASC" and "date DESC" give "name ASC, date DESC".
        return new ContentQuery(builtUri,
                projection.isEmpty() ? null : projection.toArray(new String[0]),
                selection == null ? null : selection.getSelection(),
                args.isEmpty() ? null : args.toArray(new String[0]),
                orderBy.isEmpty() ? null : TextUtils.join(", ", orderBy));
    }
}
