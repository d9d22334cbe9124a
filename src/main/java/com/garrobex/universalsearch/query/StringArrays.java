package com.garrobex.universalsearch.query;

import java.util.List;

/**
 * A utility class for converting values to {@code String[]}.
 * <p/>
 */
public final class StringArrays {

    /**
     * Converts the list using {@link #toString()}.
     * @param list to be elemeted into String[] using {@link #toString()}.
     * @return {@code String[]} of elements from list.
     */
    public static String[] listToStringArray(final List<Object> list) {
        // An empty list gives null, and a null list throws.
        if (!list.isEmpty()) {
            String[] result = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Null elements stay null in the result instead of being skipped, so the index
                // positions match the list.
                if (list.get(i) != null) {
                    result[i] = list.get(i).toString();
                }
            }
            // The whole array is dropped if the first element was null, even when later ones are
            // set. For example, [null, "a"] gives null, but ["a", null] gives {"a", null}.
            return result[0] != null ? result : null;
        }
        return null;
    }

    /**
     * Convert an arbitrary length list of parameters into a {@code String[]}. Elements are
     * placed into a String[] using each element's {@link #toString()} method. The number of
     * elements in {@code String[]} will be the same as the number elements in {@code values} list.
     * If the length of {@code values} is zero, then {@code null} will be the result.
     *
     * @param values
     *            any list of zero or more parameters of an arbitrary type.
     * @return A new {@code String[]} containing the String values of {@code values}.
     */
    public static String[] varargsToStringArray(Object... values) {
        String[] result = null;

        // Null or zero-length input gives null rather than an empty array.
        if (values != null && values.length != 0) {
            result = new String[values.length];

            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    result[i] = values[i].toString();
                }
            }

            // Same rule as listToStringArray: a null first element discards the whole result.
            if (result[0] == null) {
                result = null;
            }

        }
        return result;
    }

    private StringArrays() {
        // no instances
    }

}
