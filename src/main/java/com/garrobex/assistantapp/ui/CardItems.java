/*
 * Builds a fixed set of result rows inside a caller's container and later fills them from a list
 * of search results. The constructor creates every row up front through RowFactory, so setItems
 * only rebinds or hides existing views and never adds or removes children. Row 0 serves as both
 * the selection target and the default click target.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.ui.results.RowFactory;
import com.garrobex.assistantapp.ui.results.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class CardItems {
    private ArrayList<SearchResultView> mItems;
    private ViewGroup container;
    private int mMaxItems;
    private int itemLayoutId;
    private boolean hideEmptyItems;
    private Context mContext;
    protected String mimeType;

    public CardItems(Context context, ViewGroup container, int maxItems, int layoutId, boolean hideEmptyItems, String mimeType) {
        super();
        this.mContext = context;
        this.container = container;
        this.mMaxItems = maxItems;
        this.itemLayoutId = layoutId;
        this.hideEmptyItems = true;
        this.mimeType = mimeType;

        // Rows are created last because createItems reads mimeType, mContext, itemLayoutId and
        // mMaxItems, which must already be set.
        createItems();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getMaxItems() {
        return mMaxItems;
    }

    private void createItems() {
        mItems = new ArrayList<SearchResultView>();
        for (int i = 0; i < mMaxItems; i++) {
            SearchResultView item = RowFactory.createForType(mimeType, mContext, this.itemLayoutId);

            mItems.add(item);
            container.addView(item);
        }
    }

    /**
     * Needs at least one row: with mMaxItems of zero, get(0) throws IndexOutOfBoundsException. The
     * same holds for getSelected.
     */
    public void setSelected(boolean flag) {
        final SearchResultView item = mItems.get(0);
        item.setSelected(flag);
    }

    public SearchResultView getSelected() {
        final SearchResultView item = mItems.get(0);
        return (item.isSelected()) ? item : null;
    }

    public void clickFirstItem() {
        if (mItems.size() > 0) {
            SearchResultView result = mItems.get(0);
            if (result != null) {
                result.callOnClick();
            }
        }
    }

    /**
     * Binds results to rows by index up to mMaxItems, and extra results are ignored. For example,
     * with three rows and two results, rows 0 and 1 get a click listener and data, and row 2 is
     * reset and hidden. A null or empty list hides every row.
     */
    public void setItems(List<SearchResult> results) {
        if (results != null && results.size() > 0) {
            final int numResults = results.size();
            for (int i = 0; i < mMaxItems; i++) {
                SearchResultView item = mItems.get(i);
                if (numResults > i) {
                    SearchResult result = results.get(i);
                    item.setOnClickListener(new ActionClickListener(result));
                    item.bind(result, i);
                    continue;
                }

                item.reset();

                if (hideEmptyItems) {
                    item.setVisibility(View.GONE);
                }
                else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            for (int i = 0; i < mMaxItems; i++) {
                SearchResultView item = mItems.get(i);
                item.setVisibility(View.GONE);
            }
        }
    }
}
