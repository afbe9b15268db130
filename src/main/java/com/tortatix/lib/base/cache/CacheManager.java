package com.tortatix.lib.base.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of loaded objects (such as avatar bitmaps) by key, usually their URL.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, Object> mCache = new HashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void put(String key, T value) {
        if (value == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, value);
        }
    }

    /**
     * Returns the entry for key; its hasCache() tells whether a value is stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Entry<T> get(String key) {
        return new Entry<>((T) mCache.get(key));
    }

    public static class Entry<T> {
        private final T value;

        Entry(T value) {
            this.value = value;
        }

        public boolean hasCache() {
            return value != null;
        }

        public T getValue() {
            return value;
        }
    }
}
