/*
 * Contract for a push client: support check, registration, open callback and start-up.
 */
package com.tortatix.push.base;

import android.content.Context;

public interface PushClient {

    boolean isSupported(Context context);

    void register(String extra);

    void setOpenCallback(OpenCallback callback);

    void start();


}
