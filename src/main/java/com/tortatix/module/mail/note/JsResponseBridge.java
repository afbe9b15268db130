/*
 * Exposes postMessage to WebView JavaScript and forwards each message to the listener under the
 * source label "response"; with no listener the message is dropped.
 */
package com.tortatix.module.mail.note;

import android.webkit.JavascriptInterface;

public class JsResponseBridge {

    private OnJsResponseListener listener;

    public JsResponseBridge(OnJsResponseListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        if (listener != null) {
            listener.onJsResponseCallback("response", message);
        }
    }
}
