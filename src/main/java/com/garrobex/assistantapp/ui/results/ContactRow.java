/*
 * Shows contact search results, choosing the row icon from the result's view info, category id and
 * image URI. The icon is a search icon, an avatar loaded off the UI thread, a static category
 * icon, or none.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.ui.CalendarThumbnailTask;
import com.garrobex.assistantapp.ui.ThumbnailLoaderTask;

/**
 * {@link com.garrobex.assistantapp.ui.results.SearchResultView} for Contact
 * rows
 * 
 */
public class ContactRow extends SearchResultView {

    public ContactRow(Context context) {
        super(context);
    }

    public ContactRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(SearchResult pSearchResult) {
        if (null != pSearchResult && null != iconImage) {
            String mime = pSearchResult.getViewInfo();
            String catId = pSearchResult.getCategoryId();

            // The remote-search launch entry always gets the search icon, whatever its category
            // id.
            if ("universalsearch/vnd.bb.contact.search".equalsIgnoreCase(mime)) {
                iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImage.setImageResource(R.drawable.emailprovider_ic_search);
                iconImage.setVisibility(View.VISIBLE);
            } else if (null != catId) {
                Uri uri = pSearchResult.getImageUri();
                // A non-empty image URI is tagged on the view and loaded by a
                // CalendarThumbnailTask on the shared thumbnail executor, together with the
                // result's profile value; FIT_XY fills the icon bounds.
                if (null != uri && uri.toString().length() > 0) {
                    iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconImage.setTag(R.id.thumbnail_uri_tag_id, uri == null ? "" : uri.toString());
                    CalendarThumbnailTask avatarLoader = new CalendarThumbnailTask(getContext(), iconImage, catId);
                    avatarLoader.executeOnExecutor(ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, uri,
                            pSearchResult.getProfileValue());

                } else {
                    iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Clears the loader-task tag before the static icon from
                    // SearchHelper.iconForItem is set.
                    iconImage.setTag(R.id.thumbnail_loader_task_tag_id, null);
                    SearchHelper sh = SearchHelper.getInstance();
                    iconImage.setImageResource(sh.iconForItem(pSearchResult));
                    iconImage.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a category id there is no icon and the slot collapses.
                iconImage.setVisibility(View.GONE);
            }
        }
    }

}
