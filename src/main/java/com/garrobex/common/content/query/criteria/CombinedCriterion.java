/*
 * Joins two criteria with a logical operator string. Each side's selection is concatenated around
 * the operator, and their arguments are appended in the same left-then-right order. No parentheses
 * are added, so SQL precedence applies: a.or(b).and(c) renders as "a OR b AND c", which evaluates
 * as a OR (b AND c). Wrap in GroupCriterion to change that.
 */
package com.garrobex.common.content.query.criteria;

import java.util.ArrayList;
import java.util.List;

public class CombinedCriterion extends Criterion {

    private String operator;
    private Criterion left;
    private Criterion right;

    public CombinedCriterion(Criterion left, String operator, Criterion right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public String getSelection() {
        // A null side is simply dropped. With left null the result starts with the bare operator,
        // for example " AND x = ?". With both sides null, only the operator is returned.
        String clause = operator;
        if (left != null) {
            clause = left.getSelection() + operator;
        }
        if (right != null) {
            clause += right.getSelection();
        }
        return clause;
    }

    @Override
    public List<Object> getArguments() {
        // The order must stay left then right so the arguments line up with the placeholders in
        // getSelection.
        List<Object> values = new ArrayList<>();
        if (left != null) {
            values.addAll(left.getArguments());
        }
        if (right != null) {
            values.addAll(right.getArguments());
        }
        return values;
    }

    public static class LogicalOperator {
        public static final String AND = " AND ";
        public static final String OR = " OR ";
        public static final String AND_NOT = " AND NOT ";
    }

}
