/*
 * Base of a small builder for SQL WHERE clauses. Each criterion renders a selection string with
 * "?" placeholders plus the list of values to bind to them, in the same order. Static factories
 * create comparison, pattern, IN, bitmask and aggregate criteria. and, or and andNot chain them
 * into CombinedCriterion trees whose selection and arguments are produced by recursing through
 * both sides.
 */
package com.garrobex.common.content.query.criteria;

import java.util.List;

public abstract class Criterion {

    /**
     * Returns a SQL boolean fragment in which every bound value appears as "?".
     */
    public abstract String getSelection();

    /**
     * Returns one value per "?" in getSelection, in the same order. Literal NULLs and inlined
     * values are not included.
     */
    public abstract List<Object> getArguments();

    /**
     * Chained calls are concatenated without parentheses, so mixing AND with OR follows SQL
     * precedence unless a side is wrapped in GroupCriterion.
     */
    public CombinedCriterion and(Criterion right) {
        return new CombinedCriterion(this, CombinedCriterion.LogicalOperator.AND, right);
    }

    /**
     * NOT applies only to the first term of the right side: a.andNot(b.or(c)) renders "a AND NOT b
     * OR c". Group the right side to negate all of it.
     */
    public CombinedCriterion andNot(Criterion right) {
        return new CombinedCriterion(this, CombinedCriterion.LogicalOperator.AND_NOT, right);
    }

    public CombinedCriterion or(Criterion right) {
        return new CombinedCriterion(this, CombinedCriterion.LogicalOperator.OR, right);
    }

    /**
     * Passes a null value, so the comparison keeps IS NULL and binds nothing.
     */
    public static Criterion isNull(String column) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.IS_NULL, null);
    }

    /**
     * The null value sends IS_NOT_NULL to the constructor's else branch, giving IS NOT NULL with
     * no argument.
     */
    public static Criterion isNotNull(String column) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.IS_NOT_NULL, null);
    }

    public static Criterion equalTo(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.EQUAL, value);
    }

    public static Criterion notEqualTo(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.NOT_EQUAL, value);
    }

    public static Criterion greaterThan(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.GREATER, value);
    }

    public static Criterion lessThan(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.LESS, value);
    }

    public static Criterion greaterOrEqual(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.GREATER_OR_EQUAL, value);
    }

    public static Criterion lessOrEqual(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.LESS_OR_EQUAL, value);
    }

    /**
     * Appends the LIKE wildcard, so "ab" becomes "ab%". Any % or _ already in value also act as
     * wildcards.
     */
    public static Criterion startsWith(String column, String value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.LIKE, value + "%");
    }

    public static Criterion notStartsWith(String column, String value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.NOT_LIKE, value + "%");
    }

    public static Criterion endsWith(String column, String value) {
        // "%%" in the format is a literal percent sign, so "ab" becomes "%ab".
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.LIKE, String.format("%%%s", value));
    }

    public static Criterion notEndsWith(String column, String value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.NOT_LIKE, String.format("%%%s", value));
    }

    public static Criterion contains(String column, String value) {
        // "ab" becomes "%ab%", which matches ab anywhere in the text.
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.LIKE, String.format("%%%s%%", value));
    }

    public static Criterion notContains(String column, String value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.NOT_LIKE, String.format("%%%s%%", value));
    }

    /**
     * The array overloads wrap the array with Arrays.asList, so later writes to the array change
     * what the criterion renders.
     */
    public static Criterion notIn(String column, Object[] values) {
        return new InCriterion(column, InCriterion.InOperator.NOT_IN, values);
    }

    public static Criterion in(String column, Object[] values) {
        return new InCriterion(column, InCriterion.InOperator.IN, values);
    }

    public static Criterion in(String column, List<? extends Object> values) {
        return new InCriterion(column, InCriterion.InOperator.IN, values);
    }

    public static Criterion notIn(String column, List<? extends Object> values) {
        return new InCriterion(column, InCriterion.InOperator.NOT_IN, values);
    }

    /**
     * Passes only when every bit of value is set in the column.
     */
    public static Criterion matchesBits(String column, long value) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.MATCHES, value);
    }

    public static Criterion notMatchesBits(String column, long value) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.NOT_MATCHES, value);
    }

    /**
     * Applies the bitmask test to MAX or SUM of the column, for use where aggregates are allowed,
     * such as a HAVING clause.
     */
    public static Criterion matchesAggregate(AggregateCriterion.AggregateFunction function, String column, long value) {
        return new AggregateCriterion(function, column, BitmaskCriterion.BitmaskOperator.MATCHES, value);
    }

    public static Criterion notMatchesAggregate(AggregateCriterion.AggregateFunction function, String column, long value) {
        return new AggregateCriterion(function, column, BitmaskCriterion.BitmaskOperator.NOT_MATCHES, value);
    }

    public static Criterion containsAggregate(AggregateCriterion.AggregateFunction function, String column, long value) {
        return new AggregateCriterion(function, column, BitmaskCriterion.BitmaskOperator.CONTAINS, value);
    }

    public static Criterion notContainsAggregate(AggregateCriterion.AggregateFunction function, String column, long value) {
        return new AggregateCriterion(function, column, BitmaskCriterion.BitmaskOperator.NOT_CONTAINS, value);
    }

    /**
     * Passes when at least one bit of value is set in the column.
     */
    public static Criterion containsBits(String column, long value) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.CONTAINS, value);
    }

    public static Criterion notContainsBits(String column, long value) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.NOT_CONTAINS, value);
    }

    /**
     * value is the mask that gets bound, and expected is written literally into the SQL as the
     * pattern the masked bits must equal.
     */
    public static Criterion equalsBits(String column, long value, long expected) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.EQUALS, value, expected);
    }

    public static Criterion notEqualsBits(String column, long value, long expected) {
        return new BitmaskCriterion(column, BitmaskCriterion.BitmaskOperator.NOT_EQUALS, value, expected);
    }

    /**
     * Renders "column = ? COLLATE NOCASE", so text equality ignores case. A null value still
     * becomes IS NULL, followed by the collate suffix.
     */
    public static Criterion equalToNoCase(String column, Object value) {
        return new ComparisonCriterion(column, ComparisonCriterion.ComparisonOperator.EQUAL, value, true);
    }

}
