/*
 * Music rows reuse the video row's duration timestamp and media thumbnail, adding a play arrow.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.view.View;

import com.garrobex.assistantapp.R;

/**
 * {@link SearchResultView} for displaying music tracks.
 */
public class MusicRow extends VideoRow {

    public MusicRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void onBindExtras() {
        // The play arrow is shown on every music row, unlike InstantActionRow's first-row-only
        // marker.
        if (null != tailingImage) {
            tailingImage.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
            tailingImage.setVisibility(View.VISIBLE);
        }
    }
}
