/*
 * Receives text posted from a WebView response bridge, with its source label.
 */
package com.tortatix.module.mail.note;

public interface OnJsResponseListener {
    void onJsResponseCallback(String source, String response);


}
