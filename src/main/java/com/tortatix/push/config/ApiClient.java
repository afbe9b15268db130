package com.tortatix.push.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.google.gson.JsonElement;
import com.brimemex.google.gson.JsonObject;
import com.brimemex.google.gson.JsonParser;
import com.tortatix.push.ResponseCode;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.util.DeviceInfoUtil;
import com.tortatix.push.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the push server ({@link ApiUrls}): JSON posts that carry the app's push appId, this
 * device's id and the package; answers {code, message, data} with code 1 for success. Callbacks
 * run on the main thread.
 */
public class ApiClient {
    /**
     * The device info of the last successful upload.
     */
    public static DeviceInfo deviceInfo;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A client for the given context's app; all share one connection pool.
     */
    public static ApiClient getInstance(Context context) {
        return new ApiClient(context);
    }

    /**
     * Binds the vendor token of this device to the app on the push server.
     */
    public void uploadToken(int pushSystemType, String token, ResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushType", pushSystemType);
        params.put("token", token);
        post(ApiUrls.activateCheckUrl, params, callback);
    }

    /**
     * Unbinds the token: the server stops pushing to this device.
     */
    public void closePush(int pushSystemType, String token, ResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushType", pushSystemType);
        params.put("token", token);
        post(ApiUrls.activateCancelUrl, params, callback);
    }

    public void uploadDeviceInfo(final DeviceInfo info, final ResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceName", info.getDeviceName());
        params.put("sysVersion", info.getSysVersion());
        params.put("resolution", info.getResolution());
        post(ApiUrls.deviceInfoUploadUrl, params, new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                deviceInfo = info;
                callback.onSuccess(result);
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                callback.onFail(result);
            }
        });
    }

    /**
     * Posts params plus appId, deviceId and packageName (a given appId is kept). The data of the
     * answer reaches the callback as text: a string as it is, anything else as JSON.
     */
    public void post(String url, Map<String, Object> params, final ResultCallback<String> callback) {
        Map<String, Object> body = new HashMap<>(params);
        if (!body.containsKey("appId")) {
            body.put("appId", PreferencesManager.getInstance().getAppInfo(context).getAppClientId());
        }
        body.put("deviceId", DeviceInfoUtil.getDeviceId(context));
        body.put("packageName", context.getPackageName());
        // The JVM property mail.push.base (e.g. "http://127.0.0.1:8080/") points every call at another
        // server, such as the stand-in; it is read on each call, since ApiUrls fixes its addresses
        // when it loads. Absent, nothing changes.
        String base = System.getProperty("mail.push.base");
        if (base != null && url.startsWith(ApiUrls.baseUrl)) {
            url = base.replaceAll("/$", "") + url.substring(ApiUrls.baseUrl.length());
        }
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JsonUtil.toJson(body), JSON)).build();
        Logger.debug("---ApiClient---post " + url);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new StandardBaseResult<String>(ResponseCode.NETWORK_ERROR, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                StandardBaseResult<String> result;
                try {
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    JsonElement data = json.get("data");
                    String dataText = data == null || data.isJsonNull() ? null
                            : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                    result = new StandardBaseResult<>(json.get("code").getAsInt(),
                            json.has("message") && !json.get("message").isJsonNull()
                                    ? json.get("message").getAsString() : "", dataText);
                } catch (RuntimeException e) {
                    result = new StandardBaseResult<>(ResponseCode.NETWORK_ERROR,
                            "HTTP " + response.code() + " " + text, null);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final ResultCallback<String> callback, final StandardBaseResult<String> result) {
        mainHandler.post(() -> {
            if (result.getCode() == ResponseCode.PLATFORM_SUCCESS) {
                callback.onSuccess(result);
            } else {
                Logger.error("---ApiClient---fail " + result.getCode() + " " + result.getMessage());
                callback.onFail(result);
            }
        });
    }
}
