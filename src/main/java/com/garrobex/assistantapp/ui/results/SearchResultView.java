/*
 * Base list row that renders a SearchResult. bind() fills the three text lines and the timestamp,
 * then calls the icon, extras, state, content-description, prediction and search-term steps in a
 * fixed order. It shows the row only when the primary or secondary text is non-empty. Subclasses
 * change the icon, the state display and the date format by overriding setIconImage, setState,
 * onBindExtras, getTimeDateFormat and usesUtc. Child views come from the inflated layout and may
 * be null when a layout lacks an id, so each base setter checks them first. reset() blanks the
 * text and timestamp and hides the row.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.assistantapp.ui.ThumbnailLoaderTask;
import com.garrobex.common.util.Logger;

import java.util.Formatter;
import java.util.Map;

public class SearchResultView extends RelativeLayout {

    private static final String TAG = SearchResultView.class.getSimpleName();

    protected ImageView leadingStatusIcon;
    protected ImageView midStatusIcon;
    protected ImageView trailingStatusIcon;
    protected TextView primaryText;
    protected TextView secondaryText;
    protected TextView tertiaryText;
    protected ImageView iconImage;
    protected TextView timestamp;
    protected ImageView tailingImage;
    protected LinearLayout itemContainer;
    /**
     * Holds -1 when bound through setSearchResultData; otherwise it holds the list position passed
     * to bind().
     */
    protected int itemPosition = -1;
    protected View itemDivider;
    protected String prediction;
    protected String searchTerm;

    protected long mStartTime;
    protected long endTime;

    protected final StringBuilder textBuilder = new StringBuilder();
    protected final Formatter formatter = new Formatter(textBuilder);

    /**
     * Does not inflate a layout, so every child view field stays null and the base setters skip
     * their work.
     */
    public SearchResultView(Context context) {
        super(context);
    }

    /**
     * A negative layout id selects the standard list item layout; any other value is inflated as
     * given.
     */
    public SearchResultView(Context context, int layout) {
        super(context);
        if (layout < 0) {
            init(R.layout.standard_list_item_object);
        } else {
            init(layout);
        }
    }

    /**
     * Inflates the layout with this view as its root and looks up the optional children. It sets
     * the selector background and starts hidden until bind() finds text to show.
     */
    private void init(int layout) {

        View view = inflate(getContext(), layout, this);

        primaryText = (TextView) view.findViewById(R.id.text_1);
        secondaryText = (TextView) view.findViewById(R.id.text_2);
        tertiaryText = (TextView) view.findViewById(R.id.text_3);
        timestamp = (TextView) view.findViewById(R.id.timestamp);
        iconImage = (ImageView) view.findViewById(R.id.iconImage);
        tailingImage = (ImageView) view.findViewById(R.id.tailingImage);
        itemDivider = view.findViewById(R.id.item_divider);
        itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
        trailingStatusIcon = (ImageView) view.findViewById(R.id.additional_status_icon_trailing);
        midStatusIcon = (ImageView) view.findViewById(R.id.additional_status_icon_mid);
        leadingStatusIcon = (ImageView) view.findViewById(R.id.additional_status_icon_leading);

        Drawable selectorDrawable = getResources().getDrawable(R.drawable.list_item_selector);
        setBackground(selectorDrawable);
        setVisibility(View.GONE);
    }

    /**
     * Picks the icon source in this order: a non-empty image URI loaded by ThumbnailLoaderTask on
     * the AsyncTask thread pool, then the item's bitmap, then the category icon from SearchHelper.
     * A null item leaves the icon unchanged, which is what reset() relies on.
     */
    protected void setIconImage(final SearchResult item) {
        if (item != null) {
            Uri imageUri = item.getImageUri();
            Bitmap thumbnail = item.getThumbnail();
            String category = item.getCategoryId();

            if (iconImage != null) {
                // The URI tag is always written before the branch, holding "" when there is no
                // URI.
                iconImage.setTag(R.id.thumbnail_uri_tag_id, imageUri == null ? "" : imageUri.toString());
                if (imageUri != null && imageUri.toString().length() > 0) {
                    ThumbnailLoaderTask t = new ThumbnailLoaderTask(getContext(),
                            iconImage, category);
                    t.executeOnExecutor(ThumbnailLoaderTask.THREAD_POOL_EXECUTOR, imageUri);
                    iconImage.setVisibility(View.VISIBLE);
                } else if (thumbnail != null) {
                    iconImage.setTag(R.id.thumbnail_loader_task_tag_id, null);
                    iconImage.setImageBitmap(thumbnail);
                    iconImage.setVisibility(View.VISIBLE);
                } else {
                    iconImage.setTag(R.id.thumbnail_loader_task_tag_id, null);
                    iconImage.setImageResource(SearchHelper.getInstance().iconForItem(item));
                    iconImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void onBindExtras() {
        // Do nothing; can be overridden by subclass
    }

    /**
     * Binds without a list position; -1 leaves the divider visibility as it was.
     */
    public void setSearchResultData(SearchResult item) {
        bind(item, -1);
    }

    public void bind(SearchResult in, int position) {
        this.itemPosition = position;

        //hide the divider of the first list item
        if (position == 0) {
            if(itemDivider != null) { itemDivider.setVisibility(GONE);}
        }

        long startTime = System.currentTimeMillis();

        Map<String, CharSequence> displayValues = in.getDisplayValues();
        setTimestamp(in.getTimestamp());
        setStartTime(in.getStartTime());
        setEndTime(in.getEndTime());

        // Without a title, the description moves up to the primary line and the secondary line is
        // hidden by passing "". For example, title "" with description "Notes" shows "Notes" on
        // the first line only.
        CharSequence title = displayValues.get("TITLE_KEY");
        CharSequence description = displayValues.get("DESCRIPTION_KEY");
        if (title != null && title.length() > 0) {
            setPrimaryText(title);
            setSecondaryText(description);
        } else {
            setPrimaryText(description);
            setSecondaryText("");
        }

        CharSequence extra = displayValues.get("EXTRA_KEY");
        setTertiaryText(extra);

        // The elapsed time of the text setup in milliseconds, for example 12.
        long elapsedTime = System.currentTimeMillis() - startTime;
        Logger.log(TAG, "Highlight-Perf: Highlight Time: " + elapsedTime);

        // The icon is set before onBindExtras and setState, so subclasses can replace it from the
        // state bits, as TaskResultView does for completed tasks. updateVisibility runs last
        // because it reads the text set above.
        setIconImage(in);
        onBindExtras();
        setState(in.getState());
        setContentDescriptions(in.getQuery());
        setPrediction(in.getPrediction());
        setSearchTerm(in.getSearchTerm());
        updateVisibility();
    }

    /**
     * A null prediction is stored as "", so getPrediction returns a non-null value after any bind.
     */
    protected void setPrediction(String prediction) {
        this.prediction = prediction;

        if (this.prediction == null) {
            this.prediction = "";
        }
    }

    public String getPrediction() {
        return this.prediction;
    }

    protected void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return this.searchTerm;
    }

    /**
     * Passing 0 to setTimestamp hides the timestamp view, and setState(0L) clears any state
     * visuals a subclass draws.
     */
    public void reset() {
        setPrimaryText("");
        setSecondaryText("");
        setTertiaryText("");
        setTimestamp(0);
        setIconImage(null);
        setState(0L);
        setVisibility(View.GONE);
        setStartTime(0);
        setEndTime(0);
    }

    /**
     * The base row shows no state; subclasses map the state bits to icons or text styles.
     */
    protected void setState(long stateValue) {
        // blank method do nothing
    }

    /**
     * Can be overridden by subclass to return a different date time format
     * than the default.
     *
     * @return Date time format to use when formatting the timestamp.
     */
    protected int getTimeDateFormat() {
        return DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
    }

    /**
     * Method which indicates whether UTC should be used when formatting times.
     *
     * @return {@code true} if UTC should be used, otherwise {@code false}
     */
    protected boolean usesUtc() {
        return false;
    }

    /**
     * Updates the timestamp if one exists for the item.
     * @param time timestamp in milliseconds
     */
    protected void setTimestamp(long time) {
        // Only times strictly between 0 and Long.MAX_VALUE are formatted; a start equal to the end
        // gives a single date and time rather than a range. A null zone passes the default time
        // zone to formatDateRange.
        if (timestamp != null) {
            if (time > 0 && time < Long.MAX_VALUE) {
                // Format the timestamp, in UTC if requested.
                DateUtils.formatDateRange(getContext(), formatter, time, time, getTimeDateFormat(),
                        usesUtc() ? "UTC" : null);
                if (!timestamp.getText().equals(String.valueOf(time))) {
                    // The formatted buffer is copied into the view and then emptied, so the next
                    // call starts from a blank buffer.
                    timestamp.setText(textBuilder);
                    timestamp.setVisibility(View.VISIBLE);
                    textBuilder.setLength(0);
                }
            } else {
                timestamp.setVisibility(View.GONE);
            }
        }
    }

    protected void setPrimaryText(CharSequence text) {
        if (primaryText != null) {
            primaryText.setText(text);
        }
    }

    protected void setSecondaryText(CharSequence text) {
        if (secondaryText != null) {
            // A null or empty text hides the line instead of clearing it.
            if (text != null && text.length() != 0) {
                secondaryText.setText(text);
                secondaryText.setVisibility(View.VISIBLE);
            } else {
                secondaryText.setVisibility(View.GONE);
            }

        }
    }

    protected void setTertiaryText(CharSequence text) {
        if (tertiaryText != null) {
            if (text != null && text.length() != 0) {
                // Prefixes a dash separator: an extra value of "Inbox" is shown as " - Inbox".
                CharSequence newTertiary = TextUtils.concat(" - ", text);
                tertiaryText.setText(newTertiary);
                tertiaryText.setVisibility(View.VISIBLE);
            } else {
                tertiaryText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the primary and secondary lines decide row visibility; tertiary text alone leaves the
     * row hidden.
     */
    private void updateVisibility() {
        if (primaryText != null && primaryText.getText().length() > 0) {
            setVisibility(View.VISIBLE);
        } else if (secondaryText != null && secondaryText.getText().length() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void setContentDescriptions(String item) {
        // A null or empty query leaves the icon's existing content description unchanged.
        if (item != null && !item.isEmpty()) {
            if (iconImage != null) {
                iconImage.setContentDescription(getResources().getString(R.string.search_result_item_icon_description,
                        item));
            }
        }
    }

    private void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    private void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
