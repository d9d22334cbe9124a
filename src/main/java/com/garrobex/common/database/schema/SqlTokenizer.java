/*
 * Reads an SQL string one significant character at a time, skipping spaces, tabs and newlines and
 * upper-casing everything outside single-quoted literals, which are returned verbatim.
 */
package com.garrobex.common.database.schema;

class SqlTokenizer {
    private final String input;
    private int mIndex = 0;
    private boolean inQuote = false;
    private boolean escaped = false;

    public SqlTokenizer(final String input) {
        this.input = input;
    }

    public boolean hasNext() {
        return mIndex < input.length();
    }

    public char next() {
        skipWhitespace();
        final char current = input.charAt(mIndex);
        char next = mIndex < input.length()-1 ? input.charAt(mIndex+1) : 0;

        // TODO: this will fail if the SQL contains a double-quoted string.
        if(inQuote && current == '\'') {
            if(escaped) {
                escaped = false;
            } else if(next == '\'') {
                escaped = true;
            } else {
                inQuote = false;
            }
        } else if(!inQuote && current == '\'') {
            inQuote = true;
        }

        mIndex++;
        // Skipping again after advancing lets hasNext turn false when only whitespace remains; it
        // does nothing while inside a literal.
        skipWhitespace();
        return inQuote ? current : Character.toUpperCase(current);
    }

    private static boolean isWhitespace(final char c) {
        switch(c) {
            case ' ':
            case '\t':
            case '\n':
                return true;
            default:
                return false;
        }
    }

    private void skipWhitespace() {
        if(inQuote || mIndex >= input.length()) return;

        char current = input.charAt(mIndex);
        while(isWhitespace(current)) {
            mIndex++;
            if(mIndex >= input.length()) return;
            current = input.charAt(mIndex);
        }
    }
}
