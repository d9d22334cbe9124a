package com.garrobex.assistantapp.ui;

import android.app.Fragment;

public class BaseCardListFragment extends Fragment {

    /**
     * Opens the currently selected result card.
     */
    public void openSelectedCard() {

    }


    /**
     * Interface definition for a callback to be invoked when a suggestion is selected
     */
    public interface OnPredictionSelectedListener {

        /**
         * Callback to notify the listener that a suggestion is selected
         *
         * @param prediction the selected prediction
         * @param term       the term on which the selected prediction is based.
         */
        void onPredictionSelected(String prediction, String term);
    }

    /**
     * Does nothing here; subclasses override it to run a query for the term.
     */
    protected void startSearch(String term) {

    }

}
