/*
 * Wraps a set of guest provider Uris and fetches menu items from any of them through MenuService.
 * The constructor fixes the set, with duplicates removed and first-seen order kept; loadMenuItems
 * queries only Uris in that set and returns an empty list instead of failing. Equality and hashing
 * depend only on that set.
 */
package com.garrobex.menu.service;

import android.content.Context;
import android.net.Uri;

import com.garrobex.common.util.Logger;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides access to the guest providers.
 */
public class GuestMenuProvider {
    private Set<Uri> uris = null;

    /**
     * Constructor.
     */
    protected GuestMenuProvider(final Collection<Uri> actionProviders) {
        // Null check
        if (actionProviders == null) {
            // A null collection gives an empty set, so uris is never null after construction.
            uris = new LinkedHashSet<>(0);
        } else {
            // Duplicates collapse to their first place, so [a, b, a] becomes [a, b].
            uris = new LinkedHashSet<>(actionProviders);
        }
    }

    /**
     * Gets the Uris of this provider.
     */
    public Set<Uri> getUris() {
        // Returns a copy, so callers cannot change which Uris this provider accepts.
        return new LinkedHashSet<>(uris);
    }

    /**
     * Queries the given guest provider for menu items.
     */
    public List<MenuItemDetails> loadMenuItems(final Context context, final Uri uri, final MenuRequest request) {
        List<MenuItemDetails> items;

        // Null check
        if (uris != null && !uris.isEmpty() && uris.contains(uri)) {
            try {
                // The profile value comes from the first requested item only; an empty or null
                // list throws here and falls into the catch below.
                items = MenuService.fetchMenuItems(context, uri, request.getRequestedItems(), request.getPreviousItemsCount(), request.getExistingItems(), null, request.getType(), request.getRequestedItems().get(0).getProfileValue());
            } catch (Exception e) {
                Logger.e("MenuService", "GuestMenuProviders: Exception for provider: %s", uri, e);
                items = new ArrayList<>(0);
            }
        } else {
            items = new ArrayList<>(0);
        }

        return items;
    }

    /**
     * Merges the items.
     */
    public ArrayList<MenuItemDetails> mergeMenuItems(final Context context, ArrayList<MenuItemDetails> currentItems,
                                                     ArrayList<MenuItemDetails> newItems) {
        return MenuService.mergeLists(context, currentItems, newItems);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only uris.
        return uris.hashCode()  + 31;
    }

    @Override
    public boolean equals(final Object o) {
        boolean isEqual;

        if (this == o) {
            isEqual = true;
        } else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        } else {
            GuestMenuProvider other = (GuestMenuProvider) o;
            // Set equality ignores order, so [a, b] equals [b, a].
            isEqual = uris.equals(other.uris);
        }

        return isEqual;
    }
}
