// Stand-in for JsBridge (not served by the registry): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a message bridge to its page. Once a page has loaded, the page script below gives
 * it window.WebViewJavascriptBridge: registerHandler(name, fn(data, answer)), callHandler(name,
 * data, fn(answer)) and init(fn) for messages with no handler. Messages are JSON objects: a call
 * carries handlerName, data and, when an answer is wanted, callbackId; an answer carries responseId
 * and responseData. The page sends through the JavaScript interface "AndroidBridge"; native code
 * sends by evaluating WebViewJavascriptBridge._handleMessageFromNative(json). Calls made before the
 * page has loaded wait until it has.
 */
public class BridgeWebView extends WebView {
    static final String INTERFACE_NAME = "AndroidBridge";
    private static final String PAGE_SCRIPT = "(function() {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var handlers = {}, callbacks = {}, seq = 0;\n"
            + "  function send(message) { window." + INTERFACE_NAME + ".send(JSON.stringify(message)); }\n"
            + "  function text(data) { return data == null || typeof data === 'string' ? data : JSON.stringify(data); }\n"
            + "  window.WebViewJavascriptBridge = {\n"
            + "    init: function(handler) { handlers[''] = handler; },\n"
            + "    registerHandler: function(name, handler) { handlers[name] = handler; },\n"
            + "    callHandler: function(name, data, callback) {\n"
            + "      var message = {handlerName: name, data: text(data)};\n"
            + "      if (callback) { message.callbackId = 'js_' + (++seq); callbacks[message.callbackId] = callback; }\n"
            + "      send(message);\n"
            + "    },\n"
            + "    _handleMessageFromNative: function(json) {\n"
            + "      var message = JSON.parse(json);\n"
            + "      if (message.responseId) {\n"
            + "        var callback = callbacks[message.responseId];\n"
            + "        delete callbacks[message.responseId];\n"
            + "        if (callback) { callback(message.responseData); }\n"
            + "        return;\n"
            + "      }\n"
            + "      var handler = handlers[message.handlerName] || handlers[''];\n"
            + "      if (handler) {\n"
            + "        handler(message.data, function(answer) {\n"
            + "          if (message.callbackId) { send({responseId: message.callbackId, responseData: text(answer)}); }\n"
            + "        });\n"
            + "      }\n"
            + "    }\n"
            + "  };\n"
            + "  var ready = document.createEvent('Events');\n"
            + "  ready.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  document.dispatchEvent(ready);\n"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> pending = new ArrayList<>();
    private int nextCallbackId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageChannel(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** The handler answers calls that the page makes under this name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of this name; its answer comes to the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String id = "native_" + (++nextCallbackId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
            dispatch(message.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(String json) {
        if (pending != null) {
            pending.add(json);
        } else {
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");", null);
        }
    }

    /** Called by BridgeWebViewClient when a page has loaded: installs the page side, then sends what waited. */
    void onBridgePageFinished() {
        evaluateJavascript(PAGE_SCRIPT, null);
        List<String> waiting = pending;
        pending = null;
        if (waiting != null) {
            for (String json : waiting) {
                dispatch(json);
            }
        }
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }

    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(text(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        if (handler == null) {
            return;
        }
        String callbackId = text(message, "callbackId");
        handler.handler(text(message, "data"), answer -> {
            if (callbackId == null) {
                return;
            }
            try {
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", answer);
                dispatch(response.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** What the page reaches as window.AndroidBridge; its calls come on a page thread. */
    public class PageChannel {
        @JavascriptInterface
        public void send(String json) {
            mainHandler.post(() -> receive(json));
        }
    }
}
