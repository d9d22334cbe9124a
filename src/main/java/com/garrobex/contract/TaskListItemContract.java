/*
 * Holds the task provider's list item URI and its filter URI, which is built by appending "filter"
 * to it.
 */
package com.garrobex.contract;

import android.net.Uri;

public final class TaskListItemContract {
	public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.unified.task.provider/list_item");
	public static final Uri FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");

	private TaskListItemContract() {
		// prevent instantiation of this utility class
	}
}
