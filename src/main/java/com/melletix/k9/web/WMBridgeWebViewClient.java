/*
 * Subclasses the jsbridge BridgeWebViewClient without adding behavior, passing the given
 * BridgeWebView straight to its constructor.
 */
package com.melletix.k9.web;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class WMBridgeWebViewClient extends BridgeWebViewClient {
    public WMBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
