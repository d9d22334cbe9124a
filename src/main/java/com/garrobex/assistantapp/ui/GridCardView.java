/*
 * GridCardView shows a result card as a grid of square tiles. createContentView builds a
 * GridLayout whose column and row counts come from integer resources, pads it, registers this card
 * as a global layout listener and hands the grid to CardItems with room for rows times columns
 * items. The first time a layout pass reports a positive grid width, onGlobalLayout unregisters
 * itself and sizes every child to fit. cleanup removes the listener again.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.results.SearchItem;

public class GridCardView extends ResultCard implements ViewTreeObserver.OnGlobalLayoutListener {

    private final static String TAG = GridCardView.class.getSimpleName();

    private GridLayout gridLayout;

    @Override
    public void onGlobalLayout() {
        if (gridLayout != null) {
            int width = gridLayout.getWidth();
            Logger.verbose(TAG, "onGlobalLayout - layout width = " + width + ", grid = " + gridLayout);
            // Layout passes that report zero width are skipped, so the listener stays registered
            // until the grid has been measured.
            if (width > 0) {
                // Set the view size to its parent minus the margin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener before sizing means the children are sized once per
                    // registration; the version check picks the API 16 method or its deprecated
                    // older name.
                    gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    gridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    // The cast holds only if every child of the grid is a SearchResultView.
                    SearchResultView resultView = (SearchResultView) gridLayout.getChildAt(i);
                    GridLayout.LayoutParams params = (GridLayout.LayoutParams) resultView.getLayoutParams();
                    // Each tile gets width (gridWidth − 2·edgeMargin) / columns − 2·margin; for
                    // example, a 1000 px grid with 20 px edge margins, 4 columns and a 5 px margin
                    // gives 960 / 4 − 10 = 230 px, and the 5 px margins on both sides fill each
                    // 240 px column.
                    int margin = (int) getResources().getDimension(R.dimen.grid_view_spacing);
                    // Calculate the width required so that the grid's children fit inside
                    // the grid with the proper spacing.
                    params.width = (width - 2 * (int) getResources().getDimension(R.dimen.edge_margin_medium)) / gridLayout.getColumnCount() - (2 * margin);
                    // Setting the height equal to the width keeps each tile square.
                    params.height = params.width;
                    params.setMargins(margin, margin, margin, margin);
                    resultView.setLayoutParams(params);
                }
            }
        }
    }

    public GridCardView(Context context, SearchItem item) {
        super(context, item);
    }

    @Override
    protected boolean showDividers() {
        return false;
    }

    @Override
    public CardItems createContentView(String mimeType) {

        // Get the desired max height for this card.
        int maxHeight = getResources().getInteger(
                R.integer.standard_grid_card_max_rows);

        // Get the desired max width for this card.
        int maxWidth = getResources().getInteger(
                R.integer.standard_grid_card_max_columns);

        // Set up a GridLayout to contain the items.
        gridLayout = new GridLayout(getContext());
        gridLayout.setColumnCount(maxWidth);
        gridLayout.setRowCount(maxHeight);
        gridLayout.setOrientation(GridLayout.HORIZONTAL);

        int gridSpacing = (int) getResources().getDimension(R.dimen.grid_view_spacing);
        int edgeMargin = (int) getResources().getDimension(R.dimen.edge_margin_medium);

        gridLayout.setPadding(edgeMargin, gridSpacing, edgeMargin, gridSpacing);

        gridLayout.setLayoutParams(MATCH_WRAP_PARAMS);

        // Sizing waits for layout because the grid's width is unknown while it is being built.
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Initialize the grid view.
        return new CardItems(getContext(), gridLayout, maxHeight * maxWidth,
                R.layout.standard_grid_item_object, true, mimeType);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The listener is removed here as well, since it remains registered if the grid never got
        // a positive width.
        gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
