/*
 * Loads a thumbnail for a URI on a shared thread pool and shows it in an ImageView, trying a
 * process-wide bitmap cache before decoding. The constructor clears the view and tags it with the
 * task, and onPostExecute applies the result only while that tag still points at this task, so a
 * view reused for a newer request ignores older results. Decoding is chosen by URI scheme; each
 * path first reads only the image bounds to pick a power-of-two sample size from the view's
 * laid-out size, then decodes. Bitmaps that decode are cached under a hash of the URI string, and
 * a null result shows an icon looked up by fallbackKey.
 */
package com.garrobex.assistantapp.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.assistantapp.R;
import com.garrobex.assistantapp.helpers.BitmapCache;
import com.garrobex.assistantapp.helpers.OverwritingQueue;
import com.garrobex.assistantapp.helpers.SearchHelper;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The single execute parameter must be a Uri or null; the result is the decoded or cached Bitmap,
 * or null when nothing could be loaded.
 */
public class ThumbnailLoaderTask extends AsyncTask<Object, Void, Bitmap> {
    /**
     * Weak references let a pending task finish without keeping a destroyed context or detached
     * view in memory; every use checks for a cleared reference.
     */
    WeakReference<Context> contextRef = null;
    WeakReference<ImageView> imageViewRef = null;
    private final static String TAG = ThumbnailLoaderTask.class.getSimpleName();
    /**
     * Key handed to SearchHelper.iconFor when no bitmap is available.
     */
    protected String fallbackKey;

    /**
     * Pool sizes follow the core count, for example 4 cores gives 5 core threads and at most 9
     * threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * A ThreadPoolExecutor starts threads beyond the core size only when its queue refuses an
     * offer, so this queue's behaviour governs when the pool grows past CORE_POOL_SIZE.
     */
    private static final OverwritingQueue<Runnable> WORK_QUEUE = new OverwritingQueue<>(11);

    /**
     * Static, so one pool and one queue are shared by every task of this class.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.MINUTES,
            WORK_QUEUE);

    /**
     * Runs on the caller's thread and touches the view directly; a later task built for the same
     * view replaces the tag, which makes this task's result stale.
     */
    public ThumbnailLoaderTask(Context context, ImageView imageView, String fallbackKey) {
        contextRef = new WeakReference<>(context);
        imageViewRef = new WeakReference<>(imageView);
        this.fallbackKey = fallbackKey;

        imageView.setImageDrawable(null);
        imageView.setTag(R.id.thumbnail_loader_task_tag_id, this);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadBitmap(params);
    }

    /**
     * params[0] is cast to Uri, so any other type throws; a null or empty URI skips all work and
     * returns null.
     */
    protected Bitmap loadBitmap(Object... params) {
        Bitmap bitmap = null;
        Uri uri = (Uri) params[0];

        if (uri != null && uri.toString().length() > 0) {
            BitmapCache cache = BitmapCache.getInstance();
            // The cache is keyed by an int hash of the URI string, not by the Uri object.
            int hash = BitmapCache.combinedHash(uri.toString());
            bitmap = cache.get(hash);
            if (bitmap == null) {
                String scheme = uri.getScheme();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to reuse the memory of the bitmap the view currently shows;
                // right after the constructor the view has no drawable, so this finds one only if
                // something set a drawable since.
                setReusableBitmap(options);

                // android.resource URIs are read through the ContentResolver, opening the stream
                // twice: once for the bounds pass, once for the real decode.
                if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                    InputStream is = null;
                    try {
                        Context context = contextRef.get();
                        if (context != null) {
                            is = context.getContentResolver().openInputStream(uri);
                            // The bounds pass reads the stream, so it is closed and opened again
                            // for the real decode.
                            computeSampleSizeFromStream(is, options);
                            is.close();
                            is = context.getContentResolver().openInputStream(uri);

                            bitmap = BitmapFactory.decodeStream(is, null, options);
                        }
                    } catch (Exception e) {
                        // Any failure, including a missing context, leaves bitmap null so
                        // onPostExecute shows the fallback icon.
                        Logger.error(TAG, "Unable to open content", e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Logger.error(TAG, "Unable to close content", e);
                            }
                        }
                    }
                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                    try {
                        Context context = contextRef.get();
                        if (context != null) {
                            // The bounds pass reads the stream, so it is opened again for the
                            // sampled decode.
                            InputStream is = context.getContentResolver().openInputStream(uri);
                            try {
                                computeSampleSizeFromStream(is, options);
                            } finally {
                                is.close();
                            }
                            is = context.getContentResolver().openInputStream(uri);
                            try {
                                bitmap = BitmapFactory.decodeStream(is, null, options);
                            } finally {
                                is.close();
                            }
                        }
                    } catch (IOException e) {
                        // On an IOException the URI string is retried as a plain file path.
                        Logger.error(TAG, "Unable to acquire image from MediaStore", e);
                        computeSampleSizeFromFile(uri.toString(), options);
                        bitmap = BitmapFactory.decodeFile(uri.toString(), options);
                    }
                } else {
                    // URIs with no known scheme, such as a bare path like "/data/x.png" whose
                    // scheme is null, are decoded straight from the file system.
                    computeSampleSizeFromFile(uri.toString(), options);
                    bitmap = BitmapFactory.decodeFile(uri.toString(), options);
                }
                // Only successful decodes are cached, so a later task for the same URI tries
                // again.
                if (bitmap != null) {
                    cache.put(hash, bitmap);
                }
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        Context context = contextRef.get();
        // Stale results are dropped: if the view now carries another task's tag, it is left
        // untouched.
        if (imageView != null && imageView.getTag(R.id.thumbnail_loader_task_tag_id) == this) {
            if (context != null) {
                if (bitmap != null) {
                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                } else {
                    imageView.setImageDrawable(context.getResources().getDrawable(SearchHelper.getInstance().iconFor(fallbackKey)));
                }
            }
            // The view is made visible even when the context is gone and no image was set.
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param stream  stream to decode
     * @param options predecoded options
     */
    protected void computeSampleSizeFromStream(InputStream stream, BitmapFactory.Options options) {
        // A view that is not laid out yet has zero size, so no sampling is done and the image
        // decodes at full size.
        if (imageViewRef == null || imageViewRef.get() == null ||
                imageViewRef.get().getHeight() <= 0 || imageViewRef.get().getWidth() <= 0) {
            options.inSampleSize = 1;
            return;
        }
        // The flag is restored after the bounds pass so the same options object can do the real
        // decode.
        final boolean oldJustDecodeBounds = options.inJustDecodeBounds;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);

        options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth);
        options.inJustDecodeBounds = oldJustDecodeBounds;
    }

    /**
     * @param file    file to decode
     * @param options predecoded options
     */
    protected void computeSampleSizeFromFile(String file, BitmapFactory.Options options) {
        if (imageViewRef == null || imageViewRef.get() == null ||
                imageViewRef.get().getHeight() <= 0 || imageViewRef.get().getWidth() <= 0) {
            options.inSampleSize = 1;
            return;
        }
        final boolean oldJustDecodeBounds = options.inJustDecodeBounds;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth);
        options.inJustDecodeBounds = oldJustDecodeBounds;
    }

    /**
     * @param fd      file descriptor to decode
     * @param options predecoded options
     */
    protected void computeSampleSizeFromDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        // Same steps as the stream and file variants, reading bounds from a descriptor.
        if (imageViewRef == null || imageViewRef.get() == null ||
                imageViewRef.get().getHeight() <= 0 || imageViewRef.get().getWidth() <= 0) {
            options.inSampleSize = 1;
            return;
        }
        final boolean oldJustDecodeBounds = options.inJustDecodeBounds;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth);
        options.inJustDecodeBounds = oldJustDecodeBounds;
    }

    /**
     * Example: a 2000x1000 (height x width) image for a 300x200 view halves to 1000x500; 1000>300
     * and 500>200 gives 2, then 500>300 and 250>200 gives 4, then 250>300 fails, so 4 is returned
     * and the decode is 500x250, still no smaller than the view.
     */
    protected int calculateInSampleSize(int outHeight, int outWidth) {
        // Requested height and width, taken from the target view
        final int height = (imageViewRef != null && imageViewRef.get() != null) ? imageViewRef.get().getHeight() : 0;
        final int width = (imageViewRef != null && imageViewRef.get() != null) ? imageViewRef.get().getWidth() : 0;

        int inSampleSize = 1;

        // When the image already fits in both dimensions the size stays 1.
        if (outHeight > height || outWidth > width) {

            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > height
                    && (halfWidth / inSampleSize) > width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * inMutable must be set for the decoder to accept an inBitmap; the current drawable is cast to
     * BitmapDrawable, so any other drawable type throws here.
     */
    protected void setReusableBitmap(BitmapFactory.Options options) {
        options.inMutable = true;
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            BitmapDrawable oldDrawable = (BitmapDrawable) imageView.getDrawable();
            if (oldDrawable != null) {
                Bitmap oldBitmap = oldDrawable.getBitmap();
                if (oldBitmap != null) {
                    options.inBitmap = oldBitmap;
                }
            }
        }
    }

    protected Bitmap loadFromProvider(Context context, ProfileValue data, Uri uri) {
        return loadFromProvider(context, data, uri, null);
    }

    protected Bitmap loadFromProvider(Context context, ProfileValue data, Uri uri, BitmapFactory.Options options) {
        Bitmap b = null;

        if (context != null) {
            // The descriptor is decoded at full size, with no sample size applied.
            FileDescriptor fd = openDescriptor(context, data, uri);
            if (fd != null) {
                b = BitmapFactory.decodeFileDescriptor(fd, null, null);
            }
        }

        return b;
    }

    /**
     * Opens the URI through the profile given by data.serialNumber with any MIME type; returns
     * null when the context is null or the open fails with a not-found, illegal-argument or
     * security error.
     */
    protected FileDescriptor openDescriptor(Context context, ProfileValue data, Uri uri) {
        FileDescriptor fd = null;

        if (context != null) {
            AssetFileDescriptor afd = null;
            try {
                afd = ProfileManager.openTypedAssetForProfile(context, data.serialNumber, uri, "*/*", null);
            } catch (FileNotFoundException | IllegalArgumentException e) {
                Logger.error(TAG, "File not found: " + uri.toString());
            } catch (SecurityException e) {
                Logger.error(TAG, "Security exception: " + uri.toString());
            }

            if (afd != null) {
                fd = afd.getFileDescriptor();
            }
        }

        return fd;
    }
}
