/*
 * Shows instant-action results, whose view info holds an action name. The icon is loaded
 * asynchronously by a loader chosen from that action, and an enter marker appears on the first row
 * only.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.ui.CalendarThumbnailTask;
import com.garrobex.assistantapp.ui.MediaThumbnailTask;
import com.garrobex.assistantapp.ui.ThumbnailLoaderTask;

public class InstantActionRow extends SearchResultView {

    /**
     * Action name compared against the result's view info to pick the media thumbnail loader.
     */
    public static final String MUSIC_PLAY_ACTION = "MUSIC_PLAY_TRACK";

    public InstantActionRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(SearchResult pSearchResult) {
        if (null != pSearchResult && null != iconImage) {
            Uri uri = pSearchResult.getImageUri();
            // getImageUri may return null, so every use of the URI below tests for null first.
            if (null != uri && !uri.toString().startsWith("android.resource://com.garrobex.universalsearch/")) {
                // not a local app image; make sure it is not cut off
                iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // App resource images and a null URI are centred without being scaled up.
                iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            String catId = pSearchResult.getCategoryId();
            String mime = pSearchResult.getViewInfo();
            if (null != catId) {
                // INVISIBLE rather than GONE, so the slot keeps its space while the loader runs.
                // The URI string is tagged on the view, or an empty string when there is none.
                iconImage.setVisibility(View.INVISIBLE);
                iconImage.setTag(R.id.thumbnail_uri_tag_id, uri == null ? "" : uri.toString());
                // Music playback passes the profile's serial number to MediaThumbnailTask. Call,
                // email and text actions with an external image URI pass the whole profile value
                // to CalendarThumbnailTask. Every other case, including those actions with an app
                // resource URI, uses the plain ThumbnailLoaderTask with the URI alone.
                if (MUSIC_PLAY_ACTION.equals(mime)) {
                    new MediaThumbnailTask(getContext(), iconImage, catId).executeOnExecutor(
                            ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, uri, pSearchResult.getProfileValue().serialNumber);
                } else if (("CALL_CALLING".equals(mime) || "MESSAGING_SEND_EMAIL".equals(mime)
                        || "MESSAGING_SEND_TEXT".equals(mime))
                        &&
                        null != uri && !uri.toString().startsWith("android.resource://com.garrobex.universalsearch/")) {
                    new CalendarThumbnailTask(getContext(), iconImage, catId).executeOnExecutor(
                            ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, uri, pSearchResult.getProfileValue());
                } else {
                    new ThumbnailLoaderTask(getContext(), iconImage, catId).executeOnExecutor(
                            ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, uri);
                }
            }
        }
    }

    @Override
    protected void onBindExtras() {
        if (null != tailingImage) {
            // Only the row at position 0 shows the enter drawable; every other position hides the
            // trailing image.
            if (itemPosition == 0) {
                tailingImage.setImageResource(R.drawable.enter);
                tailingImage.setVisibility(View.VISIBLE);
            } else {
                tailingImage.setVisibility(View.GONE);
            }
        }
    }
}
