package com.garrobex.menu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.common.util.Logger;
import com.garrobex.menu.contract.MenuContract;

/**
 * Utility class for registering and unregistering MenuProvider for specific mime types using the Menu service in Services.
 */
public final class MenuServiceHelper {

    private static final String TAG = "Menu Service";

    private static final String UNREACHABLE_MESSAGE = "Menu Service in Blackberry Services" +
            " is unreachable.";
    /**
     * RESULT_ERROR and RESULT_UNKNOWN are both -1, so callers cannot tell a failed query from a
     * missing registration. isOwner and isGuest both return false for either one.
     */
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_UNKNOWN = -1;
    /**
     * These are the values stored in the "isowner" column: 1 for owner and 0 for guest.
     */
    private static final int RESULT_OWNER = 1;
    private static final int RESULT_GUEST = 0;

    private MenuServiceHelper() {

    }

    /**
     * Internal helper method.
     *
     * @param context    pass in your context
     * @param mimeType   pass in your mime type
     * @param providerUri    pass in your MenuProvider Uri
     * @param isOwner    whether this Uri should be the owner of this mime type, or just a guest.
     * @return true if successful, false otherwise
     */
    private static boolean insertProvider(Context context, String mimeType, Uri providerUri, int
            isOwner) {

        // Invalid input returns false before the resolver is touched.
        if (context == null || providerUri == null || TextUtils.isEmpty(mimeType) || TextUtils
                .isEmpty(providerUri.toString())) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        boolean result = false;
        cv.put("mimetype", mimeType);
        cv.put("isowner", isOwner);
        cv.put("provideruri", providerUri.toString());

        // Any exception from the resolver, such as an unreachable provider, is logged and reported
        // as false. A null insert result also means failure.
        try {
            Uri uri = resolver.insert(MenuContract.ProvidersTable.CONTENT_URI, cv);
            if (uri != null) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.e(TAG, UNREACHABLE_MESSAGE);
        }

        return result;
    }

    /**
     * Register this mime type and Uri with the Menu service in Services as the owner.
     *
     * @param context    pass in your context
     * @param mimeType   pass in your mime type
     * @param providerUri    pass in your MenuProvider Uri
     * @return true if successful, false otherwise
     * {@link #registerGuest(Context, String, Uri)}
     */
    public static boolean registerOwner(Context context, String mimeType, Uri providerUri) {
        return insertProvider(context, mimeType, providerUri, RESULT_OWNER);
    }

    /**
     * Register this mime type and Uri with the Menu service in Services as a guest.
     *
     * @param context    pass in your context
     * @param mimeType   pass in your mime type
     * @param providerUri    pass in your MenuProvider Uri
     * @return true if successful, false otherwise
     * {@link #registerOwner(Context, String, Uri)}
     */
    public static boolean registerGuest(Context context, String mimeType, Uri providerUri) {
        return insertProvider(context, mimeType, providerUri, RESULT_GUEST);
    }

    /**
     * Un-register this mime type and Uri from the Menu service in Services.
     * You request that this Uri to be removed from the registration for the provided
     * mimetype in this method.
     *
     * @param context    pass in your context
     * @param mimeType   pass in your mime type
     * @param providerUri    pass in you MenuProvider Uri
     * @return true if successful, false otherwise
     * {@link #registerOwner(Context, String, Uri)} {@link #registerGuest(Context, String, Uri)}
     */
    public static boolean unregisterProvider(Context context, String mimeType, Uri providerUri) {
        if (context == null || providerUri == null || TextUtils.isEmpty(providerUri.toString())
                || TextUtils.isEmpty(mimeType)) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();

        boolean result = false;
        try {
            // The selection is null, and the provider URI and mime type are passed only as
            // selection args, in that order.
            int count = resolver.delete(MenuContract.ProvidersTable.CONTENT_URI, null, new String[]{
                    providerUri.toString(), mimeType});
            if (count > 0) {
                result = true;
            }

        } catch (Exception ex) {
            Logger.e(TAG, UNREACHABLE_MESSAGE);
        }

        return result;
    }

    /**
     * Returns the isowner value of the first row whose package is this app's and whose URI
     * matches. Bad input or a failed query returns -1, and no match also returns -1.
     */
    private static int queryOwnership(Context context, String mimeType, String providerUri) {
        if (context == null || TextUtils.isEmpty(providerUri) || TextUtils.isEmpty(mimeType)) {
            return RESULT_ERROR;
        }

        ContentResolver resolver = context.getContentResolver();
        int result = RESULT_UNKNOWN;

        Cursor cursor = null;
        try {
            cursor = resolver.query(MenuContract.ProvidersTable.CONTENT_URI, null, null, new
                    String[]{mimeType}, null);
        } catch (Exception ex) {
            Logger.e(TAG, UNREACHABLE_MESSAGE);
            return RESULT_ERROR;
        }
        if (cursor != null) {
            try {
                int itemIndex = cursor.getColumnIndex("isowner");
                int packageIndex = cursor.getColumnIndex("package");
                int providerIndex = cursor.getColumnIndex("provideruri");
                // Matching requires the calling app's own package, so the same URI registered by
                // another package reads as unknown.
                String p = context.getPackageName();

                while (cursor.moveToNext()) {
                    int isOwner = cursor.getInt(itemIndex);
                    String packageName = cursor.getString(packageIndex);
                    String puri = cursor.getString(providerIndex);
                    if (packageName.equals(p) && providerUri.equals(puri)) {
                        result = isOwner;
                        break;
                    }
                }
            } finally {
                // Runs in finally, so the cursor is closed on break as well as on exceptions.
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Does this Uri have ownership of their mimetype
     *
     * @param context  the context of the Uri
     * @param mimeType the mimetype that was registered
     * @param puri the Uri that may or may not have registered ownership of providing
     * {@link #registerOwner} {@link #registerGuest(Context, String, Uri)}
     * @return true if it is the owner, false otherwise
     */
    public static boolean isOwner(Context context, String mimeType, String puri) {
        int result = queryOwnership(context, mimeType, puri);
        return result == RESULT_OWNER;
    }

    /**
     * Is this Uri registered as a guest for the mimetype
     *
     * @param context  the context of the Uri
     * @param mimeType the mimetype that was registered
     * @param puri the Uri that may or may not have registered as a guest
     * {@link #registerOwner} {@link #registerGuest(Context, String, Uri)}
     * @return true if it is a guest, false otherwise
     */
    public static boolean isGuest(Context context, String mimeType, String puri) {
        int result = queryOwnership(context, mimeType, puri);
        return result == RESULT_GUEST;
    }

    /**
     * Does this mime type have ownership already
     *
     * @param context  the context of the Uri
     * @param mimeType the mimetype that was registered
     * {@link #registerOwner} {@link #registerGuest(Context, String, Uri)}
     * @return true if it has an owner, false otherwise
     */
    public static boolean hasOwner(Context context, String mimeType) {
        // Unlike isOwner, this ignores package and URI, so any registrant for the mime type
        // counts.
        if (context == null || TextUtils.isEmpty(mimeType)) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(MenuContract.ProvidersTable.CONTENT_URI, null, null, new
                    String[]{mimeType}, null);
        } catch (Exception ex) {
            Logger.e(TAG, UNREACHABLE_MESSAGE);
            return false;
        }

        if (cursor != null) {
            try {
                int itemIndex = cursor.getColumnIndex("isowner");

                while (cursor.moveToNext()) {
                    int isOwner = cursor.getInt(itemIndex);
                    // Any value other than 0 counts as an owner, including unexpected ones such as
                    // -1.
                    if (isOwner != RESULT_GUEST) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return false;
    }
}
