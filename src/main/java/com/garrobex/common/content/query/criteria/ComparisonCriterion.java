/*
 * Renders a single "column operator ?" comparison and supplies its one bound value. A null value
 * turns the comparison into an IS NULL or IS NOT NULL test with no placeholder and no argument. An
 * optional COLLATE NOCASE suffix makes text comparison ignore case.
 */
package com.garrobex.common.content.query.criteria;

import java.util.ArrayList;
import java.util.List;

public class ComparisonCriterion extends Criterion {

    private String column;
    private String operator;
    private Object mValue;
    private boolean collateNoCase;

    public ComparisonCriterion(String column, String comparison, Object value) {
        this.column = column;
        this.operator = comparison;
        this.mValue = value;
        this.collateNoCase = false;
        // With a null value, IS_NULL, EQUAL and LIKE become IS NULL, and any other operator,
        // including NOT_EQUAL and GREATER, becomes IS NOT NULL. So equalTo("name", null) renders
        // "name IS NULL " with no arguments.
        if (value == null) {
            if (ComparisonOperator.IS_NULL.equals(comparison)
                    || ComparisonOperator.EQUAL.equals(comparison)
                    || ComparisonOperator.LIKE.equals(comparison)) {
                this.operator = ComparisonOperator.IS_NULL;
            } else {
                this.operator = ComparisonOperator.IS_NOT_NULL;
            }
        }
    }

    /**
     * Runs the single-value constructor, including its null rewriting, and then switches NOCASE
     * collation on.
     */
    public ComparisonCriterion(String column, String comparison, Object value, boolean noCase) {
        this(column, comparison, value);
        this.collateNoCase = true;
    }

    @Override
    public String getSelection() {
        // equalTo("age", 5) renders "age = ?" with arguments [5]. The NOCASE form of name = x
        // renders "name = ? COLLATE NOCASE".
        StringBuilder clause = new StringBuilder();
        if (column != null) {
            clause.append(column);
        }
        clause.append(" ");
        clause.append(operator);
        clause.append(" ");
        // The placeholder appears only for a non-null value, matching getArguments, which also
        // adds the value only when it is non-null.
        if (mValue != null) {
            clause.append("?");
        }
        if (collateNoCase) {
            clause.append(" COLLATE NOCASE");
        }
        return clause.toString();
    }

    @Override
    public List<Object> getArguments() {
        List<Object> values = new ArrayList<>();
        if (mValue != null) {
            values.add(mValue);
        }
        return values;
    }

    /**
     * Raw SQL operator text spliced between single spaces in getSelection. The null rewriting in
     * the constructor compares against these exact strings.
     */
    public static class ComparisonOperator {
        // NULL
        public static final String IS_NULL = "IS NULL";
        public static final String IS_NOT_NULL = "IS NOT NULL";

        // equality
        public static final String EQUAL = "=";
        public static final String NOT_EQUAL = "!=";

        // comparison
        public static final String GREATER = ">";
        public static final String LESS = "<";
        public static final String GREATER_OR_EQUAL = ">=";
        public static final String LESS_OR_EQUAL = "<=";

        // pattern matching
        public static final String LIKE = "LIKE";
        public static final String NOT_LIKE = "NOT LIKE";
    }

}
