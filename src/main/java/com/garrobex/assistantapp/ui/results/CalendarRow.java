/*
 * Displays a calendar event as a search row: an icon showing the start day of month, a title and a
 * time line recoloured once the event has ended, and up to three status icons picked from bits of
 * the result state. The row's start and end times, formatter and text buffer come from the base
 * view. Every date string here is made by formatting into that formatter, then reading back and
 * clearing textBuilder. For all-day events setState replaces the secondary text with a single-date
 * label. setTertiaryText switches the second and third text lines between side-by-side and stacked
 * layouts.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * {@link com.garrobex.assistantapp.ui.results.SearchResultView} used for Calendar events.
 */
public class CalendarRow extends SearchResultView {
    /**
     * Held weakly; formatDateRangeText returns null once the reference is cleared, and
     * setSecondaryText then hides the time line.
     */
    private WeakReference<Context> contextRef;

    public CalendarRow(Context context) {
        super(context);

        contextRef = new WeakReference<>(context);
    }

    public CalendarRow(Context context, int layout) {
        super(context, layout);

        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void setPrimaryText(CharSequence pText) {
        if (null != primaryText) {
            primaryText.setText(pText);

            // Events whose end time is at or before now get the past-event colour; the check reads
            // the clock on every call.
            if (isPastEvent()) {
                primaryText.setTextColor(getResources().getColor(R.color.past_calendar_event_text));
            } else {
                primaryText.setTextColor(getResources().getColor(R.color.primary_text));
            }
        }
    }

    /**
     * Worked example: state 0x13 (bits 0x1, 0x2, 0x10) shows the sync icon in the leading slot and
     * the bell in the middle slot, hides the person icon and switches to the all-day label. Bit
     * 0x1 is tested before 0x4, so when both are set only the sync icon appears.
     */
    @Override
    protected void setState(final long state) {
        // 0x0000000000000001 recurring
        // 0x0000000000000002 allDay
        if ((state & 0x0000000000000001) != 0) {
            if (isPastEvent()) {
                leadingStatusIcon.setImageResource(R.drawable.ic_sync_grey_18dp);
            } else {
                leadingStatusIcon.setImageResource(R.drawable.ic_sync_black_18dp);
            }
            leadingStatusIcon.setVisibility(View.VISIBLE);
        } else if ((state & 0x0000000000000004) != 0) {
            // Reached only when bit 0x1 is clear; bit 0x4 selects the sync-disabled variant.
            if (isPastEvent()) {
                leadingStatusIcon.setImageResource(R.drawable.ic_sync_disabled_grey600_18dp);
            } else {
                leadingStatusIcon.setImageResource(R.drawable.ic_sync_disabled_black_18dp);
            }
            leadingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an absent icon takes no space in the row.
            leadingStatusIcon.setVisibility(View.GONE);
        }

        // 0x0000000000000010 hasAlarm
        if ((state & 0x0000000000000010) != 0) {
            if (isPastEvent()) {
                midStatusIcon.setImageResource(R.drawable.ic_notifications_grey_18dp);
            } else {
                midStatusIcon.setImageResource(R.drawable.ic_notifications_black_18dp);
            }
            midStatusIcon.setVisibility(View.VISIBLE);
        } else {
            midStatusIcon.setVisibility(View.GONE);
        }

        // 0x0000000000000008 hasAttendees
        if ((state & 0x0000000000000008) != 0) {
            if (isPastEvent()) {
                trailingStatusIcon.setImageResource(R.drawable.ic_person_grey600_18dp);
            } else {
                trailingStatusIcon.setImageResource(R.drawable.ic_person_black_18dp);
            }
            trailingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            trailingStatusIcon.setVisibility(View.GONE);
        }

        // All-day events replace the start–end line with a single date inside the
        // calendar_all_day_event string. A start time of 0 or less gives null from
        // formatSingleDate, so an empty string is passed in instead.
        if ((state & 0x0000000000000002) != 0) {
            String dateTimeRangeText = formatSingleDate(mStartTime);
            if (dateTimeRangeText == null) {
                dateTimeRangeText = "";
            }
            setSecondaryText(getResources().getString(R.string.calendar_all_day_event, dateTimeRangeText));
        }
    }

    @Override
    protected void setSecondaryText(CharSequence pText) {
        if (null != secondaryText) {
            String timeText = "";
            // An empty or null argument means the text is built from the row's own start and end
            // times; a non-empty one, such as the all-day label, is used as given.
            if (TextUtils.isEmpty(pText)) {
                timeText = formatDateRangeText(mStartTime, endTime);
            } else {
                timeText = pText.toString();
            }

            // Covers both an empty string and the null returned when the context reference is
            // gone.
            if (TextUtils.isEmpty(timeText)) {
                secondaryText.setVisibility(View.GONE);
            } else {
                secondaryText.setText(timeText);
                if (isPastEvent()) {
                    secondaryText.setTextColor(getResources().getColor(R.color.past_calendar_event_text));
                } else {
                    secondaryText.setTextColor(getResources().getColor(R.color.primary_text));
                }
                secondaryText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setTertiaryText(CharSequence pText) {
        if (null != tertiaryText) {

            // No third line: the container is set horizontal so the second and third lines share
            // one row.
            if (null == pText || pText.length() == 0) {
                tertiaryText.setVisibility(View.GONE);
                LinearLayout container = (LinearLayout) findViewById(R.id.text_2_3_container);
                if (null != container) {
                    container.setOrientation(LinearLayout.HORIZONTAL);
                }
            } else {
                // With a third line the container stacks vertically, and text_3 gets wrap-content
                // size with a bottom margin of edge_margin_narrow.
                LinearLayout mainContainer = (LinearLayout) findViewById(R.id.text_2_3_container);
                TextView innerContainer = (TextView) mainContainer.findViewById(R.id.text_3);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.edge_margin_narrow));

                if (null != mainContainer && null != innerContainer) {
                    mainContainer.setOrientation(LinearLayout.VERTICAL);
                    innerContainer.setLayoutParams(layoutParams);
                }
                tertiaryText.setText(pText);
                tertiaryText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the icon's start alignment and aligns it to the top. It aligns the text container to
     * the top with a very narrow top margin, then draws the start day of month on the
     * default_calendar drawable.
     */
    @Override
    protected void setIconImage(SearchResult pSearchResult) {
        if (null != pSearchResult) {
            long state = pSearchResult.getState();
            // Bit 0x2 marks an all-day event, as in setState.
            boolean allDay = (state & 0x0000000000000002) != 0;

            RelativeLayout.LayoutParams textParams = null;
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) this.iconImage
                    .getLayoutParams();

            // update the view layout parameters
            imageParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.iconImage.setLayoutParams(imageParams);

            RelativeLayout textContainer = (RelativeLayout) findViewById(R.id.text_container);
            textParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textParams.setMargins(0, (int) getResources().getDimension(R.dimen.edge_margin_very_narrow), 0, 0);
            textContainer.setLayoutParams(textParams);
            ImageView image = this.iconImage;

            SearchHelper searchHelper = SearchHelper.getInstance();
            Context c = this.getContext();

            long ts = mStartTime;
            Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
            // All-day start times are read in UTC so the day does not shift with the device zone.
            // A start of 00:00 UTC on the 5th prints "05" here, while a zone behind UTC would
            // print "04".
            if (allDay) {
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            cal.setTimeInMillis(ts);

            // Two-digit day of month, e.g. "07" for the 7th.
            String dom = DateFormat.format("dd", cal).toString();
            image.setImageDrawable(searchHelper.createIconDrawable(c, dom, R.drawable.default_calendar, 2, 0));
        }
    }

    /**
     * Same day-of-month formatting as setIconImage, as a standalone helper that takes the UTC
     * choice as a flag.
     */
    private String formatDayOfMonth(long pTimestamp, boolean pIsUTC) {
        Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
        if (pIsUTC) {
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        cal.setTimeInMillis(pTimestamp);

        return DateFormat.format("dd", cal).toString();
    }

    private String formatSingleDate(long pTimestamp) {
        String dateTimeText = null;
        // Only positive timestamps below Long.MAX_VALUE are formatted; others yield null. Start
        // equals end, so a single date is rendered in UTC with the format from getTimeDateFormat.
        if (pTimestamp > 0 && pTimestamp < Long.MAX_VALUE) {
            DateUtils.formatDateRange(getContext(), formatter, pTimestamp, pTimestamp, getTimeDateFormat(), "UTC");
            // formatDateRange writes into the shared formatter; the text is read back from
            // textBuilder and the builder is cleared so the next call starts empty.
            dateTimeText = textBuilder.toString();
            textBuilder.setLength(0);
        }

        return dateTimeText;
    }

    private boolean isPastEvent() {
        long now = System.currentTimeMillis();

        // An event ending exactly now already counts as past.
        return endTime <= now;
    }

    /**
     * Compares the current year with the start time's year in the default zone. The end time is
     * not considered, so an event starting last year reports true even if it ends this year.
     */
    private boolean spansYearChange() {
        Calendar cal1 = Calendar.getInstance();
        int currentYear = cal1.get(Calendar.YEAR);
        cal1.setTimeInMillis(mStartTime);
        int eventYear = cal1.get(Calendar.YEAR);
        return (currentYear != eventYear);
    }

    private String formatDateRangeText(long pStartTime, long pEndTime) {
        String dateTimeText = "";

        String dateStart = "";
        String dateEnd = "";

        if (null != contextRef) {
            Context c = contextRef.get();
            if (null != c) {
                // The start shows date, abbreviated month and time, and the end shows time only.
                // Both are inserted into the calendar_start_end_time_separator template.
                DateUtils.formatDateRange(c, formatter, pStartTime, pStartTime, getStartTimeDateFormat());
                dateStart = textBuilder.toString();
                textBuilder.setLength(0);

                DateUtils.formatDateRange(c, formatter, pEndTime, pEndTime, getEndTimeDateFormat());
                dateEnd = textBuilder.toString();
                textBuilder.setLength(0);

                dateTimeText = c.getResources().getString(R.string.calendar_start_end_time_separator, dateStart,
                        dateEnd);
            } else {
                dateTimeText = null;
            }
        } else {
            dateTimeText = null;
        }

        return dateTimeText;
    }

    private int getStartTimeDateFormat() {
        return DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
    }

    private int getEndTimeDateFormat() {
        return DateUtils.FORMAT_SHOW_TIME;
    }

    @Override
    protected int getTimeDateFormat() {
        int format;

        // Adds the year only when the start falls in a different calendar year from now;
        // formatSingleDate uses this for the all-day label.
        if (spansYearChange()) {
            format = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR;
        } else {
            format = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        }

        return format;
    }
}
