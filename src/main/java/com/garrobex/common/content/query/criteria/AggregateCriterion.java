/*
 * Wraps a bitmask test around an aggregate of a column. The constructor builds a MAX or SUM
 * expression and hands it to a BitmaskCriterion in place of a column name. Selection and arguments
 * then come from that delegate unchanged.
 */
package com.garrobex.common.content.query.criteria;

import java.util.List;

public class AggregateCriterion extends Criterion {

    private AggregateFunction function;
    private BitmaskCriterion delegate;
    private String expression;

    public AggregateCriterion(AggregateFunction function, String column, BitmaskCriterion.BitmaskOperator operator, long value) {
        this.function = function;

        switch (function) {
            case MAX:
                expression = " MAX(" + column + ")";
                break;
            case SUM:
                expression = " SUM(" + column + ")";
                break;
        }

        // The expression keeps its leading space. MAX on "flags" with MATCHES and 4 renders as "((
        // MAX(flags) & ? ) == 4)" and binds 4.
        delegate = new BitmaskCriterion(expression, operator, value);
    }

    @Override
    public String getSelection() {
        return delegate.getSelection();
    }

    @Override
    public List<Object> getArguments() {
        return delegate.getArguments();
    }

    public static enum AggregateFunction {
        MAX,
        SUM,
    }

}
