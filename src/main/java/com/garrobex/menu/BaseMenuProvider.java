/*
 * Answers ContentProvider.call requests named "getMenuItems": the extras Bundle is unpacked into a
 * ProviderRequest holding the validated menu type flags, the selected, previous and existing
 * items, and the guest provider URIs. The standard data methods are final and either return empty
 * results or defer to ContentProvider's defaults, so subclasses cannot reopen them. ItemUriList
 * wraps the guest URIs and forwards a load for one index to MenuService.callMenuProvider, or
 * merges lists through MenuService.mergeMenuItems.
 */
package com.garrobex.menu;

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
import android.util.Log;

import com.garrobex.menu.MenuConstants.MenuTypeFlags;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base content provider that answers menu item requests made through {@link #call}.
 *
 * @deprecated Do not use this provider in new code.
 */
@Deprecated
@SuppressWarnings({"UnusedDeclaration"})
public abstract class BaseMenuProvider extends ContentProvider {



    // Final, so every subclass answers call the same way and supplies items only through the
    // protected hooks below.
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {

        // Only the exact method name is matched; a null method throws NullPointerException here
        // rather than returning null.
        if (method.equals("getMenuItems")) {
            return handleGetMenuItems(arg, extras);
        }

        //Return null for any calls that aren't for the menu provider.
        return null;
    }

    // Returns null when extras are null or no items were selected, and otherwise a Bundle whose
    // item list is null.
    private Bundle handleGetMenuItems(String arg, Bundle extras) {

        if (extras == null) {
            Log.e("MenuProvider", "extras is null.");
            return null;
        }

        // The request is filled step by step as each extra is read; the extras' class loader must
        // be set before any parcelable list is read.
        ProviderRequest request = new ProviderRequest();

        //Use this provider's class loader to unparcel the extras.
        extras.setClassLoader(getContext().getClassLoader());

        //Get the requested menu types from the bundle
        int requestedTypes = MenuTypeFlags.TYPE_DEFAULT;
        // Bundle.getInt yields 0 when the key is absent, and the check below turns 0 into
        // TYPE_NORMAL; TYPE_DEFAULT survives only when the read throws.
        try {
            requestedTypes = extras.getInt("com.garrobex.menu.service.type");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // OR-ing with TYPE_ALL (511, bits 0 to 8) changes the result only if a bit outside the
        // known flags is set. For example 6 (PROFILE|CONTACT) gives 511 and is kept, while 512
        // gives 1023 and falls back to NORMAL; negative values always fail.
        if (requestedTypes == 0 || (requestedTypes | MenuTypeFlags.TYPE_ALL) != MenuTypeFlags
                .TYPE_ALL) {
            //A bad, 0, old, or invalid type value was set.  Default to NORMAL
            Log.e("MenuProvider", "Bad type specified. Defaulting to Normal");
            requestedTypes = MenuTypeFlags.TYPE_NORMAL;
        }

        request.setType(requestedTypes);

        //Get the items from the bundle
        ArrayList<RequestedItem> selectedItems = extras.getParcelableArrayList("com"
                + ".blackberry.menu.service.items");
        // A missing key yields null, which is stored as is; the emptiness check further down
        // relies on this same list.
        request.setItems(selectedItems);

        ArrayList<RequestedItem> previousSelectedItems = extras.getParcelableArrayList("com"
                + ".blackberry.menu.service.previousItems");
        request.setPreviousItems(previousSelectedItems);

        //Get the guest menu provider URIs from the bundle
        ArrayList<Uri> guestProviderUris = extras.getParcelableArrayList("com.garrobex.menu.service.guests");
        // Wrapping a missing guest list gives an empty ItemUriList, so getCount returns 0 rather
        // than failing.
        request.setGuests(new ItemUriList(guestProviderUris));

        ArrayList<MenuItemDetails> existingItems = extras.getParcelableArrayList("com.garrobex.menu.service.existingMenuItemDetails");
        request.setExistingItems(existingItems);

        // Only a non-null, non-empty selection produces a result Bundle.
        if (selectedItems != null && selectedItems.size() > 0) {
            Bundle retData = new Bundle();

            //Menu items are not returned through the result bundle.
            retData.putParcelableArrayList("com.garrobex.menu.service.items", null);

            return retData;
        } else {
            Log.e("MenuProvider", "Selected Items is null or empty.");
            return null;
        }
    }

    // Overridable hook whose base version returns null.
    @Deprecated
    protected ArrayList<MenuItemDetails> getLegacyItems(ArrayList<RequestedItem> items,
            int typeFlags, ItemUriList guestProviders, ArrayList<MenuItemDetails> existingItems) {

        return null;
    }

    // Overridable hook taking the whole request; the base version returns null.
    protected ArrayList<MenuItemDetails> getItemsForRequest(ProviderRequest request) {

        return null;
    }

    // Static so it can be used without a provider instance; it simply delegates to
    // MenuService.mergeMenuItems.
    public final static ArrayList<MenuItemDetails> mergeItems(Context context,
            ArrayList<MenuItemDetails> primaryList, ArrayList<MenuItemDetails> secondaryList) {
        return MenuService.mergeMenuItems(context, primaryList, secondaryList);
    }

    // Returning true tells the framework the provider loaded; no state needs setting up.
    @Override
    public boolean onCreate() {
        return true;
    }

//region Unused Inherited Methods

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // No cursor is ever produced, since data reaches callers only through call.
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // Drops the cancellation signal and routes to the five-argument query, so both overloads
        // behave alike.
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    // The remaining overrides only defer to ContentProvider; declaring them final stops subclasses
    // from changing them.
    @Override
    public final Uri canonicalize(Uri url) {
        return super.canonicalize(url);
    }

    @Override
    public final Uri uncanonicalize(Uri url) {
        return super.uncanonicalize(url);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        // ContentProvider's default runs insert once per value, and insert here does nothing.
        return super.bulkInsert(uri, values);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows affected for any arguments.
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[]
            selectionArgs) {
        return 0;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return super.openFile(uri, mode);
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode,
            CancellationSignal signal) throws FileNotFoundException {
        return super.openFile(uri, mode, signal);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        return super.openAssetFile(uri, mode);
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode,
            CancellationSignal signal) throws FileNotFoundException {
        return super.openAssetFile(uri, mode, signal);
    }

    @Override
    public final String[] getStreamTypes(Uri url, String mimeType) {
        return super.getStreamTypes(url, mimeType);
    }

    @Override
    public final AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts)
            throws FileNotFoundException {
        return super.openTypedAssetFile(uri, mimeType, opts);
    }

    @Override
    public final <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts,
            T args, PipeDataWriter<T> func) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    @Override
    protected final boolean isTemporary() {
        return super.isTemporary();
    }

    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The default applies each operation, which ends in the final insert, update or delete
        // above.
        return super.applyBatch(operations);
    }

    @Override
    public final void shutdown() {
        super.shutdown();
    }
//endregion

    public class ProviderRequest {

        /**
         * The setters store list references as given, without copying.
         */
        private ArrayList<RequestedItem> items;
        @Deprecated
        private ArrayList<RequestedItem> previousItems;
        private ItemUriList guests;
        private ArrayList<MenuItemDetails> existingItems;
        /**
         * When built by handleGetMenuItems this holds flags already confined to TYPE_ALL, with
         * NORMAL substituted for invalid values.
         */
        private int mType;

        public void setItems(ArrayList<RequestedItem> items) {
            this.items = items;
        }

        @Deprecated
        public void setPreviousItems(ArrayList<RequestedItem> previousItems) {
            this.previousItems = previousItems;
        }

        public void setType(int type) {
            mType = type;
        }

        public void setGuests(ItemUriList guests) {
            this.guests = guests;
        }

        public void setExistingItems(ArrayList<MenuItemDetails> existingItems) {
            this.existingItems = existingItems;
        }

        public ArrayList<RequestedItem> getItems() {
            return items;
        }

        @Deprecated
        public ArrayList<RequestedItem> getPreviousItems() {
            return previousItems;
        }

        public int getType() {
            return mType;
        }

        public ItemUriList getGuests() {
            return guests;
        }

        public ArrayList<MenuItemDetails> getExistingItems() {
            return existingItems;
        }

    }

    // Static nested holder for guest provider URIs; equality and hashing depend only on the URI
    // list.
    protected static class ItemUriList {

        private List<Uri> uris;

        protected ItemUriList(List<Uri> uris) {
            // Replacing null with an empty list lets getCount and the index checks work without
            // null tests.
            if (uris == null) {
                this.uris = new ArrayList<>(0);
            } else {
                // Kept by reference, so later changes to the caller's list show through here.
                this.uris = uris;
            }
        }

        public int getCount() {
            return uris.size();
        }

        List<Uri> getUris() {
            return uris;
        }

        public List<MenuItemDetails> loadItems(Context context, int whichProvider,
                ArrayList<RequestedItem> items, int service) {
            // An out-of-range index returns an empty list instead of throwing; with two URIs,
            // index 2 or -1 both give an empty result.
            if (whichProvider < 0 || whichProvider >= uris.size()) {
                return new ArrayList<>(0);
            }
            return MenuService.callMenuProvider(context, uris.get(whichProvider), items, null,null, service);
        }

        public List<MenuItemDetails> loadItemsWithExisting(Context context, int whichProvider, ArrayList<RequestedItem> items, int service, ArrayList<MenuItemDetails> details) {
            if (whichProvider < 0 || whichProvider >= uris.size()) {
                return new ArrayList<>(0);
            }
            // items must be non-null and non-empty, since its first element supplies the profile
            // value.
            return MenuService.callMenuProvider(context, uris.get(whichProvider), items, null, details, null, service, items.get(0).getProfileValue());
        }

        public List<MenuItemDetails> loadItemsForRequest(Context context, int whichProvider,
                ProviderRequest request) {
            if (whichProvider < 0 || whichProvider >= uris.size()) {
                return new ArrayList<>(0);
            }

            // Passes the request's type flags as the service value; request.getItems() must hold
            // at least one item, whose profile value is forwarded.
            return MenuService.callMenuProvider(context, uris.get(whichProvider),
                    request.getItems(), request.getPreviousItems(),request.getExistingItems(), null, request.getType
                            (), request.getItems().get(0).getProfileValue());
        }

        /**
         * Same delegation as the provider's static mergeItems, reachable from code holding only
         * this nested class.
         */
        public final static ArrayList<MenuItemDetails> mergeItems(Context context,
                ArrayList<MenuItemDetails> primaryList, ArrayList<MenuItemDetails> secondaryList) {
            return MenuService.mergeMenuItems(context, primaryList, secondaryList);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // With a single field this gives 31 + uris.hashCode(), consistent with equals
            // comparing only uris.
            result = prime * result + uris.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Exact class match, so a subclass instance never equals a base instance even with
            // equal URIs.
            if (getClass() != obj.getClass()) {
                return false;
            }
            ItemUriList other = (ItemUriList) obj;
            if (uris.equals(other.uris) == false) {
                return false;
            }
            return true;
        }
    }


}
