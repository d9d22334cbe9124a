/*
 * Wraps another criterion in parentheses so it evaluates as one unit when combined, and passes its
 * arguments through unchanged.
 */
package com.garrobex.common.content.query.criteria;

import java.util.ArrayList;
import java.util.List;

public class GroupCriterion extends Criterion {

    private Criterion inner;

    public GroupCriterion(Criterion inner) {
        this.inner = inner;
    }

    @Override
    public String getSelection() {
        // A null inner criterion yields an empty selection and no arguments.
        if (inner == null)
            return "";

        return "(" + inner.getSelection() + ")";
    }

    @Override
    public List<Object> getArguments() {
        List<Object> values = new ArrayList<>();
        if (inner == null)
            return values;

        return inner.getArguments();
    }

}
