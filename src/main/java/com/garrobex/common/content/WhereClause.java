/*
 * Builds an SQL selection string and its argument array from an ordered list of clauses, each
 * wrapped in parentheses and joined by AND or OR. The combined text and arguments are built lazily
 * and cached, and every change to the list clears the cache.
 */
package com.garrobex.common.content;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Represents a sql 'where' statement
 */
public class WhereClause {
    public static class Clause {
        public final String mSelection;
        public final String[] mSelectionArgs;

        public Clause(final String selection, final String[] args) {
            mSelection = selection;
            mSelectionArgs = args;
        }
    }

    public enum Conjunction {
        AND, OR
    }

    private String cachedSelection = null;
    private String[] cachedArgs = null;

    private final String joiner;
    private ArrayList<Clause> clauses;

    public WhereClause(final Conjunction joiner) {
        this.joiner = toJoiner(joiner);
        clauses = new ArrayList<Clause>();
    }

    public WhereClause(final WhereClause clause) {
        this.joiner = clause.joiner;
        // Copies the list so the two instances can add or remove clauses independently, while
        // sharing the Clause objects themselves.
        clauses = new ArrayList<Clause>(clause.clauses);
    }

    public WhereClause() {
        this(Conjunction.AND);
    }

    public void addClause(final Clause clause) {
        clearCache();
        clauses.add(clause);
    }

    public void removeClause(final Clause clause) {
        clearCache();
        // Clause does not override equals, so removal matches only the same instance that was
        // added.
        clauses.remove(clause);
    }

    public void clear() {
        clearCache();
        clauses.clear();
    }

    private void clearCache() {
        cachedArgs = null;
        cachedSelection = null;
    }

    private static String toJoiner(final Conjunction joiner) {
        switch(joiner) {
            case AND:
                return " AND ";
            case OR:
                return " OR ";
        }
        return " AND ";
    }

    private void rebuild() {
        // With no clauses both caches stay null, so getSelection and getSelectionArgs return null
        // and rebuild again on each call.
        if(clauses.isEmpty()) {
            cachedArgs = null;
            cachedSelection = null;
            return;
        }

        final StringBuilder sb = new StringBuilder();
        final ArrayList<String> argList = new ArrayList<>();

        Clause clause = clauses.get(0);
        sb.append("(");
        sb.append(clause.mSelection);
        sb.append(")");
        if(clause.mSelectionArgs != null) {
            Collections.addAll(argList, clause.mSelectionArgs);
        }

        final int count = clauses.size();
        // Example with AND: clauses ("a = ?", ["1"]) and ("b IS NULL", null) give "(a = ?) AND (b
        // IS NULL)" with arguments ["1"]; a null argument array adds nothing.
        for(int i=1; i<count; i++) {
            clause = clauses.get(i);
            sb.append(joiner);
            sb.append("(");
            sb.append(clause.mSelection);
            sb.append(")");
            if(clause.mSelectionArgs != null) {
                Collections.addAll(argList, clause.mSelectionArgs);
            }
        }

        cachedSelection = sb.toString();
        cachedArgs = argList.toArray(new String[argList.size()]);
    }

    public String getSelection() {
        if(cachedSelection == null) {
            rebuild();
        }

        return cachedSelection;
    }

    public String[] getSelectionArgs() {
        if(cachedArgs == null) {
            rebuild();
        }

        return cachedArgs;
    }
}
