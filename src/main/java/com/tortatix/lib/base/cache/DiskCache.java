/*
 * Maps string keys to string values inside an LruCache capped at 52,428,800 size units. Each entry
 * is weighed by passing its value to FileUtil.getFileSize, and the least recently used entries are
 * dropped once the total passes the cap.
 */
package com.tortatix.lib.base.cache;

import android.util.LruCache;

import com.tortatix.lib.base.util.FileUtil;

public class DiskCache implements Cache<String, String> {
    /***
     * 磁盘缓存缓存50M
     */
    private LruCache<String, String> mDiskCache = new LruCache<String, String>(
            50 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {

            // The long size is cast to int; a value whose size reads as 0 costs nothing against
            // the cap.
            return (int) FileUtil.getFileSize(value);
        }
    };

    @Override
    public void save(String key, String value) {
        // Android's LruCache throws NullPointerException on a null key or value, so nulls are
        // ignored here instead.
        if (key == null || value == null) {
            return;
        }
        mDiskCache.put(key, value);
    }

    @Override
    public String get(String key) {
        if (key == null) {
            return null;
        }
        return mDiskCache.get(key);
    }

    @Override
    public String remove(String key) {
        if (key == null) {
            return null;
        }
        return mDiskCache.remove(key);
    }
}
