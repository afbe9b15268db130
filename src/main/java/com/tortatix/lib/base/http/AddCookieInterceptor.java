/*
 * Adds signing and client-identity headers to each outgoing OkHttp request, then passes it on down
 * the chain. intercept reads the current time in milliseconds and asks generateRequestSign for a
 * signature built from that timestamp, the URL's query string and the request body. It then copies
 * version, system, device and channel values from the WMemoryCache singleton into headers. The
 * signed string uses the same timestamp as the header, so the receiver can rebuild the signature
 * from what it gets.
 */
package com.tortatix.lib.base.http;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.WMemoryCache;
import com.tortatix.lib.base.util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

import mlxy.utils.MD5;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AddCookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // The clock is read once and the value is reused for both the header and the signature, so
        // the two always agree.
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        requestBuilder.addHeader("timestamp", timeStamp + "");
        requestBuilder.addHeader("sign", generateRequestSign(originalRequest, timeStamp));
        requestBuilder.addHeader("app-version", "" + WMemoryCache.getInstance().getVersionCode());
        requestBuilder.addHeader("version-code", "" + WMemoryCache.getInstance().getVersionCode());
        requestBuilder.addHeader("version-name", WMemoryCache.getInstance().getVersionName());
        requestBuilder.addHeader("system", WMemoryCache.getInstance().getSystem());
        requestBuilder.addHeader("device-name", WMemoryCache.getInstance().getDeviceName());
        requestBuilder.addHeader("device-id", WMemoryCache.getInstance().getDeviceId());
        requestBuilder.addHeader("client-type", "Android");
        requestBuilder.addHeader("channel-id", WMemoryCache.getInstance().getChannelId());
        return chain.proceed(requestBuilder.build());
    }

    private String generateRequestSign(Request request, long timeStamp) throws IOException {
        String url = request.url().toString();
        // URLs containing this marker get an empty sign header, and their body is never read.
        if (url.contains("upload:directData")) {
            return "";
        }
        String params = "";
        if (url.contains("?")) {
            // The substring keeps the leading question mark: for .../list?page=2, params is
            // "?page=2".
            params = url.substring(url.indexOf("?"));
        }
        String sign = "";
        String bodyParams = "";
        String sourceData = "";
        Charset UTF8 = Charset.forName("UTF-8");
        RequestBody requestBody = request.body();
        if (requestBody != null && requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            for (int i = 0; i < formBody.size(); i++) {
                bodyParams.concat(formBody.name(i).concat(formBody.value(i)));
            }
        } else if (requestBody != null) {
            Buffer buffer = new Buffer();
            // Bodies other than form bodies are copied into a buffer and decoded with the charset
            // from their content type, or UTF-8 if none is given.
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            bodyParams = buffer.readString(charset);
        }
        // Example: timestamp 1000, query ?a=1 and body {"b":2} give timestamp=1000&?a=1&{"b":2};
        // an empty part is left out together with its ampersand.
        sourceData = "timestamp=" + timeStamp;
        if (!TextUtils.isEmpty(params)) {
            sourceData = sourceData.concat("&").concat(params);
        }
        if (!TextUtils.isEmpty(bodyParams)) {
            sourceData = sourceData.concat("&").concat(bodyParams);
        }
        sign = MD5.encode(sourceData).toLowerCase();
        LogUtil.d("AddCookieInterceptor", "sourceData==>" + sourceData);
        LogUtil.d("AddCookieInterceptor", String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s\nbody：%s", request.method(), request.url(), request.headers(), bodyParams));
        LogUtil.d("AddCookieInterceptor", "sign:" + sign + ",timeStamp:" + timeStamp);
        return sign;
    }
}
