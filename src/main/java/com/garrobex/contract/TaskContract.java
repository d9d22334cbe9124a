package com.garrobex.contract;

import android.net.Uri;

/**
 * Task provider authority plus the task column names.
 */
public final class TaskContract extends UriAuthorities {

    public static final String AUTHORITY = "com.garrobex.unified.task.provider";

    /**
     * Keeps path and query, and replaces the authority with AUTHORITY.
     */
    public static Uri withAuthority(final Uri uri) {
        return uri.buildUpon().authority(AUTHORITY).build();
    }

    /**
     * Column names only. No URI or table name is defined here.
     */
    public interface TaskColumns {

        /**
         * The title, or name, of the task.
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * The due date, in milliseconds, of this task.
         * <P>Type: INTEGER</P>
         */
        public static final String DUE_DATE = "due_date";

        /**
         * An integer value for the priority of this task.
         * <P>Type: INTEGER</P>
         */
        public static final String PRIORITY = "priority";

        /**
         * The creation date, in milliseconds, of this task.
         * <P>Type: INTEGER</P>
         */
        public static final String CREATION_DATE = "creation_date";
    }

}
