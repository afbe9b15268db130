/*
 * Web view client that passes link clicks, together with the account given at construction, to
 * UrlInterceptor. It cancels loading on any SSL certificate error, and after each page finishes it
 * injects a script that shrinks tables wider than the page.
 */
package com.tortatix.lib.base.widget.webview;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.lib.base.model.user.Account;

public class WMWebViewClient extends WebViewClient {

  /**
   * Passed to UrlInterceptor to build the prefix for signed in-app actions.
   */
  private Account account;

  public WMWebViewClient(Account user) {
    this.account = user;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    scaleTables(view);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true keeps the web view from loading the URL, so every link a handler claims,
    // including any non-empty http(s) link, is not navigated in place.
    return UrlInterceptor.interceptor(view.getContext(), account, url);
  }

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
    // 证书校验失败时取消加载
    sslErrorHandler.cancel();
  }

  @SuppressWarnings("All")
  private void scaleTables(WebView webView) {
    // For each outermost table wider than the body, rate = bodyWidth / tableWidth. E.g. a 360px
    // body and a 720px table give 0.5, so a 400px-tall table is scaled from its top-left corner
    // inside a new wrapper div set to 200px, and the layout shrinks with it. Nested tables are
    // skipped, and setTimeout 0 defers the pass until the current script work ends.
    String jsString =
        "// td { white-space: initial !important; }\n"
            + "setTimeout(window.fixLargeTable = function fixLargeTable() {\n"
            + "    const bodyWidth = document.body.offsetWidth;\n"
            + "    const bodyHeight = document.body.offsetHeight;\n"
            + "    for (const tbl of document.body.querySelectorAll('table')) {\n"
            + "      if (tbl.parentNode.closest('table')) {continue;}\n"
            + "\n"
            + "      const rate = bodyWidth / tbl.offsetWidth;\n"
            + "      const heightPercent = tbl.offsetHeight / bodyHeight; //&& heightPercent < 0.5 \n"
            + "      if (rate < 1 ) {\n"
            + "const nh = tbl.offsetHeight * rate; const p = document.createElement('div'); tbl.parentNode.insertBefore(p, tbl); p.appendChild(tbl); p.style.height = `${nh}px`;"
            + "        tbl.style.transform = `scale(${rate})`;\n"
            + "        tbl.style.transformOrigin = '0 0';\n"
            + "      }\n"
            + "    }\n"
            + "}, 0);";
    webView.evaluateJavascript(
        jsString,
        value -> {
          Log.e("gxt", "callback execute!");
        });
  }
}
