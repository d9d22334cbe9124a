/*
 * Chooses the row icon for results from the category and state bits, never from thumbnails. In the
 * SMS category, state bit 0x80 picks a yellow SMS icon and other states use SearchHelper's SMS
 * icon. Other non-null categories use SearchHelper's category icon, and a null category hides the
 * icon.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.view.View;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;

public class SmsResultView extends SearchResultView {

    public SmsResultView(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(final SearchResult item) {
        if (item != null) {
            long stateValue = item.getState();
            String category = item.getCategoryId();

            if ("universalsearch/vnd.bb.sms".equals(category)) {
                if ((stateValue & 0x80L) != 0) {
                    iconImage.setImageResource(R.drawable.ic_textsms_yellow_24dp);
                } else {
                    iconImage.setImageResource(SearchHelper.getInstance().iconFor("universalsearch/vnd.bb.sms"));
                }
                iconImage.setVisibility(View.VISIBLE);
            } else if (category != null) {
                iconImage.setImageResource(SearchHelper.getInstance().iconFor(category));
                iconImage.setVisibility(View.VISIBLE);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }
    }
}
