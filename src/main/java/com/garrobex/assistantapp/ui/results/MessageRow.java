/*
 * Shows message results: the icon is chosen from the result's MIME type and state bits, and
 * setState turns further bits into priority, flag and attachment icons and the title's weight.
 * Meeting messages use a two-level test: one bit selects between two icon sets and further bit
 * pairs select the response icon. Email messages take the first match of four bits.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;

/**
 * {@link SearchResultView} for messages such as {@code vnd.android.cursor.item/vnd.bb.email-message}
 */
public class MessageRow extends SearchResultView {

    public MessageRow(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(SearchResult pSearchResult) {
        if (null != pSearchResult) {
            long state = pSearchResult.getState();
            String mime = pSearchResult.getMimeType();
            String catId = pSearchResult.getCategoryId();
            // Made visible up front so each branch below only has to set the drawable; the last
            // branch hides it again.
            iconImage.setVisibility(View.VISIBLE);
            if ("vnd.android.cursor.item/vnd.bb.remote-search-launch-item".equalsIgnoreCase(mime)) {
                iconImage.setImageResource(R.drawable.emailprovider_ic_search);
                iconImage.setVisibility(View.VISIBLE);
            }
            else if ("vnd.android.cursor.item/vnd.bb.meeting-message".equals(pSearchResult.getMimeType())) {
                // Bit 0x80 selects the plain icon set, and failing that bit 0x40 selects the _read
                // set. Within each set the first matching bit pair wins, in the order accepted,
                // declined, tentatively accepted, else invite. Example: state 0x80 |
                // 0x0000100000000000 gives emailprovider_ic_meeting_declined.
                if ((state & 0x0000000000000080) != 0) {
                    if ((state & 0x0000080000000000L) != 0 || (state & 0x0000004000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_accepted);
                    } else if ((state & 0x0000100000000000L) != 0 || (state & 0x0000008000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_declined);
                    } else if ((state & 0x0000200000000000L) != 0 || (state & 0x0000010000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_tentatively_accepted);
                    } else {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_invite);
                    }
                } else if ((state & 0x0000000000000040) != 0) {

                    if ((state & 0x0000080000000000L) != 0 || (state & 0x0000004000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_accepted_read);
                    } else if ((state & 0x0000100000000000L) != 0 || (state & 0x0000008000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_declined_read);
                    } else if ((state & 0x0000200000000000L) != 0 || (state & 0x0000010000000000L) != 0) {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_tentatively_accepted_read);
                    } else {
                        iconImage.setImageResource(R.drawable.emailprovider_ic_meeting_invite_read);
                    }
                }

            } else if ("vnd.android.cursor.item/vnd.bb.email-message".equals(pSearchResult.getMimeType())) {
                // Tested in the order 0x1 (draft icon), 0x10 (sent icon), 0x80, 0x40, so state
                // 0x91 shows the draft icon and 0x90 the sent icon.
                if ((state & 0x0000000000000001) != 0) {
                    iconImage.setImageResource(R.drawable.emailprovider_ca_message_draft);
                } else if ((state & 0x0000000000000010) != 0) {
                    iconImage.setImageResource(R.drawable.emailprovider_ic_message_sent);
                } else if ((state & 0x0000000000000080) != 0) {
                    iconImage.setImageResource(R.drawable.message_unread);
                } else if ((state & 0x0000000000000040) != 0) {
                    iconImage.setImageResource(R.drawable.message_read);
                }
            } else if (null != catId) {
                // Other MIME types fall back to the category icon from SearchHelper.iconFor;
                // without a category id the icon is hidden.
                iconImage.setImageResource(SearchHelper.getInstance().iconFor(catId));
                iconImage.setVisibility(View.VISIBLE);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bit 0x800 is tested before 0x400, so with both set only the high-priority icon shows. Worked
     * example: 0x10880 shows the high-priority and attachment icons, hides the flag and sets the
     * title bold.
     */
    @Override
    protected void setState(long pState) {
        if ((pState & 0x0000000000000800) != 0) {
            leadingStatusIcon.setImageResource(R.drawable.ic_high_priority_red_18dp);
            leadingStatusIcon.setVisibility(View.VISIBLE);
        } else if ((pState & 0x0000000000000400) != 0) {
            leadingStatusIcon.setImageResource(R.drawable.ic_low_priority_blue_18dp);
            leadingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            leadingStatusIcon.setVisibility(View.GONE);
        }

        if ((pState & 0x0000000000004000) != 0) {
            midStatusIcon.setImageResource(R.drawable.ic_flag_red_18dp);
            midStatusIcon.setVisibility(View.VISIBLE);
        } else {
            midStatusIcon.setVisibility(View.GONE);
        }

        if ((pState & 0x0000000000010000) != 0) {
            trailingStatusIcon.setImageResource(R.drawable.ic_attachment_grey600_18dp);
            trailingStatusIcon.setVisibility(View.VISIBLE);
        } else {
            trailingStatusIcon.setVisibility(View.GONE);
        }

        // Same bit 0x80 that picks the message_unread icon in setIconImage.
        if ((pState & 0x0000000000000080) != 0) {
            primaryText.setTypeface(null, Typeface.BOLD);
        } else {
            primaryText.setTypeface(null, Typeface.NORMAL);
        }
    }
}
