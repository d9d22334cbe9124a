package com.garrobex.assistantapp.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.assistantapp.CategoryManager;
import com.garrobex.assistantapp.EventTracker;
import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.EnterKeyCoachMark;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.QueryManager;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fragment that displays the cards returned from each of the apps
 */
public class CardListFragment extends BaseCardListFragment implements
        SearchState.SearchTermListener,
        CategoryManager.CategoryListener,
        ResultCard.CardViewUpdatedListener,
        QueryManager.QueryResultObserver {

    private static final String TAG = CardListFragment.class.getSimpleName();

    // Holds the view group that will contain all the cards.
    private ViewGroup cardsLayout = null;

    /* Used to indicate that we are still waiting on results for this
         category.  We don't want to waste time trying to determine if we
         have all the results for stats until we see no pending results. */
    private static final Integer PENDING_COUNT = -1;

    // Holds references to all the card views.
    private HashMap<Integer, ResultCard> cardViews;

    // Holds the limit maps for each category
    private Map<Integer, Integer> searchableIdLimits;

    // Counts for each category
    private Map<Integer, Integer> resultCounts;

    // The "no results" view
    private View noResultsView;

    // The view of the currently selected card
    private ResultCard selectedCardView = null;

    // The lock on the cardViews data
    private ReentrantLock cardLock = new ReentrantLock();

    /**
     * Prepares all the cards for display and loads them from the QueryManager.
     */
    private void setUpCardViews() {
        if (cardViews == null) {
            cardViews = new HashMap<>();
        }

        if (searchableIdLimits == null) {
            searchableIdLimits = new HashMap<>();
        }

        if (resultCounts == null) {
            resultCounts = new HashMap<>();
        }

        // Load all the cards that are returned from the client's QueryManager.
        loadCardViews();

        // Register for category changes
        CategoryManager.getInstance().addListener(this);

        // Hide the categories we are not supposed to see.
        refreshCardVisibility();
    }

    /**
     * Removes all card views and cleans up the fragment.
     */
    private void cleanupCardViews() {
        // Unregister all category listeners
        CategoryManager.getInstance().removeListener(this);

        // Clear category counts
        if (resultCounts != null) {
            resultCounts.clear();
        }

        // Clear the query details
        if (searchableIdLimits != null) {
            searchableIdLimits.clear();
        }

        // Remove card views
        Logger.debug(TAG, "cleanupCardViews()");
        cardLock.lock();
        for (Integer id : cardViews.keySet()) {
            ResultCard card = cardViews.get(id);
            card.cleanup();
        }
        cardViews.clear();
        cardLock.unlock();

        if (cardsLayout != null) {
            cardsLayout.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_card_list, container, false);

        // Initialize a local reference to the no results view
        noResultsView = rootView.findViewById(R.id.no_results_view);

        // Initialize the layout that is to contain all the cards.
        cardsLayout = (ViewGroup) rootView.findViewById(R.id.cardsLayout);

        // Create a special transition that will reduce the spacing between
        // cards after each view is removed or set to GONE (invisible).
        LayoutTransition transition = new LayoutTransition();
        // Turning DISAPPEARING off while CHANGING stays on makes the remaining cards close the gap
        // at once, without a fade, when a card is removed or set to GONE.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(200);
        cardsLayout.setLayoutTransition(transition);

        if (cardViews == null) {
            cardViews = new HashMap<>();
        }

        if (searchableIdLimits == null) {
            searchableIdLimits = new HashMap<>();
        }

        if (resultCounts == null) {
            resultCounts = new HashMap<>();
        }

        // Load all the cards that are returned from the client's QueryManager.
        loadCardViews();

        // Register for category changes
        CategoryManager.getInstance().addListener(this);

        // Hide the categories we are not supposed to see.
        refreshCardVisibility();

        return rootView;
    }

    @Override
    public void onDestroyView() {

        Logger.debug(TAG, "onDestroyView()");

        super.onDestroyView();

        // Unregister all category listeners
        CategoryManager.getInstance().removeListener(this);

        // Clear category counts
        if (resultCounts != null) {
            resultCounts.clear();
        }

        // Clear the query details
        if (searchableIdLimits != null) {
            searchableIdLimits.clear();
        }

        // Remove card views
        Logger.debug(TAG, "cleanupCardViews()");
        // Every card is cleaned up under cardLock so onResult cannot look up a card while
        // the map is being emptied.
        cardLock.lock();
        for (Integer id : cardViews.keySet()) {
            ResultCard card = cardViews.get(id);
            card.cleanup();
        }
        cardViews.clear();
        cardLock.unlock();

        // Clear the card layout
        if (cardsLayout != null) {
            cardsLayout.removeAllViews();
        }

        // Clear the selection
        if (selectedCardView != null) {
            selectedCardView.setSelected(false);
        }
        // The selection reference is dropped along with the views, so a rebuilt view starts with
        // nothing selected.
        selectedCardView = null;

        // Drop the reference to the card layout
        cardsLayout = null;
    }

    @Override
    public void onResume() {

        super.onResume();

        Logger.debug(TAG, "onResume()");

        // Registering twice throws IllegalStateException, which is logged and ignored so a
        // repeated resume does not crash.
        if (SearchHelper.getInstance().getUniversalSearch(getActivity()) != null) {
            // Register for search results.
            try {
                SearchHelper.getInstance().getUniversalSearch(getActivity()).registerObserver(this);
                Logger.debug(TAG, "Registered CardListFragment with QueryManager!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already registered!");
            }
        }

        if (SearchState.getInstance() != null) {
            // Register for search term changes
            try {
                SearchState.getInstance().registerObserver(this);
                Logger.debug(TAG, "Registered CardListFragment with SearchTermHelper!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already registered!");
            }
        }

        // Start a new search.
        startSearch(SearchState.getInstance().getSearchTerm());

        // Show the enter key coachmark if it's allowed
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("EnterKeyCoachMarkAllowed", true)) {
            EnterKeyCoachMark.getInstance().setContainer((ViewGroup) getActivity().findViewById(R.id.alertViewPlaceholder));
            EnterKeyCoachMark.getInstance().maybeShowCoachMark();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        Logger.debug(TAG, "onPause()");

        // onPause unregisters both observers, which stops results from arriving while the fragment
        // is paused.
        if (SearchHelper.getInstance().getUniversalSearch(getActivity()) != null) {
            // Unregister for search results.
            try {
                SearchHelper.getInstance().getUniversalSearch(getActivity()).unregisterObserver(this);
                Logger.debug(TAG, "Unregistered CardListFragment with QueryManager!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already unregistered!");
            }
        }

        if (SearchState.getInstance() != null) {
            // Unregister for search term changes
            try {
                SearchState.getInstance().unregisterObserver(this);
                Logger.debug(TAG, "Unregistered CardListFragment with SearchTermHelper!");
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Observable is already unregistered!");
            }
        }
    }

    @Override
    public void onCategoriesChanged() {
        Logger.debug(TAG, "selectedCategoryChanged() called!");
        refreshCardVisibility();
    }

    @Override
    protected void startSearch(String searchTerm) {
        try {
            QueryManager queryManager = SearchHelper.getInstance().getUniversalSearch(getActivity());

            Logger.debug(TAG, "startSearch() with SearchTerm: " +
                            Logger.redact("universalsearch", searchTerm) + " QueryManager: " + queryManager +
                            " SearchableIdLimitMap: " + searchableIdLimits
            );

            // Nothing is searched until the limits map exists, and an empty or null term leaves
            // earlier results and counts as they are.
            if (queryManager != null && searchableIdLimits != null) {

                if (searchTerm == null || searchTerm.isEmpty()) {
                    // Do nothing
                } else {
                    // Show that the search has started by clearing any no results state
                    // and clearing any previous results for this search.
                    beginSearch();

                    // Kick off the search using QueryManager with the per-category limits.
                    queryManager.search(searchTerm, searchableIdLimits);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds searchableIdLimits from the selected categories, so the next query covers only
     * those. Unselected cards are set to GONE here, but selected cards are not made visible again
     * by this method.
     */
    private void refreshCardVisibility() {

        // Clear the show results map
        searchableIdLimits.clear();

        // Get the visible category ids
        Set<Integer> categoryIdSet = CategoryManager.getInstance().getSelectedCategoryIds();

        // When the selected set is null, this returns with searchableIdLimits already cleared, so
        // a later search runs with an empty limit map.
        if (categoryIdSet == null) {
            Logger.error(TAG, "category ID set is null");
            return;
        }

        // Add the visible cards to the list of searchable views. Compound searchables get no
        // search task (TaskRouter), so their cards are not searched or waited on.
        ResultCard cardToModify;
        for (Integer categoryId : cardViews.keySet()) {
            cardToModify = cardViews.get(categoryId);
            if (categoryIdSet.contains(categoryId) && !cardToModify.getSearchable().isCompound()) {
                searchableIdLimits.putAll(cardToModify.getQueryDetailsMap());
            } else {
                cardToModify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Layout types other than DETAIL, SIMPLE and SINGLE_LINE produce no card, and the item gets no
     * view.
     */
    private ResultCard createCardView(SearchItem item) {
        // Card view to return
        ResultCard newCardView = null;

        // Get the current activity that we're trying to add the card to.
        Activity activity = getActivity();

        if (activity == null) {
            Logger.warn(TAG, "Card list fragment is not ready to create cards yet.");
        } else {
            // Make a new card view based on the layout type.
            switch (item.getDisplayName()) {
                case "DETAIL":
                    StandardListCard standardListCard = new StandardListCard(activity, item);
                    newCardView = standardListCard;
                    break;
                case "SIMPLE":
                    GridCardView cardView = new GridCardView(activity, item);
                    newCardView = cardView;
                    break;
                case "SINGLE_LINE":
                    SingleLineCard singleLineCardView = new SingleLineCard(activity, item);
                    newCardView = singleLineCardView;
                    break;
                default:
                    break;
            }
            if (newCardView != null) {
                newCardView.setCardViewUpdatedListener(this);
            }
        }

        return newCardView;
    }

    @Override
    public void openSelectedCard() {

        // Opening a card also turns the Enter key coach mark off for good.
        if (selectedCardView != null) {
            // Disable the coach mark
            EnterKeyCoachMark.getInstance().setAllowed(false);

            // refresh the selected card
            selectedCardView.refresh();
        } else {
            Logger.error(TAG, "Selected card view is null");
        }
    }

    /**
     * Moves the suggested-app card to just below the first visible card, skipping the extended
     * card, or to the top when no other card is visible. For example, with the suggested card at 0
     * and the first visible card at 2, removing index 0 shifts that card to 1, and inserting at 2
     * puts the suggested card right after it.
     */
    private void reorderSuggestedCard() {
        // Position of the suggested card.
        int suggestedIndex = -1;

        // Position to put the suggested card
        int indexToPutSuggested = -1;

        // Suggested card itself
        ResultCard suggestedCard = null;

        if (cardsLayout != null) {

            int suggestedOrder = SearchHelper.getInstance().rankFor("universalsearch/vnd.bb.suggested.app");
            int extendedOrder = SearchHelper.getInstance().rankFor("universalsearch/vnd.bb.extended");

            int visibleCardCount = 0;
            int numChild = cardsLayout.getChildCount();
            for (int i = 0; i < numChild; i++) {
                View child = cardsLayout.getChildAt(i);
                if (child instanceof ResultCard) {
                    ResultCard card = (ResultCard) child;
                    if (card.getOrder() == suggestedOrder) {
                        // This is the suggested card
                        suggestedIndex = i;
                        suggestedCard = card;

                    } else if (card.getOrder() == extendedOrder) {
                        // The extended card is not counted as a visible card
                        continue;
                    } else if (card.getVisibility() == View.VISIBLE) {
                        ++visibleCardCount;
                        if (indexToPutSuggested < 0) {
                            indexToPutSuggested = i;
                        }
                    }
                }
            }

            if (suggestedIndex >= 0) {
                // Found the suggested card,
                if (visibleCardCount == 0) {
                    // No other visible card, put suggested at top
                    indexToPutSuggested = 0;
                } else if (suggestedIndex >= indexToPutSuggested) {
                    // Insert below the found visible card
                    indexToPutSuggested++;
                }

                if (indexToPutSuggested != suggestedIndex) {
                    cardsLayout.removeViewAt(suggestedIndex);
                    cardsLayout.addView(suggestedCard, indexToPutSuggested);
                }
            }
        }
    }

    /**
     * Keeps cardsLayout sorted by compareOrder: the new card goes before the first card it does
     * not follow, so a tie lands ahead of the existing card. If the last child is not a ResultCard
     * and no earlier card follows the new one, the card is never added.
     */
    private void insertCardView(ResultCard card) {
        int count = cardsLayout.getChildCount();
        if (count == 0) {
            cardsLayout.addView(card);
        } else if (count > 0) {
            for (int idx = 0; idx < count; ++idx) {
                View child = cardsLayout.getChildAt(idx);
                if (child instanceof ResultCard) {
                    if (card.compareOrder((ResultCard) child) <= 0) {
                        cardsLayout.addView(card, idx);
                        return;
                    } else if (idx == count - 1) {
                        cardsLayout.addView(card);
                    }
                }
            }
        }
    }

    /**
     * Loads all of the cards defined in the manifest and
     * adds them to the fragment view.
     */
    private void loadCardViews() {

        if (cardsLayout == null || getActivity() == null) {
            // If the card layout isn't set, return - we can't really do anything.
            return;
        }

        // Get all the searchable items
        List<SearchItem> items = SearchHelper.getInstance().getUniversalSearch(getActivity()).getSearchables().getAllSearchables();
        ResultCard newCardView;

        cardLock.lock();
        for (SearchItem item : items) {
            // Create the card view
            int itemID = item.getID();
            if (cardViews.containsKey(itemID)) {
                Logger.debug(TAG, "Reuse an old card, mime type: " + item.getMimeType());
                newCardView = cardViews.get(item.getID());
            } else {
                Logger.debug(TAG, "Create a new card view, mime type: " + item.getMimeType());
                newCardView = createCardView(item);
                cardViews.put(item.getID(), newCardView);
            }

            // Add the card to the view
            if (newCardView != null) {
                insertCardView(newCardView);
            }
        }
        cardLock.unlock();
    }

    /**
     * Marks every searchable category as pending, so the no-results view cannot appear until each
     * category has reported a non-timed-out count.
     */
    private void beginSearch() {
        // Hide the no results message and clear counts
        noResultsView.setVisibility(View.GONE);
        resultCounts.clear();
        for (Integer s : searchableIdLimits.keySet()) {
            resultCounts.put(s, PENDING_COUNT);
        }
    }

    /**
     * True only when every category reported zero results and none is still PENDING_COUNT; an
     * empty resultCounts map also returns true.
     */
    private boolean allResultsReceived() {
        // Return false if we are still waiting on a category
        // Return false if we have results in any category
        // Return true if we have no pending results and all categories have no results
        for (Integer searchableId : resultCounts.keySet()) {
            Integer count = resultCounts.get(searchableId);
            // PENDING_COUNT is -1, so the equals check must come before the count > 0 test to tell a
            // pending category from an empty one.
            if (count.equals(PENDING_COUNT)) {
                // Waiting on results
                return false;
            } else if (count > 0) {
                // We've got results
                return false;
            }
        }

        // No category is pending and none has results.
        return true;

    }

    /**
     * Selects the first visible card and clears the selection when none is visible. The host
     * activity must implement OnPredictionSelectedListener, or the cast throws ClassCastException.
     */
    private void updateSelection() {

        if (cardsLayout != null) {
            int numChild = cardsLayout.getChildCount();
            int i = 0;
            for (i = 0; i < numChild; i++) {
                View child = cardsLayout.getChildAt(i);
                if (child instanceof ResultCard) {
                    ResultCard card = (ResultCard) child;
                    if (card.getVisibility() == View.VISIBLE) {
                        if (!card.equals(selectedCardView)) {
                            if (selectedCardView != null) {
                                selectedCardView.setSelected(false);
                            }
                            card.setSelected(true);
                            selectedCardView = card;
                        }
                        break;
                    }
                }
            }
            // The loop reaches i == numChild only when it did not break, meaning no visible card
            // was found.
            if (i == numChild && selectedCardView != null) {
                selectedCardView.setSelected(false);
                selectedCardView = null;
            }

            if (selectedCardView != null) {
                SearchResultView selectedPred = selectedCardView.getSelected();

                if (selectedPred != null && selectedPred.getPrediction() != null && selectedPred.getSearchTerm() != null){
                    if (getActivity() != null) {
                        // Update suggestions
                        OnPredictionSelectedListener listener = (OnPredictionSelectedListener) getActivity();
                        listener.onPredictionSelected(selectedPred.getPrediction(), selectedPred.getSearchTerm());
                    }
                }
            }
        }
    }

    @Override
    public void onCardViewUpdated() {

        if (cardsLayout != null) {
            int numChild = cardsLayout.getChildCount();
            int i = 0;
            for (i = 0; i < numChild; i++) {
                View child = cardsLayout.getChildAt(i);
                if (child instanceof ResultCard) {
                    ResultCard card = (ResultCard) child;
                    if (card.getVisibility() == View.VISIBLE) {
                        if (!card.equals(selectedCardView)) {
                            if (selectedCardView != null) {
                                selectedCardView.setSelected(false);
                            }
                            card.setSelected(true);
                            selectedCardView = card;
                        }
                        break;
                    }
                }
            }
            if (i == numChild && selectedCardView != null) {
                selectedCardView.setSelected(false);
                selectedCardView = null;
            }

            if (selectedCardView != null) {
                SearchResultView selectedPred = selectedCardView.getSelected();

                if (selectedPred != null && selectedPred.getPrediction() != null && selectedPred.getSearchTerm() != null){
                    if (getActivity() != null) {
                        // Update suggestions
                        OnPredictionSelectedListener listener = (OnPredictionSelectedListener) getActivity();
                        listener.onPredictionSelected(selectedPred.getPrediction(), selectedPred.getSearchTerm());
                    }
                }
            }
        }
    }

    /**
     * Removes all card views from the card layout.
     */
    private void clearCardViews() {

        // Remove card views
        Logger.debug(TAG, "cleanupCardViews()");
        cardLock.lock();
        for (Integer id : cardViews.keySet()) {
            ResultCard card = cardViews.get(id);
            card.cleanup();
        }
        cardViews.clear();
        cardLock.unlock();

        // Clear the card layout
        if (cardsLayout != null) {
            cardsLayout.removeAllViews();
        }
    }

    /**
     * Runs off the UI thread. The cursor is read and closed here, and only the built item list and
     * counts go to the UI thread. Results for a term other than the current search term are closed
     * and dropped.
     */
    @Override
    public void onResult(final SearchResults results) {

        // Get the query timeout flag
        final boolean timedOut = results.isTimedOut();

        // Declare the items outside the lock so that it can be closed later
        final String category = results.getMimeType();
        final String searchTerm = results.getSearchTerm();
        final int resultCount;
        final Cursor cursor = results.getCursor();
        if (cursor == null){
            resultCount = 0;
        } else {
            resultCount = cursor.getCount();
        }

        if (timedOut) {
            EventTracker.sendGeneralEvent(EventTracker.GeneralEvent.TIMEOUT_EXCEPTION, category);
        }

        // Get the activity whose UI thread applies the results.
        final Activity activity = getActivity();

        if (activity == null) {
            Logger.debug(TAG,"NON-UI-Perf: Category: " + category + " Time: " +
                    results.getQueryTime() + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
            Logger.warn(TAG, "Could not render search results due to card list fragment activity null.");
        } else if(!SearchState.getInstance().getSearchTerm().equalsIgnoreCase(results.getSearchTerm())){
            // If the session does not contain the same search term as the current text
            // then dispose of the results
            if (cursor != null) {
                cursor.close();
            }
            results.close();
            Logger.debug(TAG,"NON-UI-Perf: Category: " + category + " Time: " +
                    results.getQueryTime() + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
        } else {

            final int resultId = results.getID();
            boolean cardViewExists;

            // Each branch below releases cardLock itself; the lock is dropped before
            // buildResultItems so building the items does not hold off loadCardViews or cleanup.
            cardLock.lock();
            cardViewExists = cardViews.containsKey(resultId);
            if (cardViewExists) {

                // Get the card for this category
                final ResultCard card = cardViews.get(resultId);

                // Unlock the lock since we're done with it here
                cardLock.unlock();

                // Build the items in this cursor on this thread.
                final List items = card.buildResultItems(cursor);

                // Close the cursor right here because we're done with it.
                if (cursor != null) {
                    cursor.close();
                }

                results.close();

                final long time = results.getQueryTime();
                Logger.debug(TAG,"NON-UI-Perf: Category: " + category + " Time: " +
                        time + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (timedOut) {
                            // Pulling 0 results on timeout isn't "acceptable"
                            resultCounts.put(resultId, PENDING_COUNT);
                        } else {
                            // Update the result count for this category
                            resultCounts.put(resultId, resultCount);
                        }

                        // Make sure we have all the right results before showing the no
                        // results message for all the categories (none have any data so
                        // we don't have to check the cursor's resultCount).
                        if (allResultsReceived()) {
                            noResultsView.setVisibility(View.VISIBLE);
                        }

                        // Performance is logged only for categories that are currently selected,
                        // because searchableIdLimits holds only the limits of selected cards.
                        if (searchableIdLimits.containsKey(resultId)) {
                            // Log all the performance for the query arguments with
                            // this mime type within this card.
                            card.logCategoryPerformance(category, searchTerm,
                                    time, timedOut, items);
                        }

                        // Reorder the suggested card if it exists
                        reorderSuggestedCard();
                    }
                });
            } else {
                cardLock.unlock();
                if (cursor != null) {
                    cursor.close();
                }
                results.close();
                Logger.debug(TAG,"NON-UI-Perf: Category: " + category + " Time: " +
                        results.getQueryTime() + " Count: " + resultCount + " Term: " + Logger.redact("universalsearch", searchTerm));
            }
        }
    }

    @Override
    public void onSearchTermChanged(String searchTerm) {
        // Start a new search on the desired term
        startSearch(searchTerm);
    }
}
