/*
 * Renders "column IN (...)" or "column NOT IN (...)" from a list of values. Non-null values become
 * "?" placeholders that are bound in order, and null values become literal NULL with nothing
 * bound.
 */
package com.garrobex.common.content.query.criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InCriterion extends Criterion {

    private String column;

    private String operator;

    private List<?> values;

    public InCriterion(String column, String operator, List<?> values) {
        assign(column, operator, values);
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array rather than a copy.
     */
    public InCriterion(String column, String operator, Object[] values) {
        assign(column, operator, Arrays.asList(values));
    }

    private void assign(String column, String operator, List<?> values) {
        this.column = column;
        this.operator = operator;
        this.values = values;
    }

    @Override
    public String getSelection() {
        StringBuilder clause = new StringBuilder();
        if (column != null) {
            clause.append(column);
        }
        // The operator string already ends with "(", so only the list items and the closing ")"
        // remain to be written.
        clause.append(operator);
        if (values != null) {
            // An empty list yields the always-false "1=0", for NOT_IN as well as IN.
            if (values.size() <= 0) {
                return "1=0";
            }

            // For [1, null, 3] on "id", this writes "id IN (?, NULL, ?, ", which the trim below
            // turns into "id IN (?, NULL, ?)". The bound arguments are [1, 3].
            for (int i = 0; i < values.size(); ++i) {
                if (values.get(i) != null) {
                    clause.append("?, ");
                } else {
                    clause.append("NULL, ");
                }
            }
        }
        // Removes the trailing ", " left by the last item.
        clause.setLength(clause.length() - 2);
        clause.append(")");
        return clause.toString();
    }

    @Override
    public List<Object> getArguments() {
        // Skips nulls exactly as getSelection does, keeping the argument count equal to the number
        // of "?".
        List<Object> args = new ArrayList<>();
        if (values != null) {
            for (int i = 0; i < values.size(); ++i) {
                if (values.get(i) != null) {
                    args.add(values.get(i));
                }
            }
        }
        return args;
    }

    public static class InOperator {
        public final static String IN = " IN (";
        public final static String NOT_IN = " NOT IN (";
    }
}
