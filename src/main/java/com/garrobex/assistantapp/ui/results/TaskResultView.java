/*
 * Renders task results with a date-only timestamp formatted in UTC and a blank check-box icon.
 * setState maps the task's state bits to a checked box, strikethrough, priority, sync and
 * notification icons. Because bind() calls setState after setIconImage, a completed task's checked
 * box replaces the blank one. The layout must provide the icon, primary text and the three status
 * icons, since none of them is null-checked.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;

public class TaskResultView extends SearchResultView {

    public TaskResultView(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected int getTimeDateFormat() {
        return DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
    }

    @Override
    protected void setIconImage(final SearchResult item) {
        if (item != null) {
            iconImage.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
            iconImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean usesUtc() {
        return true;
    }

    @Override
    protected void setState(long stateValue) {
        // Bit 1 marks the task done, giving a checked box and a struck-through title. Bit 4
        // selects the high-priority icon and wins over bit 8 for low priority. Bit 0x10 shows the
        // sync icon and bit 2 the notification icon. For example, state 5 (1|4) gives a checked
        // box, strikethrough and the red priority icon, with the leading and mid icons hidden.
        if ((stateValue & 1L) != 0) {
            iconImage.setImageResource(R.drawable.ic_check_box_black_24dp);
            iconImage.setVisibility(View.VISIBLE);
            primaryText.setPaintFlags(primaryText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clears strikethrough explicitly, because paint flags persist on the view and reset()
            // passes 0 here.
            primaryText.setPaintFlags(primaryText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
        if ((stateValue & 4L) != 0) {
            trailingStatusIcon.setImageResource((R.drawable.ic_high_priority_red_18dp));
            trailingStatusIcon.setVisibility(View.VISIBLE);
        } else if ((stateValue & 8L) != 0) {
            trailingStatusIcon.setImageResource((R.drawable.ic_low_priority_blue_18dp));
            trailingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            trailingStatusIcon.setVisibility(View.GONE);
        }
        if ((stateValue & 0x10L) != 0) {
            leadingStatusIcon.setImageResource(R.drawable.ic_sync_grey_18dp);
            leadingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            leadingStatusIcon.setVisibility(View.GONE);
        }
        if ((stateValue & 2L) != 0) {
            midStatusIcon.setImageResource(R.drawable.ic_notifications_grey_18dp);
            midStatusIcon.setVisibility(View.VISIBLE);
        } else {
            midStatusIcon.setVisibility(View.GONE);
        }
    }
}
