/*
 * Retrofit converter that reads the whole body as text, inspects its "code" and "message" fields,
 * signals session expiry and then turns the text into the target type. A code of
 * FA_INVALID_SESSION posts a SessionEvent on RxBus, but conversion still continues. The text is
 * returned as is when the target type is String, and otherwise parsed with Gson.
 */
package com.melletix.k9.http;

import android.text.TextUtils;
import android.util.Log;

import com.melletix.k9.ui.event.SessionEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class ResponseConverter<T> implements Converter<ResponseBody, T> {
    private final static String TAG = "OkHttp";
    private final Gson gson;
    private final Type type;

    public ResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String code = "";
        String message = "";

        String response = value.string();
        try {
            Log.w(TAG, "<--- post response=" + response);
            JSONObject jb = new JSONObject(response);
            if (jb.has("code")) {
                // getString coerces non-string values, so {"code":0} yields "0" and counts as a
                // present code.
                code = jb.getString("code");
                Log.w("code", "code===" + code);
                if (TextUtils.equals("FA_INVALID_SESSION", code)) {
                    //发送session失效通知
                    RxBus.get().post(new SessionEvent());
                }
            }
            if (jb.has("message")) {
                message = jb.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not a JSON object, such as "OK" or "[1]", is returned raw only for a
            // String target. For any other type both fields stay empty and the check below throws
            // MailException.
            if (TypeToken.get(type).getRawType() == String.class) {
                return convert2Body(response);
            }
        }
        // For example "{}" fails here, while {"code":"0"} or an object with only a message passes
        // on to conversion.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(code)) {
            //响应中既无code也无message时抛出异常
            throw new MailException(code, message);
        }
        return convert2Body(response);
    }

    public T convert2Body(String response) {
        //如果需要返回的数据格式并非json格式，而是String数据，则不需要利用gson转换
        if (TypeToken.get(type).getRawType() == String.class || TextUtils.isEmpty(response)) {
            return (T) response;
        }
        return gson.fromJson(response, type);
    }
}
