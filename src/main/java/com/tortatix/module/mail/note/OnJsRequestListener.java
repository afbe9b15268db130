/*
 * Receives text posted from a WebView request bridge, with its source label.
 */
package com.tortatix.module.mail.note;

public interface OnJsRequestListener {
    void onJsRequestCallback(String source, String request);
}
