/*
 * Retrofit converter that turns a reply body into the declared type after checking the reply's
 * code field. convert reads the body once and parses it as JSON to get the code, the message and
 * any taskTips text, which is posted on the RxBus. Success-like codes are deserialized with Gson
 * through convert2Body. Codes with a message in httpCodeMap become a CustomException. Any other
 * code is accepted only when var holds an object or array. An empty body is treated as a success
 * with no var.
 */
package com.tortatix.lib.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.event.ShowTaskTipsEvent;
import com.tortatix.lib.base.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class ResponseConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "OkHttp";
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "message";
    private static final String KEY_TASK_TIPS = "taskTips";
    private final Gson gson;
    private final Type type;

    public ResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String response = value.string();
        String code = "";
        String msg = "";
        try {
            LogUtil.i(TAG, "<--- post response=" + response);
            JSONObject jsonObject;
            if (TextUtils.isEmpty(response)) {
                jsonObject = new JSONObject();
                jsonObject.put(KEY_CODE, HttpConstants.HTTP_CODE_SUCCESS);
                jsonObject.put(KEY_MSG, "APPCLIENT_NO_SERVER_RESULT");
                // JSONObject.put with a null value removes the key, so this synthetic reply has no
                // var field at all.
                jsonObject.put("var", null);
                response = jsonObject.toString();
            } else {
                jsonObject = new JSONObject(response);
            }
            code = jsonObject.has(KEY_CODE) ? jsonObject.getString(KEY_CODE) : "";
            msg = jsonObject.has(KEY_MSG) ? jsonObject.getString(KEY_MSG) : "";

            if (jsonObject.has(KEY_TASK_TIPS)) {
                String tips = jsonObject.getString(KEY_TASK_TIPS);
                if (!TextUtils.isEmpty(tips)) {
                    RxBus.get().post(new ShowTaskTipsEvent(tips));
                }
            }

            if (HttpConstants.HTTP_CODE_FA_OVERFLOW.equals(code)) {
                // Removes var from overflow replies, so the deserialized result leaves that field
                // unset.
                jsonObject.put("var", null);
                response = jsonObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (HttpConstants.HTTP_CODE_SUCCESS.equals(code)) {
                return convert2Body(response);
            } else if (HttpConstants.HTTP_CODE_FA_OVERFLOW.equals(code)) {
                return convert2Body(response);
            } else if (HttpConstants.HTTP_CODE_FA_UNAUTHORIZED.equals(code)) {//忽略code==FA_UNAUTHORIZED的错误
                return convert2Body(response);
            } else {
                String message = HttpConstants.httpCodeMap.get(code);
                if (!TextUtils.isEmpty(message) && !codeInIgnoreList(code)) {//发现错误码
                    throw new CustomException(code, message);
                } else {//没有发现错误码
                    // TempResult holds var as a plain Object, so a string or number var shows a
                    // payload that does not fit an object or list type. For example, "var":"abc"
                    // throws with the server message and the parsed TempResult attached, while
                    // "var":{...} is deserialized normally.
                    TempResult tempResult = gson.fromJson(response, TempResult.class);
                    if (tempResult != null && tempResult.var != null) {
                        if (tempResult.var instanceof String || tempResult.var instanceof Number) {//var 范型错误,如用List却返回String
                            CustomException ex = new CustomException("", tempResult.message);
                            ex.tempResult = tempResult;
                            throw ex;
                        } else {
                            return convert2Body(response);
                        }
                    } else {//未取到var
                        throw new CustomException("", msg);
                    }
                }
            }
        } catch (Exception t) {
            throw t;
        }
    }

    /**
     * The raw text is returned unparsed when the target type is String or the text is empty;
     * otherwise Gson builds the declared type.
     */
    public T convert2Body(String response) {
        return TypeToken.get(type).getRawType() == String.class
                || TextUtils.isEmpty(response) ? (T) response
                : gson.fromJson(response, type);
    }

    private boolean codeInIgnoreList(String code) {
        return false;
    }

}
