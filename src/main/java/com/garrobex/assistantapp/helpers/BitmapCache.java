/*
 * Keeps one process-wide LRU cache of bitmaps keyed by integer, with a size limit measured in
 * kilobytes. Callers get the single instance from getInstance, may build a key with combinedHash,
 * and store with put, which keeps the first bitmap stored under a key.
 */
package com.garrobex.assistantapp.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.garrobex.common.util.Logger;

/**
 * Provides an in-memory cache of bitmaps keyed by an integer.
 */
public final class BitmapCache {

    private static final String TAG = BitmapCache.class.getSimpleName();
    private static final BitmapCache INSTANCE = new BitmapCache();

    private LruCache<Integer, Bitmap> cache;


    private BitmapCache() {
        // The heap limit is turned into kilobytes so it matches sizeOf. For example, a 256 MB heap
        // gives 262144 KB, so the cache may hold 32768 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        cache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(Integer key, Bitmap bitmap) {
                return (bitmap.getByteCount() / 1024);
            }
        };
        Logger.info(TAG, "BitmapLruCache() created cache with size:" + cache.maxSize() + "");
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the hash codes of the non-null items, so the order of items does not matter and a sum
     * too large for an int wraps around. For example, ("a", "b") and ("b", "a") give the same key.
     */
    public static int combinedHash(String... items) {
        int total = 0;
        for (String item : items) {
            if (item != null) {
                total += item.hashCode();
            }
        }
        return total;
    }

    public void put(final Integer key, final Bitmap value) {
        synchronized (cache) {
            // The check and the insert run under one lock, so an entry already stored under the
            // key is kept and not replaced.
            if (get(key) == null) {
                cache.put(key, value);
            }
        }
    }

    public Bitmap get(final Integer key) {
        return cache.get(key);
    }

    public void clearCache() {
        Logger.info(TAG, "Lru cache is cleared.");
        cache.evictAll();
    }
}
