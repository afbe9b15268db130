/*
 * Computes a request signature and attaches it with client metadata: it builds
 * "timestamp=<millis>", appends the URL query part and then the salt (each joined by "&", and each
 * skipped when empty), and takes the lowercase MD5 of that text. It then adds the timestamp, the
 * sign, the channel id, the app version and the client type. One overload writes these into a
 * caller-supplied map, the other sets them as headers on an HttpGeneric. Channel id and version
 * code come from shared preferences, defaulting to "" and 1. Each call reads a fresh clock value,
 * so signing the same request twice gives different signs.
 */
package com.melletix.k9.mail.transport;

import android.text.TextUtils;
import android.util.Log;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.mail.store.http.HttpGeneric;

import java.util.Calendar;
import java.util.Map;

import mlxy.utils.MD5;

/**
 * HTTP工具类， 用于处理HTTP请求前的预处理工作，主要是加签
 */
public class HttpTools {

    /**
     * sign generate
     *
     * @param preStr    [key1=value1&key2=value2...]
     * @param HTTP_SALT salt appended to the signed data
     * @param params    [timeStamp, sign ...]
     */
    public static void generateRequestSign(String preStr, String HTTP_SALT,
                                           Map<String, String> params) {

        // With no map to receive the values, the method returns before computing anything.
        if (params == null) {
            return;
        }

        String sign;
        long timeStamp;
        String urlParams = "";
        if (preStr.contains("?")) {
            // The substring starts at the '?' itself, so for "api/list?page=2" urlParams is
            // "?page=2" and the signed text becomes "timestamp=<millis>&?page=2".
            urlParams = preStr.substring(preStr.indexOf("?"));
        }

        timeStamp = Calendar.getInstance().getTimeInMillis();
        String sourceData = "timestamp" + "=" + timeStamp;

        if (!TextUtils.isEmpty(urlParams)) {
            sourceData = sourceData.concat("&").concat(urlParams);
        }

        if (!TextUtils.isEmpty(HTTP_SALT)) {
            sourceData = sourceData.concat("&").concat(HTTP_SALT);
        }

        sourceData = MD5.encode(sourceData).toLowerCase();
        sign = sourceData;

        Log.d("HttpTools", "sign:" + sign + ",timeStamp:" + timeStamp);

        // The timestamp sent here is the same value that went into the hash, so the two must come
        // from one clock read.
        params.put("timestamp", "" + timeStamp);
        params.put("sign", sign);
        String channel_id = (String) SharedPreferencesUtils.getInstance().get("sp_channel_id", "");
        params.put("channel_id", channel_id);
        // When no version code is stored, "1" is sent.
        int version_code = (int) SharedPreferencesUtils.getInstance().get("sp_version_code", 1);
        params.put("app-version", String.valueOf(version_code));

        params.put("client-type", "Android");

    }


    /**
     * Same signing scheme, but the values go onto the request as headers, and the query is taken
     * after the '?': "api/list?page=2" gives "page=2".
     */
    public static void generateRequestSign(String HTTP_SALT,HttpGeneric httpGeneric){

        String sign = "";
        long timeStamp;
        String urlParams = "";
        if (httpGeneric.getURL().contains("?")){
            urlParams = httpGeneric.getURL().substring(httpGeneric.getURL().indexOf("?")+1);
        }

        timeStamp = Calendar.getInstance().getTimeInMillis();
        String sourceData = "timestamp" + "=" + timeStamp;

        if (!TextUtils.isEmpty(urlParams)) {
            sourceData = sourceData.concat("&").concat(urlParams);
        }

        if (!TextUtils.isEmpty(HTTP_SALT)) {
            sourceData = sourceData.concat("&").concat(HTTP_SALT);
        }
        // With neither query nor salt, the hash covers only "timestamp=<millis>".
        sourceData = MD5.encode(sourceData).toLowerCase();
        sign = sourceData;

        Log.d("HttpTools", "sign:" + sign + ",timeStamp:" + timeStamp);

        httpGeneric.setHeader("timestamp", "" + timeStamp);
        httpGeneric.setHeader("sign", sign);
        String channel_id = (String) SharedPreferencesUtils.getInstance().get("sp_channel_id", "");
        httpGeneric.setHeader("channel_id", channel_id);
        int version_code = (int) SharedPreferencesUtils.getInstance().get("sp_version_code", 1);
        httpGeneric.setHeader("app-version",String.valueOf(version_code));
        httpGeneric.setHeader("client-type", "Android");
    }
}
