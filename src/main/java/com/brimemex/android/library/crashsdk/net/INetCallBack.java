/*
 * Receives the outcome of a network call: either a parsed response or a failure code string.
 */
package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;

public interface INetCallBack {
    void onSuccess(ResponseJSON responseJSON);
    void onFailure(String code);
}
