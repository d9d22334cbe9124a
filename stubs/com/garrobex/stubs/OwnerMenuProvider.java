/*
 * Stand-in for a menu provider of another app (an owner registered with the Menu Service, or the
 * Menu Service's fallback provider): built on the app's menu.service.BaseMenuProvider, it answers
 * getMenuItems with one "View" item (ACTION_VIEW on the item's URI; several items folded into one
 * multi-intent item) for the requested items of the MIME type it serves (every type when none is
 * set).
 */
package com.garrobex.stubs;

import android.content.Intent;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.service.BaseMenuProvider;
import com.garrobex.menu.service.MenuRequest;

import java.util.ArrayList;

public class OwnerMenuProvider extends BaseMenuProvider {

    /** The menu action of "View". */
    public static final int ACTION_VIEW_ITEM = 16;

    private String mimeType;

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    protected ArrayList<MenuItemDetails> queryMenuItems(MenuRequest menuRequest) {
        MenuItemDetails view = null;
        for (RequestedItem item : menuRequest.getRequestedItems()) {
            if (mimeType == null || mimeType.equals(item.getMimeType())) {
                MenuItemDetails next = new MenuItemDetails(new Intent(Intent.ACTION_VIEW, item.getItem()),
                        ACTION_VIEW_ITEM, getContext().getPackageName(), "View", 0);
                view = (view == null) ? next : MenuItemDetails.merge(getContext(), view, next);
            }
        }
        ArrayList<MenuItemDetails> items = new ArrayList<>();
        if (view != null) {
            items.add(view);
        }
        return items;
    }
}
