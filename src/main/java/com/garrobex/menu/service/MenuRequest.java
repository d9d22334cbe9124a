package com.garrobex.menu.service;

import android.support.annotation.Nullable;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;

/**
 * Contains the details necessary to generate a menu.
 */
public class MenuRequest {
    /**
     * The list of items the menu is being generated for.
     */
    private ArrayList<RequestedItem> requestedItems;

    /**
     * The existing menu items from before this request.
     */
    private ArrayList<MenuItemDetails> existingItems;

    // The number of items before this request.
    private int previousItemsCount;

    // The type of menu to fetch
    private int mType;

    // The guest menu providers to query for items
    @Nullable
    private GuestMenuProvider guestProviders;

    /**
     * Sets the requestedItems.
     */
    public void setRequestedItems(final ArrayList<RequestedItem> requestedItems) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getRequestedItems.
        this.requestedItems = requestedItems;
    }

    /**
     * Sets the previous items count.
     */
    public void setPreviousItemsCount(final int previousItemsCount) {
        // Zero marks a new menu in BaseMenuProvider. Any other value marks a changed menu, and the
        // count then picks between the direct and per-item return paths.
        this.previousItemsCount = previousItemsCount;
    }

    /**
     * Set the menu type.
     */
    public void setType(final int type) {
        mType = type;
    }

    /**
     * Set the guest menu providers.
     */
    public void setGuestProviders(@Nullable final GuestMenuProvider guestProviders) {
        // May be null here. BaseMenuProvider always sets a non-null provider, with an empty URI
        // set when no guests are given.
        this.guestProviders = guestProviders;
    }

    /**
     * Sets the existing items.
     */
    public void setExistingItems(final ArrayList<MenuItemDetails> existingItems) {
        this.existingItems = existingItems;
    }

    /**
     * Get the list of requestedItems.
     */
    public ArrayList<RequestedItem> getRequestedItems() {
        return requestedItems;
    }

    /**
     * Get the previous items count.
     */
    public int getPreviousItemsCount() {
        return previousItemsCount;
    }

    /**
     * Get the menu type.
     */
    public int getType() {
        return mType;
    }

    /**
     * Get the Guest Menu providers
     */
    @Nullable
    public GuestMenuProvider getGuestProviders() {
        return guestProviders;
    }

    /**
     * Get the list of existing items.
     */
    public ArrayList<MenuItemDetails> getExistingItems() {
        return existingItems;
    }
}
