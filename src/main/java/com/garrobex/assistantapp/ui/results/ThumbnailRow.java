package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.ui.MediaThumbnailTask;
import com.garrobex.assistantapp.ui.ThumbnailLoaderTask;

/**
 * {@link SearchResultView} whose icon is loaded by a {@link MediaThumbnailTask}.
 */
public class ThumbnailRow extends SearchResultView {

    public ThumbnailRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(final SearchResult pSearchResult) {
        if (null != pSearchResult) {
            Uri uri = pSearchResult.getImageUri();
            // getProfileValue must not be null, because .serialNumber is read even when catId or
            // iconImage is missing.
            long id = pSearchResult.getProfileValue().serialNumber;
            String catId = pSearchResult.getCategoryId();
            if (null != catId && null != iconImage) {
                // The icon is kept INVISIBLE, holding its layout space, until the media loader
                // fills it in.
                iconImage.setVisibility(View.INVISIBLE);
                MediaThumbnailTask avatarLoader = new MediaThumbnailTask(getContext(), iconImage, catId);
                avatarLoader.executeOnExecutor(ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, uri, id);
            }
        }
    }
}
