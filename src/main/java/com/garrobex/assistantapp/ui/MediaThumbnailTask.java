/*
 * Loads square thumbnails for music, photo and video search results. Each request is keyed by a
 * numeric media id carried as a Uri, a type string in fallbackKey and a profile serial number.
 * loadBitmap checks the shared BitmapCache under a hash of all three. On a miss it picks album art
 * or a MediaStore thumbnail by type, then caches any non-null result. Each loader reads directly
 * when the serial number matches the current profile, and otherwise goes through inherited
 * provider helpers. Loaded album art and media thumbnails are center-cropped to a square of their
 * shorter side.
 */
package com.garrobex.assistantapp.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.BitmapCache;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaThumbnailTask extends ThumbnailLoaderTask {
    private static final String TAG = MediaThumbnailTask.class.getSimpleName();
    /**
     * Base URI for album art; loadAlbumArt appends the album id to it.
     */
    private static final Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");

    @Override
    protected Bitmap doInBackground(Object[] objects) {
        // The task's arguments go unchanged to loadBitmap, which does all the work.
        return loadBitmap(objects);
    }


    public MediaThumbnailTask(Context context, ImageView imageView,
                              String fallbackKey) {
        super(context, imageView, fallbackKey);
    }

    @Override
    protected Bitmap loadBitmap(Object... args) {
        Bitmap bitmap = null;
        // Arguments must be a Uri followed by a boxed long serial number. With fewer than two
        // arguments or a null in either slot, nothing is loaded and null is returned; other types
        // fail the casts.
        if (args != null && args.length > 1 && args[0] != null && args[1] != null) {
            String deviceUri = ((Uri) args[0]).toString();
            long serialNumber = (long) args[1];
            if (deviceUri != null && fallbackKey != null) {
                // check cache then load if necessary
                BitmapCache bitmapCache = BitmapCache.getInstance();
                // The key depends on the id text, the type and the serial number, so the same id
                // under another profile or type hashes separately.
                final int cacheKey = BitmapCache.combinedHash(
                        deviceUri, fallbackKey, String.valueOf(serialNumber));
                Bitmap bmp = bitmapCache.get(cacheKey);
                if (bmp != null) {
                    // retrieved from cache successfully so nothing more to do
                    bitmap = bmp;
                } else {
                    // deviceUri will either be albumId or mediaId so as long
                    // as its parsable into a long, we're good to go
                    try {
                        // The Uri text must be a plain decimal number such as "1234". A full
                        // content URI string fails to parse, is logged, and leaves bitmap null, so
                        // nothing is cached.
                        long mediaId = Long.parseLong(deviceUri);
                        // check for album art first
                        if (fallbackKey.equals("universalsearch/vnd.bb.music") || fallbackKey.equals("universalsearch/vnd.bb.instantaction")) {
                            bitmap = loadAlbumArt(serialNumber, mediaId);
                            // if no album found, return default music image
                            if (bitmap == null) {
                                Resources r = contextRef.get().getResources();
                                // This default image is not cropped and is cached under the same
                                // key, so later calls with that key return it without trying album
                                // art again.
                                bitmap = BitmapFactory.decodeResource(r,
                                        R.drawable.default_music);
                            }
                        } else if (fallbackKey.equals("universalsearch/vnd.bb.photo")
                                || fallbackKey.equals("universalsearch/vnd.bb.video")) {
                            bitmap = loadMediaThumbnail(serialNumber, mediaId);
                        }
                    } catch (NumberFormatException e) {
                        Logger.e(TAG, "Error parsing mediaId into long", e);
                    }
                    if (bitmap != null)
                        bitmapCache.put(cacheKey, bitmap);
                }
            }
        }
        return bitmap;
    }

    private Bitmap loadAlbumArt(long serialNumber, long albumId) {
        Bitmap bitmap = null;
        Context c = contextRef.get();
        // If the context has already been collected, no lookup is done and null is returned.
        if (c != null) {
            final Uri decodeUri = ContentUris.withAppendedId(
                    albumArtUri, albumId);
            // check profile
            ProfileValue profileValue = ProfileValue.fromSerialNumber(serialNumber);
            // For the current profile, the file is opened directly through the ContentResolver;
            // open failures are only logged and leave bitmap null. For any other profile, the
            // inherited loadFromProvider is used.
            if (ProfileManager.isCurrentProfile(c, profileValue)) {
                if (decodeUri != null) {
                    ParcelFileDescriptor fd = null;
                    try {
                        ContentResolver mContentResolver = c.getContentResolver();
                        fd = mContentResolver.openFileDescriptor(decodeUri, "r");
                    } catch (FileNotFoundException e) {
                        Logger.d(TAG, "File not found: " + decodeUri.toString());
                    } catch (Exception e2) {
                        Logger.d(TAG, e2, "error on provider");
                    }
                    // The descriptor is decoded here and closed afterwards.
                    if (fd != null) {
                        try {
                            bitmap = BitmapFactory.decodeFileDescriptor(
                                    fd.getFileDescriptor());
                        } finally {
                            try {
                                fd.close();
                            } catch (IOException e) {
                                Logger.d(TAG, e, "error closing descriptor");
                            }
                        }
                    }
                }
            } else if (decodeUri != null) {
                // other profile: load through the provider
                bitmap = loadFromProvider(c, profileValue, decodeUri);
            }
        }
        // For example, a 300x200 cover gives dimension 200 and a centered 200x200 crop;
        // OPTIONS_RECYCLE_INPUT recycles the uncropped bitmap.
        if (bitmap != null) {
            // crop bitmap to a square of its shorter side
            int dimension = getThumbnailSize(bitmap);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension,
                    dimension, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * Returns the shorter side, or 0 for null; for example, 640x480 gives 480 and a 128x128 square
     * gives 128.
     */
    private static int getThumbnailSize(Bitmap bitmap) {
        int dimension = 0;
        if (bitmap != null) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                dimension = bitmap.getHeight();
            } else {
                dimension = bitmap.getWidth();
            }
        }
        return dimension;
    }

    private Bitmap loadMediaThumbnail(long serialNumber, long mediaId) {
        Bitmap bitmap = null;
        Context c = contextRef.get();
        if (c != null) {
            // do we own the current profile?
            ProfileValue profileValue = ProfileValue.fromSerialNumber(serialNumber);
            // The same options, prepared by the inherited setReusableBitmap, are used on both the
            // direct path and the other-profile path.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            setReusableBitmap(opts);
            // For the current profile, MediaStore mini thumbnails are used; a SecurityException
            // returns null at once, skipping the crop and, in loadBitmap, the cache.
            if (ProfileManager.isCurrentProfile(c, profileValue)) {
                if (fallbackKey.equals("universalsearch/vnd.bb.photo")) {
                    try {
                        ContentResolver resolver = c.getContentResolver();
                        bitmap = MediaStore.Images.Thumbnails
                                .getThumbnail(resolver, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, opts);
                    } catch (SecurityException e) {
                        return null;
                    }

                    // If getThumbnail returned null, the size is 0 and extractThumbnail returns
                    // null for the null source, so the result stays null.
                    int dimension = getThumbnailSize(bitmap);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } else if (fallbackKey.equals("universalsearch/vnd.bb.video")) {
                    try {
                        ContentResolver resolver = c.getContentResolver();
                        bitmap = MediaStore.Video.Thumbnails
                                .getThumbnail(resolver, mediaId, MediaStore.Video.Thumbnails.MINI_KIND, opts);
                    } catch (SecurityException e) {
                        return null;
                    }

                    int dimension = getThumbnailSize(bitmap);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            } else {
                // other profile: open the media through the provider
                Uri uri = null;
                // For another profile, the media's content URI is built from the id, so id 57
                // gives EXTERNAL_CONTENT_URI/57; any type other than photo or video leaves uri
                // null and returns null.
                if (fallbackKey.equals("universalsearch/vnd.bb.photo")) {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
                } else if (fallbackKey.equals("universalsearch/vnd.bb.video")) {
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
                }
                if (uri != null) {
                    FileDescriptor fd = openDescriptor(c, profileValue, uri);
                    if (fd != null) {
                        // The sample size is computed from the descriptor into opts before the
                        // real decode, so the decode below uses those options.
                        computeSampleSizeFromDescriptor(fd, opts);
                        bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
                        int dimension = getThumbnailSize(bitmap);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                }
            }
        }
        return bitmap;
    }

}
