/*
 * Result card whose content is a vertical LinearLayout of single-line rows, created and managed
 * through CardItems.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.garrobex.assistantapp.R;
import com.garrobex.universalsearch.results.SearchItem;

public class SingleLineCard extends ResultCard {

    public SingleLineCard(Context context, SearchItem searchable) {
        super(context, searchable);
    }

    @Override
    public CardItems createContentView(String mimeType) {
        LinearLayout itemLayout = new LinearLayout(this.getContext());

        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setLayoutParams(MATCH_WRAP_PARAMS);

        // The row count comes from an integer resource, and the true argument is passed as
        // hideEmptyItems.
        return new CardItems(
                this.getContext(),
                itemLayout,
                getResources().getInteger(R.integer.single_line_card_max_item),
                R.layout.single_line_list_item_object,
                true,
                mimeType);
    }
}
