/*
 * Static helpers around one private SharedPreferences file. Every method opens the same file by
 * SP_FILE_NAME, so keys written by put are the ones that get, remove, contains and getAll see. put
 * and get dispatch on the runtime type of the value or the default. Each write calls commit, which
 * writes synchronously before it returns.
 */
package com.melletix.k9.mail.store.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtils {
    public static final String SP_FILE_NAME = "Tortatix_xml";

    public static final String SP_SID="sid";
    public static final String SP_LAST_EMAIL="sp_last_email";
    public static final String SP_LAST_USER_FULL_NAME="sp_last_user_full_name";


    public static final String SETTING="SharedPrefsStrList";


    public static void put(Context context, String key, Object object) {
        // A null value is dropped silently, so any earlier value for the key stays in place.
        if (object==null)return;
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }else {
            // Other types are stored as text: a Double 1.5 becomes the string 1.5, so reading it
            // back needs a String default.
            editor.putString(key, object.toString());
        }

        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type picks the getter, and a stored value of another type throws
        // ClassCastException; for example, put(key, 5L) followed by get(key, 0) calls getInt on a
        // long.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached when the default is null or of an unlisted type such as Double, even if the key
        // holds a value.
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }
}
