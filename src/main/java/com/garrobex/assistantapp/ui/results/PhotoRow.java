/*
 * Photo rows load their icon as a media thumbnail and show the result's long value as a file size
 * in the timestamp slot.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.text.format.Formatter;

/**
 * {@link PhotoRow} for photos
 */
public class PhotoRow extends ThumbnailRow {
    public PhotoRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setTimestamp(long pTimeStamp) {
        if (null != timestamp) {
            // Values outside 1 to Long.MAX_VALUE minus one hide the field; the text is replaced
            // only when the formatted size differs.
            if (pTimeStamp > 0 && pTimeStamp < Long.MAX_VALUE) {
                String size = Formatter.formatShortFileSize(getContext(), pTimeStamp);
                if (!timestamp.getText().equals(size)) {
                    timestamp.setText(size);
                }
                timestamp.setVisibility(VISIBLE);
            } else {
                timestamp.setVisibility(GONE);
            }
        }
    }
}
