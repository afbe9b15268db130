/*
 * Network calls the crash SDK makes: app initialization, and uploading one crash file tagged with
 * its type, both reporting back through INetCallBack.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;

import java.io.File;

public interface INetInterface {

    void initApp(Context context, INetCallBack iNetCallBack);
    void reportCrash(Context context, int crashType, File file, INetCallBack iNetCallBack);
}
