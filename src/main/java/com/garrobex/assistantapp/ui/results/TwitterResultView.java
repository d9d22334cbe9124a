/*
 * Picks the row icon for results in the twitter category from the item's MIME type and state bits;
 * bit 0x80 selects coloured variants and its absence selects grey ones. An unmatched MIME type
 * falls back to the plain bird icon in the matching colour. Other non-null categories use
 * SearchHelper's category icon, and a null category hides the icon. iconImage is used without a
 * null check, so the layout must contain it.
 */
package com.garrobex.assistantapp.ui.results;

import android.content.Context;
import android.view.View;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.SearchResult;
import com.garrobex.assistantapp.helpers.SearchHelper;

public class TwitterResultView extends SearchResultView {

    public TwitterResultView(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setIconImage(final SearchResult item) {
        if (item != null) {
            long stateValue = item.getState();
            String category = item.getCategoryId();
            String mimeType = item.getMimeType();

            if ("universalsearch/vnd.bb.twitter".equals(category)) {
                // Every branch below assigns a drawable, so 0 is never passed to setImageResource.
                int imageSource = 0;
                // Bit 0x80 picks the coloured set. For example, state 0x81 with the retweeted MIME
                // type gives the green retweets icon, while state 0x01 with the same type gives
                // the grey one.
                if ((stateValue & 0x80L) != 0) {
                    // mimeType is dereferenced directly, so items in this category need a non-null
                    // MIME type.
                    if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.direct_message")) {
                        imageSource = R.drawable.ic_twitter_direct_message_blue_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited")) {
                        imageSource = R.drawable.ic_twitter_favorite_yellow_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.followed")) {
                        imageSource = R.drawable.ic_twitter_followed_blue_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.replied")) {
                        imageSource = R.drawable.ic_twitter_replies_blue_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted")) {
                        imageSource = R.drawable.ic_twitter_retweets_green_24dp;
                    }
                    else {
                        imageSource = R.drawable.ic_twitter_blue_24dp;
                    }
                } else {
                    // This branch uses the same MIME checks in the same order, but with grey600
                    // drawables.
                    if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.direct_message")) {
                        imageSource = R.drawable.ic_twitter_direct_message_grey600_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.favorited")) {
                        imageSource = R.drawable.ic_twitter_favorite_grey600_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.followed")) {
                        imageSource = R.drawable.ic_twitter_followed_grey600_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.replied")) {
                        imageSource = R.drawable.ic_twitter_replies_grey600_24dp;
                    } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.blackberry.bbsis.twitter.retweeted")) {
                        imageSource = R.drawable.ic_twitter_retweets_grey600_24dp;
                    }
                    else {
                        //Set twitter icon
                        imageSource = R.drawable.ic_twitter_grey600_24dp;
                    }
                }
                // Visibility is set here, since a recycled row may have hidden the icon for a null
                // category.
                iconImage.setImageResource(imageSource);
                iconImage.setVisibility(View.VISIBLE);
            } else if (category != null) {
                iconImage.setImageResource(SearchHelper.getInstance().iconFor(category));
                iconImage.setVisibility(View.VISIBLE);
            } else {
                // A null category hides the icon; the branches above set it visible again when the
                // row is rebound.
                iconImage.setVisibility(View.GONE);
            }
        }
    }
}
