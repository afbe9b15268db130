/*
 * Adds session cookies, a channel id, a millisecond timestamp, a request signature, the stored app
 * version code and a fixed client type as headers on each outgoing request, then passes the
 * rebuilt request down the chain. intercept gathers the stored values and the time.
 * generateRequestSign builds "timestamp=<ms>", appends the URL's query part and, for non-form
 * bodies, the body text, each joined with "&", and returns the lowercased MD5.encode result.
 */
package com.melletix.k9.http;

import android.text.TextUtils;
import android.util.Log;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;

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
    private static final String TAG = "AddCookieInterceptor";


    @Override
    public Response intercept(Chain chain) throws IOException {
        // Every stored value defaults to an empty string, so a missing value still produces
        // headers such as "ssid=" or an empty channel_id rather than being skipped.
        String ssid = DI.get(Preferences.class).getPreference("ssid", "");
        String coremail = DI.get(Preferences.class).getPreference("Coremail", "");
        String session = DI.get(Preferences.class).getPreference("session", "");
        String channelID = (String) SharedPreferencesUtils.getInstance().get("sp_channel_id", "");

        //添加公共参数
        Request.Builder builder = chain.request().newBuilder()
                .addHeader("Cookie", "ssid=" + ssid)
                .addHeader("Cookie", "Coremail.sid=" + session)
                .addHeader("Cookie", "Coremail=" + coremail)
                .addHeader("channel_id", channelID);

        // The time is read once and the same value goes into both the timestamp header and the
        // signed text, so the two always agree.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        builder.addHeader("timestamp", timestamp + "");
        // The signature is computed from chain.request(), the request as it arrived, so none of
        // the headers added here are part of the signed data.
        builder.addHeader("sign", generateRequestSign(chain.request(), timestamp));
        int version = (Integer) SharedPreferencesUtils.getInstance().get("sp_version_code", Integer.valueOf(1));
        builder.addHeader("app-version", String.valueOf(version));
        builder.addHeader("client-type","Android");
        return chain.proceed(builder.build());
    }

    /**
     * 对基础参数进行签名
     *
     * @return 签名MD5
     * @throws IOException
     */
    private String generateRequestSign(Request request, long timestamp) throws IOException {
        String url = request.url().toString();
        String query = "";
        String bodyParam = "";

        //判断是否为Dir文件上传相关接口
        if (url.contains("upload:directData")) {
            //不需要签名数据
            return "";
        }

        //获取Get方式的queryParam
        if (url.contains("?")) {
            // The substring starts at the '?' itself, so the question mark becomes part of the
            // signed text.
            int usefulIdx = url.indexOf("?");
            //获取公共query参数
            query = url.substring(usefulIdx);
        }
        Charset UTF8 = Charset.forName("UTF-8");
        //获取post方式的普通键值对参数
        RequestBody requestBody = request.body();
        if (requestBody != null && requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();

            for (int i = 0; i < formBody.size(); i++) {
                String paramName = formBody.name(i);
                String paramValue = formBody.value(i);
                //拼接结果未被使用，表单参数不参与签名
                String part = paramName + paramValue;
                "".concat(part);
            }
        } else {
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                // Serialises the whole body into memory to read it as text; for multipart uploads
                // this includes the file bytes.
                requestBody.writeTo(buffer);
                MediaType contentType = requestBody.contentType();
                // Uses the charset named in the Content-Type, e.g. "application/json;
                // charset=utf-8", and UTF-8 when there is no content type or it names none.
                Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
                bodyParam = buffer.readString(charset).toString();
            }
        }

        // Example: a GET to a URL ending in api?func=nf:getFileData&mid=7 at timestamp 1000 has no
        // body, so the signed text is "timestamp=1000&?func=nf:getFileData&mid=7".
        String sourceData = "timestamp=" + timestamp;

        //拼接query
        if (!TextUtils.isEmpty(query)) {
            sourceData += ("&" + query);
        }

        //拼接bodyParam
        if (!TextUtils.isEmpty(bodyParam)) {
            sourceData += ("&" + bodyParam);
        }

        //签名
        String sign = MD5.encode(sourceData).toLowerCase();

        // Only the length of the signed text is logged; the logged headers are those of the
        // original request, without the ones intercept adds.
        Log.d(TAG, "sourceData length==>" + sourceData.length());
        Log.d(TAG, String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s", request.method(), request.url(), request.headers()));
        Log.d(TAG, "sign:" + sign + ",timeStamp:" + timestamp);
        return sign;
    }
}
