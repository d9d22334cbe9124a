package com.garrobex.menu.service;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.common.util.Logger;
import com.garrobex.menu.MenuConstants.MenuTypeFlags;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Content provider that serves menus only through call(). The standard data methods are final and
 * return null or 0. Subclasses supply items through queryMenuItems. The three lists below keep
 * their contents between calls on the same instance.
 */
public abstract class BaseMenuProvider extends ContentProvider {
    private static final String TAG = "MenuProvider";

    /**
     * Menus at or above this size are not returned in one bundle. The client pulls them one at a
     * time through getResultMenuItemDetails. For example, 49 items come back as a list, while 50
     * need per-item fetch.
     */
    private static final int MAX_REQUESTED_ITEMS_FOR_DIRECT_RETURN = 50;

    /**
     * Filled one item per putExistingMenuItemDetails call. Used only when getMenuItems carries no
     * existing list of its own.
     */
    private ArrayList<MenuItemDetails> existingItems;
    /**
     * Filled in batches by putRequestedItems and cleared after each getMenuItems.
     */
    private ArrayList<RequestedItem> requestedItems;
    /**
     * Holds the last large result for offset-based reads. Replaced only when another large result
     * is produced.
     */
    private ArrayList<MenuItemDetails> resultItems;

    /**
     * Constructor.
     */
    public BaseMenuProvider() {
        existingItems = new ArrayList<>();
        requestedItems = new ArrayList<>();
        resultItems = new ArrayList<>();
    }

    @Override
    public Bundle call(@NonNull final String method, final String arg, final Bundle extras) {
        // Stays null for an unknown method, missing extras or an empty request. The put and
        // get-result methods always return a bundle, possibly empty.
        Bundle result = null;

        if (method.equals("getMenuItems")) {
            if (extras == null) {
                Logger.e(TAG, "extras is null.");
            } else {
                // Get the menu request details.  For a new menu this will have the list of selected items.
                MenuRequest menuRequest = createMenuRequest(extras);

                // If there was no context, the request's list is still null here, so this ends
                // with a log and a null result.
                if (menuRequest.getRequestedItems() != null && menuRequest.getRequestedItems().size() > 0) {
                    // Get the menu items list
                    ArrayList<MenuItemDetails> menuItems = queryMenuItems(menuRequest);

                    // Prepare result
                    result = new Bundle();

                    // New menu (count 0): the size check reads the buffered requestedItems, which
                    // hold items only when they were sent ahead with putRequestedItems. Changed
                    // menu: the previous count decides. This check must run before requestedItems
                    // is cleared below.
                    if (menuRequest.getPreviousItemsCount() == 0) {
                        if (requestedItems.size() < MAX_REQUESTED_ITEMS_FOR_DIRECT_RETURN) {
                            // It's a new menu request with small enough list put the item list directly in results
                            result.putParcelableArrayList("com.garrobex.menu.service.items", menuItems);
                        } else {
                            // It's a new menu request with a large number of items requiring per item fetch
                            resultItems.clear();
                            resultItems.addAll(menuItems);
                            // Only a flag goes back. The client then reads the items from offset 0
                            // with getResultMenuItemDetails.
                            result.putBoolean("com.garrobex.menu.service.requiresPerActionFetch", true);
                        }
                    } else if (menuRequest.getPreviousItemsCount() < MAX_REQUESTED_ITEMS_FOR_DIRECT_RETURN) {
                        // It's a changed menu request with small enough list put the item list directly in results
                        result.putParcelableArrayList("com.garrobex.menu.service.items", menuItems);
                    } else {
                        // It's a changed menu request with a large number of items requiring per item fetch
                        resultItems.clear();
                        resultItems.addAll(menuItems);
                        result.putBoolean("com.garrobex.menu.service.requiresPerActionFetch", true);
                    }

                    // Clear old details for the next call
                    requestedItems.clear();
                } else {
                    Logger.e(TAG, "Selected Items is null or empty.");
                }
            }
        } else if (method.equals("getResultMenuItemDetails")) {
            result = new Bundle();

            // Get current offset
            int offset = extras.getInt("com.garrobex.menu.service.offset");

            if (!resultItems.isEmpty()) {
                // An out-of-range offset logs and returns an empty bundle. newoffset is set only
                // when another item follows, so its absence marks the last item. For example, with
                // 3 items, offset 2 returns the item and no newoffset.
                if (offset >= 0 && offset < resultItems.size()) {
                    // Populate item for current offset
                    result.putParcelable("com.garrobex.menu.service.items", resultItems.get(offset));

                    // Move offset by one ready for next call
                    if (offset + 1 < resultItems.size()) {
                        offset++;
                        result.putInt("com.garrobex.menu.service.newoffset", offset);
                    }
                } else {
                    Logger.d(TAG, ":getResultMenuItemDetails offset out of bounds");
                }
            }
        } else if (method.equals("putExistingMenuItemDetails")) {
            result = new Bundle();

            // Without a context nothing is stored, but an empty bundle is still returned.
            if(getContext() != null) {
                // Bundles holding app-defined Parcelable types need the provider's class loader
                // before they are read.
                extras.setClassLoader(getContext().getClassLoader());

                // The newcall key starts a fresh list. Without it, items are appended to those
                // from earlier calls.
                if (extras.containsKey("com.garrobex.menu.service.newcall")) {
                    existingItems.clear();
                }


                final MenuItemDetails existingMenuItemDetails =
                        extras.getParcelable("com.garrobex.menu.service.existingMenuItemDetails");

                existingItems.add(existingMenuItemDetails);
            }
        } else if (method.equals("putRequestedItems")) {
            result = new Bundle();

            if(getContext() != null) {
                extras.setClassLoader(getContext().getClassLoader());

                if (extras.containsKey("com.garrobex.menu.service.newcall")) {
                    requestedItems.clear();
                }

                final ArrayList<RequestedItem> newRequestedItems =
                        extras.getParcelableArrayList("com.garrobex.menu.service.items");

                // A null or empty batch leaves the buffer unchanged.
                if (newRequestedItems != null && !newRequestedItems.isEmpty()) {
                    requestedItems.addAll(newRequestedItems);
                }
            }
        }

        return result;
    }

    /**
     * Handles getResultMenuItemDetails.
     */
    private Bundle handleGetResultMenuItemDetails(final String method, final Bundle extras) {
        // Follows the same offset rules as the getResultMenuItemDetails branch of call.
        Bundle result = new Bundle();

        // Get current offset
        int offset = extras.getInt("com.garrobex.menu.service.offset");

        if (!resultItems.isEmpty()) {
            if (offset >= 0 && offset < resultItems.size()) {
                // Populate item for current offset
                result.putParcelable("com.garrobex.menu.service.items", resultItems.get(offset));

                // Move offset by one ready for next call
                if (offset + 1 < resultItems.size()) {
                    offset++;
                    result.putInt("com.garrobex.menu.service.newoffset", offset);
                }
            } else {
                Logger.d(TAG, ":getResultMenuItemDetails offset out of bounds");
            }
        }

        return result;
    }

    /**
     * Handles putExistingMenuItemDetails.
     */
    private Bundle handlePutExistingMenuItemDetails(final String method, final Bundle extras) {
        // Same steps as the putExistingMenuItemDetails branch of call.
        Bundle result = new Bundle();

        if (getContext() != null) {
            extras.setClassLoader(getContext().getClassLoader());

            if (extras.containsKey("com.garrobex.menu.service.newcall")) {
                existingItems.clear();
            }


            final MenuItemDetails existingMenuItemDetails =
                    extras.getParcelable("com.garrobex.menu.service.existingMenuItemDetails");

            existingItems.add(existingMenuItemDetails);
        }

        return result;
    }

    /**
     * Handles putRequestedItems.
     */
    private Bundle handlePutRequestedItems(final String method, final Bundle extras) {
        // Same steps as the putRequestedItems branch of call.
        Bundle result = new Bundle();

        if (getContext() != null) {
            extras.setClassLoader(getContext().getClassLoader());

            if (extras.containsKey("com.garrobex.menu.service.newcall")) {
                requestedItems.clear();
            }

            final ArrayList<RequestedItem> newRequestedItems =
                    extras.getParcelableArrayList("com.garrobex.menu.service.items");

            if (newRequestedItems != null && !newRequestedItems.isEmpty()) {
                requestedItems.addAll(newRequestedItems);
            }
        }

        return result;
    }

    /**
     * Handles getMenuItems.
     */
    private Bundle handleGetMenuItems(final String method, final Bundle extras) {
        // Same threshold rules as the getMenuItems branch of call.
        Bundle result = null;

        if (extras == null) {
            Logger.e(TAG, "extras is null.");
        } else {
            // Get the menu request details.  For a new menu this will have the list of selected items.
            MenuRequest menuRequest = createMenuRequest(extras);

            if (menuRequest.getRequestedItems() != null && menuRequest.getRequestedItems().size() > 0) {
                // Get the menu items list
                ArrayList<MenuItemDetails> menuItems = queryMenuItems(menuRequest);

                // Prepare result
                result = new Bundle();

                if (menuRequest.getPreviousItemsCount() == 0) {
                    if (requestedItems.size() < MAX_REQUESTED_ITEMS_FOR_DIRECT_RETURN) {
                        // It's a new menu request with small enough list put the item list directly in results
                        result.putParcelableArrayList("com.garrobex.menu.service.items", menuItems);
                    } else {
                        // It's a new menu request with a large number of items requiring per item fetch
                        resultItems.clear();
                        resultItems.addAll(menuItems);
                        result.putBoolean("com.garrobex.menu.service.requiresPerActionFetch", true);
                    }
                } else if (menuRequest.getPreviousItemsCount() < MAX_REQUESTED_ITEMS_FOR_DIRECT_RETURN) {
                    // It's a changed menu request with small enough list put the item list directly in results
                    result.putParcelableArrayList("com.garrobex.menu.service.items", menuItems);
                } else {
                    // It's a changed menu request with a large number of items requiring per item fetch
                    resultItems.clear();
                    resultItems.addAll(menuItems);
                    result.putBoolean("com.garrobex.menu.service.requiresPerActionFetch", true);
                }

                // Clear old details for the next call
                requestedItems.clear();
            } else {
                Logger.e(TAG, "Selected Items is null or empty.");
            }
        }

        return result;
    }

    /**
     * Creates a MenuRequest.
     */
    private MenuRequest createMenuRequest(final Bundle extras) {
        // With a null context the request keeps its defaults: null lists, type 0, count 0 and no
        // guest provider.
        MenuRequest request = new MenuRequest();

        Context context = getContext();

        if (context != null) {
            extras.setClassLoader(context.getClassLoader());

            // This value is kept only if the read throws. A missing key reads as 0 and so becomes
            // 1 below.
            int type = MenuTypeFlags.TYPE_DEFAULT;
            try {
                type = extras.getInt("com.garrobex.menu.service.type");
            } catch (Exception e){
                e.printStackTrace();
            }
            // Zero, or any bit outside the supported mask, is rejected
            if (type == 0 || (type | 0x1ff) != 511) {
                // 0x1ff equals 511, so the OR changes the value only when a higher bit is set.
                // Type 5 gives 511 and passes, 0x200 gives 0x3ff and is rejected, and so is any
                // negative type.
                Logger.e(TAG, "Bad type specified. Defaulting to Normal");
                type = 1;
            }

            request.setType(type);

            applyRequestedItems(extras, request);

            applyPreviousItemsCount(extras, request);

            // Get the menu provider action providers. This may be null if we don't have any.
            ArrayList<Uri> actionProviders = extras.getParcelableArrayList("com.garrobex.menu.service.guests");
            // A null guest list gives a provider with an empty URI set, so getGuestProviders is
            // non-null whenever a context exists.
            request.setGuestProviders(new GuestMenuProvider(actionProviders));

            applyExistingItems(extras, request);
        }

        return request;
    }



    /**
     * Applies the existing items from the extras to the menu request.
     */
    private void applyExistingItems(final Bundle extras, final MenuRequest menuRequest) {
        // Get the existing items. This may be null.
        final ArrayList<MenuItemDetails> existingMenuItemDetailsList =
                extras.getParcelableArrayList("com.garrobex.menu.service.existingMenuItemDetails");

        if (existingMenuItemDetailsList == null) {
            // Copies the buffer, so later putExistingMenuItemDetails calls do not change this
            // request.
            menuRequest.setExistingItems(new ArrayList<>(existingItems));
        } else {
            menuRequest.setExistingItems(existingMenuItemDetailsList);
        }
    }

    /**
     * Applies the requestedItems from the extras to the menu request.
     */
    private void applyRequestedItems(final Bundle extras, final MenuRequest menuRequest) {
        // Get the requested items. This may be null.
        final ArrayList<RequestedItem> actionItems = extras.getParcelableArrayList("com.garrobex.menu.service.items");

        if (actionItems == null) {
            // Copies the buffer, so clearing requestedItems after getMenuItems does not empty the
            // list the request already holds.
            menuRequest.setRequestedItems(new ArrayList<>(requestedItems));
        } else {
            // Use the attached list
            menuRequest.setRequestedItems(actionItems);
        }
    }



    /**
     * Applies the correct previousItemsCount from the extras to the menu request.
     */
    private static void applyPreviousItemsCount(final Bundle extras, final MenuRequest menuRequest) {
        // The list key wins even when a count is also present. Only its size is used, and a null
        // list counts as 0.
        if (extras.containsKey("com.garrobex.menu.service.previousItems")) {
            Logger.d(TAG, "Received a bundle from an outdated MenuProvider");

            // Menu items can be loaded using an older MenuProvider.  To account for this support both methods
            // passing in a previousItems ArrayList<MenuItemDetails> and now just passing in the size.
            ArrayList<MenuItemDetails> previousItems = extras.getParcelableArrayList("com.garrobex.menu.service.previousItems");

            if (previousItems != null) {
                menuRequest.setPreviousItemsCount(previousItems.size());
            } else {
                menuRequest.setPreviousItemsCount(0);
            }
        } else {
            // A missing count reads as 0, which is treated as a new menu.
            menuRequest.setPreviousItemsCount(extras.getInt("com.garrobex.menu.service.previousItemsCount", 0));
        }
    }

    /**
     * Merges the items.
     */
    public static ArrayList<MenuItemDetails> mergeMenuItems(final Context context,
                                                            ArrayList<MenuItemDetails> currentItems,
                                                            ArrayList<MenuItemDetails> newItems) {
        // Static form of GuestMenuProvider.mergeMenuItems; both go to MenuService.mergeLists.
        return MenuService.mergeLists(context, currentItems, newItems);
    }

    /**
     * Called by the system when the provider is created.
     */
    @Override
    public boolean onCreate() {
        // Nothing to set up here, since the lists are created in the constructor.
        return true;
    }

    /**
     * Fetches the menu items for this request. A ArrayList of MenuItemDetails object is returned with
     * details objects populated as much as possible.
     */
    protected abstract ArrayList<MenuItemDetails> queryMenuItems(final MenuRequest menuRequest);

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull final Uri uri, @Nullable final String[] projection,
                              @Nullable final String selection, @Nullable final String[] selectionArgs,
                              @Nullable final String sortOrder) {
        // Always null. It is final, so subclasses cannot serve rows through query.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull final Uri uri, @Nullable final String[] projection,
                              @Nullable final String selection, @Nullable final String[] selectionArgs,
                              @Nullable final String sortOrder, @Nullable final CancellationSignal cancellationSignal) {
        // Delegates to the final query above, so it also returns null and ignores the cancellation
        // signal.
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public final String getType(@NonNull final Uri uri) {
        return null;
    }

    /**
     * Called when a client would like to canonicalize a Uri.
     */
    @Nullable
    @Override
    public final Uri canonicalize(@NonNull final Uri url) {
        return super.canonicalize(url);
    }

    /**
     * Called when a client would like to uncanonicalize a Uri.
     */
    @Nullable
    @Override
    public final Uri uncanonicalize(@NonNull final Uri url) {
        return super.uncanonicalize(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    /**
     * Implementation of this function that calls insert() once for each element of the input ContentValues array.
     */
    @Override
    public final int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int delete(@NonNull final Uri uri, @Nullable final String selection,
                            @Nullable final String[] selectionArgs) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int update(@NonNull final Uri uri, @Nullable final ContentValues values,
                            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    /**
     * Override this to handle requests to open a file blob.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException {
        return super.openFile(uri, mode);
    }

    /**
     * Like openFile(Uri, String), with cancellation support.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode,
                                         @Nullable final CancellationSignal signal) throws FileNotFoundException {
        return super.openFile(uri, mode, signal);
    }

    /**
     * Override this to handle requests to open a file as an asset file descriptor.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException {
        return super.openAssetFile(uri, mode);
    }

    /**
     * Like openAssetFile(Uri, String), with cancellation support.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull final Uri uri, @NonNull final String mode,
                                             @Nullable final CancellationSignal signal) throws FileNotFoundException {
        return super.openAssetFile(uri, mode, signal);
    }

    /**
     * Called by a client to determine the types of data streams that this
     * content provider supports for the given URI.
     */
    @Nullable
    @Override
    public String[] getStreamTypes(@NonNull final Uri uri, @NonNull final String mimeTypeFilter) {
        return super.getStreamTypes(uri, mimeTypeFilter);
    }

    /**
     * Called by a client to open a read-only stream containing data of a particular MIME type.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull final Uri uri, @NonNull final String mimeTypeFilter,
                                                  @Nullable final Bundle opts) throws FileNotFoundException {
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    /**
     * A helper function for implementing openTypedAssetFile(android.net.Uri, java.lang.String, android.os.Bundle).
     */
    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(@NonNull final Uri uri, @NonNull final String mimeType,
                                                   @Nullable final Bundle opts, @Nullable T args,
                                                   @NonNull ContentProvider.PipeDataWriter<T> func) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    /**
     * Returns true if this instance is a temporary content provider.
     */
    @Override
    protected final boolean isTemporary() {
        return super.isTemporary();
    }

    /**
     * Tells the provider about itself after it is instantiated.
     */
    @Override
    public final void attachInfo(final Context context, final ProviderInfo info) {
        super.attachInfo(context, info);
    }

    /**
     * Apply the given set of {@link ContentProviderOperation }, executing inside
     * a single transaction.
     */
    @NonNull
    @Override
    public final ContentProviderResult[] applyBatch(
            @NonNull final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        return super.applyBatch(operations);
    }

    /**
     * Shuts down the provider.
     */
    @Override
    public final void shutdown() {
        super.shutdown();
    }
}
