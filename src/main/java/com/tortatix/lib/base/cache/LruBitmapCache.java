package com.tortatix.lib.base.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key in memory, up to an eighth of the heap; the least recently used go first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * Sizes are counted in kilobytes, like the limit.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
