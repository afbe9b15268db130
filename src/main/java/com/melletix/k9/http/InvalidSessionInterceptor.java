/*
 * Reads each response body fully into a string, then logs its length and, for a JSON object with a
 * "code" field, that code. It returns a copy of the response with a new body built from the same
 * text and the original content type. The copy is needed because string() consumes the body, which
 * can be read only once. Non-JSON text only prints a stack trace and is passed through.
 */
package com.melletix.k9.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidSessionInterceptor implements Interceptor {
    public static final String TAG = "SessionInteceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String responseText = response.body().string();
        String code = "";
        try {
            Log.w(TAG, "<--- post response length=" + responseText.length());
            JSONObject jb = new JSONObject(responseText);
            if (jb.has("code")) {
                code = jb.getString("code");
                Log.w(TAG, "code===" + code);
                if ("FA_INVALID_SESSION".equals(code)) {
                    //此处不处理session失效
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseText)).build();
    }
}
