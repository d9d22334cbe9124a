package com.garrobex.menu;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Utility class for sorting a list of {@link MenuItemDetails}.
 */
public final class MenuItemSorter {

    private MenuItemSorter() {

    }

    /**
     * Items with no intent type or no source package never match, even each other. Both items and
     * their intents must be non-null, or this throws.
     */
    static boolean haveSameIntentType(Context context, MenuItemDetails item1, MenuItemDetails
            item2) {
        if (item1.getIntent().getType() == null || item2.getIntent().getType() == null) {
            return false;
        }

        if (item1.getSourcePackage(context) == null || item2.getSourcePackage(context)
                == null) {
            return false;
        }

        return (TextUtils.equals(item1.getSourcePackage(context),
                item2.getSourcePackage(context)) && TextUtils.equals(item1.getIntent().getType
                (), item2.getIntent().getType()));
    }

    static boolean haveSameNonLocalizedLabel(MenuItemDetails item1, MenuItemDetails
            item2) {
        // A null label on item1 never matches, even when item2's label is also null.
        if (item1.getNonLocalizedLabel() == null || item2 == null) {
            return false;
        }

        return (TextUtils.equals(item1.getNonLocalizedLabel(),
                item2.getNonLocalizedLabel()));
    }

    /**
     * Compares label resource ids by value, so two items match when their ids are equal.
     */
    static boolean haveSameLabelResource(Context context, MenuItemDetails item1, MenuItemDetails
            item2) {
        if (item1 == null || item2 == null) {
            return false;
        }

        return item1.getLabelResource(context) == item2.getLabelResource(context);
    }

    /**
     * Copy existing {@link MenuItemDetails}, update their filter, and return as a new array of
     * {@link MenuItemDetails}
     *
     * @param in     array of items
     * @param filter new filter for items
     * @return copied items with new filter
     */
    public static ArrayList<MenuItemDetails> copyDetailsFiltered(ArrayList<MenuItemDetails> in,
            ListenerRegistry filter) {
        // setFilter is called on each input element before it is copied, so the filter is set on
        // the caller's items as well as on the copies.
        ArrayList<MenuItemDetails> details = new ArrayList<>(in.size());
        for (MenuItemDetails item : in) {
            // Null entries are dropped, so the result can be shorter than the input.
            if (item != null) {
                item.setFilter(filter);
                details.add(new MenuItemDetails(item));
            }
        }
        return details;
    }
}
