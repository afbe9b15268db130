package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;

/**
 * 网络请求回调
 */
public interface NetCallback {

    /**
     * 请求失败回调
     */
    void onError(String msg);

    /**
     * 请求成功回调
     *
     * @param responseJSON 响应体反序列化后的对象
     */
    void onResponse(ResponseJSON responseJSON);
}
