/*
 * Builds SQL fragments that test a long column against a bit mask with "&". One operator chooses
 * between three shapes: all mask bits set, any mask bit set, or masked bits equal to a second
 * value. Each shape carries exactly one "?" placeholder, which is bound to the mask.
 */
package com.garrobex.common.content.query.criteria;

import java.util.ArrayList;
import java.util.List;

public class BitmaskCriterion extends Criterion {

    private String column;
    private BitmaskOperator operator;
    /**
     * The mask. It is bound as the single argument, and MATCHES also writes it literally as the
     * value to compare against.
     */
    private Object value;
    /**
     * The pattern that EQUALS and NOT_EQUALS compare the masked bits with. It stays null for the
     * three-argument constructor.
     */
    private Object value2;

    public BitmaskCriterion(String column, BitmaskOperator operator, long value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
        this.value2 = null;
    }

    public BitmaskCriterion(String column, BitmaskOperator operator, long value, long value2) {
        this.column = column;
        this.operator = operator;
        this.value = value;
        this.value2 = value2;
    }

    @Override
    public String getSelection() {
        String clause = null;
        switch (operator) {
            case MATCHES:
                clause = bitsMatchSql(false);
                break;
            case NOT_MATCHES:
                clause = bitsMatchSql(true);
                break;
            case CONTAINS:
                clause = bitsContainsSql(false);
                break;
            case NOT_CONTAINS:
                clause = bitsContainsSql(true);
                break;
            case EQUALS:
                clause = bitsEqualsSql(false);
                break;
            case NOT_EQUALS:
                clause = bitsEqualsSql(true);
                break;
        }
        return clause;
    }

    @Override
    public List<Object> getArguments() {
        // Only the mask is returned, never value2, so the list matches the single "?" that every
        // clause contains.
        List<Object> values = new ArrayList<>();
        if (value != null) {
            values.add(value);
        }
        return values;
    }

    /**
     * True when every mask bit is set in the column. Column "flags" with mask 6 gives "(( flags &
     * ? ) == 6)" with argument 6, so 7 passes and 2 fails. Negation passes when any mask bit is
     * clear.
     */
    private String bitsMatchSql(boolean negate) {
        StringBuilder clause = new StringBuilder();
        clause.append("(( ");
        if (column != null) {
            clause.append(column);
        }
        clause.append(" & ? )");
        clause.append(negate ? " != " : " == ");
        clause.append(value);
        clause.append(")");
        return clause.toString();
    }

    /**
     * True when at least one mask bit is set. Negation gives "== 0", true when none are set. With
     * mask 6, a column of 2 passes and 1 fails.
     */
    private String bitsContainsSql(boolean negate) {
        StringBuilder clause = new StringBuilder();
        clause.append("(( ");
        if (column != null) {
            clause.append(column);
        }
        clause.append(" & ? )");
        clause.append(negate ? " == 0) " : " > 0) ");
        return clause.toString();
    }

    /**
     * Compares only the masked bits with value2. With mask 6 and expected 2, a column of 3 passes
     * (3 & 6 = 2) and 6 fails.
     */
    private String bitsEqualsSql(boolean negate) {
        StringBuilder clause = new StringBuilder();
        clause.append("(( ");
        if (column != null) {
            clause.append(column);
        }
        clause.append(" & ? )");
        clause.append(negate ? " != " : " == ");
        // the expected value is written into the statement; only the mask is bound
        clause.append(value2);
        clause.append(")");

        return clause.toString();
    }

    public static enum BitmaskOperator {
        MATCHES,
        NOT_MATCHES,
        CONTAINS,
        NOT_CONTAINS,
        EQUALS,
        NOT_EQUALS,
    }

}
