/*
 * Forwards each menu-item click, view click and details-filter check to every listener in one of
 * three lists, so a single registry can be installed as the one listener a menu item or view
 * takes. The set methods replace a list with a single entry, while the add methods append to it.
 * The getters return the live lists, so any change made through them alters later dispatch.
 * Listeners run in the order they were added.
 */
package com.garrobex.menu;

import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to store the various types of listeners that can be added to a menu item.
 */
public class ListenerRegistry implements
        MenuItem.OnMenuItemClickListener, View.OnClickListener, MenuItemDetails.MenuItemFilter {

    /**
     * The constructor replaces each null initial value with an empty list, so no list is null
     * afterwards; duplicates and null entries are accepted, and a null entry throws
     * NullPointerException when dispatched.
     */
    private ArrayList<MenuItem.OnMenuItemClickListener> menuItemClickListeners = null;
    private ArrayList<View.OnClickListener> clickListeners = null;
    private ArrayList<MenuItemDetails.MenuItemFilter> detailsListeners = null;

    public ListenerRegistry() {
        menuItemClickListeners = new ArrayList<>();
        clickListeners = new ArrayList<>();
        detailsListeners = new ArrayList<>();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Every listener is called even if one returns true.
        for (final MenuItem.OnMenuItemClickListener listener : menuItemClickListeners) {
            listener.onMenuItemClick(item);
        }
        // Always reports the click as not consumed, whatever the listeners returned.
        return false;
    }

    @Override
    public void onClick(final View v) {
        for (final View.OnClickListener listener : clickListeners) {
            listener.onClick(v);
        }
    }

    @Override
    public boolean accept(final MenuItemDetails details) {
        boolean accepted = false;
        for (final MenuItemDetails.MenuItemFilter filter : detailsListeners) {
            // filter.accept is evaluated before the OR so every filter runs; with filters
            // returning false, true, false the result is true after all three calls, and an empty
            // list gives false.
            accepted = filter.accept(details) || accepted;
        }
        return accepted;
    }

    /**
     * Drops all earlier menu listeners; passing null leaves a list holding one null entry.
     */
    public void setClickListener(final MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListeners.clear();
        menuItemClickListeners.add(listener);
    }

    public void setClickListener(final View.OnClickListener listener) {
        clickListeners.clear();
        clickListeners.add(listener);
    }

    /**
     * Note:  This method will return only the first menu click listener in the list.
     *
     * @deprecated Use instead:  {@link #getMenuItemClickListeners()}
     */
    @Deprecated
    @Nullable
    public MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        // Returns null rather than throwing when the list is empty.
        return menuItemClickListeners.isEmpty() ? null : menuItemClickListeners.get(0);
    }

    public void addMenuItemClickListener(final MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListeners.add(listener);
    }

    public void addClickListener(final View.OnClickListener listener) {
        clickListeners.add(listener);
    }

    public void addDetailsListener(final MenuItemDetails.MenuItemFilter filter) {
        detailsListeners.add(filter);
    }

    /**
     * ArrayList.addAll throws NullPointerException when the list argument itself is null.
     */
    public void addAllDetailsListeners(final List<MenuItemDetails.MenuItemFilter> filters) {
        detailsListeners.addAll(filters);
    }

    public void addAllMenuItemClickListeners(final List<MenuItem.OnMenuItemClickListener> listeners) {
        menuItemClickListeners.addAll(listeners);
    }

    public void addAllClickListeners(final List<View.OnClickListener> listeners) {
        clickListeners.addAll(listeners);
    }

    /**
     * Returns the field itself, not a copy, so adding or removing through it changes what
     * onMenuItemClick calls.
     */
    public List<MenuItem.OnMenuItemClickListener> getMenuItemClickListeners() {
        return menuItemClickListeners;
    }

    public List<View.OnClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<MenuItemDetails.MenuItemFilter> getDetailsListeners() {
        return detailsListeners;
    }

    public void clearMenuItemClickListeners() {
        menuItemClickListeners.clear();
    }

    public void clearClickListeners() {
        clickListeners.clear();
    }

    public void clearDetailsListeners() {
        detailsListeners.clear();
    }
}
