/*
 * Shows a fixed failed-to-load picture as the row icon for results whose getDuid() is null.
 * Results with a non-null getDuid() go through the base icon logic, which uses an image URI, a
 * bitmap or a category icon.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.view.View;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;

public class FallbackResultView extends SearchResultView {

    public FallbackResultView(Context context) {
        super(context);
    }

    public FallbackResultView(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(SearchResult item) {
        if (item != null) {
            if (item.getDuid() != null) {
                super.setIconImage(item);
            } else {
                if (iconImage != null) {
                    // Clears the loader-task tag, as the base class does on its non-loading
                    // branches, before setting the fixed drawable; a null item changes nothing.
                    iconImage.setTag(R.id.thumbnail_loader_task_tag_id, null);
                    iconImage.setImageDrawable(getResources().getDrawable(R.drawable.failed2load));
                    iconImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
