/*
 * Searches images in the media store through the unified media provider, matching the keyword
 * anywhere in the file path or title. It builds a sort order with an optional limit and offset,
 * wraps the keyword in wildcards for both placeholders, and queries the external images URI with
 * its authority replaced. It returns the cursor, or null when the keyword is null or empty or the
 * query fails.
 */
package com.garrobex.universalsearch.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.contract.UriAuthorities;

/**
 * Adapter for handling search query from image provider Media-Store.
 */
public class ImageSearchAdapter extends CursorSearchAdapter {

    private static final String TAG = ImageSearchAdapter.class.getSimpleName();

    private final String[] imageProjection =  new String[] {
            "_id",
            "_data",
            "title",
            "_size",
            "mime_type"
    };

    private final String imageSelection = "(_data LIKE ?  OR title LIKE ?)";

    @Override
    public Cursor query(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        if (keyword != null && !keyword.isEmpty()) {
            StringBuilder sortOrder = new StringBuilder();

            sortOrder.append("title ASC");
            // Only numeric limit and offset values are appended to the sort order.
            if (limitStr != null && !limitStr.isEmpty() && TextUtils.isDigitsOnly(limitStr)) {
                sortOrder.append(" LIMIT " + limitStr);
                // An offset is appended only after a numeric limit, so limit "20" with offset "40"
                // gives "title ASC LIMIT 20 OFFSET 40"; an offset on its own is dropped.
                if (offset != null && !offset.isEmpty() && TextUtils.isDigitsOnly(offset)) {
                    sortOrder.append(" OFFSET " + offset);
                }
            }

            // One argument per placeholder in the selection; keyword "cat" gives "%cat%" for both
            // path and title.
            String[] selectionArgs = new String[] {
                    "%" + keyword + "%",
                    "%" + keyword + "%"
            };

            Uri uri = UriAuthorities.withAuthority(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "com.garrobex.unified.media.provider");

            try {
                cursor = contentResolver.query(uri, imageProjection, imageSelection,
                        selectionArgs, sortOrder.toString(), cancellationSignal);

            } catch (OperationCanceledException oce) {
                Logger.e(TAG, "OperationCanceledException! ", oce);
                // Cancellation returns null at once; any other exception is logged and the null
                // cursor falls through to the end.
                return null;
            } catch (Exception e) {
                Logger.e(TAG, "Exception occured during keyword query ", e);
            }
        }

        return cursor;
    }
}
