/*
 * Stand-in for Tencent's MMKV key-value store (not served here, and native in the original).
 * A small file-backed store: every value is kept as text in one properties file under the
 * app's files directory, written through on each change, so values survive a restart.
 * Only the members the project calls are present.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /**
     * Called once when the app starts: sets the folder the stores live in (files/mmkv of the app)
     * and returns it. The stores are read from there on first use.
     */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, DEFAULT_ID));
        }
        return defaultInstance;
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = values.getProperty(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public synchronized MMKV putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        save();
        return this;
    }

    public MMKV putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public MMKV putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) {
            save();
        }
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("cannot write " + file);
        }
    }
}
