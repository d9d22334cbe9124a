/*
 * Names the attachment provider and notifier authorities and two data-type strings; implementing
 * OpenableColumns brings DISPLAY_NAME and SIZE into scope here.
 */
package com.garrobex.contract;

import android.net.Uri;
import android.provider.OpenableColumns;

public class AttachmentContract implements OpenableColumns {

	public static final String AUTHORITY = "com.garrobex.attachment.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final String NOTIFIER_AUTHORITY = "com.garrobex.attachment.notifier";
    public static final String RAW_DATA_TYPE = "RAW";
    public static final String THUMBNAIL_DATA_TYPE = "THUMBNAIL";
}
