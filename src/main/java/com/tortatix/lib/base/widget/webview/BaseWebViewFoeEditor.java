/*
 * A WebView for rich-text editing that shares BaseWebView's configure, cookie and HTML-loading
 * steps but keeps the platform's own selection menu. configure applies the view and WebSettings
 * choices and registers the image-click bridge. loadHtmlContent writes the account's session
 * cookies, clearing all others, and then loads the markup. The one- to three-argument constructors
 * register a JSInterface bridge whose callback discards what the page sends.
 */
package com.tortatix.lib.base.widget.webview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.user.Account;

import java.util.ArrayList;

/**
 * 富文本编辑专用webview：
 * 去除选词支持
 */
public class BaseWebViewFoeEditor extends WebView {

    public BaseWebViewFoeEditor(final Context context) {
        this(context, null);
    }

    public BaseWebViewFoeEditor(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Registers JSInterface so a page script calling JSInterface.callback finds the object.
     */
    public BaseWebViewFoeEditor(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        linkJSInterface();
    }

    public BaseWebViewFoeEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseWebViewFoeEditor(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void blockNetworkData(final boolean shouldBlockNetworkData) {
        final WebSettings settings = getSettings();
        settings.setBlockNetworkLoads(shouldBlockNetworkData);
    }

    private Account account;

    /**
     * Call this before loadHtmlContent so the cookies use this account; it also installs
     * WMWebViewClient and the imageOnClickListener bridge, both built from the same account.
     */
    public void configure(final Account user) {
        this.account = user;
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollbarOverlay(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setLongClickable(false);
        disableDisplayZoomControls();
        this.setInitialScale(100);

        final WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setMinimumFontSize(12);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses SINGLE_COLUMN layout on KitKat and later, NORMAL on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        settings.setDefaultTextEncodingName("utf-8");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        blockNetworkData(false);

        this.setWebViewClient(new WMWebViewClient(user));
        this.addJavascriptInterface(new JavascriptInterface(getContext(), user), "imageOnClickListener");
    }

    /**
     * Zoom buttons appear only when the device reports no multitouch support.
     */
    protected void disableDisplayZoomControls() {
        final PackageManager pm = this.getContext().getPackageManager();
        final boolean supportsMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        getSettings().setDisplayZoomControls(!supportsMultiTouch);
    }

    /**
     * The order matters: cookies are stored before the page starts any request, and resumeTimers
     * then restarts the JavaScript timers shared by all WebViews.
     */
    public void loadHtmlContent(final String htmlText) {
        setAppInfoCookies();
        loadDataWithBaseURL("about:blank", htmlText, "text/html", "charset=utf-8", null);
        this.resumeTimers();
    }

    private void setAppInfoCookies() {

        WMKV.getString("ssid", "");
        WMKV.getString("Coremail", "");
        WMKV.getString("Coremail.sid", "");

        // Without a configured account, the default from AccountStore is used; if that is null or
        // has no session, the cookie store is not touched.
        if (account == null) {
            account = AccountStore.getDefaultAccount();
        }

        if ( account != null && account.userSession != null) {
            ArrayList<String> cookies = new ArrayList<>();
            // Cookie values come from the session, and the URL passed on is the account's API base
            // URL.
            cookies.add("ssid=" + this.account.userSession.getSsid());
            cookies.add("Coremail.sid=" + this.account.userSession.sid);
            cookies.add("Coremail=" + this.account.userSession.coremail);
            syncCookie(EnvConfig.getAPIBaseURL(this.account), cookies);
        }

    }

    private void syncCookie (String url, ArrayList<String> cookies) {
        // removeAllCookie wipes the app-wide store, including cookies set by other WebViews,
        // before the three session cookies are added.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // 清除登录信息
        cookieManager.removeAllCookie();

        // 设置webview接受cookie
        cookieManager.setAcceptCookie(true);

        cookieManager.setAcceptThirdPartyCookies(this, true);

        if (cookies != null && cookies.size() > 0) {

            for (String cookie : cookies) {
                // Domain comes from EnvConfig for the same account, and Path=/ covers every path
                // under it.
                String sp = ";Domain=" + EnvConfig.getAPIDomain(account) + ";Path=/";
                cookieManager.setCookie(url, cookie+sp);
            }
        }
        // flush persists on API 21 and later; older releases sync through CookieSyncManager.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    //------------------copy/save notes-------------------
    @Override
    protected void onDetachedFromWindow() {
        // Defers straight to WebView; no action mode is tracked here to finish.
        super.onDetachedFromWindow();
    }

    public interface ActionSelectListener {
        void onClick(String title, String result);
    }

    /**
     * Exposes ActionSelectInterface to page script under the name JSInterface.
     */
    public void linkJSInterface() {
        this.addJavascriptInterface(new ActionSelectInterface(this), "JSInterface");
    }

    private void getSelectedData(String title) {
        String string = "(function getSelectedText() {"+
                "var txt;" +
                "var title = \"" + title + "\";" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}" +
                "JSInterface.callback(txt,title);" +
                "})()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript("javascript:"+string,null);
        } else {
            loadUrl("javascript:" + string);
        }
    }

    /**
     * Same bridge shape as BaseWebView's, so scripts calling JSInterface.callback(txt, title) run
     * in both views.
     */
    private class ActionSelectInterface {
        BaseWebViewFoeEditor mContext;

        /** Instantiate the interface and set the context */
        ActionSelectInterface(BaseWebViewFoeEditor c) {
            mContext = c;
        }

        /** Selection callback from the page; ignored in the editor */
        @android.webkit.JavascriptInterface
        public void callback(final String result, final String title) {

        }
    }
}
