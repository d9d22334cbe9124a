/*
 * A fixed table, filled once in the static block, maps integer dump-type codes to URI scheme names
 * and is read both ways: code to name, and name to table position.
 */
package com.garrobex.ddt.capture;

import android.util.SparseArray;

public class DumpUris
{
    /* Maps the dump type (the fd schema specification) to its URI scheme name. */
    public static final SparseArray<String> URI_NAMES                      = new SparseArray<String>();
    public static final String           NULL_STRING        = "null";

    static
    {
        URI_NAMES.put(0, "/dev/null");
        URI_NAMES.put(1, "file");
        URI_NAMES.put(2, "logcat");
        URI_NAMES.put(3, "dumpsys");
        // SparseArray keeps keys sorted whatever the put order, so code 10 sits between 9 and 11
        // in the positions indexOfUri returns.
        URI_NAMES.put(10, "bugreport");
        URI_NAMES.put(4, "dropbox");
        URI_NAMES.put(5, "ramdump");
        URI_NAMES.put(6, "nvram");
        URI_NAMES.put(7, "devmem");
        URI_NAMES.put(8, "debugfs");
        URI_NAMES.put(9, "screen");
        URI_NAMES.put(11, "exec");
        URI_NAMES.put(12, "app");
        URI_NAMES.put(13, "tcpdump");
        URI_NAMES.put(14, "kerneldump");

        URI_NAMES.put(0x1000, "");
        URI_NAMES.put(0x1001, "pkg");
        URI_NAMES.put(0x1002, "manifest");
        URI_NAMES.put(0x1003, "crash");
        URI_NAMES.put(0x1004, "content");
        URI_NAMES.put(0x1005, "annotations");

        URI_NAMES.put(0x1006, "string");
    }

    public static String getURI(int value)
    {
        // An unknown code yields the four-letter string "null", never a null reference.
        return URI_NAMES.get(value, NULL_STRING);
    }

    public static int indexOfUri(String uri)
    {
        // Returns the entry's position in the key-sorted table, not its code, or -1 if absent;
        // SparseArray matches values with ==, so only the same String instance, such as an equal
        // literal, matches.
        return URI_NAMES.indexOfValue(uri);
    }
}
