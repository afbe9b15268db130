package com.tortatix.lib.base.util;

import android.net.Uri;

public class UrlUtil {

    /**
     * The value of a query parameter, "" when the url has none of that name.
     */
    public static String getParamValue(String url, String name) {
        if (url == null) {
            return "";
        }
        String value = Uri.parse(url).getQueryParameter(name);
        return value == null ? "" : value;
    }
}
