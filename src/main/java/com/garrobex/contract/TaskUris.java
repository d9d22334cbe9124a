package com.garrobex.contract;

import android.net.Uri;

/**
 * The TaskUris class replaces the authority of provided URIs with the task provider authority.
 */
public final class TaskUris extends UriAuthorities {

    /**
     * Returns the URI with the authority of the task provider.
     *
     * @param uri to be modified.
     */
    public static Uri withAuthority(final Uri uri) {
        // Uses TaskContract.AUTHORITY, so both classes always target the same provider.
        return uri.buildUpon().authority(TaskContract.AUTHORITY).build();
    }

    /**
     * NAME is "name", while TaskContract.TaskColumns uses "title".
     */
    public interface TaskNameColumns {
        /**
         * The title, or name, of the task.
         * <P>Type: TEXT</P>
         */
        public static final String NAME = "name";
    }
}
