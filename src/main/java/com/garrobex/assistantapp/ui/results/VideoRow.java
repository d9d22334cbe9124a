/*
 * Video rows load a media thumbnail and show a duration formatted by SearchHelper in the timestamp
 * slot.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;

import com.garrobex.assistantapp.helpers.SearchHelper;

/**
 * {@link ThumbnailRow} for videos, showing a formatted duration as timestamp.
 */
public class VideoRow extends ThumbnailRow {

    public VideoRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setTimestamp(long pTimeStamp) {
        if (null != timestamp) {
            // Only values strictly between 0 and Long.MAX_VALUE are shown, so 0 or a negative
            // duration hides the field; identical text is not set again.
            if (pTimeStamp > 0 && pTimeStamp < Long.MAX_VALUE) {
                String formatted = SearchHelper.formatDuration(pTimeStamp);
                if (!timestamp.getText().equals(formatted)) {
                    timestamp.setText(formatted);
                }
                timestamp.setVisibility(VISIBLE);
            } else {
                timestamp.setVisibility(GONE);
            }
        }
    }
}
