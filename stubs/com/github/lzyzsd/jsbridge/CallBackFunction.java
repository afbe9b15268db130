// Stand-in for JsBridge (not served by the registry): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Carries an answer: from a native handler back to the page, or from the page back to native code. */
public interface CallBackFunction {
    void onCallBack(String data);
}
