package com.garrobex.assistantapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.ui.BaseCardListFragment;
import com.garrobex.assistantapp.ui.MoreListFragment;
import com.garrobex.assistantapp.ui.ResultCard;
import com.garrobex.universalsearch.results.SearchItem;

/**
 * Host of the fragment tests until the app's start activity lands: a fragment container and the
 * coach-mark placeholder, and the callbacks the fragments cast their activity to. onReady(false)
 * is the concierge gate's "go ahead", on which the categories are read.
 */
public class TestHostActivity extends Activity implements SearchHelper.ReadyListener,
        BaseCardListFragment.OnPredictionSelectedListener, MoreListFragment.SearchableListener,
        ResultCard.MoreClickListener {
    public static final int CONTAINER_ID = 0x0fff0001;
    public SearchItem moreRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        FrameLayout placeholder = new FrameLayout(this);
        placeholder.setId(R.id.alertViewPlaceholder);
        root.addView(container);
        root.addView(placeholder);
        setContentView(root);
    }

    @Override
    public void onReady(boolean handled) {
        if (!handled) {
            CategoryManager.getInstance().refreshCategories(this);
        }
    }

    @Override
    public void onPredictionSelected(String prediction, String term) {
    }

    @Override
    public void onSearchableChanged(SearchItem si) {
    }

    @Override
    public void onMoreRequested(SearchItem searchable) {
        moreRequested = searchable;
    }
}
