package com.garrobex.assistantapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.garrobex.assistantapp.helpers.BitmapCache;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * Loads a contact photo (contact rows, call / e-mail / text instant actions) from its image uri.
 * Run with (Uri imageUri, ProfileValue profile): a photo of the current profile is decoded by the
 * base loader, one of another profile is read through that profile's provider. The cache key
 * mixes uri, fallback key and profile serial, so the same uri in two profiles caches separately.
 */
public class CalendarThumbnailTask extends ThumbnailLoaderTask {

    public CalendarThumbnailTask(Context context, ImageView imageView, String fallbackKey) {
        super(context, imageView, fallbackKey);
    }

    @Override
    protected Bitmap loadBitmap(Object... args) {
        Bitmap bitmap = null;
        // Both arguments must be present; otherwise nothing loads and null is returned.
        if (args != null && args.length > 1 && args[0] != null && args[1] != null) {
            Uri uri = (Uri) args[0];
            ProfileValue profile = (ProfileValue) args[1];
            Context context = contextRef.get();
            // When the context reference is cleared or the uri is empty, nothing loads.
            if (context != null && uri.toString().length() > 0) {
                BitmapCache bitmapCache = BitmapCache.getInstance();
                final int cacheKey = BitmapCache.combinedHash(
                        uri.toString(), fallbackKey, String.valueOf(profile.serialNumber));
                // A cache hit skips the profile check and the load.
                bitmap = bitmapCache.get(cacheKey);
                if (bitmap == null) {
                    if (ProfileManager.isCurrentProfile(context, profile)) {
                        bitmap = super.loadBitmap(uri);
                    } else {
                        bitmap = loadFromProvider(context, profile, uri);
                    }
                    // Failed loads are not cached, so the next bind tries again.
                    if (bitmap != null) {
                        bitmapCache.put(cacheKey, bitmap);
                    }
                }
            }
        }
        return bitmap;
    }
}
