package com.garrobex.menu.service;

import android.content.Intent;
import android.os.Bundle;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu provider that answers one "View" item per requested item (action 100 + its index, so
 * none is folded with another) and records the methods called.
 */
public class RecordingMenuProvider extends BaseMenuProvider {
    /**
     * Public and in call order, so tests can assert the exact sequence of provider methods.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Recorded before delegating, so a call that throws is still counted.
        calls.add(method);
        return super.call(method, arg, extras);
    }

    @Override
    protected ArrayList<MenuItemDetails> queryMenuItems(MenuRequest menuRequest) {
        ArrayList<MenuItemDetails> items = new ArrayList<>();
        ArrayList<RequestedItem> requested = menuRequest.getRequestedItems();
        for (int i = 0; i < requested.size(); i++) {
            // The intent data is the requested Uri, so each result can be matched back to its
            // request.
            items.add(new MenuItemDetails(new Intent(Intent.ACTION_VIEW, requested.get(i).getItem()), 100 + i,
                    getContext().getPackageName(), "View", 0));
        }
        return items;
    }

    public int count(String method) {
        int n = 0;
        for (String call : calls) {
            if (call.equals(method)) {
                n++;
            }
        }
        return n;
    }
}
