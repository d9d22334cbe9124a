/*
 * Provides the base card for one search category: a header with icon, name, NLP marker and more
 * arrow, a content area supplied by the subclass through createContentView, and a timeout banner.
 * The constructor inflates the shared layout, replaces the content placeholder with that content
 * view, and leaves the card hidden until results arrive. Results flow from a Cursor through
 * buildResultItems into SearchResult objects, then through logCategoryPerformance, which applies
 * them with setItems only while the search term is still current. updateVisibility then shows or
 * hides the card, the more arrow and the banner, and cards sort by the rank SearchHelper gives
 * their MIME type.
 */
package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.helpers.SearchState;
import com.garrobex.assistantapp.ui.results.SearchResultView;
import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.results.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for Cards
 */

public abstract class ResultCard extends LinearLayout implements Comparable {

	/**
	 * Notified after a non-empty result list has been placed in the content view; setItems
	 * requires a listener to be set before that happens.
	 */
	public interface CardViewUpdatedListener {
		void onCardViewUpdated();
	}

	/**
	 * Must be implemented by the context the card was built with, because onMoreClicked casts that
	 * context to this type.
	 */
	public interface MoreClickListener {
		void onMoreRequested(SearchItem searchable);
	}

	private static final String TAG = ResultCard.class.getSimpleName();

	/**
	 * Used by getMaxItems whenever no content view exists, for example when createContentView
	 * returned null.
	 */
	private static final int DEFAULT_MAX_ITEMS = 3;

	// View containing the header of the category
	private LinearLayout headerLayout = null;

	// View containing the main content items
	private CardItems content = null;

	private TextView descriptionView = null;
	private TextView categoryNameView = null;

	/**
	 * Maps the searchable's ID to the number of results to request, one more than the card shows;
	 * the timeout banner receives this same map instance for its retries.
	 */
	private HashMap<Integer, Integer> queryDetailsMap;
	private TimeoutBannerView timeoutBanner;
	private ImageView iconView = null;
	private ImageView nlpIconView = null;
	private View moreArrowView = null;
	private View headerDivider = null;
	private View moreDivider = null;

	private SearchItem searchable;
	private String categoryTitle;

	/**
	 * Child position of the content placeholder in the inflated layout; the content view is
	 * inserted at this position so it takes the placeholder's place among the card's children.
	 */
	private int contentIndex = -1;
	private OnClickListener moreClickListener = null;

	private int order = -1; // Ranking used when displayed to the user for the sorting
	protected static final ViewGroup.LayoutParams MATCH_WRAP_PARAMS = new ViewGroup.LayoutParams
			(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private Context mContext;
	private CardViewUpdatedListener cardViewUpdatedListener;

	@Override
	public int compareTo(@NonNull Object another) {
		// Because of this cast, comparing against anything that is not a ResultCard throws
		// ClassCastException.
		return compareOrder((ResultCard)another);
	}

	public ResultCard(Context context, SearchItem searchable) {
        super(context);
		mContext = context;

        // Inflates into the card itself, so the layout's views become children of this
        // LinearLayout.
        inflate(getContext(), R.layout.view_base_result_card, this);

        setId(R.id.card_layout);

		descriptionView = (TextView) findViewById(R.id.descriptionView);
		iconView = (ImageView) findViewById(R.id.iconView);
		nlpIconView = (ImageView) findViewById(R.id.nlpIconView);
		categoryNameView = (TextView) findViewById(R.id.categoryName);
		moreArrowView = findViewById(R.id.moreArrow);
		headerLayout = (LinearLayout) findViewById(R.id.card_header);
		headerDivider = findViewById(R.id.header_divider);
		moreDivider = findViewById(R.id.more_divider);
		timeoutBanner = (TimeoutBannerView) findViewById(R.id.timeoutBanner);
		// Must be computed before setSearchableContent, which removes the child at this index;
		// indexOfChild gives -1 when the placeholder is not a direct child.
		contentIndex = indexOfChild(findViewById(R.id.contentViewPlaceHoder));

		// A single listener instance is shared by the more arrow and, while the arrow is visible,
		// by the header.
		moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClicked();
			}
		};

		applyCardLayout();

		// createContentView is reached from here, inside the base constructor, so subclass field
		// initializers have not yet run when it executes.
		setSearchableContent(searchable);
		setDescriptionVisibility(View.GONE);
		setMoreButtonVisibility(View.GONE);
		// The card starts hidden; updateVisibility makes it visible once results or a timeout
		// arrive.
		setVisibility(View.GONE);

		if (moreArrowView != null) {
			moreArrowView.setOnClickListener(moreClickListener);
		}

		if (this.searchable != null) {
			queryDetailsMap = new HashMap<>();
			// Asks for one more item than the card shows so updateVisibility can tell whether more
			// exist: with 3 visible items, 4 are requested, and a full answer of 4 turns on the
			// more arrow.
			queryDetailsMap.put(this.searchable.getID(), getMaxItems() + 1);
			timeoutBanner.setQueryDetails(queryDetailsMap, categoryTitle);
		}
	}

	private void applyCardLayout() {
		Resources res = getResources();

		int cardEdgeMargin = (int) res.getDimension(R.dimen.edge_margin_medium);
		int cardToShowShadow = (int) res.getDimension(R.dimen.card_margin_to_show_shadow);
		int cardElevation = (int) res.getDimension(R.dimen.card_elevation);

		LayoutParams cardLayoutParams =
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The top and side margins leave room for the elevation shadow, and the bottom takes the
		// edge margin that spaces consecutive cards.
		cardLayoutParams.setMargins(
				cardToShowShadow,
				cardToShowShadow,
				cardToShowShadow,
				cardEdgeMargin);

		setBackground(res.getDrawable(R.drawable.card_rounded_corner));
		setElevation(cardElevation);
		setLayoutParams(cardLayoutParams);
		setOrientation(VERTICAL);
	}

	/**
	 * Override this (and return false) to avoid showing any dividers
	 * in the card.
	 */
	protected boolean showDividers() {
		return true;
	}

	// Returns the maximum number of items contained in this card.
	// If the content is null, default to DEFAULT_MAX_ITEMS.
	public int getMaxItems() {
		return content != null ? content.getMaxItems() : DEFAULT_MAX_ITEMS;
	}
	
	/*
	 * Create the appropriate card content view for the SearchItem and use
	 * it to set the card data.
	 */
	protected void setSearchableContent(SearchItem searchable) {
		setSearchable(searchable);
		if (contentIndex != -1) {
			removeViewAt(contentIndex);
			// The placeholder is removed even when createContentView returns null, in which case
			// the card has no content child.
			content = createContentView(searchable.getMimeType());
			if (content != null) {
				addView(content.getContainer(), contentIndex);
			}
		} else {
			Logger.error(TAG, "ERROR: The index of the content view is -1! No content is displayed for this card!");
		}
	}

	protected void setSearchable(SearchItem searchable) {
		this.searchable = searchable;
		// The label is computed once here and reused for the header, the accessibility
		// descriptions, the result item descriptions and the timeout banner.
		categoryTitle = searchable.getLabel(mContext);
		setIsNLP(searchable.isCompound());
		// Rank depends only on the MIME type, so two cards of the same type compare as equal.
		setOrder(SearchHelper.getInstance().rankFor(searchable.getMimeType()));
		updateIcon();
		updateHeaderColor();
		setCategoryName(categoryTitle);
		setContentDescriptions(categoryTitle);
	}

	public HashMap<Integer, Integer> getQueryDetailsMap() {
		return queryDetailsMap;
	}

	/**
	 * Rebuilds the request map from the current getMaxItems and hands the new instance to the
	 * banner, replacing the map set in the constructor.
	 */
	private void refreshQueryDetails() {
		if (searchable != null) {
			queryDetailsMap = new HashMap<>();
			queryDetailsMap.put(searchable.getID(), getMaxItems() + 1);
			timeoutBanner.setQueryDetails(queryDetailsMap, categoryTitle);
		}
	}

	public int compareOrder(@NonNull ResultCard another) {
		// Ascending by rank: an order of 2 against 5 gives -3, so the first card sorts earlier;
		// the subtraction requires ranks small enough not to overflow.
		return order - another.getOrder();
	}
	
	protected List<SearchResult> buildResultItems(Cursor data) {
		List<SearchResult> searchResults = null;

		// A blocked app yields an empty list, while a null or empty cursor yields null; in both of
		// these cases the cursor is left open.
		if (SearchHelper.getInstance().isAppBlocked(getContext(), getMimeType())) {
			searchResults = Collections.emptyList();
		} else {
			if (data != null && data.getCount() > 0) {
				// Rewinds to before the first row so iteration starts at row 0, wherever the
				// caller left the cursor.
				data.moveToPosition(-1);
				String categoryNameLocal = categoryTitle;
				searchResults = new ArrayList<SearchResult>();
				// Reads up to getMaxItems()+1 rows, matching the count in queryDetailsMap: with a
				// maximum of 3, i runs from 0 to 3, giving at most 4 results.
				for (int i = 0; i <= content.getMaxItems() && data.moveToNext(); ++i) {
					SearchResult result = new SearchResult(getContext(), data);
					result.setCategoryId(getMimeType());
					// Descriptions number items from 1, so the row read with i = 2 is described as
					// item 3.
					result.setQuery(categoryNameLocal != null ? getResources().getString(R.string.search_result_item_description,
							categoryNameLocal, i + 1) : "");
					result.setSearchTerm(SearchState.getInstance().getSearchTerm());
					result.setProviderId(searchable.getID());
					searchResults.add(result);
				}
				// The cursor is consumed here, so callers must not read it after a non-blocked
				// call that found rows.
				if (!data.isClosed()) {
					data.close();
				}
			}
		}
		
		return searchResults;
	}

	public void logCategoryPerformance(String category, String term, long elapsedTime,
	                                   boolean isTimeout, List<SearchResult> items) {
		// The caller's elapsedTime is extended by the time setItems takes, so the logged figure
		// also covers applying the results.
		long currentTimeInMillis = System.currentTimeMillis();
		int count = items == null ? 0 : items.size();
		if (term != null && !term.isEmpty()) {
			// Results for a term other than the current one, compared ignoring case, are dropped
			// without being applied or logged; a null or empty term is dropped the same way.
			if (SearchState.getInstance().getSearchTerm().equalsIgnoreCase(term)) {
				setItems(items, isTimeout);
				long elapsed = System.currentTimeMillis() - currentTimeInMillis + elapsedTime;
				Logger.info(TAG, "N2N-Perf: Category: " + category
						+ " Time: " + (elapsed)
						+ " Count: " + (count)
						+ " Term: " + Logger.formatTerm("universalsearch", term));
			}
		}
	}

	protected void onMoreClicked() {
		// Works only when the card was built with a context that implements MoreClickListener; any
		// other context makes the click log a message and do nothing else.
		try {
			((MoreClickListener) mContext).onMoreRequested(searchable);
		} catch (ClassCastException e) {
			Logger.info(TAG, "Case failure when more button is clicked.");
		}
	}
	
	protected void setDescriptionVisibility(int visibility) {
		if (descriptionView != null) {
			descriptionView.setVisibility(visibility);
		}
	}

	/**
	 * Shows or hides the more button and its divider; the header is clickable
	 * only while the button is visible.
     */
	protected void setMoreButtonVisibility(int visibility) {
		// Header taps act like the arrow only while the arrow is visible; otherwise the header's
		// listener is cleared.
		if (headerLayout != null) {
			if (visibility == View.VISIBLE) {
				headerLayout.setOnClickListener(moreClickListener);
			} else {
				headerLayout.setOnClickListener(null);
			}
		}

		if (moreArrowView != null) {
			moreArrowView.setVisibility(visibility);
		}

		// showDividers lets subclasses suppress this divider without affecting the arrow.
		if (moreDivider != null && showDividers()) {
			moreDivider.setVisibility(visibility);
		}
	}

	protected int getOrder() {
		return order;
	}

	protected void setOrder(int order) {
		if (order != this.order) {
			this.order = order;
		}
	}

	protected void updateIcon() {
		// The searchable's own drawable takes priority, and the per-MIME-type icon from
		// SearchHelper is the fallback.
		Drawable icon = searchable.getIconDrawable(getContext());
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setImageResource(SearchHelper.getInstance().iconFor(searchable.getMimeType()));
		}
	}

	protected void updateHeaderColor() {
		if (headerLayout != null) {
			// The header's background must be a GradientDrawable, or this cast throws.
			GradientDrawable backGround = (GradientDrawable) headerLayout.getBackground();
			if (backGround != null) {
				// The header drawables of all cards share one state until mutated.
				backGround.mutate();
				int finalColor = searchable.getColor();
				backGround.setColor(finalColor);
				// A color of 0 keeps the default header look, with primary text color and, if
				// dividers are allowed, a visible header divider; any other color hides the
				// divider.
				if (finalColor == 0) {
					if (categoryNameView != null) {
						categoryNameView.setTextColor(getResources().getColor(R.color.primary_text));
					}
					if (headerDivider != null && showDividers()) {
						headerDivider.setVisibility(View.VISIBLE);
					}
				} else {
					headerDivider.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void setIsNLP(boolean isNLP) {
		if (nlpIconView != null) {
			nlpIconView.setVisibility(isNLP ? View.VISIBLE : View.GONE);
		}
	}
	
	protected void setCategoryName(String name) {
		if (name != null && categoryNameView != null) {
			categoryNameView.setText(name);
		}
	}
	
	protected String getMimeType() {
		return searchable.getMimeType();
	}

	protected void setContentDescriptions(String category) {
		// These may be overridden by subclasses.
		setContentDescription(getResources().getString(R.string.search_results_description,
				category));
		if (iconView != null) {
			iconView.setContentDescription(getResources().getString(R.string.search_results_icon_description, category));
		}
		if (moreArrowView != null) {
			moreArrowView.setContentDescription(getResources().getString(R.string.show_more_description, category));
		}
	}
	

	/**
	 * Called from the constructor with the searchable's MIME type; returning null leaves the card
	 * without a content view.
	 */
	protected abstract CardItems createContentView(String mimeType);

	/**
	 * Zero items, including a null list, clear the content with null; only a non-empty list
	 * notifies the updated listener, which must already be set.
	 */
	protected void setItems(List<SearchResult> items, boolean isTimeout) {
		int count = items == null ? 0 : items.size();
		updateVisibility(count, isTimeout);
		if (count > 0) {
			content.setItems(items);

			cardViewUpdatedListener.onCardViewUpdated();
		} else {
			content.setItems(null);
		}
	}

	public SearchItem getSearchable() {
		return searchable;
	}

	protected void updateVisibility(int count, boolean isTimeout) {
		Logger.info(TAG, "updateVisibility - " + categoryTitle + ", count=" + count + ", timeout=" + isTimeout);
		// A timeout shows the card with the banner's retry content regardless of the count and
		// leaves the more arrow as it was.
		if (isTimeout) {
			setVisibility(View.VISIBLE);
			timeoutBanner.showContent();
		} else {
			timeoutBanner.setVisibility(View.GONE);
			if (count > 0) {
				setVisibility(View.VISIBLE);
				// A count above the maximum means the extra requested row came back: with a
				// maximum of 3, 4 items show the arrow and 3 hide it.
				if (count > content.getMaxItems()) {
					setMoreButtonVisibility(View.VISIBLE);
				} else {
					setMoreButtonVisibility(View.GONE);
				}
			} else {
				setVisibility(View.GONE);
			}
		}
	}
	
	public void refresh() {
		// Delegates to the content view, which acts as if its first item were clicked.
		content.clickFirstItem();
	}
	
	@Override
	public void setSelected(boolean s) {
		// Selection is forwarded only to the content; the card's own View selected state is not
		// changed.
		content.setSelected(s);
	}
	
	public SearchResultView getSelected() {
		return content.getSelected();
	}

	public void cleanup() {
		// Passing null hides the card and clears the content without notifying the updated
		// listener.
		setItems(null, false);
	}

	public void setCardViewUpdatedListener(CardViewUpdatedListener cardViewUpdatedListener) {
		// Must be set before any setItems call with a non-empty list.
		this.cardViewUpdatedListener = cardViewUpdatedListener;
	}
}
