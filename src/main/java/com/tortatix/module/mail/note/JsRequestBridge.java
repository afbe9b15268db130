/*
 * Exposes postMessage to WebView JavaScript and forwards each message to the listener under the
 * source label "request"; with no listener the message is dropped.
 */
package com.tortatix.module.mail.note;

import android.webkit.JavascriptInterface;

public class JsRequestBridge {

    private OnJsRequestListener listener;

    public JsRequestBridge(OnJsRequestListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        if (listener != null) {
            listener.onJsRequestCallback("request", message);
        }
    }
}
