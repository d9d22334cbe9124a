/*
 * Shows a tap-to-retry banner inside a result card when a category's search has timed out. The
 * owning card supplies a map of provider ID to result count through setQueryDetails and calls
 * showContent on a timeout. A tap then reruns the universal search for the current term with that
 * map and replaces the text and image with a progress bar. The banner stays in this loading state
 * until showContent is called again or the card hides it.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.common.util.Logger;

import java.util.Map;

/**
 * Banner with information and action when category results timeout
 */
public class TimeoutBannerView extends LinearLayout {

    private static final String TAG = TimeoutBannerView.class.getSimpleName();
    private TextView mTextView;
    private ImageView timeoutImage;
    private ProgressBar progressBar;
    private Context mContext;
    /**
     * Held by reference, so it is the same instance the card built; keys are provider IDs and
     * values are the number of results to request.
     */
    private Map<Integer, Integer> queryDetails;

    /**
     * Each shorter constructor forwards to the four-argument one, so the layout is inflated
     * exactly once per instance.
     */
    public TimeoutBannerView(Context context) {
        this(context, null);
    }

    public TimeoutBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeoutBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimeoutBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflate(context, R.layout.timeout_banner, this);
        timeoutImage = (ImageView) findViewById(R.id.timeoutImg);
        mTextView = (TextView) findViewById(R.id.timeoutText);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The whole banner acts as the retry target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requery();
            }
        });
    }

    public void setQueryDetails(Map<Integer, Integer> queryDetails, String categoryTitle) {
        this.queryDetails = queryDetails;
        // The category title is used only in the accessibility description of the retry action.
        setContentDescription(getResources().getString(R.string.research, categoryTitle));
    }

    private void requery() {
        String searchTerm = SearchState.getInstance().getSearchTerm();
        // A retry needs both a non-empty current term and at least one entry in the map; otherwise
        // it is only logged and the banner stays unchanged.
        if (!searchTerm.isEmpty() && queryDetails != null && !queryDetails.isEmpty()) {
            // Loading is shown before the search starts, so the banner already reflects the retry
            // when the call is made.
            showLoading();
            SearchHelper.getInstance().getUniversalSearch(mContext)
                    .search(searchTerm, queryDetails);
        } else {
            Logger.info(TAG, "requeryCategory is called with empty search term or query " +
                    "details. term: " + Logger.formatTerm("universalsearch",
                    searchTerm) + ", details: " + queryDetails);
        }
    }

    private void showLoading() {
        mTextView.setVisibility(View.GONE);
        timeoutImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        // Also makes the banner itself visible, because updateVisibility hides it whenever results
        // arrive without a timeout.
        setVisibility(View.VISIBLE);
        timeoutImage.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
