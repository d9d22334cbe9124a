package com.garrobex.menu.service;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.Menu;

import com.garrobex.common.util.Logger;
import com.garrobex.menu.ListenerRegistry;
import com.garrobex.menu.MenuConstants.MenuTypeFlags;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.MenuItemSorter;
import com.garrobex.menu.MultiIntentActivity;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.contract.MenuContract;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.fab.FanLayout;
import com.garrobex.widget.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains helper methods for building menu items.
 */
public class MenuService {
    /**
     * Requests with fewer items than this are put directly in the bundle.
     */
    private static final int MAX_DIRECT_ITEMS = 25;
    /**
     * The maximum number of items to put in a single Bundle.
     */
    private static final int BATCH_SIZE = MAX_DIRECT_ITEMS - 1;
    /**
     * From this number of previously added targets on, existing details are sent in separate calls.
     */
    private static final int MAX_PREVIOUS_COUNT = 50;
    private static final String DUPLICATE_ACTION_MESSAGE = "getMenuItems found a two MenuItemDetails with the same action, %s, working around by merging, but this error should be investigated and resolved.";
    private static ConcurrentHashMap<String, MatrixCursor> cursorCache = new ConcurrentHashMap<>();
    private static MenuCacheObserver contentObserver;
    private ListenerRegistry customizer = new ListenerRegistry();
    private ArrayList<RequestedItem> mItems;
    private ArrayList<com.garrobex.menu.RequestedItem> pendingItems;
    private ArrayList<MenuItemDetails> menuItemDetails;
    private static final String TAG = "MenuService";

    public MenuService() {
        mItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        menuItemDetails = new ArrayList<>();
    }

    /**
     * Add an item to the requested menu.
     *
     * @param item The requested item
     */
    public void addRequestedItem(RequestedItem item) {
        if (item != null) {
            pendingItems.add(item);
        }
    }

    /**
     * Add multiple items to the requested menu.
     *
     * @param items The items to add
     */
    public void addRequestedItems(List<RequestedItem> items) {
        if (items != null) {
            pendingItems.addAll(items);
        }
    }

    /**
     * Resets the current contents of the menu.
     */
    public void clear() {
        mItems.clear();
        pendingItems.clear();
        menuItemDetails.clear();
    }

    /**
     * Get a list of the requested items.
     *
     * @return The current list of requested items, including all pending items.
     */
    public List<RequestedItem> getItems() {
        final ArrayList<RequestedItem> result = new ArrayList<>(mItems.size() + pendingItems.size());
        result.addAll(mItems);
        result.addAll(pendingItems);
        return result;
    }

    /**
     * Get a list of the requested items that have not yet been added to the menu.
     *
     * @return The pending items
     */
    public List<RequestedItem> getPendingItems() {
        return pendingItems;
    }

    /**
     * Fetch the menu items with the default type mask.
     *
     * @param context The context to use
     * @return The list of MenuItemDetails
     */
    public List<MenuItemDetails> getMenuItems(Context context) {
        return getMenuItemsForType(context, MenuTypeFlags.TYPE_DEFAULT);
    }


    /**
     * Fetch the menu items.
     *
     * @param context               The context to use
     * @param menuContentProviderUri The provider to call
     * @param targets               The collection of RequestedItems
     * @param targetsAddedBefore    The number of items added before these target were added.
     * @param current               The MenuItemDetails gotten previously.
     * @param otherProviders        The list of other providers to query
     * @param type                  The type of menu items being requested
     * @param profileValue          The current ProfileValue
     *
     * @return The List of MenuItemDetails
     */
    static List<MenuItemDetails> fetchMenuItems(Context context, Uri menuContentProviderUri, ArrayList<RequestedItem> targets,
                                                int targetsAddedBefore, ArrayList<MenuItemDetails> current,
                                                ArrayList<Uri> otherProviders, int type, ProfileValue profileValue) {
        final Bundle extras = buildRequestBundle(context,
                menuContentProviderUri,
                targets,
                targetsAddedBefore,
                current,
                otherProviders,
                type,
                profileValue);

        ArrayList<MenuItemDetails> list = null;
        final Bundle result = callProvider(context, menuContentProviderUri, "getMenuItems", profileValue, extras);
        if (null != result) {
            result.setClassLoader(context.getClassLoader());
            list = result.getParcelableArrayList("com.garrobex.menu.service.items");
            final boolean fetch = result.getBoolean("com.garrobex.menu.service.requiresPerActionFetch", false);
            // The provider asks for the results to be fetched one at a time.
            if (fetch) {
                list = (null == profileValue) ?
                        getResultDetails(context, menuContentProviderUri) :
                        getResultDetailsForProfile(context, profileValue, menuContentProviderUri);

            }
        }
        if (null == list) {
            list = new ArrayList<>(0);
        } else {
            final Class<? extends Context> contextClass = context.getClass();
            final ClassLoader loader = contextClass.getClassLoader();
            final ArrayList<MenuItemDetails> temp = new ArrayList<>();
            for (final MenuItemDetails details : list) {
                if (details != null) {
                    if (details.isMultiIntent()) {
                        details.setExtrasClassLoader(loader);
                        details.setClass(context, MultiIntentActivity.class);
                    }
                    temp.add(details);
                }
            }
            list = temp;
        }
        return list;
    }

    /**
     * Build the Bundle for requesting menu items.
     * Build the Bundle containing all of the information necessary for the provider to return the requested
     * menu items. Long collections of items are partitioned and added separately.
     *
     * @param context               The current Context
     * @param menuContentProviderUri The provider to call
     * @param items                 The collection of items to request information about
     * @param targetsAddedBefore    The number of direct targets added before these in this request
     * @param existingMenuDetails   The menu items retrieved previously
     * @param otherProviders        Other providers that also provide menu items
     * @param type                  The type of menu items being requested
     * @param profileValue          The current ProfileValue
     *
     * @return The Bundle to pass to the provider.
     */
    @NonNull
    private static Bundle buildRequestBundle(Context context, Uri menuContentProviderUri,
                                             ArrayList<RequestedItem> items,
                                             int targetsAddedBefore, ArrayList<MenuItemDetails> existingMenuDetails,
                                             ArrayList<Uri> otherProviders, int type, ProfileValue profileValue) {
        final Bundle extras = new Bundle();
        extras.putInt("com.garrobex.menu.service.type", type);
        // 24 or fewer items travel inline under the items key. With 25 or more, a single bundle
        // would be large, so they are streamed to the provider in batches of BATCH_SIZE before the
        // main call.
        if (items.size() < MAX_DIRECT_ITEMS) {
            extras.putParcelableArrayList("com.garrobex.menu.service.items", items);
        } else {
            if (null == profileValue) {
                // Only items.size() >= 25 reach here, so firstChunk's fixed 24-item prefix always
                // exists. The items travel through separate provider calls and the request bundle
                // carries no item list at all.
                putRequestedItems(context, menuContentProviderUri, items);
            } else {
                putRequestedItemsForProfile(context, profileValue, menuContentProviderUri, items);
            }
        }

        extras.putParcelableArrayList("com.garrobex.menu.service.guests", otherProviders);
        extras.putInt("com.garrobex.menu.service.previousItemsCount", targetsAddedBefore);
        // Once 50 or more targets were added before, the earlier details are streamed one per call
        // rather than inlined, and the existingMenuItemDetails key is left out of this bundle. An
        // empty list is always inlined, because the streaming helpers read its first element
        // unconditionally.
        if ((targetsAddedBefore >= MAX_PREVIOUS_COUNT) && !existingMenuDetails.isEmpty()) {
            if (null == profileValue) {
                putExistingDetails(context, menuContentProviderUri, existingMenuDetails);
            } else {
                putExistingDetailsForProfile(context, profileValue, menuContentProviderUri, existingMenuDetails);
            }
        } else {
            extras.putParcelableArrayList("com.garrobex.menu.service.existingMenuItemDetails", existingMenuDetails);
        }
        return extras;
    }

    /**
     * Call a method on a uri, and handle all of the exceptions. If a profile is specified, this is
     * a call on a remote profile.
     *
     * @param context                The context to use
     * @param menuContentProviderUri The provider to call
     * @param method                 The method to invoke
     * @param profileValue           The profile to call in, or null
     * @param extras                 The arguments of the call
     * @return The result Bundle, or null if the provider is not available
     */
    @Nullable
    private static Bundle callProvider(Context context, Uri menuContentProviderUri, String method, ProfileValue profileValue, Bundle extras) {
        Bundle result = null;
        if (null == profileValue) {
            ContentProviderClient client = null;
            try {
                client = context.getContentResolver().acquireUnstableContentProviderClient(menuContentProviderUri);
                if (null != client) {
                    result = callClient(client, context, menuContentProviderUri, method, extras, true);
                }
            } catch (Exception ex) {
                logUnavailable(context, menuContentProviderUri);
            } finally {
                if (null != client) {
                    releaseClient(client);
                }
            }
        } else {
            try {
                result = callProfile(context, profileValue.serialNumber, menuContentProviderUri, method, extras, true);
            } catch (Exception ex) {
                logUnavailable(context, menuContentProviderUri);
            }
        }
        return result;
    }

    /**
     * Put the MenuItemDetails previously retrieved in the provider. Every Target is added in a separate call.
     *
     * @param context                The context to use
     * @param menuContentProviderUri The provider to call
     * @param existingMenuItems      The MenuItemDetails previously retrieved
     */
    private static void putExistingDetails(Context context, Uri menuContentProviderUri, ArrayList<MenuItemDetails> existingMenuItems) {
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(menuContentProviderUri);
            if (null != client) {
                final Bundle extras = new Bundle();
                extras.putBoolean("com.garrobex.menu.service.newcall", true);
                extras.putBoolean("com.garrobex.menu.service.hasmore", existingMenuItems.size() > 1);
                // The caller's list is read, not consumed: the first call sends detail 0.
                extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(0));
                callClient(client, context, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
                // newcall marks only the first call of a stream. Removing it keeps the later calls
                // from restarting the provider's accumulation.
                extras.remove("com.garrobex.menu.service.newcall");
                // For 3 details: call one sends [0], the loop sends [1], and the final call sends
                // [2]. A single detail goes in the first call, which then carries no "more" flag.
                final int lastIndex = existingMenuItems.size() - 1;
                // The loop covers indexes 1 to lastIndex-1, and the last element goes in the
                // closing call below. That closing call has no hasmore flag, which tells the
                // provider the stream has ended.
                if (lastIndex > 0) {
                    for (int index = 1; index < lastIndex; index++) {
                        extras.remove("com.garrobex.menu.service.existingMenuItemDetails");
                        extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(index));
                        callClient(client, context, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
                    }
                    // hasmore is dropped before the final call, so the provider sees the end of the
                    // stream on the call that carries the last detail.
                    extras.remove("com.garrobex.menu.service.hasmore");
                    extras.remove("com.garrobex.menu.service.existingMenuItemDetails");
                    extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(lastIndex));
                    callClient(client, context, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
                }
            }
        } catch (Exception ex) {
            logUnavailable(context, menuContentProviderUri);
        } finally {
            if (null != client) {
                releaseClient(client);
            }
        }
    }

    /**
     * Put the MenuItemDetails previously retrieved in the provider. Every Target is added in a separate call.
     *
     * @param context                The context to use
     * @param profileValue           The profile to call in
     * @param menuContentProviderUri The provider to call
     * @param existingMenuItems      The MenuItemDetails previously retrieved
     */
    private static void putExistingDetailsForProfile(Context context, ProfileValue profileValue, Uri menuContentProviderUri, ArrayList<MenuItemDetails> existingMenuItems) {
        try {
            final Bundle extras = new Bundle();
            extras.putBoolean("com.garrobex.menu.service.newcall", true);
            extras.putBoolean("com.garrobex.menu.service.hasmore", existingMenuItems.size() > 1);
            // As in putExistingDetails, the caller's list is read, not consumed.
            extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(0));
            callProfile(context, profileValue.serialNumber, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
            extras.remove("com.garrobex.menu.service.newcall");
            final int lastIndex = existingMenuItems.size() - 1;
            if (lastIndex > 0) {
                for (int index = 1; index < lastIndex; index++) {
                    extras.remove("com.garrobex.menu.service.existingMenuItemDetails");
                    extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(index));
                    callProfile(context, profileValue.serialNumber, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
                }
                extras.remove("com.garrobex.menu.service.hasmore");
                extras.remove("com.garrobex.menu.service.existingMenuItemDetails");
                extras.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", existingMenuItems.get(lastIndex));
                callProfile(context, profileValue.serialNumber, menuContentProviderUri, "putExistingMenuItemDetails", extras, true);
            }
        } catch (Exception ex) {
            logUnavailable(context, menuContentProviderUri);
        }
    }

    /**
     * Put the requested items in a collection so that the provider has the items it needs to create MenuItemDetails for this collection.
     *
     * @param context                The context to use
     * @param menuContentProviderUri The provider to call
     * @param requestedItems         The collection of RequestedItem items to put.
     */
    private static void putRequestedItems(Context context, Uri menuContentProviderUri, ArrayList<RequestedItem> requestedItems) {
        ContentProviderClient client = null;
        final String methodName = "putRequestedItems";
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(menuContentProviderUri);
            if (null != client) {
                final int size = requestedItems.size();
                int index = 0;
                Bundle extras = new Bundle();
                extras.putBoolean("com.garrobex.menu.service.newcall", true);
                extras.putBoolean("com.garrobex.menu.service.hasmore", true);
                final ArrayList<RequestedItem> sub = new ArrayList<>();
                // The first call carries items 0 to 23 with newcall and hasmore set. The return
                // value is not used, because the menu items come from the later getMenuItems call.
                firstChunk(requestedItems, index, BATCH_SIZE, sub, extras);
                callClient(client, context, menuContentProviderUri, methodName, extras, true);
                extras.remove("com.garrobex.menu.service.newcall");
                // Continue after the items sent with the first chunk.
                index = BATCH_SIZE;
                // The loop sends middle batches while at least one more full batch follows, and
                // the final fillChunk sends the remainder without hasmore. For 60 items the calls
                // are 0-23, then 24-47, then 48-59 as the last call. For exactly 48 items the loop
                // does not run and the last call sends 24-47.
                while (index + BATCH_SIZE < size) {
                    // The same sub list is cleared and refilled for every call. This relies on the
                    // bundle being marshalled during callClient, before the next refill changes
                    // the list.
                    fillChunk(requestedItems, index, BATCH_SIZE, extras, sub);
                    callClient(client, context, menuContentProviderUri, methodName, extras, true);
                    index = index + BATCH_SIZE;
                }
                extras.remove("com.garrobex.menu.service.hasmore");
                fillChunk(requestedItems, index, BATCH_SIZE, extras, sub);
                callClient(client, context, menuContentProviderUri, methodName, extras, true);
            }
        } catch (Exception ex) {
            logUnavailable(context, menuContentProviderUri);
        } finally {
            if (null != client) {
                releaseClient(client);
            }
        }
    }

    /**
     * Fill a chunk with the requested batch.
     *
     * @param in       The incoming items
     * @param index    The starting index to get items from
     * @param size     The desired size of the batch
     * @param extras   The extras Bundle to modify
     * @param previous The ArrayList to reuse
     */
    private static void fillChunk(ArrayList<RequestedItem> in, int index, int size, Bundle extras, ArrayList<RequestedItem> previous) {
        // The chunk length is always BATCH_SIZE, capped at the end of the list; the size parameter
        // is not read.
        extras.remove("com.garrobex.menu.service.items");
        previous.clear();
        previous.addAll(in.subList(index, Math.min(index + BATCH_SIZE, in.size())));
        extras.putParcelableArrayList("com.garrobex.menu.service.items", previous);
    }

    /**
     * Build the first chunk of sub lists to be returned.
     *
     * @param in       The RequestedItems to be sublisted
     * @param index    The starting index to use
     * @param size     The length of the sublist
     * @param previous The previous list being used
     * @param extras   The Bundle to modify
     */
    @NonNull
    private static ArrayList<RequestedItem> firstChunk(ArrayList<RequestedItem> in, int index, int size, ArrayList<RequestedItem> previous, Bundle extras) {
        // This always takes the first BATCH_SIZE items, and index and size are not read. It throws
        // if in has fewer than 24 elements, so callers must only use it for lists of at least
        // MAX_DIRECT_ITEMS items.
        previous.addAll(in.subList(0, BATCH_SIZE));
        extras.putParcelableArrayList("com.garrobex.menu.service.items", previous);
        return previous;
    }

    /**
     * Put the requested items in a collection so that the provider has the items it
     * needs to create MenuItemDetails for this collection.
     *
     * @param context                The context to use
     * @param profileValue           The profile to call in
     * @param menuContentProviderUri The provider to call
     * @param requestedItems         The collection of RequestedItem items to put.
     */
    private static void putRequestedItemsForProfile(Context context, ProfileValue profileValue,
                                                    Uri menuContentProviderUri, ArrayList<RequestedItem> requestedItems) {
        final String methodName = "putRequestedItems";
        try {
            final int size = requestedItems.size();
            int index = 0;
            Bundle extras = new Bundle();
            extras.putBoolean("com.garrobex.menu.service.newcall", true);
            extras.putBoolean("com.garrobex.menu.service.hasmore", true);
            final ArrayList<RequestedItem> sub = new ArrayList<>();
            // This follows the same batching protocol as putRequestedItems, but routes each call
            // through ProfileManager for the given profile.
            firstChunk(requestedItems, index, BATCH_SIZE, sub, extras);
            callProfile(context, profileValue.serialNumber, menuContentProviderUri, methodName, extras, true);
            extras.remove("com.garrobex.menu.service.newcall");
            // Continue after the items sent with the first chunk.
            index = BATCH_SIZE;
            while (index + BATCH_SIZE < size) {
                fillChunk(requestedItems, index, BATCH_SIZE, extras, sub);
                callProfile(context, profileValue.serialNumber, menuContentProviderUri, methodName, extras, true);
                index = index + BATCH_SIZE;
            }
            extras.remove("com.garrobex.menu.service.hasmore");
            fillChunk(requestedItems, index, BATCH_SIZE, extras, sub);
            callProfile(context, profileValue.serialNumber, menuContentProviderUri, methodName, extras, true);
        } catch (Exception ex) {
            logUnavailable(context, menuContentProviderUri);
        }
    }

    /**
     * Fetch the previously created Details from the provider. If more than one call is necessary,
     * each of the details will be fetched in a separate call.
     *
     * @param context      The context to use
     * @param provider     The provider to call
     * @param profileValue The profile to call in, or null
     *
     * @return The collection of MenuItemDetails gotten from the provider.
     */
    private static ArrayList<MenuItemDetails> fetchDetails(
            Context context, Uri provider, ProfileValue profileValue) {
        return (null == profileValue) ? getResultDetails(context, provider) : getResultDetailsForProfile(context, profileValue, provider);
    }

    /**
     * Get the MenuItemDetails prepared for a previous request.
     *
     * @param context  The context to use
     * @param provider The MenuItemDetails Uri
     *
     * @return The results as an ArrayList of MenuItemDetails
     */
    private static ArrayList<MenuItemDetails> getResultDetails(Context context, Uri provider) {
        // The provider returns one detail per call. The loop keeps going only while the reply
        // contains newoffset, which becomes the offset for the next request. A null reply ends the
        // loop.
        boolean hasMore = true;
        ContentProviderClient client = null;
        int offset = 0;
        ArrayList<MenuItemDetails> resultList = new ArrayList<>();
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(provider);
            if (null != client) {
                while (hasMore) {
                    Bundle extras = new Bundle();
                    extras.putInt("com.garrobex.menu.service.offset", offset);
                    final Bundle result = callClient(client, context, provider, "getResultMenuItemDetails", extras, true);
                    hasMore = false;
                    if (null != result) {
                        // The class loader has to be set before reading the parcelable, so the
                        // MenuItemDetails can be unmarshalled with this app's classes.
                        result.setClassLoader(context.getClassLoader());
                        final MenuItemDetails details = result.getParcelable("com.garrobex.menu.service.items");
                        if (null != details) {
                            details.setExtrasClassLoader(context.getClassLoader());
                            resultList.add(details);
                        }
                        if (result.containsKey("com.garrobex.menu.service.newoffset")) {
                            hasMore = true;
                            offset = result.getInt("com.garrobex.menu.service.newoffset");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logUnavailable(context, provider);
        } finally {
            if (null != client) {
                releaseClient(client);
            }
        }
        return resultList;
    }

    /**
     * Quietly release an acquired client.
     *
     * @param client The client to release
     */
    private static void releaseClient(final ContentProviderClient client) {
        try {
            client.release();
        } catch (IllegalStateException ise) {
            Logger.d("MenuService", "Caught IllegalStateException trying to release. Already released.");
        }
    }

    /**
     * Get the details for a profile. The difference between this method and getResultDetails is that
     * this method uses ProfileManager to handle the profile.
     *
     * @param context      The context to use
     * @param profileValue The profile to call in
     * @param provider     The provider to call
     *
     * @return The results as an ArrayList of MenuItemDetails
     */
    private static ArrayList<MenuItemDetails> getResultDetailsForProfile(
            Context context, ProfileValue profileValue, Uri provider) {
        // Each call is wrapped in its own try, and any exception breaks the loop. The details
        // collected up to that point are still returned.
        boolean hasMore = true;
        int offset = 0;
        ArrayList<MenuItemDetails> resultList = new ArrayList<>();
        while (hasMore) {
            try {
                Bundle extras = new Bundle();
                extras.putInt("com.garrobex.menu.service.offset", offset);
                final Bundle result = callProfile(context, profileValue.serialNumber, provider, "getResultMenuItemDetails", extras, true);
                hasMore = false;
                if (null != result) {
                    result.setClassLoader(context.getClassLoader());
                    final MenuItemDetails details = result.getParcelable("com.garrobex.menu.service.items");
                    if (null != details) {
                        details.setExtrasClassLoader(context.getClassLoader());
                        resultList.add(details);
                    }
                    if (result.containsKey("com.garrobex.menu.service.newoffset")) {
                        hasMore = true;
                        offset = result.getInt("com.garrobex.menu.service.newoffset");
                    }
                }
            } catch (Exception ex) {
                logUnavailable(context, provider);
                break;
            }
        }
        return resultList;
    }

    /**
     * Call a method through the client, reacquiring the client and retrying once
     * after a DeadObjectException.
     *
     * @param client      The ContentProviderClient to use
     * @param context     The application Context to use
     * @param provider    The MenuItemDetails Uri
     * @param method      The method to invoke
     * @param extras      The Bundle containing the requested information
     * @param shouldRetry Whether a DeadObjectException may be retried
     *
     * @return The result Bundle, if any.
     */
    private static Bundle callClient(
            ContentProviderClient client,
            @NonNull Context context,
            Uri provider,
            String method,
            Bundle extras,
            boolean shouldRetry) throws RemoteException {
        final Bundle result;
        try {
            // The client is unstable, so a crashed provider process shows up as a
            // DeadObjectException instead of killing this process.
            result = client.call(method, null, extras);
        } catch (RemoteException rex) {
            if (rex instanceof DeadObjectException) {
                if (shouldRetry) {
                    // On a dead provider the stale client is released and a fresh one is acquired,
                    // and the call is retried exactly once, because shouldRetry is false on the
                    // recursive call. The caller's finally still releases its original reference,
                    // and releaseClient swallows the resulting IllegalStateException. The
                    // reacquired client is released here once the retry finishes.
                    releaseClient(client);
                    Logger.w(TAG, rex, "DeadObjectException in callNoProfile RETRYING %s.%s", provider, method);
                    client = context.getContentResolver().acquireUnstableContentProviderClient(provider);
                    shouldRetry = false;
                    try {
                        return callClient(client, context, provider, method, extras, shouldRetry);
                    } finally {
                        if (null != client) {
                            releaseClient(client);
                        }
                    }
                }
                Logger.e(TAG, rex, "FATAL DeadObjectException in callNoProfile encountered calling %s.%s", provider, method);
            }
            // Other RemoteExceptions, and a second DeadObjectException, reach the caller, and
            // every caller logs them as unavailable.
            throw rex;

        }
        return result;
    }

    /**
     * Call a method on the provider in another profile, retrying once after a DeadObjectException.
     *
     * @param context     The context to use
     * @param profileId   The serial number of the profile
     * @param provider    The provider to call
     * @param method      The method to invoke
     * @param extras      The Bundle containing the requested information
     * @param shouldRetry Whether a DeadObjectException may be retried
     *
     * @return The result Bundle, if any.
     */
    private static Bundle callProfile(
            Context context, long profileId, Uri provider, String method, Bundle extras, boolean shouldRetry) throws RemoteException {
        final Bundle result;
        try {
            result = ProfileManager.callForProfile(context, profileId, provider, method, null, extras);
        } catch (RemoteException rex) {
            if (rex instanceof DeadObjectException) {
                // The retry repeats the identical ProfileManager call once. There is no client
                // here to reacquire.
                if (shouldRetry) {
                    Logger.w(TAG, rex, "DeadObjectException in callProfile RETRYING %s.%s", provider, method);
                    shouldRetry = false;
                    return callProfile(context, profileId, provider, method, extras, shouldRetry);
                }
                Logger.e(TAG, rex, "FATAL DeadObjectException in callProfile encountered calling %s.%s", provider, method);
            }
            throw rex;
        }
        return result;
    }

    /**
     * Get the complete list of MenuItemDetails, merging any additional items requested
     * since the last time this was called.
     *
     * @param context The Context to use
     * @param type    Not used; type 7 is always requested
     *
     * @return The list of MenuItemDetails
     */
    public List<MenuItemDetails> getMenuItemsForType(Context context, int type) {
        // Type mask 7 is always used, whatever the type argument holds.
        final List<MenuItemDetails> result;
        if (null == context) {
            result = new ArrayList<>(0);
        } else if (mItems.isEmpty() && pendingItems.isEmpty()) {
            result = new ArrayList<>(0);
        } else if (!hasSameMimeType()) {
            result = buildCopies(context, MenuTypeFlags.TYPE_DEFAULT);
        } else {
            // Only pending items are sent, together with mItems.size() as the count of earlier
            // targets, and they are merged into the stored details. Pending items then move to
            // mItems, so the next call sends only newer additions.
            if (!pendingItems.isEmpty()) {
                menuItemDetails = mergeItems(context, pendingItems,
                        mItems.size(), menuItemDetails,
                        MenuTypeFlags.TYPE_DEFAULT);
                mItems.addAll(pendingItems);
                pendingItems.clear();
            } else {
                // With nothing pending, everything in mItems is requested again, with -1 as the
                // earlier-target count. Because -1 is under MAX_PREVIOUS_COUNT, the existing
                // details are always inlined.
                menuItemDetails = mergeItems(context, mItems, -1, menuItemDetails,
                        MenuTypeFlags.TYPE_DEFAULT);
            }
            mergeDuplicateActions(context, menuItemDetails);
            result = MenuItemSorter.copyDetailsFiltered(menuItemDetails, customizer);
        }
        return result;
    }

    /**
     * This method shouldn't be needed, and indicates that there is a problem queuing
     * the requested items for one (or more) providers. If such providers are encountered,
     * this will have to be investigated further.
     *
     * @param context         The context to use
     * @param menuItemDetails The details to merge in place
     */
    static void mergeDuplicateActions(@NonNull Context context, @NonNull List<MenuItemDetails> menuItemDetails) {
        // This is an O(n^2) pairwise scan. Each later duplicate is merged into the first
        // occurrence and set to null rather than removed, which keeps the indexes stable while
        // scanning. A compaction pass afterwards removes the nulls.
        int maxIndex = menuItemDetails.size();
        for (int x = 0; x < maxIndex; x++) {
            MenuItemDetails item = menuItemDetails.get(x);
            // Null entries are skipped, and so are items flagged do-not-merge, which stay as
            // separate entries even when they share an action.
            if (item == null || item.isDoNotMerge()) {
                continue;
            }
            for (int index = x + 1; index < maxIndex; index++) {
                MenuItemDetails plain = menuItemDetails.get(index);
                if (plain == null || plain.isDoNotMerge()) {
                    continue;
                }
                if (item.getAction() == plain.getAction()) {
                    Logger.w(TAG, DUPLICATE_ACTION_MESSAGE,
                            item.getAction());
                    item = MenuItemDetails.merge(context, item, plain);
                    menuItemDetails.set(x, item);
                    menuItemDetails.set(index, null);
                }
            }
        }

        // Any null already in the input list is also removed here, along with the slots nulled
        // during merging.
        for (final ListIterator<MenuItemDetails> iterator = menuItemDetails.listIterator(); iterator.hasNext(); ) {
            MenuItemDetails details = iterator.next();
            if (details == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Merge the new items with the previous version and return the result.
     *
     * @param context              The Context to use
     * @param requestedItems       The requested items to use
     * @param itemCount            The per app count of items when these were requested
     * @param previousMenuDetails The previous Details for these items
     *
     * @return The merged ArrayList of MenuItemDetails
     */
    static ArrayList<MenuItemDetails> mergeItems(Context context,
                                                 ArrayList<RequestedItem> requestedItems,
                                                 int itemCount,
                                                 ArrayList<MenuItemDetails> previousMenuDetails,
                                                 int type) {
        ArrayList<MenuItemDetails> temp = null;
        // The clone is made so this method can consume the items without touching the caller's
        // list. The outer loop takes the profile of the first remaining item, removes every item
        // with that profile, fetches details for the group, and repeats until nothing is left.
        ArrayList<RequestedItem> holder = (ArrayList<RequestedItem>) requestedItems.clone();
        while (holder.size() > 0) {
            ProfileValue currentProfile = holder.get(0).getProfileValue();
            final ArrayList<RequestedItem> items = new ArrayList<>();
            for (final Iterator<RequestedItem> iterator = holder.iterator(); iterator.hasNext(); ) {
                RequestedItem item = iterator.next();
                if (isSameProfile(item, currentProfile)) {
                    items.add(item);
                    iterator.remove();
                }
            }
            // The first profile group is merged against the previous details. Each later group is
            // passed the accumulated result as its existing details, and then combined with it
            // through mergeLists.
            if (null == temp) {
                final List<MenuItemDetails> t = fetchByMimeType(context, items, itemCount, previousMenuDetails, MenuTypeFlags.TYPE_DEFAULT, currentProfile);
                temp = (ArrayList<MenuItemDetails>) t;
            } else {
                final List<MenuItemDetails> t = fetchByMimeType(context, items, itemCount, temp, MenuTypeFlags.TYPE_DEFAULT, currentProfile);
                final ArrayList<MenuItemDetails> t2 = (ArrayList<MenuItemDetails>) t;
                temp = mergeLists(context, temp, t2);
            }
        }
        // This returns null when requestedItems is empty.
        return temp;
    }

    /**
     * Two null profiles match each other. Otherwise the item's profile must equal the current one
     * by equals.
     */
    private static boolean isSameProfile(RequestedItem item, ProfileValue currentProfile) {
        return (null == item.getProfileValue() && null == currentProfile) ||
                (null != item.getProfileValue() && item.getProfileValue().equals(currentProfile));
    }

    static List<MenuItemDetails> queryMenuItems(
            Context context,
            String mimeType,
            ArrayList<RequestedItem> requestedItems,
            int targetsAddedBefore,
            ArrayList<MenuItemDetails> existingMenuItemDetails,
            int type) {
        // Provider lists are cached per mime type as MatrixCursor copies. CursorUriParser closes
        // whatever it parses, so the cached copy becomes closed after its first use.
        Cursor cursor = cursorCache.get(mimeType);
        if (null == cursor) {
            try {
                cursor = context.getContentResolver().query(
                        MenuContract.ProvidersTable.CONTENT_URI,
                        null,
                        null,
                        new String[]{mimeType},
                        null);
                if (null == cursor) {
                    // If the providers table cannot be queried, the user gets a single placeholder
                    // item instead of an empty menu.
                    return MenuService.uninstalledPlaceholder(context);
                }
                final MatrixCursor copy = copyCursor(cursor);
                cursorCache.put(mimeType, copy);
            } catch (Exception ex) {
                return uninstalledPlaceholder(context);
            }
        }
        CursorUriParser cursorUri = new CursorUriParser(cursor).parse();
        return MenuService.fetchMenuItems(
                context,
                cursorUri.getOwnerUri(),
                requestedItems,
                targetsAddedBefore,
                existingMenuItemDetails,
                cursorUri.getProviderUris(),
                MenuTypeFlags.TYPE_DEFAULT, null);
    }

    static List<MenuItemDetails> queryMenuItemsForProfile(
            Context context,
            String mimeType,
            ArrayList<RequestedItem> requestedItems,
            int targetsAddedBefore,
            ArrayList<MenuItemDetails> existingMenuItemDetails,
            int type,
            ProfileValue profileValue,
            boolean isCurrentProfile) {
        Cursor cursor = cursorCache.get(mimeType);
        // For a profile other than the current one, the cache is always skipped and the query
        // result is not stored. The cache only holds current-profile data, because the observer
        // only watches the current profile.
        if (null == cursor || !isCurrentProfile) {
            try {
                cursor = ProfileManager.queryProfile(context, profileValue, MenuContract.ProvidersTable.CONTENT_URI,
                        null, null, new String[]{mimeType}, null);
                if (null == cursor) {
                    return MenuService.uninstalledPlaceholder(context);
                }
                if (isCurrentProfile) {
                    final MatrixCursor copy = copyCursor(cursor);
                    cursorCache.put(mimeType, copy);
                }
            } catch (Exception ex) {
                return uninstalledPlaceholder(context);
            }
        }
        CursorUriParser cursorUri = new CursorUriParser(cursor).parse();
        return MenuService.fetchMenuItems(
                context,
                cursorUri.getOwnerUri(),
                requestedItems,
                targetsAddedBefore,
                existingMenuItemDetails,
                cursorUri.getProviderUris(),
                MenuTypeFlags.TYPE_DEFAULT, profileValue);
    }

    /**
     * Register a content observer for this MenuService.
     *
     * @param context        The context to use
     * @param currentProfile Whether the request is for the current profile
     */
    private synchronized static void registerObserver(Context context, boolean currentProfile) {
        // At most one process-wide observer is registered, and only for the current profile. Any
        // providers-table change clears the whole cursor cache.
        if (null == contentObserver && currentProfile) {
            contentObserver = new MenuCacheObserver(null);
            context.getContentResolver().registerContentObserver(
                    MenuContract.ProvidersTable.CONTENT_URI, true, contentObserver);
        }
    }

    /**
     * Copy this cursor into a MatrixCursor.
     *
     * @param cursor The cursor to copy
     *
     * @return The new MatrixCursor
     */
    @NonNull
    static MatrixCursor copyCursor(Cursor cursor) {
        final String[] columnNames = cursor.getColumnNames();
        MatrixCursor copy = new MatrixCursor(columnNames);
        // Values are copied by their column type. Every cell adds one value to the row, with null
        // for a null cell, so the values that follow stay in their columns.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MatrixCursor.RowBuilder row = copy.newRow();
            for (String name : columnNames) {
                int index = cursor.getColumnIndex(name);
                final int type = cursor.getType(index);
                switch (type) {
                    case Cursor.FIELD_TYPE_STRING:
                        row.add(cursor.getString(index));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        // getInt truncates values that need more than 32 bits.
                        row.add(cursor.getInt(index));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.add(cursor.getDouble(index));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.add(cursor.getBlob(index));
                        break;
                    default:
                        row.add(null);
                        break;
                }
            }
            cursor.moveToNext();
        }
        // The source cursor is reset to before the first row, so the caller can iterate it from
        // the start.
        cursor.moveToPosition(-1);
        return copy;
    }

    /**
     * Fetch the MenuItemDetails by MimeType. First, fetch the
     * cursor into which all of the providers' Uris have previously
     * been placed. Second, call the method to handle getting the
     * Menu items.
     *
     * @param context                    The context to use
     * @param items                      The requested items
     * @param previouslyAddedTargetCount The number of targets added before these
     * @param current                    The MenuItemDetails gotten previously
     *
     * @return The list of MenuItemDetails
     */
    static List<MenuItemDetails> fetchByMimeType(Context context,
                                                 ArrayList<RequestedItem> items,
                                                 int previouslyAddedTargetCount,
                                                 ArrayList<MenuItemDetails> current,
                                                 int type,
                                                 ProfileValue profileValue) {
        // items must be non-empty, and the mime type of the first item decides which providers are
        // asked for the whole group.
        final String mimeType = items.get(0).getMimeType();
        final List<MenuItemDetails> result;
        if (null == profileValue) {
            Logger.v(TAG, "No profile. Mime type: %s", mimeType);
            registerObserver(context, true);
            result = queryMenuItems(
                    context,
                    mimeType,
                    items,
                    previouslyAddedTargetCount,
                    current,
                    MenuTypeFlags.TYPE_DEFAULT);
        } else {
            final boolean isCurrentProfile = ProfileManager.isCurrentProfile(context, profileValue);
            Logger.v(TAG, "profile: %s  Mime type: %s isCurrentProfile: %b", profileValue, mimeType, isCurrentProfile);
            registerObserver(context, isCurrentProfile);
            result = queryMenuItemsForProfile(
                    context,
                    mimeType,
                    items,
                    previouslyAddedTargetCount,
                    current,
                    MenuTypeFlags.TYPE_DEFAULT, profileValue, isCurrentProfile);
        }
        return result;
    }

    /**
     * Return a placeholder MenuItemDetails when a provider uri goes away.
     *
     * @param context The context to use
     *
     * @return The placeholder
     */
    static List<MenuItemDetails> uninstalledPlaceholder(Context context) {
        final MenuItemDetails details = new MenuItemDetails(
                new Intent(),
                1,
                context.getPackageName(),
                "Menu Service is uninstalled or disabled",
                0);
        final List<MenuItemDetails> list = new ArrayList<>(1);
        list.add(details);
        return list;
    }

    static void logUnavailable(Context context, Uri uri) {
        Logger.e(TAG, "Menu Provider %s not available.", uri);
    }

    public static void populateMenu(Context context, Menu menu, List<MenuItemDetails> menuItemDetails) {
        populateMenuWithFlags(context, menu, menuItemDetails, 0);
    }

    /**
     * Adds MenuItemDetails to a Menu.
     *
     * @param context         the context to create the {@link android.content.Intent} with
     * @param menu            the menu to add to
     * @param menuItemDetails the item details
     * @param flags           currently unused
     */
    public static void populateMenuWithFlags(Context context, Menu menu, List<MenuItemDetails> menuItemDetails, int flags) {
        if (null != context && null != menu && null != menuItemDetails) {
            for (MenuItemDetails details : menuItemDetails) {
                // Only details whose type shares a bit with mask 7 are added, and the flags
                // argument has no effect.
                if (null != details && (details.getType() & MenuTypeFlags.TYPE_DEFAULT) != 0) {
                    details.addToMenu(menu, context);
                }
            }
        }
    }

    public static void populateFanLayout(Context context, FanLayout fan, List<MenuItemDetails> menuItemDetails) {
        if (null != menuItemDetails && null != fan && null != context) {
            // A fan needs at least two entries. The size check counts null entries, which are then
            // skipped.
            if (menuItemDetails.size() < 2) {
                throw new IllegalArgumentException("populateFanLayout called with less than two items");
            }
            for (MenuItemDetails details : menuItemDetails) {
                if (null != details) {
                    final FloatingActionButton fab = new FloatingActionButton(context);
                    details.addToFab(fab, context);
                    fan.addView(fab);
                }
            }
        }
    }

    public static void populateFab(Context context, FloatingActionButton fab, List<MenuItemDetails> menuItemDetails) {
        if (null != menuItemDetails && null != fab && null != context) {
            // Exactly one entry is required, and a single null entry is silently ignored.
            if (menuItemDetails.size() != 1) {
                throw new IllegalArgumentException("populateFAB called with not exactly one item");
            }
            if (null != menuItemDetails.get(0)) {
                menuItemDetails.get(0).addToFab(fab, context);
            }
        }
    }

    private boolean hasSameMimeType() {
        boolean result = true;
        // The result is true when both lists are empty. Otherwise every mime type in mItems and in
        // pendingItems is compared with the first one.
        if (mItems.size() != 0 || pendingItems.size() != 0) {
            String mimeType;
            if (mItems.size() > 0) {
                mimeType = mItems.get(0).getMimeType();
            } else {
                mimeType = pendingItems.get(0).getMimeType();
            }
            for (RequestedItem item : mItems) {
                if (!item.getMimeType().equals(mimeType)) {
                    result = false;
                    break;
                }
            }
            if (result) {
                for (RequestedItem item : pendingItems) {
                    if (!item.getMimeType().equals(mimeType)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Build copies of MenuItemDetails for the requested items.
     *
     * @param context The Context to use
     * @param type    Not used; type 7 is always requested
     *
     * @return The ArrayList of MenuItemDetails that have been requested
     */
    private List<MenuItemDetails> buildCopies(Context context, int type) {
        final ArrayList<MenuItemDetails> details;
        // With nothing pending, copies of the stored details are returned, so callers cannot
        // change the stored instances.
        if (pendingItems.isEmpty()) {
            details = new ArrayList<>(menuItemDetails.size());
            for (MenuItemDetails detail : menuItemDetails) {
                details.add(new MenuItemDetails(detail));
            }
        } else {
            // Each pending item is fetched on its own with no prior details, so mixed mime types
            // resolve to separate providers. The first batch is appended directly while mItems is
            // empty, and later ones go through mergeLists.
            for (RequestedItem item : pendingItems) {
                final ArrayList<MenuItemDetails> fetchedList = mergeItems(
                        context,
                        new ArrayList<>(Collections.singleton(item)),
                        0, null,
                        MenuTypeFlags.TYPE_DEFAULT);
                if (mItems.isEmpty()) {
                    menuItemDetails.addAll(fetchedList);
                } else {
                    mergeInto(context, fetchedList);
                }
                mItems.add(item);
            }
            pendingItems.clear();
            details = new ArrayList<>(menuItemDetails.size());
            for (MenuItemDetails details1 : menuItemDetails) {
                if (details1 != null) {
                    // The current filter is attached to every stored detail before it is
                    // copied.
                    details1.setFilter(customizer);
                    details.add(new MenuItemDetails(details1));
                }
            }
        }
        return details;
    }

    private void addDetails(Context context, ArrayList<MenuItemDetails> fetchedList) {
        if (mItems.isEmpty()) {
            menuItemDetails.addAll(fetchedList);
        } else {
            mergeInto(context, fetchedList);
        }
    }

    void mergeInto(Context context, ArrayList<MenuItemDetails> fetchedList) {
        menuItemDetails = mergeLists(context, menuItemDetails, fetchedList);
    }

    /**
     * This is true when the item's action is either member of the pair.
     */
    private static boolean matchesAction(MenuItemDetails item, int actionFirst, int actionSecond) {
        return ((item.getAction() == actionFirst) || (item.getAction() == actionSecond));
    }

    /**
     * Swap the two actions of a pair if the second one comes before the first.
     *
     * @param result The result List
     */
    private static void swapActions(ArrayList<MenuItemDetails> result, final int actionFirst, final int actionSecond) {
        // The last index seen wins for each action. A swap happens only when both actions are
        // present and the second one appears before the first, so the pair ends in the order
        // first, second.
        int first = -1;
        int second = -1;
        for (int x = 0; x < result.size(); x++) {
            MenuItemDetails details = result.get(x);
            final int action = details.getAction();
            if (action == actionFirst) first = x;
            else if (action == actionSecond) second = x;
        }
        if (first > second && second >= 0) {
            Collections.swap(result, first, second);
        }
    }

    /**
     * Apply the designated MergeAction to the current MenuItemDetails.
     *
     * @param merger The ActionMerger to apply.
     * @param action The MergeAction to apply to the above ActionMerger.
     */
    static void applyAction(ActionMerger merger, ActionMerger.MergeAction action) {
        // When incoming holds the same action as current, the merged detail is added. If no
        // same-action match exists but incoming touches the pair, current is kept unmerged.
        merger.setAction(action);
        boolean merged = false;
        boolean changed = false;
        for (MenuItemDetails newDetails : merger.incoming) {
            if (merger.current.getAction() == newDetails.getAction()) {
                merged = true;
                merger.result.add(MenuItemDetails.merge(merger.mContext, merger.current, newDetails));
            }
            if (matchesAction(newDetails, merger.actionFirst, merger.actionSecond)) changed = true;
        }
        if (!merged && changed) merger.result.add(merger.current);
        // The incoming members of the pair that are missing from existing are collected only on
        // the first visit of each pair, so they are not added twice.
        if (!merger.isDone()) {
            collectMissing(merger.existing, merger.incoming, merger.result, merger.actionFirst, merger.actionSecond);
        }
        merger.markDone();
    }

    private static void collectMissing(ArrayList<MenuItemDetails> existing,
                                       ArrayList<MenuItemDetails> incoming,
                                       ArrayList<MenuItemDetails> result,
                                       int actionFirst, int actionSecond) {
        for (MenuItemDetails newDetails : incoming) {
            boolean found = false;
            boolean changed = false;
            // An incoming pair action is added only if existing does not already have that action
            // and existing contains some member of the pair.
            if (matchesAction(newDetails, actionFirst, actionSecond)) {
                for (MenuItemDetails details : existing) {
                    if (details.getAction() == newDetails.getAction()) {
                        found = true;
                        break;
                    }
                    if (matchesAction(details, actionFirst, actionSecond)) changed = true;
                }
            }
            if (!found && changed) result.add(newDetails);
        }
    }

    /**
     * The actions listed here are never merged in mergeLists, so they are dropped unless they are
     * marked or belong to a pair.
     */
    private static boolean isMergeable(MenuItemDetails details) {
        switch (details.getAction()) {
            case 9:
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
            case 66:
            case 67:
                return false;
        }
        return true;
    }

    private static boolean isMarked(MenuItemDetails details) {
        return details.isDoNotMerge();
    }

    /**
     * Do-not-merge entries for an action are carried over only when that action appears in both
     * lists. All marked copies from existing are added first, then those from incoming.
     */
    private static void addMatchingPairs(Context context, MenuItemDetails details,
                                         ArrayList<MenuItemDetails> existing,
                                         ArrayList<MenuItemDetails> incoming,
                                         ArrayList<MenuItemDetails> result) {
        boolean pairOnEachList = false;
        boolean found = false;
        for (MenuItemDetails fromExisting : existing) {
            if (fromExisting.getAction() == details.getAction()) {
                found = true;
                break;
            }
        }
        if (found) {
            found = false;
            for (MenuItemDetails fromIncomming : incoming) {
                if (fromIncomming.getAction() == details.getAction()) {
                    found = true;
                    break;
                }
            }
        }
        pairOnEachList = (found);
        if (pairOnEachList) {
            for (MenuItemDetails fromExisting : existing) {
                if (fromExisting.getAction() == details.getAction() &&
                        isMarked(fromExisting)) {
                    result.add(fromExisting);
                }
            }
            for (MenuItemDetails fromIncoming : incoming) {
                if (fromIncoming.getAction() == details.getAction() &&
                        isMarked(fromIncoming)) {
                    result.add(fromIncoming);
                }
            }
        }
    }

    /**
     * Merge the two collections of details into one, adjusting the order of paired actions.
     *
     * @param context  The context to use
     * @param existing The existing items' details
     * @param incoming The incoming items' details
     *
     * @return The merged list of details
     */
    static ArrayList<MenuItemDetails> mergeLists(Context context,
                                                 ArrayList<MenuItemDetails> existing,
                                                 ArrayList<MenuItemDetails> incoming) {
        // Only actions present in existing can reach the result. An incoming action that existing
        // lacks is dropped, except for pair members added through collectMissing. The tracker
        // makes sure each marked action is handled only once.
        ArrayList<MenuItemDetails> result = new ArrayList<>();
        final HashSet<Integer> tracker = new HashSet<>();
        final ActionMerger merger = new ActionMerger(context, existing, incoming, result);

        for (MenuItemDetails currentItemDetails : existing) {
            merger.setCurrent(currentItemDetails);
            if (isMarked(currentItemDetails)) {
                if (!tracker.contains(currentItemDetails.getAction())) {
                    addMatchingPairs(context, currentItemDetails, existing, incoming, result);
                    tracker.add(currentItemDetails.getAction());
                }
            } else if (matchesAction(currentItemDetails, 2, 3)) {
                applyAction(merger, ActionMerger.MergeAction.READ_UNREAD);
            } else if (matchesAction(currentItemDetails, 6, 7)) {
                applyAction(merger, ActionMerger.MergeAction.FLAG_CLEAR_FLAG);
            } else if (matchesAction(currentItemDetails, 16, 17)) {
                applyAction(merger, ActionMerger.MergeAction.ADD_STAR_REMOVE_UNSTAR);
            } else if (matchesAction(currentItemDetails, 35, 36)) {
                applyAction(merger, ActionMerger.MergeAction.IMPORTANT_NOT_IMPORTANT);
            } else if (isMergeable(currentItemDetails)) {
                for (MenuItemDetails newDetails : incoming) {
                    if (currentItemDetails.getAction() == newDetails.getAction()) {
                        result.add(MenuItemDetails.merge(context, currentItemDetails, newDetails));
                    }
                }
            }
        }

        // finish restores the first/second order for each action pair before returning.
        return merger.finish();
    }

    public void setOrdering(MenuItemDetails.MenuItemFilter filter) {
        // Setting an ordering replaces the previous filter, so only one filter applies at a time.
        customizer.clearDetailsListeners();
        customizer.addDetailsListener(filter);
    }

    private static class ActionMerger {
        boolean readUnreadDone = false;
        boolean flagDone = false;
        boolean starDone = false;
        boolean importantDone = false;

        Context mContext;
        ArrayList<MenuItemDetails> existing;
        ArrayList<MenuItemDetails> incoming;
        ArrayList<MenuItemDetails> result;

        MenuItemDetails current;

        boolean changed;
        int actionFirst;
        int actionSecond;
        MergeAction action;

        ActionMerger(Context mContext, ArrayList<MenuItemDetails> existing,
                     ArrayList<MenuItemDetails> incoming, ArrayList<MenuItemDetails> result) {
            this.mContext = mContext;
            this.existing = existing;
            this.incoming = incoming;
            this.result = result;
        }

        void setCurrent(MenuItemDetails current) {
            this.current = current;

        }

        /**
         * isDone and markDone track per pair whether the missing incoming items have been
         * collected, so each pair does so only once per mergeLists call.
         */
        boolean isDone() {
            boolean result = false;
            switch (action) {
                case READ_UNREAD:
                    result = readUnreadDone;
                    break;
                case FLAG_CLEAR_FLAG:
                    result = flagDone;
                    break;

                case ADD_STAR_REMOVE_UNSTAR:
                    result = starDone;
                    break;

                case IMPORTANT_NOT_IMPORTANT:
                    result = importantDone;
                    break;
            }
            return result;
        }

        void setAction(MergeAction action) {
            this.action = action;
            switch (action) {
                case READ_UNREAD:
                    actionFirst = 2;
                    actionSecond = 3;
                    break;
                case FLAG_CLEAR_FLAG:
                    actionFirst = 6;
                    actionSecond = 7;
                    break;
                case ADD_STAR_REMOVE_UNSTAR:
                    actionFirst = 16;
                    actionSecond = 17;
                    break;
                case IMPORTANT_NOT_IMPORTANT:
                    actionFirst = 35;
                    actionSecond = 36;
                    break;
            }
        }

        void markDone() {
            switch (action) {
                case READ_UNREAD:
                    readUnreadDone = true;
                    break;
                case FLAG_CLEAR_FLAG:
                    flagDone = true;
                    break;

                case ADD_STAR_REMOVE_UNSTAR:
                    starDone = true;
                    break;

                case IMPORTANT_NOT_IMPORTANT:
                    importantDone = true;
                    break;
            }
        }

        ArrayList<MenuItemDetails> finish() {
            swapActions(result, 2, 3);
            swapActions(result, 6, 7);
            swapActions(result, 16, 17);
            swapActions(result, 35, 36);
            return result;
        }

        enum MergeAction {
            READ_UNREAD,
            FLAG_CLEAR_FLAG,
            ADD_STAR_REMOVE_UNSTAR,
            IMPORTANT_NOT_IMPORTANT
        }
    }

    /**
     * Class for handling the passed Cursor of all MenuContract.ProvidersTable Uris.
     * Assumes the cursor is already open, and closes it when parsed.
     */
    @VisibleForTesting
    static class CursorUriParser {
        private final Cursor mCursor;
        private Uri ownerUri;
        private ArrayList<Uri> providerUris;

        CursorUriParser(Cursor cursor) {
            mCursor = cursor;
        }

        public Uri getOwnerUri() {
            return ownerUri;
        }

        public ArrayList<Uri> getProviderUris() {
            return providerUris;
        }

        public CursorUriParser parse() {
            ownerUri = null;
            providerUris = new ArrayList<>();
            // The lock is on the cursor because cached cursors are shared between threads. The
            // cursor is closed in the finally block, so every parser instance consumes its cursor.
            synchronized (mCursor) {
                try {
                    int ownerColumn = mCursor.getColumnIndex("isowner");
                    int uriColumn = mCursor.getColumnIndex("provideruri");
                    mCursor.moveToPosition(-1);
                    while (mCursor.moveToNext()) {
                        int isOwner = mCursor.getInt(ownerColumn);
                        Uri uri = Uri.parse(mCursor.getString(uriColumn));
                        // A nonzero isowner marks the owner, and the last owner row wins. Every
                        // other row becomes a guest provider.
                        if (isOwner != 0) {
                            ownerUri = uri;
                        } else {
                            providerUris.add(uri);
                        }
                    }
                    mCursor.moveToPosition(-1);
                } catch (Exception ex) {
                    Logger.w("MenuService", ex, "Error invoking MultiUriWrapper");
                } finally {
                    mCursor.close();
                }
            }
            // Without an owner row, the calls go to the fallback menu table.
            if (null == ownerUri) {
                ownerUri = MenuContract.ProvidersTable.FallbackMenuTable.CONTENT_URI;
            }
            return this;
        }
    }

    /**
     * Observer tracking changes to the MenuContract.ProvidersTable.
     */
    private static class MenuCacheObserver extends ContentObserver {
        MenuCacheObserver(Handler handler) {
            // The handler argument is ignored, and null means onChange is delivered on the
            // notifying thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both onChange variants end by clearing the entire cursor cache.
            this.onChange(selfChange, null);
            Logger.v(TAG, "onChange(boolean) is called");
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (null != cursorCache) cursorCache.clear();
            Logger.v(TAG, "onChange(boolean, Uri) is called");
        }
    }
}
