package com.garrobex.menu;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.TransactionTooLargeException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.menu.MenuConstants.MenuTypeFlags;
import com.garrobex.menu.contract.MenuContract;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.fab.FanLayout;
import com.garrobex.widget.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This service builds Options and Context Menus by querying the content providers/apps on the
 * device.
 *
 * @deprecated This class has been deprecated.
 */
@Deprecated
public class MenuService {

    private static final String TAG = "MS";
    private static final boolean DEBUG = false;

    /**
     * A cache of cursors for MenuProviders, this avoids us creating a new one each time.
     */
    private static Map<String, MatrixCursor> cursorCache = new HashMap<>();

    /**
     * A Cache observer that keeps the cursor cache up to date
     */
    private static CacheInvalidator observer = null;

    /**
     * Allows MenuService users to customize the menus they build prior to them being added to
     * a view
     */
    private ListenerRegistry customizer = new ListenerRegistry();

    /**
     * The Items already resolved into menu details
     */
    private ArrayList<RequestedItem> mItems = new ArrayList<>();

    /**
     * The Items (not yet resolved) to create the menu from
     */
    private ArrayList<RequestedItem> pendingItems = new ArrayList<>();

    /**
     * The menu details generated from the requested items
     */
    private ArrayList<MenuItemDetails> resolvedDetails = new ArrayList<>();

    public MenuService() {
    }

    /**
     * Construct an service with an initial {@link RequestedItem}
     *
     * @param item The item to store
     */
    public MenuService(RequestedItem item) {
        if (item != null) {
            pendingItems.add(item);
        }
    }

    /**
     * Construct an service with an initial list of {@link RequestedItem}'s
     *
     * @param items The list of items to store
     */
    public MenuService(List<RequestedItem> items) {
        if (items != null && items.size() > 0) {
            pendingItems.addAll(items);
        }
    }

    /**
     * Add an item to this item list.
     *
     * @param item The item to add to this service.
     */
    public void addItem(RequestedItem item) {
        pendingItems.add(item);
    }

    /**
     * Add a list of items to this item list.
     *
     * @param items The items to add to this service.
     */
    public void addItems(List<RequestedItem> items) {
        if (items != null) {
            pendingItems.addAll(items);
        }
    }

    /**
     * Clear any items from this service.
     */
    public void clear() {
        mItems.clear();
        pendingItems.clear();
        resolvedDetails.clear();
    }

    /**
     * Gets the list of items being used by this service
     *
     * @return The list of items associated with this service .
     */
    public List<RequestedItem> getItems() {
        // Resolved items come first, then pending ones.
        ArrayList<RequestedItem> items = new ArrayList<>(mItems.size() + pendingItems.size());
        items.addAll(mItems);
        items.addAll(pendingItems);
        return items;
    }

    /**
     * Gets the list of items that have not yet been resolved into a
     * {@link com.garrobex.menu.MenuItemDetails} objects.
     *
     * @return The list of Pendings Items for this service.
     */
    public List<RequestedItem> getPendingItems() {
        // The live list is returned, so changes made through it change what the next resolve call
        // sends to the providers.
        return pendingItems;
    }

    /**
     * Returns a List of {@link com.garrobex.menu.MenuItemDetails} for each available
     * menu action on this list of items. A subsequent call could return a different list due to
     * changes in the underlying data sources.
     *
     * @param context The context in which to generate the menu items
     * @return The list of menu item details
     */
    public List<MenuItemDetails> getMenuItems(Context context) {
        // Mask 7 requests the same three type bits that populateMenu keeps.
        return resolveMenuItems(context, MenuTypeFlags.TYPE_DEFAULT);
    }

    @Deprecated
    static List<MenuItemDetails> callMenuProvider(Context c, Uri menuProvider, ArrayList<RequestedItem> items,
                                                    ArrayList<MenuItemDetails> menuItemDetails,
                                                    ArrayList<Uri> providers, int type) {
        return callMenuProvider(c, menuProvider, items, null, menuItemDetails, providers, type, null);
    }

    /**
     * Calls a MenuProvider to get a list of MenuItemDetails for the supplied items. The context
     * parameter determines the type of events the details represent.
     *
     * @param c                    - The Android context used to reach the MenuProvider
     * @param menuProvider         - The URI of the MenuProvider we are querying
     * @param requestedItems       - The List of Items we want the MenuProvider to generate MenuItemDetails
     *                             for
     * @param cachedItems          - The List of Items we already generated MenuItemDetails for
     * @param exsistingDetails     - The List of MenuItemDetails we already have
     * @param guestProviders       - The List of Guest Providers we want will query as well
     * @param context              - The context for the query, this affects the type of
     *                             {@link MenuItemDetails} returned
     * @param state - The account state to use for the query, use Null for current user
     * @return The list of MenuItemDetails returned by the MenuProvider being queried
     */
    static List<MenuItemDetails> callMenuProvider(Context c, Uri menuProvider, ArrayList<RequestedItem> requestedItems,
                                                   ArrayList<RequestedItem> cachedItems,
                                                   ArrayList<MenuItemDetails> exsistingDetails,
                                                   ArrayList<Uri> guestProviders, int context,
                                                   ProfileValue state) {
        // The bundle keys and the "getMenuItems" method name form the call contract with the
        // provider side, so changing them breaks every provider. The previous items and existing
        // details go along so the provider can build its answer incrementally.
        Bundle extras = new Bundle();
        extras.putInt("com.garrobex.menu.service.type", context);
        extras.putParcelableArrayList("com.garrobex.menu.service.items", requestedItems);
        extras.putParcelableArrayList("com.garrobex.menu.service.guests", guestProviders);
        extras.putParcelableArrayList("com.garrobex.menu.service.existingMenuItemDetails", exsistingDetails);
        extras.putParcelableArrayList("com.garrobex.menu.service.previousItems", cachedItems);

        Bundle items = null;
        if (state == null) {
            // If state is null then we are querying for the current profile.
            ContentProviderClient contentProviderClient = null;
            try {
                // An unstable client is acquired so that a provider process that crashes does not
                // bring this process down with it. The finally block releases the client on every
                // path, including a failure during the call.
                contentProviderClient = c.getContentResolver().acquireUnstableContentProviderClient(menuProvider);
                if (contentProviderClient != null) {
                    items = contentProviderClient.call("getMenuItems", null, extras);
                }
            } catch (TransactionTooLargeException e) {
                logProviderUnavailable(c, menuProvider);
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                logProviderUnavailable(c, menuProvider);
            } finally {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
            }
        } else {
            // We are working with a profile other than the current profile state
            try {
                items = ProfileManager.callForProfile(c, state.serialNumber,
                        menuProvider, "getMenuItems", null, extras);
            } catch (TransactionTooLargeException e) {
                logProviderUnavailable(c, menuProvider);
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                logProviderUnavailable(c, menuProvider);
            }
        }

        ArrayList<MenuItemDetails> menuItems = null;
        if (items != null) {
            // The returned bundle holds MenuItemDetails parcels, and it needs this app's class
            // loader before they can be read back.
            items.setClassLoader(c.getClassLoader());

            menuItems = items.getParcelableArrayList("com.garrobex.menu.service.items");
        }

        if (menuItems == null) {
            menuItems = new ArrayList<>(0);
        } else {
            // Multi-intent details are sent to MultiIntentActivity inside this app, so their
            // extras need this class's loader to be read there.
            for (MenuItemDetails details : menuItems) {
                if (details != null && details.isMultiIntent()) {
                    details.setExtrasClassLoader(c.getClass().getClassLoader());
                    details.setClass(c, MultiIntentActivity.class);
                }
            }

            // Null entries that came from the provider are removed so that callers and the merge
            // routines can read getAction() without null checks.
            menuItems.removeAll(Collections.singleton(null));
        }

        return menuItems;
    }

    /**
     * Generate MenuItemDetails for this list of RequestedItems based on the types (events)
     * being requested, as specified in the eventsTypes parameter.
     *
     * @param c           - The context in which the Menu Items are requested
     * @param eventsTypes - A Mask detailing which event types we are responding to
     * @return The list of MenuItemDetails for the requesting UI element
     */
    public List<MenuItemDetails> resolveMenuItems(Context c, int eventsTypes) {
        List<MenuItemDetails> details = null;
        if (c == null) {
            details = new ArrayList<>(0);
        } else if (mItems.isEmpty() && pendingItems.isEmpty()) {
            details = new ArrayList<>(0);
        } else if (hasSingleKey()) {
            if (!pendingItems.isEmpty()) {
                resolvedDetails = (ArrayList<MenuItemDetails>) queryItemsByKey(c, pendingItems, mItems,
                        resolvedDetails, eventsTypes);
                // pendingItems moves into mItems only after the query, because the query needs the
                // old mItems as its previous items.
                mItems.addAll(pendingItems);
                pendingItems.clear();
            } else {
                resolvedDetails = (ArrayList<MenuItemDetails>) queryItemsByKey(c, mItems, null,
                        resolvedDetails, eventsTypes);
            }
            mergeDuplicateActions(c, resolvedDetails);

            // Initiate objects in details with customizer before returning them
            details = new ArrayList<>(resolvedDetails.size());
            for (MenuItemDetails menuItemDetails : resolvedDetails) {
                if (menuItemDetails != null) {
                    menuItemDetails.setFilter(customizer);

                    if (customizer.getMenuItemClickListeners().size() > 0) {
                        menuItemDetails.addAllOnClickListeners(customizer.getMenuItemClickListeners());
                    }

                    // Save a copy to return
                    details.add(new MenuItemDetails(menuItemDetails));
                }
            }
        } else {
            details = buildIncrementalItems(c, eventsTypes);
        }
        return details;
    }

    /**
     * Search through the list of MenuItemDetails for multiple MenuItemDetails with the same
     * action. Duplicates that may be merged are merged into the first of them; the rest are
     * removed from the list.
     *
     * @param mainContext         The context used to merge the details
     * @param menuItemDetailsList The List of  MenuItemDetails to check and merge
     */
    static void mergeDuplicateActions(Context mainContext,
                                               List<MenuItemDetails> menuItemDetailsList) {
        // Duplicates merge into the first detail, one after another; details2 is nulled rather
        // than removed so that the indices i and j stay valid. The nulls are stripped in a single
        // pass at the end.
        for (int i = 0; i < menuItemDetailsList.size(); i++) {
            MenuItemDetails details1 = menuItemDetailsList.get(i);
            if (details1 == null || details1.isDoNotMerge()) {
                continue;
            }
            for (int j = i + 1; j < menuItemDetailsList.size(); j++) {
                MenuItemDetails details2 = menuItemDetailsList.get(j);
                if (details2 == null || details2.isDoNotMerge()) {
                    continue;
                }
                if (details1.getAction() == details2.getAction()) {
                    Log.w(TAG, "getMenuItems found a two MenuItemDetails with the same action, "
                            + details1.getAction() + ", working around by merging, but this error"
                            + " should be investigated and resolved.");
                    details1 = (MenuItemDetails.merge(mainContext, details1, details2));
                    menuItemDetailsList.set(i, details1);
                    menuItemDetailsList.set(j, null);
                }
            }
        }
        ListIterator<MenuItemDetails> itr = menuItemDetailsList.listIterator();
        while (itr.hasNext()) {
            if (itr.next() == null) {
                itr.remove();
            }
        }
    }

    /**
     * Query MenuProviders for a list of MenuItemDetails for the supplied items. The items are
     * grouped by their profile and each group is queried separately; the results are merged.
     *
     * @param c             - The Android context used for the queries
     * @param requestetItem - The List of Items we want the MenuProviders to generate MenuItemDetails
     *                      for
     * @param allItems      - The list of Items stored in the serivce
     * @param exsistingMenu - The list of MenuItemDetails we already have items
     * @param context       - The context for the query, this affects the type of
     *                      {@link MenuItemDetails} returned
     * @return The list of union MenuItemDetails returned by the MenuProviders being queried
     */
    static List<MenuItemDetails> queryItemsByKey(Context c, ArrayList<RequestedItem> requestetItem,
                                                  ArrayList<RequestedItem> allItems,
                                                  ArrayList<MenuItemDetails> exsistingMenu,
                                                  int context) {
        // The input is cloned because matched items are removed while grouping; the caller's list
        // keeps every item. Each pass takes the profile of the first remaining item and moves
        // every item with an equal profile into stateItems. A null profile only matches null, so
        // the loop always ends: every pass removes at least the first item.
        ArrayList<RequestedItem> requestedItems = (ArrayList<RequestedItem>) requestetItem.clone();
        ArrayList<MenuItemDetails> unionMenuItemDetails = null;

        ArrayList<MenuItemDetails> menuItemDetails;
        while (requestedItems.size() > 0) {
            ProfileValue state = requestedItems.get(0).getProfileValue();
            ArrayList<RequestedItem> stateItems = new ArrayList<>();
            Iterator<RequestedItem> requestedItemsIterator = requestedItems.iterator();
            while (requestedItemsIterator.hasNext()) {
                RequestedItem item = requestedItemsIterator.next();
                if ((item.getProfileValue() == null && state == null)
                        || (item.getProfileValue() != null && item.getProfileValue().equals(state))) {
                    stateItems.add(item);
                    requestedItemsIterator.remove();
                }
            }

            // Query the items of this profile for their matching MenuItemDetails
            if (unionMenuItemDetails == null) {
                menuItemDetails = (ArrayList<MenuItemDetails>) queryItemsForProfile(c, stateItems,
                        allItems, exsistingMenu, context, state);
                unionMenuItemDetails = menuItemDetails;
            } else {
                menuItemDetails = (ArrayList<MenuItemDetails>) queryItemsForProfile(c, stateItems,
                        allItems, exsistingMenu, context, state);
                unionMenuItemDetails = mergeMenuItems(c, unionMenuItemDetails, menuItemDetails);
            }
        }
        return unionMenuItemDetails;
    }

    /**
     * Query the MenuProvider registered for the items of the current profile for a list of
     * MenuItemDetails for the supplied items. The context parameter determines the type of
     * events the details represent.
     *
     * @param c             - The Android context used for the query
     * @param requestedItem - The List of Items we want the MenuProvider to generate MenuItemDetails
     *                      for
     * @param allItems      - The list of Items stored in the service
     * @param exsistingMenu - The list of MenuItemDetails we already have
     * @param contextType   - The context for the query, this affects the type of
     *                      {@link MenuItemDetails} returned
     * @return The list of MenuItemDetails returned by the MenuProviders being queried
     */
    static List<MenuItemDetails> queryOwnerItems(Context c, ArrayList<RequestedItem> requestedItem,
                                                  ArrayList<RequestedItem> allItems,
                                                  ArrayList<MenuItemDetails> exsistingMenu,
                                                  int contextType) {

        String mimeType = requestedItem.get(0).getMimeType();
        Cursor cursor = null;
        Uri ownerUri = null;
        ArrayList<Uri> guestUriList = new ArrayList<>();

        // The observer is registered once for the whole process and stays registered. Any change
        // under the providers table clears every cached cursor.
        if (observer == null) {
            observer = new CacheInvalidator(null);
            c.getContentResolver().registerContentObserver(
                    MenuContract.ProvidersTable.CONTENT_URI, true, observer);
        }

        // Get this providerTable from the cache
        cursor = cursorCache.get(mimeType);
        if (cursor == null) {
            // No cursor in place so we need to get one
            try {
                cursor = c.getContentResolver().query(MenuContract.ProvidersTable.CONTENT_URI,
                        null, null, new String[]{mimeType}, null);
                if (cursor == null) {
                    // A null cursor or a failed query returns a single placeholder detail instead
                    // of an empty list, so the caller's menu shows that the service is
                    // unavailable.
                    return uninstalledPlaceholder(c);
                } else {
                    // Found a cursor, make a copy of it and store that in the cache
                    MatrixCursor copy = copyCursor(cursor);
                    cursorCache.put(mimeType, copy);
                }
            } catch (Exception e) {
                return uninstalledPlaceholder(c);
            }
        }

        try {
            // Even if we are using a cached cursor, we still need to build the guest/owner list
            int isOwnerIdx = cursor.getColumnIndex("isowner");
            int uriIdx = cursor.getColumnIndex("provideruri");

            // The cursor is rewound first because a cached cursor may have been left at its end by
            // an earlier walk.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                boolean isOwner = cursor.getInt(isOwnerIdx) != 0;
                Uri uri = Uri.parse(cursor.getString(uriIdx));

                // If several rows claim ownership, the last one wins. If no row is an owner, the
                // fallback table below is used, and every non-owner row becomes a guest.
                if (isOwner) {
                    ownerUri = uri;
                } else {
                    guestUriList.add(uri);
                }
            }
        } finally {
            cursor.close();
        }

        if (ownerUri == null) {
            ownerUri = MenuContract.ProvidersTable.FallbackMenuTable.CONTENT_URI;
        }
        return callMenuProvider(c, ownerUri, requestedItem, allItems, exsistingMenu,
                guestUriList, contextType, null);
    }

    /**
     * Query the MenuProvider registered for the items of the given profile for a list of
     * MenuItemDetails for the supplied items. Provider tables are only cached for the current
     * profile.
     *
     * @param c             The Android context used for the query
     * @param itemList      The List of Items we want the MenuProvider to generate MenuItemDetails
     *                      for
     * @param previousItems The list of Items already stored in the service
     * @param menuItemList  The list of MenuItemDetails we already have
     * @param context       The context for the query, this affects the type of
     *                      {@link MenuItemDetails} returned
     * @param state     The account state to use for the query
     * @return The {@link java.util.List} of {@link com.garrobex.menu.MenuItemDetails} returned by the MenuProviders
     * being queried
     */
    static List<MenuItemDetails> queryProfileItems(Context c, ArrayList<RequestedItem> itemList,
                                                  ArrayList<RequestedItem> previousItems,
                                                  ArrayList<MenuItemDetails> menuItemList,
                                                  int context, ProfileValue state) {

        String mimeType = itemList.get(0).getMimeType();
        Cursor cursor = null;
        Uri ownerUri = null;
        ArrayList<Uri> guestUriList = new ArrayList<>();
        boolean isCurrentAccountState = ProfileManager.isCurrentProfile(c, state);
        if (observer == null && isCurrentAccountState) {
            observer = new CacheInvalidator(null);
            c.getContentResolver().registerContentObserver(
                    MenuContract.ProvidersTable.CONTENT_URI, true, observer);
        }

        // Get this providerTable from the cache
        cursor = cursorCache.get(mimeType);
        // Cursors from other profiles are queried fresh on every call and never cached, because
        // the cache key carries no profile.
        if (cursor == null || !isCurrentAccountState) {
            // No cursor in place or we are working on an account state we are unable to cache so
            // we need to get one
            try {
                cursor = ProfileManager.queryProfile(c, state,
                        MenuContract.ProvidersTable.CONTENT_URI, null, null, new String[]{mimeType}, null);
                if (cursor == null) {
                    return uninstalledPlaceholder(c);
                } else if (isCurrentAccountState) {
                    // Found a cursor, make a copy of it and store that in the cache
                    MatrixCursor copy = copyCursor(cursor);
                    cursorCache.put(mimeType, copy);
                }
            } catch (Exception e) {
                return uninstalledPlaceholder(c);
            }
        }

        try {
            // Even if we are using a cached cursor, we still need to build the guest/owner list
            int isOwnerIdx = cursor.getColumnIndex("isowner");
            int uriIdx = cursor.getColumnIndex("provideruri");

            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                boolean isOwner = cursor.getInt(isOwnerIdx) != 0;
                Uri uri = Uri.parse(cursor.getString(uriIdx));

                if (isOwner) {
                    ownerUri = uri;
                } else {
                    guestUriList.add(uri);
                }
            }
        } finally {
            cursor.close();
        }

        if (ownerUri == null) {
            ownerUri = MenuContract.ProvidersTable.FallbackMenuTable.CONTENT_URI;
        }
        return callMenuProvider(c, ownerUri, itemList, previousItems, menuItemList,
                guestUriList, context, state);
    }

    /**
     * Copy the cursor contents into a MatrixCursor which we can cache and use in the future
     * @param source The cursor to copy
     * @return The copy of the MatrixCursor
     */
    static MatrixCursor copyCursor(Cursor source) {
        String[] names = source.getColumnNames();
        MatrixCursor dest = new MatrixCursor(names);
        // Values are copied by their column type. Every cell adds one value to the row, with null
        // for a null cell, so the values that follow stay in their columns. The source cursor is
        // rewound afterwards so that the caller can walk it again.
        source.moveToFirst();
        while (!source.isAfterLast()) {
            MatrixCursor.RowBuilder builder = dest.newRow();
            for (String name : names) {
                int column = source.getColumnIndex(name);
                int type = source.getType(column);
                switch (type) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        builder.add(source.getInt(column));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        builder.add(source.getString(column));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        builder.add(source.getDouble(column));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        builder.add(source.getBlob(column));
                        break;
                    default:
                        builder.add(null);
                        break;
                }
            }
            source.moveToNext();
        }
        source.moveToPosition(-1);
        return dest;
    }

    /**
     * Query a MenuProvider for a list of MenuItemDetails for the supplied items, using the
     * current profile when no state is given and the given profile otherwise.
     *
     * @param c             The Android context used for the query
     * @param itemList      The List of Items we want the MenuProvider to generate MenuItemDetails
     *                      for
     * @param previousItems The list of Items already stored in the service
     * @param menuItemList  The list of MenuItemDetails we already have
     * @param context       The context for the query, this affects the type of
     *                      {@link MenuItemDetails} returned
     * @param state     The account state to use for the query, use Null for current user
     * @return The {@link java.util.List} of {@link com.garrobex.menu.MenuItemDetails} returned by the MenuProviders
     * being queried
     */
    static List<MenuItemDetails> queryItemsForProfile(Context c, ArrayList<RequestedItem> itemList,
                                                  ArrayList<RequestedItem> previousItems,
                                                  ArrayList<MenuItemDetails> menuItemList,
                                                  int context, ProfileValue state) {
        List<MenuItemDetails> returnDetails = null;
        if (state == null) {
            returnDetails = queryOwnerItems(c, itemList, previousItems, menuItemList, context);
        } else {
            returnDetails = queryProfileItems(c, itemList, previousItems, menuItemList, context,
                    state);
        }
        return returnDetails;
    }

    /**
     * Generates a MenuItemDetails list with a single entry indicating that Menu Service is not
     * available on the device.
     *
     * @param context The context whose package name is used for the entry
     * @return The list of MenuItemDetails containing a single MenuItemDetails indicating
     * that Menu Service is not available
     */
    static List<MenuItemDetails> uninstalledPlaceholder(Context context) {
        Intent i = new Intent();
        MenuItemDetails mid = new MenuItemDetails(i, 1,
                context.getPackageName(), "Menu Service is uninstalled or disabled",
                0);
        List<MenuItemDetails> details = new ArrayList<>(1);
        details.add(mid);
        return details;
    }

    /**
     * Logs that a MenuProvider could not be found.
     *
     * @param c               The context in which the request was made.
     * @param menuProviderUri The URI of the MenuProvider that could not be found.
     */
    static void logProviderUnavailable(Context c, final Uri menuProviderUri) {
        Log.e(TAG, "Menu Provider " + menuProviderUri + " not available.");
    }

    /**
     * Populate the provided Menu with the appropriate {@link android.view.MenuItem}'s for the
     * provided MenuItemDetails list. This is helper method to simplify adding the generated
     * MenuItemDetails objects to an existing view.
     *
     * @param c           The context in which this method has been called
     * @param menu        The target Menu to populate
     * @param menuItems   The List of {@link com.garrobex.menu.MenuItemDetails}  that were
     *                    previously generated
     */
    public static void populateMenu(Context c, Menu menu, List<MenuItemDetails>  menuItems) {
        if ((c == null) || (menu == null) || (menuItems == null)) {
            return;
        }
        for (MenuItemDetails menuItem : menuItems) {
            // The mask 7 keeps details of any of the three lowest type bits; 7 is also the mask
            // getMenuItems requests.
            if (menuItem != null && (menuItem.getType() & MenuTypeFlags.TYPE_DEFAULT) != 0) {
                menuItem.addToMenu(menu, c);
            }
        }
    }

    /**
     * Populate the provided Menu with the appropriate {@link android.view.MenuItem}'s for the
     * provided MenuItemDetails list. This is helper method to simplify adding the generated
     * MenuItemDetails objects to an existing view.
     *
     * @param c           The context in which this method has been called
     * @param menu        The target Menu to populate
     * @param menuItems       The List of {@link com.garrobex.menu.MenuItemDetails}  that were
     *                    previously generated
     * @param contextType The desired types of MenuItems; not used by this version
     */
    public static void populateMenu(Context c, Menu menu, List<MenuItemDetails> menuItems,
                                     int contextType) {
        if ((c == null) || (menu == null) || (menuItems == null)) {
            return;
        }
        for (MenuItemDetails menuItem : menuItems) {
            if (menuItem != null && (menuItem.getType() & MenuTypeFlags.TYPE_DEFAULT) != 0) {
                menuItem.addToMenu(menu, c);
            }
        }
    }

    /**
     * Populate the provided {@link com.garrobex.widget.fab.FanLayout} with the appropriate
     * {@link com.garrobex.widget.fab.FloatingActionButton} for the provided MenuItemDetails list.
     * This is helper method to simplify adding the generated MenuItemDetails objects to an existing
     * view.
     *
     * @param c             The context in which this method has been called
     * @param fanLayout     The target FanLayout to populate
     * @param menuItems     The List of {@link com.garrobex.menu.MenuItemDetails}  that were
     *                      previously generated
     */
    public static void populateFanLayout(Context c, FanLayout fanLayout, List<MenuItemDetails> menuItems) {
        if (menuItems == null || fanLayout == null || c == null) {
            return;
        }
        // A fan needs at least two actions, and a single action belongs on a plain FAB through
        // populateFab. Null entries count toward the size but are skipped when views are added.
        if (menuItems.size() < 2) {
            throw new IllegalArgumentException("populateFanLayout called with less than two MenuItemDetails");
        }
        for (MenuItemDetails menuItem : menuItems) {
            if (menuItem != null) {
                FloatingActionButton fab = new FloatingActionButton(c);
                menuItem.addToFab(fab, c);
                fanLayout.addView(fab);
            }
        }
    }

    /**
     * Populate the provided {@link com.garrobex.widget.fab.FloatingActionButton} from the single
     * MenuItemDetails in the provided list. This is helper method to simplify adding the generated
     * MenuItemDetails objects to an existing view.
     *
     * @param c             The context in which this method has been called
     * @param fab           The existing {@link FloatingActionButton} to populate
     * @param menuItems     The List of {@link com.garrobex.menu.MenuItemDetails}'s
     *                      previously generated
     */
    public static void populateFab(Context c, FloatingActionButton fab, List<MenuItemDetails> menuItems) {
        if (menuItems == null || fab == null || c == null) {
            return;
        }
        // Exactly one detail is required. A single null entry passes this check but leaves the
        // button unchanged.
        if (menuItems.size() != 1) {
            throw new IllegalArgumentException("populateFAB called with more or less than one MenuItemDetails");
        }
        if (menuItems.get(0) != null) {
            menuItems.get(0).addToFab(fab, c);
        }
    }

    /**
     * See if the items stored in this object are associated with a single mime type. This check is
     * performed to ensure that a single call to the MenuProvider servicing that mime type can
     * return all the MenuItemDetails needed.
     *
     * @return Indicates TRUE if our RequestedItems are all the same mime type.
     */
    private boolean hasSingleKey() {
        // An empty service counts as single-key, but resolveMenuItems handles the empty case
        // before it calls this method.
        if (mItems.size() == 0 && pendingItems.size() == 0) {
            return true;
        } else {
            // See if all our items in the list have the same mime
            String masterKey;
            if (mItems.size() > 0) {
                masterKey = mItems.get(0).getMimeType();
            } else {
                masterKey = pendingItems.get(0).getMimeType();
            }

            // getMimeType() must not return null, or this check throws.
            for (RequestedItem item : mItems) {
                if (!item.getMimeType().equals(masterKey)) {
                    return false;
                }
            }

            for (RequestedItem item : pendingItems) {
                if (!item.getMimeType().equals(masterKey)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Build the incremental list of MenuItemDetails when we encounter RequestedItems that do not
     * have the same mime type. This also handles the degenerate case of no pending items by
     * returning a new copy of the resolved MenuItemDetails list.
     *
     * @param c         The Context we want to build our MenuItemDetails for
     * @param eventType The types of events these MenuItemDetails represent
     * @return The list of MenuItemDetails matching this Service (the union of items in mItems and
     * pendingItems)
     */
    private List<MenuItemDetails> buildIncrementalItems(Context c, int eventType) {
        List<MenuItemDetails> details;

        // With nothing pending, the last result is returned as fresh copies without querying the
        // providers again; the customizer is not applied again here.
        if (pendingItems.isEmpty()) {
            details = new ArrayList<>(resolvedDetails.size());
            for (MenuItemDetails menuItemDetails : resolvedDetails) {
                details.add(new MenuItemDetails(menuItemDetails));
            }
        } else {
            // Mixed mime types are resolved one item at a time. The first item's details are taken
            // as they come; each later item is intersected with them through mergeMenuItems.
            // mItems grows after each item, so every query sees the items before it.
            for (RequestedItem item : pendingItems) {
                ArrayList<MenuItemDetails>
                        providerDetails = (ArrayList<MenuItemDetails>) queryItemsByKey(c,
                        new ArrayList<>(Arrays.asList(item)), mItems, null, eventType);

                if (mItems.isEmpty()) {
                    resolvedDetails.addAll(providerDetails);
                } else {
                    mergeDetails(c, providerDetails);
                }
                mItems.add(item);
            }
            pendingItems.clear();

            // Initiate objects in details with customizer before returning them
            details = new ArrayList<>(resolvedDetails.size());
            for (MenuItemDetails menuItemDetails : resolvedDetails) {
                if (menuItemDetails != null) {
                    menuItemDetails.setFilter(customizer);

                    if (customizer.getMenuItemClickListeners().size() > 0) {
                        menuItemDetails.addAllOnClickListeners(customizer.getMenuItemClickListeners());
                    }

                    // Save a copy to return
                    details.add(new MenuItemDetails(menuItemDetails));
                }
            }
        }
        return details;
    }

    /**
     * Combine these new MenuItemDetails with the previously collected MenuItemDetails. This will
     * either bulk add the new items or merge them with the previous ones.
     *
     * @param c              The context in which these MenuItemDetails were created
     * @param menuItemDetail A new set of MenuItemDetails to merge with previous items
     */
    private void addDetails(Context c, ArrayList<MenuItemDetails> menuItemDetail) {
        if (mItems.isEmpty()) {
            resolvedDetails.addAll(menuItemDetail);
        } else {
            mergeDetails(c, menuItemDetail);
        }
    }

    private static void initialize() {
    }

    /**
     * Merge new MenuItemDetails into the previously resolved MenuItemDetails.
     *
     * @param c         The Context in which to merge these MenuItemDetails
     * @param menuItems The set of MenuItemDetails
     */
    void mergeDetails(Context c, ArrayList<MenuItemDetails> menuItems) {
        if (pendingItems.isEmpty()) {
        }

        resolvedDetails = mergeMenuItems(c, resolvedDetails, menuItems);
    }

    /*
     * Return true if MenuItemDetails is for either of the action.
     */
    private static boolean matchesAction(MenuItemDetails details, int actionA, int actionB) {
        return details.getAction() == actionA || details.getAction() == actionB;
    }

    /*
     * mechanical routine for masterArray, which will swap two menuItemDetails actions if the order
     * is wrong. If the specified actions are not present or are already ordered correctly then
     * the function will do nothing. (see orderActions())
     */
    private static void swapActions(ArrayList<MenuItemDetails> masterArray, int firstAction,
                                     int secondAction) {
        // Only the last index of each action is kept. The swap happens only when both actions are
        // present and the second one comes first; -1 means the action is absent, and in that case
        // nothing changes.
        int firstIndex = -1, secondIndex = -1, currentAction;
        for (int i = 0; i < masterArray.size(); i++) {
            currentAction = masterArray.get(i).getAction();
            if (currentAction == firstAction) {
                firstIndex = i;
            } else if (currentAction == secondAction) {
                secondIndex = i;
            }
        }
        if (firstIndex > secondIndex && secondIndex >= 0) {
            Collections.swap(masterArray, firstIndex, secondIndex);
        }
    }

    /*
     * for cases where we must enforce ordering in a particular way
     */
    private static void orderActions(ArrayList<MenuItemDetails> masterArray) {
        // Each pair is put in order independently; the calls touch different actions, so their
        // order does not matter.
        swapActions(masterArray, 2, 3);
        swapActions(masterArray, 6, 7);
        swapActions(masterArray, 16, 17);
        swapActions(masterArray, 35, 36);
    }

    /*
     * Method called by mergeMenuItems(...) below for a pair of related actions (actionA and
     * actionB). Merges thisDetails with each detail of the same action in otherDetails, or adds
     * thisDetails alone if otherDetails holds only the other action of the pair. On the first
     * call for a pair (collected is false) it also adds the pair's details from otherDetails
     * whose action is missing from thisList while thisList holds the other action of the pair.
     *
     * Returns true once the details of the pair have been collected from otherDetails.
     */
    static boolean collectAction(Context context, MenuItemDetails thisDetails,
                                  ArrayList<MenuItemDetails> thisList,
                                  ArrayList<MenuItemDetails> otherDetails,
                                  ArrayList<MenuItemDetails> returnList, boolean collected,
                                  int actionA, int actionB) {
        // actionInOther records an exact match for thisDetails; anyFromOther records whether
        // addTo2 holds either action of the pair. For example, if this list has action 2 and the
        // other list has only action 3, thisDetails is kept unmerged; if the other list has
        // neither 2 nor 3, thisDetails is dropped.
        boolean actionInOther = false;
        boolean anyFromOther = false;
        for (MenuItemDetails otherDetail : otherDetails) {
            if (thisDetails.getAction() == otherDetail.getAction()) {
                returnList.add(MenuItemDetails.merge(context, thisDetails, otherDetail));
                actionInOther = true;
            }
            if (!anyFromOther) { //see if other has one of the types that needs filtering
                anyFromOther = matchesAction(otherDetail, actionA, actionB);
            }
        }
        if (!actionInOther && anyFromOther) {
            returnList.add(thisDetails);
        }
        // This second pass runs only once per pair, and it adds a detail from otherDetails when
        // thisList lacks its exact action but holds the other action of the pair. With thisList
        // holding 2 and otherDetails holding 3, the 3 is added.
        if (!collected) {
            collected = true;
            for (MenuItemDetails otherMenuItemDetail : otherDetails) {
                boolean actionMatch = false;
                boolean anyMatch = false;
                if (matchesAction(otherMenuItemDetail, actionA, actionB)) {
                    // anyMatch stops updating once it is true, and the loop breaks on an exact
                    // match, so an exact match always wins over a partner match.
                    for (MenuItemDetails menuItemDetail : thisList) {
                        if (menuItemDetail.getAction() == otherMenuItemDetail.getAction()) {
                            actionMatch = true;
                            break;
                        } else if (!anyMatch) {
                            anyMatch = matchesAction(menuItemDetail, actionA, actionB);
                            //scan remainder of this for other actions (filtered)
                        }
                    }
                }
                if (!actionMatch && anyMatch) {
                    returnList.add(otherMenuItemDetail);
                }
            }
        }
        return collected;
    }

    private static boolean isBuiltInAction(MenuItemDetails details) {
        switch (details.getAction()) {
            case 9: //fall through
            case 10:
            case 11:
            case 12:
            case 13:
            case 22:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 44:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                return true;
            default:
                return false;
        }
    }

    private static boolean isPinned(MenuItemDetails details) {
        return details.isDoNotMerge();
    }

    private static void collectPinned(Context context, MenuItemDetails thisDetails,
                                       ArrayList<MenuItemDetails>thisList,
                                       ArrayList<MenuItemDetails>otherDetails,
                                       ArrayList<MenuItemDetails>returnList) {
        boolean thisContains = false;
        boolean otherContains = false;
        for (MenuItemDetails next: thisList) {
            if (next.getAction()==(thisDetails.getAction())) {
                thisContains = true;
                break;
            }
        }
        for (MenuItemDetails next: otherDetails) {
            if (next.getAction()==(thisDetails.getAction())) {
                otherContains = true;
                break;
            }
        }
        if (thisContains && otherContains) {
            for (MenuItemDetails next: thisList) {
                if (next.getAction()==(thisDetails.getAction()) && next.isDoNotMerge()) {
                    returnList.add(next);
                }
            }
            for (MenuItemDetails next: otherDetails) {
                if (next.getAction()==(thisDetails.getAction()) && next.isDoNotMerge()) {
                    returnList.add(next);
                }
            }
        }
    }
    /**
     * Merges two lists of MenuItemDetails. Details whose actions appear in both lists are merged
     * with MenuItemDetails&#46;merge(Context, MenuItemDetails, MenuItemDetails) and placed on the
     * returned list. Details that must not be merged and details of paired actions are collected
     * separately; details of built-in actions are skipped.
     *
     * @param context The context used to merge the details
     * @param addTo1  The first list of MenuItemDetails
     * @param addTo2  The second list of MenuItemDetails
     * @return The merged list, with paired actions in their required order
     */
    static ArrayList<MenuItemDetails> mergeMenuItems(Context context,
                                                      ArrayList<MenuItemDetails> addTo1,
                                                      ArrayList<MenuItemDetails> addTo2) {
        ArrayList<MenuItemDetails> returnList = new ArrayList<MenuItemDetails>();
        boolean threeway = false;
        boolean share = false;
        boolean view = false;
        boolean edit = false;
        HashSet<Integer> usedActions = new HashSet<>();
        // Only the first list drives the loop: an action present only in addTo2 reaches the result
        // only through collectAction or collectPinned. Built-in actions are dropped here even when
        // both lists hold them, and ordinary actions survive only when both lists hold them, so
        // the result is an intersection of the two menus.
        for (MenuItemDetails thisDetails : addTo1) {
            if (isBuiltInAction(thisDetails)) {
                continue;
            } else if (isPinned(thisDetails)) {
                if (!usedActions.contains(thisDetails.getAction())) {
                    collectPinned(context, thisDetails, addTo1, addTo2, returnList);
                    usedActions.add(thisDetails.getAction());
                }
                continue;
            } else if (matchesAction(thisDetails, 2, 3)) {
                threeway = collectAction(context, thisDetails, addTo1, addTo2, returnList,
                        threeway, 2, 3);
                continue;
            } else if (matchesAction(thisDetails, 6, 7)) {
                share = collectAction(context, thisDetails, addTo1, addTo2, returnList, share,
                        6, 7);
                continue;
            } else if (matchesAction(thisDetails, 16, 17)) {
                view = collectAction(context, thisDetails, addTo1, addTo2, returnList, view,
                        16, 17);
                continue;
            } else if (matchesAction(thisDetails, 35, 36)) {
                edit = collectAction(context, thisDetails, addTo1, addTo2, returnList, edit,
                        35, 36);
                continue;
            }

            // An ordinary action that matches several details in addTo2 produces one merged entry
            // per match, so duplicates in addTo2 carry into the result.
            for (MenuItemDetails thatDetails : addTo2) {
                if (thisDetails.getAction() == thatDetails.getAction()) {
                    returnList.add(MenuItemDetails.merge(context, thisDetails, thatDetails));
                }
            }
        }
        // The pairs are reordered only after every detail is collected, because collection can add
        // the two actions of a pair in either order.
        orderActions(returnList);
        return returnList;
    }

    /**
     * Set the MenuItemClickListener for the Menu events requested by this Service
     *
     * @param listener The OnMenuItemClickListener to invoke
     */
    public void setClickListener(MenuItem.OnMenuItemClickListener listener) {
        customizer.setClickListener(listener);
    }

    /**
     * Set the listener for the MenuItemDetails, allowing callers a chance to customize
     *
     * @param listener The MenuItemFilter to invoke
     */
    public void setDetailsListener(MenuItemDetails.MenuItemFilter listener) {
        // Any earlier details listeners are removed, so only the last listener set here stays in
        // effect.
        customizer.clearDetailsListeners();
        customizer.addDetailsListener(listener);
    }

    /**
     * An internal class to clear any stale cursors
     */
    private static class CacheInvalidator extends ContentObserver {
        public CacheInvalidator(Handler handler) {
            // Passing null as the handler delivers onChange on the binder thread. The cache is a
            // plain HashMap, so clearing it there is not synchronized with readers.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form is routed to the two-argument one so that both callback paths
            // clear the cache.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (cursorCache != null) {
                cursorCache.clear();
            }
        }
    }
}
