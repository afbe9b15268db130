package com.tortatix.lib.base.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types from file names.
 */
public class MimeUtil {

    /**
     * The type the system knows for the file's extension, or the wildcard type when there is none.
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        if (!TextUtils.isEmpty(fileName)) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && dot < fileName.length() - 1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
