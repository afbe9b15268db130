package com.tortatix.lib.base.util;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class DataCleanManager {

    /**
     * Bytes held by the internal and the external cache directory.
     */
    public static long calculateCacheSize(Context context) {
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    /**
     * Deletes what the internal and the external cache directory hold; the directories stay.
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
