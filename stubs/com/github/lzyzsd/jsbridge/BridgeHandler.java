// Stand-in for JsBridge (not served by the registry): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Native code the page calls by name; it answers the page through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
