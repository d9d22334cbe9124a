package com.garrobex.assistantapp.helpers;

import android.database.Observable;

/**
 * Class which tracks the current state of the search and notifies observers whenever the search string is changed.
 */
public class SearchState extends Observable<SearchState.SearchTermListener> {

    private String searchTerm = "";


    protected SearchState() {
    }

    /**
     * Returns the search state singleton instance.
     *
     * @return a static instance of SearchState, allowing global tracking of search state.
     */
    public static SearchState getInstance() {
        return SearchStateHolder.INSTANCE;
    }

    /**
     * Allows updating the search term which notifies all observers.
     *
     * @param searchTerm the new search term
     */
    public synchronized void setSearchTerm(String searchTerm) {
        if (!this.searchTerm.equals(searchTerm)) {
            this.searchTerm = searchTerm;
            for (SearchTermListener listener : mObservers) {
                listener.onSearchTermChanged(this.searchTerm);
            }
        }
    }

    public synchronized String getSearchTerm() {
        return searchTerm;
    }

    /**
     * This class is used as singleton holder for the SearchState instance.
     */
    private static class SearchStateHolder {
        public static final SearchState INSTANCE = new SearchState();
    }

    /**
     * Classes which implement this interface receive notifications when the search term changes.
     */
    public interface SearchTermListener {
        /**
         * Notification that the search term has been changed.
         *
         * @param searchTerm the new search term
         */
        void onSearchTermChanged(String searchTerm);
    }

}
