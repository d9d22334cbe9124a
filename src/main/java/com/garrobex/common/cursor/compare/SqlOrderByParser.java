package com.garrobex.common.cursor.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser class that reads a SQL order by clause and build an array of column
 * comparators that can be used to examine a cursor.
 */
class SqlOrderByParser
{
    private static final String KEYWORD_ASC = "ASC";
    private static final String KEYWORD_DESC = "DESC";
    private static final String KEYWORD_COLLATE = "COLLATE";
    private static final String KEYWORD_NOCASE = "NOCASE";
    private static final String KEYWORD_BINARY = "BINARY";
    private static final String KEYWORD_LOCALIZED = "LOCALIZED";

    /**
     * Pattern used to match column names.
     */
    private static final Pattern COLUMN_PATTERN =
        Pattern.compile("^[a-zA-Z_@#][a-zA-Z_@#\\.\\d\\$]*$");

    /**
     * Parse an order by clause into a list of column comparators
     *
     * @param orderBy SQL order by clause to parse
     * @return List of column comparators as described in {@code orderBy}
     */
    public List<ColumnComparator> parseOrderBy(final String orderBy)
    {
        final List<ColumnComparator> columns = new ArrayList<ColumnComparator>();
        // Splits on commas that are not followed by a closing parenthesis before any opening one,
        // so commas inside parentheses stay within one column; "a, f(b,c)" yields "a" and "
        // f(b,c)".
        final String[] columnStrings = orderBy.split(",(?![^\\(\\)]*\\))");

        for (final String column : columnStrings)
        {
            columns.add(parseColumn(column));
        }

        return columns;
    }

    /**
     * Examine the column statement and generate an appropriate
     * {@link ColumnComparator} from it.
     *
     * @param column Single column statement of an order by clause
     */
    public ColumnComparator parseColumn(final String column)
    {
        // A leading space from the comma split yields an empty first token, which next() skips.
        final Tokenizer tokenizer = new Tokenizer(column);
        ColumnComparator comp = null;

        if (tokenizer.hasNext())
        {
            // Final to ensure only assigned once
            final String columnString = tokenizer.next();
            comp = parseColumnName(columnString);
            // Parsed columns default to case-sensitive (BINARY), unlike the constructor default of
            // false; only a COLLATE clause lowers it.
            comp.setCaseSensitive(true);

            if (tokenizer.hasNext())
            {
                String directionString = tokenizer.next();

                // See what the next keyword is (collation or direction)
                if (directionString.equalsIgnoreCase(KEYWORD_COLLATE))
                {
                    if (tokenizer.hasNext())
                    {
                        // Set case sensitivity from the collation
                        final String collation = tokenizer.next();
                        applyCollation(comp, collation);
                    }
                    else
                    {
                        throw new IllegalArgumentException("Incomplete COLLATE statement");
                    }

                    // Get the direction value for future parsing
                    if (tokenizer.hasNext())
                    {
                        // If nothing follows the collation, directionString still holds "COLLATE",
                        // which matches neither ASC nor DESC, so the order stays ascending.
                        directionString = tokenizer.next();
                    }
                }

                // See if direction string exists
                if (directionString.equalsIgnoreCase(KEYWORD_ASC))
                {
                    comp.setSortOrder(CursorComparator.SortOrder.ASCENDING);
                }
                else if (directionString.equalsIgnoreCase(KEYWORD_DESC))
                {
                    // Any other keyword in this position is not matched here, and the
                    // trailing-data check below also passes because that token was already
                    // consumed; the column keeps its default order.
                    comp.setSortOrder(CursorComparator.SortOrder.DESCENDING);
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid SQL column: "
                                               + column);
        }

        // If there is data beyond direction, fail with an exception
        if (tokenizer.hasNext())
        {
            throw new IllegalArgumentException("Invalid trailing data: "
                                               + tokenizer.remainder());
        }

        return comp;
    }

    private static ColumnComparator parseColumnName(final String columnName)
    {
        // The pattern is anchored at both ends, so find() succeeds only when the whole token is a
        // name; "t.col" passes, while "col)" and quoted names fail.
        final Matcher matcher = COLUMN_PATTERN.matcher(columnName);

        if (matcher.find())
        {
            return new ColumnComparator(matcher.group());
        }
        else if (columnName.isEmpty())
        {
            throw new IllegalArgumentException("No column provided");
        }
        else
        {
            // A non-empty name that does not match is reported as unsupported rather than invalid.
            throw new UnsupportedOperationException(
                "Unparsable SQL column name: " + columnName);
        }
    }

    private static void applyCollation(final ColumnComparator comp, final String collation)
    {
        if (collation.equalsIgnoreCase(KEYWORD_NOCASE))
        {
            comp.setCaseSensitive(false);
        }
        else if (collation.equalsIgnoreCase(KEYWORD_LOCALIZED))
        {
            // Treat LOCALIZED as alias for case insensitive
            comp.setCaseSensitive(false);
        }
        else if (collation.equalsIgnoreCase(KEYWORD_BINARY))
        {
            // Do nothing binary is default behavior
        }
        else
        {
            throw new IllegalArgumentException("Unknown collation type: " + collation);
        }
    }

    /**
     * Turn a string into a list of tokens that can be iterated through.
     */
    private static class Tokenizer
    {
        private List<String> tokens;

        private int position = 0;

        /**
         * Create a tokenizer, providing it with the string to use as its token
         * source. Tokens are segments of text that are separated by whitespace.
         *
         * @param tokenSource String to tokenize
         */
        public Tokenizer(final String tokenSource)
        {
            // split drops trailing empty strings but keeps a leading one for input starting with
            // whitespace; next() skips such empties. A blank input gives one empty token, so
            // hasNext() is true but next() returns "", which parseColumnName rejects as "No column
            // provided".
            this.tokens = Arrays.asList(tokenSource.split("\\s+"));
        }

        public boolean hasNext()
        {
            return position < tokens.size();
        }

        /**
         * Return the next token in the token sequence.
         * 
         * @return String token
         */
        public String next()
        {
            String token = "";

            // Move to the next none empty token
            while (hasNext() && token.isEmpty())
            {
                token = tokens.get(position);
                ++position;
            }

            return token;
        }

        /**
         * Return the remainder of the token string (all remaining unparsed tokens
         * concatenated together)
         *
         * @return String containing remaining unparsed tokens
         */
        public String remainder()
        {
            final StringBuilder buff = new StringBuilder();
            while (this.hasNext())
            {
                // Tokens are joined with no separator, so "a b" is reported as "ab".
                buff.append(this.next());
            }
            return buff.toString();
        }
    }
}
