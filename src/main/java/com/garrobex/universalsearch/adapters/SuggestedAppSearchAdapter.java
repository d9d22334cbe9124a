package com.garrobex.universalsearch.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.universalsearch.R;

import java.io.ByteArrayOutputStream;

/**
 * Adapter to return a hardcoded list of suggested apps to the user.
 * This adapter will return apps that have not been installed on the device.
 */
public class SuggestedAppSearchAdapter extends CursorSearchAdapter {

    /**
     * A fixed tag, shorter than the class name.
     */
    private static final String TAG = "SuggestedAppSearchAdapt";

    /**
     * Columns of the returned cursor.
     */
    private static final String[] COLUMNS = new String[] {
            "label",
            "image",
            "package_name",
            "profile_id",
    };

    /**
     * List of suggested apps that the search results
     * will be filtered against. If a suggested app
     * has not been installed, it will be returned
     * to the user.
     */
    private static final SuggestedApp[] SUGGESTED_APPS = new SuggestedApp[] {
            new SuggestedApp(R.string.ia_hub_app_name,
                    "com.garrobex.hub",
                    R.drawable.ia_hub_ic_launcher),
            new SuggestedApp(R.string.ia_bbcalendar_app_name,
                    "com.garrobex.calendar",
                    R.mipmap.ai_ic_launcher_calendar),
            new SuggestedApp(R.string.ia_bbcontacts_app_name,
                    "com.garrobex.contacts",
                    R.mipmap.ai_ic_contacts_clr_48cv_44dp),
            new SuggestedApp(R.string.ia_bbnotes_app_name,
                    "com.garrobex.notes",
                    R.drawable.ia_app_icon_notes),
            new SuggestedApp(R.string.ia_bbtasks_app_name,
                    "com.garrobex.tasks",
                    R.drawable.ia_app_icon_task)
    };

    /**
     * Returns an empty cursor inside a managed profile. Otherwise it returns one row for each
     * listed app that is not installed, in array order, up to the limit.
     */
    @Override
    public Cursor query(Context context, String keyword, String limitStr, String offset, CancellationSignal cancellationSignal) {

        ProfileValue profile = ProfileManager.getCurrentProfile(context);

        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        // We do not want to add suggested apps within the contained
        // profile.
        if (ProfileManager.isManagedProfile(context, profile)) {
            return cursor;
        }

        // No limit, or a limit that does not parse, means every uninstalled app is returned.
        int limit = Integer.MAX_VALUE;
        if (limitStr != null && !limitStr.isEmpty()) {

            try {
                limit = Integer.parseInt(limitStr);
            } catch (NumberFormatException nfe) {

                Logger.e(TAG, "Invalid Limit");
            }
        }

        int count = 0;
        Resources resources = context.getResources();
        long profileId = profile.serialNumber;
        PackageManager packageManager = context.getPackageManager();
        for (SuggestedApp suggestedApp : SUGGESTED_APPS) {

            try {

                // Only the NameNotFoundException matters here. An installed app adds no row.
                packageManager.getPackageInfo(suggestedApp.packageName,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException nnfe) {

                // The app has not been installed, so we will add it to
                // the results list.
                cursor.addRow(new Object[] {
                        resources.getString(suggestedApp.name),
                        suggestedApp.getIconBytes(context),
                        suggestedApp.packageName,
                        profileId});

                // Check to see if the number of results found
                // from this adapter has reached the limit.
                if (limit == ++count) {
                    break;
                }
            }
        }

        return cursor;
    }

    private static final class SuggestedApp {

        @StringRes
        public final int name;

        public final String packageName;

        @DrawableRes
        public final int icon;

        /**
         * The PNG bytes are cached for each entry. Because the entries are static, the first
         * context that renders an icon fixes the bytes for all later calls.
         */
        private byte[] iconBytes = null;

        SuggestedApp(@StringRes int name, String packageName, @DrawableRes int icon) {

            this.name = name;
            this.packageName = packageName;
            this.icon = icon;
        }

        /**
         * Get the icon (drawable) in a byte[]
         * @param context The {@link android.content.Context} this method was called from.
         * @return The bytes (CompressFormat is PNG) of the drawable or null if conversion failed.
         */
        byte[] getIconBytes(Context context) {

            // A failed conversion leaves the cache null, so the conversion is tried again on the
            // next call.
            if (iconBytes == null) {

                Drawable drawable = context.getDrawable(this.icon);

                if (drawable != null) {

                    try {
                        // The bitmap takes the drawable's intrinsic size. A drawable with no
                        // intrinsic size makes createBitmap throw, and the catch block then
                        // returns null.
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        iconBytes = byteArrayOutputStream.toByteArray();
                    } catch (Exception e) {
                        Logger.e(TAG, "Failed to extract the bitmap from the drawable: ", e);
                        iconBytes = null;
                    }
                }

            }

            return iconBytes;
        }
    }

}
