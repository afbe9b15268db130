/*
 * Hosts a JsBridge WebView screen that loads the URL and title passed in the launching Intent,
 * under a title bar with back, close and a more menu. On startup, initData reads the extras and
 * the account. initView then wires the title bar and calls configure, which sets up the WebView
 * settings, clients and bridge handlers; session cookies are written for whitelisted hosts just
 * before the first load. Pages call the registered handlers to store or show share data, save an
 * image, open a WeChat mini program, jump to app screens or fetch the session ssid, and most
 * replies are JSON with code S_OK or EX. Whether the stored share data field is set decides if
 * sharing uses page-supplied data or falls back to sharing the activity's own title and url.
 */
package com.tortatix.lib.base.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.cache.WMemoryCache;
import com.tortatix.lib.base.config.GlobalConfig;
import com.tortatix.lib.base.dialog.CustomShareDialog;
import com.tortatix.lib.base.dialog.WebviewBottomSheetDialog;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.ShareCallbackResult;
import com.tortatix.lib.base.model.common.ShareInfoResult;
import com.tortatix.lib.base.model.common.ShareMiniInfoResult;
import com.tortatix.lib.base.model.jsbridge.GetTokenResult;
import com.tortatix.lib.base.model.jsbridge.GoAppPageResult;
import com.tortatix.lib.base.model.jsbridge.SaveImageResult;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.permission.RequestPermissionWrapper;
import com.tortatix.lib.base.permission.RequestPermissionWrapperKt;
import com.tortatix.lib.base.util.AppUtil;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.lib.base.widget.WebViewTitleBar;
import com.tortatix.lib.base.widget.webview.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the Intent extras k_title and k_url. The layout must contain the titleBar and webView
 * ids, because initView looks them up and later methods use both views directly.
 */
public class BaseWebViewActivity extends BaseActivity {

    /**
     * Starts as the k_title extra and is replaced by every non-empty page title from
     * onReceivedTitle. The webview-page jump clears it. Native shares use it as both title and
     * description.
     */
    protected String title;
    /**
     * Set from the Intent and only changed by the goAppPage webview-page jump, not by in-page
     * navigation. The more menu, native sharing and cookie injection use it; onGetToken checks
     * webView.getUrl() instead.
     */
    private String url;
    /**
     * Read in initData; setAppInfoCookies reads it again if it is still null.
     */
    private Account account;

    /**
     * Kept so both JS share paths can refuse to open a second dialog while this one is showing.
     */
    private CustomShareDialog shareDialog;
    /**
     * Null until the page calls setShareInfo, or calls showShare with a var. While non-null, the
     * more menu and showShare use page data instead of native sharing.
     */
    private ShareInfoResult shareInfoResult;   // 分享数据
    private WebViewTitleBar titleBar;
    private BridgeWebView webView;

    /**
     * Used only by onSaveImage to write a downloaded bitmap to the album.
     */
    private RequestPermissionWrapper requestPermissionWrapper;

    public BaseWebViewActivity() {
        // Created in the constructor, so it exists before any lifecycle callback runs.
        requestPermissionWrapper = RequestPermissionWrapperKt.addRequestPermissionWrapper(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_base_web_view_act;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skin colors are applied again on every resume, so a theme change made on another screen
        // shows up when the user returns.
        ChangeSkinManager.getInstance().setStatusColors(this);

        int titleColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        titleBar.setLeftImageColor(titleColor);
        titleBar.setCloseImageColor(titleColor);
        titleBar.setRightImageColor(titleColor);

        int backgroundColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor();
        titleBar.setRootDrawable(backgroundColor);
        titleBar.setTitleColor(titleColor);

        // The page is told it is visible after the native chrome has been recoloured.
        onResumeH5Page();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResumeH5Page, so the page gets one disappear event for each appear event.
        onPauseH5Page();
    }

    private void onResumeH5Page() {
        // Sends an empty payload to the page's viewDidAppear handler; the page's reply is only
        // logged.
        webView.callHandler("viewDidAppear","", message -> Log.e("BaseWebViewActivity", message));
    }

    private void onPauseH5Page() {
        // Same as onResumeH5Page, but for the page's viewDidDisAppear handler.
        webView.callHandler("viewDidDisAppear", "", message -> Log.e("BaseWebViewActivity", message));
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras leave title or url null; initView passes them on unchanged to the label
        // and to loadUrl.
        title = getIntent().getStringExtra("k_title");
        url = getIntent().getStringExtra("k_url");
        account = AccountStore.getDefaultAccount();

        // The Weibo SDK is set up before any share path can be reached from the menu or the page.
        ShareUtils.initWbSdk(this);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        webView = findViewById(R.id.webView);

        // The hardware back key steps back through WebView history when it can. Returning false
        // otherwise lets the activity's normal back handling close the screen.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_BACK &&
                    webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            return false;
        });
        // The title bar back button follows the same rule: go back in history first, finish only
        // on the first page.
        titleBar.setBackOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });

        titleBar.setCloseOnClickListener(v -> finish());
        titleBar.setRightOnClickListener(view -> showMoreDialog());
        // Shows the Intent title until the page reports its own title.
        titleBar.setLabelText(title);

        // configure must run before loadUrl so the clients and bridge handlers are in place for
        // the first page. Cookies are set after it so they exist before the request is sent.
        configure();

        setAppInfoCookies();
        webView.loadUrl(url);
    }

    /**
     * Builds a four-item bottom sheet whose tags "0" to "3" are handled by the switch below. The
     * current url is shown as the sheet title.
     */
    private void showMoreDialog() {
        List<DialogBean> dataList = new ArrayList<>();
        dataList.add(new DialogBean("0", "刷新"));
        dataList.add(new DialogBean("1", "复制链接"));
        dataList.add(new DialogBean("2", "用浏览器打开"));
        dataList.add(new DialogBean("3", "分享"));
        WebviewBottomSheetDialog dialog = new WebviewBottomSheetDialog(this);
        dialog.setData(dataList)
                .setTitle(url)
                .setOnClickListener(tag -> {
                    switch (tag){
                        case "0":   // 刷新
                            webView.reload();
                            break;
                        case "1":   // 复制链接
                            AppUtil.copyToClipboard(this, url);
                            break;
                        case "2":   // 用浏览器打开
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(url)));
                            break;
                        case "3":   // 分享
                            // Share uses the page-supplied data if the page has stored any;
                            // otherwise it natively shares the current title and url.
                            if (shareInfoResult != null) {
                                showShareDialogForJS(null);
                            } else {
                                showShareDialogForNative(url);
                            }
                            break;
                    }
                    // Every tag, known or not, closes the sheet after its action.
                    dialog.dismiss();
                }).show();

    }

    /**
     * Native sharing passes the activity title as both title and description together with the
     * given url. Weibo receives only the url.
     */
    private void showShareDialogForNative(final String url) {
        List<DialogBean> dataList = new ArrayList<>();
        dataList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        dataList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        dataList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
        dataList.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        dataList.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        CustomShareDialog dialog = new CustomShareDialog(this);
        dialog.setData(dataList)
                .setOnItemClickListener(tag -> {
            switch (tag) {
                case "weixin":
                    ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this, this.title, this.title, url);
                    break;
                case "weixin_friends":
                    ShareUtils.shareWeixinFriends(BaseWebViewActivity.this, this.title, this.title, url);
                    break;
                case "weibo":
                    ShareUtils.shareWeiboWithText(BaseWebViewActivity.this, url);
                    break;
                case "qq":
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, this.title, this.title, url, false);
                    break;
                case "qq_zone":
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, this.title, this.title, url, true);
                    break;
            }
            // The sheet closes after any item click; its own click listener also closes it.
            dialog.dismiss();
        }).setOnClickListener(v -> dialog.dismiss())
                .show();
    }


    /**
     * Sets up rendering, zoom, storage and user agent, then installs the URL interceptor, the
     * title listener, the bridge handlers and the download handler.
     */
    public void configure() {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setLongClickable(false);
        webView.setInitialScale(100);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setAllowFileAccess(true);
        // Remote debugging of WebView contents is on only when the app is built debuggable.
        BridgeWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = webView.getSettings();

        String originUserAgent = webSettings.getUserAgentString();
        // The leading space keeps the suffix apart from the stock agent. With version name 1.0 and
        // channel 7 the agent ends in " Wmmail/1.0/7", which pages can read to detect this app.
        String newUserAgent = " Wmmail/" + WMemoryCache.getInstance().getVersionName() + "/" + WMemoryCache.getInstance().getChannelId();
        webSettings.setUserAgentString(originUserAgent + newUserAgent);

        webSettings.setSupportZoom(true); // 支持缩放
        // Text is never drawn below 12px. Text zoom is fixed at 100, so the page text size does
        // not follow the user's font scale setting.
        webSettings.setMinimumFontSize(12);
        webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
        // The wide viewport together with overview mode makes desktop-width pages load zoomed out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);// 扩大比例的缩放
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setTextZoom(100);


        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // DOM storage and databases are enabled so pages that keep state in web storage work.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        getApplication().getCacheDir().getAbsolutePath();
        webView.getSettings().setDatabaseEnabled(true);
        // SINGLE_COLUMN is used from KitKat on, and NORMAL on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 版本适配
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Link clicks go to the internal-action check first, using the current default account,
        // then to the special-URL check. Whichever returns true consumes the load. Only when
        // neither does is the URL passed to BridgeWebViewClient, which also handles the bridge's
        // own message URLs.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlInterceptor.processInternalAction(AccountStore.getDefaultAccount(), url)) {
                    return true;
                }
                if (UrlInterceptor.processSpecialUrl(BaseWebViewActivity.this, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (!TextUtils.isEmpty(title)) {
                    BaseWebViewActivity.this.title = title;
                    titleBar.setLabelText(title);
                }
            }
        });

        // Handlers are registered before the first loadUrl so a page can call them as soon as it
        // loads.
        initRegisterHandler();

        // Downloads are not saved inside the app. The URL is handed to any browsable app through
        // ACTION_VIEW.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
    }


    /**
     * Each handler gets the raw JSON string from the page and a CallBackFunction for the reply;
     * the last five only hand both on to an on... method.
     */
    private void initRegisterHandler() {
        // 分享接口：保存分享数据
        webView.registerHandler("setShareInfo", (data, function) -> {
            try {
                Gson gson = new Gson();
                // The parsed object is stored as is. An empty payload parses to null, which clears
                // the stored share data.
                shareInfoResult = gson.fromJson(data, ShareInfoResult.class);

                ShareCallbackResult callbackBean = new ShareCallbackResult();
                callbackBean.code = "S_OK";
                function.onCallBack(gson.toJson(callbackBean));
            } catch (Exception e) { // 数据不合法
                ShareCallbackResult callbackBean = new ShareCallbackResult();
                callbackBean.code = "EX";
                callbackBean.message = "参数无效,JSON格式错误";
                function.onCallBack(new Gson().toJson(callbackBean));
            }
        });

        // 分享接口：展示分享弹框
        webView.registerHandler("showShare", (data, function) -> {
            Gson gson = new Gson();
            ShareInfoResult result;
            try {
                result = gson.fromJson(data, ShareInfoResult.class);
            } catch (Exception e) { // 数据不合法
                sendShareResult(function, null, "EX", "参数无效,JSON格式错误");
                return;
            }
            // Stored data is replaced only when the payload carries a var. Otherwise data saved
            // earlier by setShareInfo is reused.
            if (result != null && result.getVar() != null) {
                shareInfoResult = result;
            }

            // With no page data at all, the share falls back to the native title and url, and no
            // reply is sent to the page.
            if (shareInfoResult != null) {
                showShareDialogForJS(function);
            } else {
                showShareDialogForNative(url);
            }
        });


        webView.registerHandler("showTempShare", (data, function) -> {
            onShowTempShare(data, function);
        });

        webView.registerHandler("saveImage", (data, function) -> {
            onSaveImage(data, function);
        });

        webView.registerHandler("openMiniprogram", (data, function) -> {
            onOpenMiniprogram(data, function);
        });

        webView.registerHandler("goAppPage", (data, function) -> {
            onGoAppPage(data, function);
        });

        webView.registerHandler("getToken", (data, function) -> {
            onGetToken(data, function);
        });


    }

    /**
     * The whitelist check uses the host of the page currently loaded, not the url field, because
     * in-page navigation can move to another host. Replies are: the ssid inside var on success, EX
     * if reading the session throws, and EX if the host is not whitelisted.
     */
    private void onGetToken(String date, CallBackFunction function) {
        String currentUrl = webView.getUrl();
        if (currentUrl != null && isInWhiteDomain(currentUrl)) {
            try {
                String ssid = AccountStore.getDefaultSession().getSsid();
                GetTokenResult result = new GetTokenResult();
                result.var = new GetTokenResult.GetTokenItem();
                result.var.ssid = ssid;

                if (function != null) {
                        function.onCallBack(new Gson().toJson(result));
                }
            } catch (Exception e) {
                if (function != null) {
                    GetTokenResult result = new GetTokenResult();
                    result.code = "EX";
                    result.message = "获取ssid失败";
                    function.onCallBack(new Gson().toJson(result));
                }
            }
        } else {
            if (function != null) {
                BaseResult result = new BaseResult();
                result.code = "EX";
                result.message = "域名不在白名单";
                function.onCallBack(new Gson().toJson(result));
            }
        }
    }

    /**
     * 应用内页面跳转
     */
    private void onGoAppPage(String data, CallBackFunction function) {
        // Maps var.path to an ARouter route or an in-place reload. An unknown path does nothing
        // but still replies S_OK. A payload with no var gets no reply.
        GoAppPageResult result;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(data, GoAppPageResult.class);
        } catch (Exception e) { // 数据不合法
            if (function != null) {
                BaseResult callbackBean = new BaseResult();
                callbackBean.code = "EX";
                callbackBean.message = "参数无效,JSON格式错误";
                function.onCallBack(new Gson().toJson(callbackBean));
            }
            return;
        }

        if (result != null && result.var != null) {
            if ("future-write".equals(result.var.path)) {
                ARouter.getInstance().build("/sns/composeFutureActivity").navigation(mContext);
            } else if ("future-list".equals(result.var.path)) {
                // The flag is set before the main screen opens on tab 1, so that screen can read
                // it when it starts.
                WMKV.setBoolean("k_is_card_task", true);
                ARouter.getInstance().build("/mail/mainActivity").withInt("k_index_tab", 1).navigation(mContext);
            } else if ("inbox-list".equals(result.var.path)) {
                ARouter.getInstance().build("/mail/mainActivity").withInt("k_index_tab", 0).navigation(mContext);
            } else if ("mine-info".equals(result.var.path)) {
                ARouter.getInstance().build("/user/profileActivity").navigation(mContext);
            } else if ("webview-page".equals(result.var.path)) {
                // The title is cleared so onReceivedTitle fills it from the new page. Without
                // parameters the current url is simply loaded again.
                title = "";
                if (result.var.parameters != null) {
                    url = result.var.parameters.url;
                }
                webView.loadUrl(url);
            }
            if (function != null) {
                GoAppPageResult callbackBean = new GoAppPageResult();
                callbackBean.code = "S_OK";
                callbackBean.message = "跳转成功";
                function.onCallBack(new Gson().toJson(callbackBean));
            }
        }

    }

    /**
     * 唤醒微信小程序
     */
    private void onOpenMiniprogram(String data, CallBackFunction function) {
        // An empty payload opens the default mini program; otherwise the page's wxappid and path
        // are used. The release build type is always requested.
        ShareMiniInfoResult result = null;
        if (!TextUtils.isEmpty(data)) {
            result = new Gson().fromJson(data, ShareMiniInfoResult.class);
        }
    
        String  appID = "YOUR_WEIXIN_APP_ID"; //appid
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    
        if (result != null && result.getVar() != null) {
            req.userName = result.getVar().wxappid;
            req.path = result.getVar().path;
        } else {
            req.userName = "YOUR_MINI_PROGRAM_ID";    // 默认小程序的原始 id
        }
    
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 使用传入的分享数据展示分享弹框
     */
    private void onShowTempShare(String data, CallBackFunction function) {
        // Unlike showShare, the parsed data is used for this one dialog only and is not stored in
        // shareInfoResult, so later menu shares are unaffected.
        Gson gson = new Gson();
        ShareInfoResult result;
        try {
            result = gson.fromJson(data, ShareInfoResult.class);
        } catch (Exception e) { // 数据不合法
            sendShareResult(function, null, "EX", "参数无效,JSON格式错误");
            return;
        }
        // An empty payload parses to null and falls back to the native share of the current title
        // and url.
        if (result != null) {
            showShareDialogForJS(result, function);
        } else {
            showShareDialogForNative(url);
        }
        
    }

    /**
     * 保存图片
     */
    private void onSaveImage(String data, CallBackFunction function) {
        // Checks that var.url is present, then downloads the image at full size on a new thread
        // and saves it to the album on the UI thread.
        SaveImageResult result;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(data, SaveImageResult.class);
        } catch (Exception e) { // 数据不合法
            if (function != null) {
                BaseResult callbackBean = new BaseResult();
                callbackBean.code = "EX";
                callbackBean.message = "参数无效,JSON格式错误";
                function.onCallBack(new Gson().toJson(callbackBean));
            }
            return;
        }
        if (result != null && result.var != null && !TextUtils.isEmpty(result.var.url)) {
            String url = result.var.url;
            
            // Glide's get() blocks until the download finishes, so it must not run on the main
            // thread.
            new Thread(() -> {
                try {
                    Bitmap bitmap = Glide.with(mContext)
                            .load(url)
                            .asBitmap()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if (bitmap != null) {
                        // Saving is posted back to the UI thread, where the permission wrapper can
                        // ask for storage access if needed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestPermissionWrapper.savePhoto2Album(bitmap, true, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (function != null) {
                        // The failure reply goes through the UI thread so the bridge callback runs
                        // on the main thread.
                        runOnUiThread(() -> {
                            BaseResult callbackBean = new BaseResult();
                            callbackBean.code = "EX";
                            callbackBean.message = "图片下载失败";
                            function.onCallBack(new Gson().toJson(callbackBean));
                        });
                    }
                }
            }).start();
        } else {
            if (function != null) {
                BaseResult callbackBean = new BaseResult();
                callbackBean.code = "EX";
                callbackBean.message = "url为空";
                function.onCallBack(new Gson().toJson(callbackBean));
            }
        }
    }

    /**
     * 使用页面设置的分享数据展示分享弹框
     */
    private void showShareDialogForJS(final CallBackFunction callback) {
        if (shareDialog != null && shareDialog.isShowing()) return;

        final ShareInfoResult.ShareItem weixinMiniShareInfo = shareInfoResult.getWeixinMiniShareInfo();
        final ShareInfoResult.ShareItem shareItem = shareInfoResult.getCommonShareInfo();
        
        List<DialogBean> dataList = new ArrayList<>();
        if (weixinMiniShareInfo != null && shareItem == null){ // 只有微信分享
            dataList.add(new DialogBean("weixin_mini", "微信", R.drawable.ic_share_weixin));
        } else {
            if (weixinMiniShareInfo != null) {
                dataList.add(new DialogBean("weixin_mini", "微信", R.drawable.ic_share_weixin));
            } else {
                dataList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
            }
            dataList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
            dataList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
            dataList.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
            dataList.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));
        }

        // 只有一个分享方式
        if (dataList.size() == 1) {
            // Example: mini info set and common info null gives a list of size 1 with tag
            // weixin_mini, which is shared directly.
            String tag = dataList.get(0).tag;
            share(callback, tag, weixinMiniShareInfo, shareItem);

            return;
        }

        // The dialog is kept in the field so a second call while it is showing returns early.
        shareDialog = new CustomShareDialog(this);
        shareDialog.setData(dataList).setOnItemClickListener(tag -> {
            share(callback, tag, weixinMiniShareInfo, shareItem);
            shareDialog.dismiss();
        }).setOnClickListener(v -> shareDialog.dismiss())
                .show();
    }

    /**
     * Same as the single-argument overload, but takes its data from the given result instead of
     * the stored field, so a temporary share leaves the stored data alone.
     */
    private void showShareDialogForJS(ShareInfoResult result, final CallBackFunction callback) {
        if (shareDialog != null && shareDialog.isShowing()) return;

        final ShareInfoResult.ShareItem weixinMiniShareInfo = result.getWeixinMiniShareInfo();
        final ShareInfoResult.ShareItem shareItem = result.getCommonShareInfo();

        List<DialogBean> dataList = new ArrayList<>();
        if (weixinMiniShareInfo != null && shareItem == null){ // 只有微信分享
            dataList.add(new DialogBean("weixin_mini", "微信", R.drawable.ic_share_weixin));
        } else {
            if (weixinMiniShareInfo != null) {
                dataList.add(new DialogBean("weixin_mini", "微信", R.drawable.ic_share_weixin));
            } else {
                dataList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
            }
            dataList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
            dataList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
            dataList.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
            dataList.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));
        }

        // 只有一个分享方式
        if (dataList.size() == 1) {
            String tag = dataList.get(0).tag;
            share(callback, tag, weixinMiniShareInfo, shareItem);

            return;
        }

        shareDialog = new CustomShareDialog(this);
        shareDialog.setData(dataList).setOnItemClickListener(tag -> {
            share(callback, tag, weixinMiniShareInfo, shareItem);
            shareDialog.dismiss();
        }).setOnClickListener(v -> shareDialog.dismiss())
                .show();
    }

    /**
     * Starts the share matching shareType, using the page's item when there is one and the
     * activity title and url otherwise. The S_OK reply is sent right after the share starts; for
     * image shares it goes out before the thumbnail download ends. So it means the share was
     * started, not that it was completed.
     */
    private void share(final CallBackFunction callback, String shareType, final ShareInfoResult.ShareItem weixinMiniData,
                             final ShareInfoResult.ShareItem data) {
        switch (shareType) {
            case "weixin_mini":
                // When a thumbnail URL is present, the share waits for Glide. Success passes the
                // bitmap, and a load failure still shares, just without a thumbnail.
                if (!TextUtils.isEmpty(weixinMiniData.imgUrl)) {
                    // 下载图片, 然后分享
                    Glide.with(BaseWebViewActivity.this)
                            .load(weixinMiniData.imgUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    ShareUtils.shareWeixinMini(BaseWebViewActivity.this, weixinMiniData, null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ShareUtils.shareWeixinMini(BaseWebViewActivity.this, weixinMiniData, resource);
                                }
                            });
                } else {
                    ShareUtils.shareWeixinMini(BaseWebViewActivity.this, weixinMiniData, null);
                }

                break;
            case "weixin":
                if (data != null) {
                    final ShareInfoResult.ShareItem shareItem = data;
                    // The web-page share uses the page's title, desc and link, with a thumbnail if
                    // it downloads.
                    if (!TextUtils.isEmpty(shareItem.imgUrl)) {
                        // 下载图片, 然后分享
                        Glide.with(BaseWebViewActivity.this)
                                .load(shareItem.imgUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this,  null, shareItem.title, shareItem.desc, shareItem.link);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this, resource, shareItem.title, shareItem.desc, shareItem.link);
                                    }
                                });
                    } else {
                        ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this,  null, shareItem.title, shareItem.desc, shareItem.link);
                    }
                } else if (data != null) {
                    ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this, data.title, data.title, data.link);
                } else {
                    // With no page item, WeChat gets the activity title for both title and
                    // description, plus the url field.
                    ShareUtils.shareWeixinWebPage(BaseWebViewActivity.this, this.title, this.title, url);
                }

                break;
            case "weixin_friends":
                if (data != null) {
                    ShareUtils.shareWeixinFriends(BaseWebViewActivity.this, data.title, data.title, data.link);
                } else {
                    ShareUtils.shareWeixinFriends(BaseWebViewActivity.this, this.title, this.title, url);
                }
                break;
            case "weibo":
                if (data != null) {
                    ShareUtils.shareWeiboWithText(BaseWebViewActivity.this, data.link);
                } else {
                    ShareUtils.shareWeiboWithText(BaseWebViewActivity.this, url);
                }
                break;
            case "qq":
                if (data != null) {
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, data.title, data.title, data.link, false);
                } else {
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, this.title, this.title, url, false);
                }
                break;
            case "qq_zone":
                if (data != null) {
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, data.title, data.title, data.link, true);
                } else {
                    ShareUtils.shareQQCard(BaseWebViewActivity.this, this.title, this.title, url, true);
                }
                break;
        }

        // 分享回调
        sendShareResult(callback, shareType, "S_OK", "分享成功");
    }



    /**
     * Does nothing when there is no callback or the code is empty. var.type carries the share
     * type, which is null for parse-error replies.
     */
    private void sendShareResult(CallBackFunction function, String shareType, String code, String message) {
        if (function == null || TextUtils.isEmpty(code)) {
            return;
        }

        Gson gson = new Gson();
        ShareCallbackResult result = new ShareCallbackResult();
        result.code = code;
        result.message = message;
        
        ShareCallbackResult.ShareResult var = new ShareCallbackResult.ShareResult();
        var.type = shareType;
        result.setVar(var);
        function.onCallBack(gson.toJson(result));
    }


    /**
     * Returns true only when the URL has a host that matches at least one non-empty whitelist
     * entry. A URL with no host, such as a bare path, is rejected.
     */
    private boolean isInWhiteDomain(String url) {
        Uri  uri = Uri.parse(url);

        String host = uri.getHost();
        boolean isInWhite = false;
        for (String whiteHost : GlobalConfig.getDomainWhiteList()) {
            if (host != null && !TextUtils.isEmpty(whiteHost) && isHostMatch(host, whiteHost)) {
                isInWhite = true;
                break;
            }
        }
        return isInWhite;
    }

    /**
     * The comparison ignores case. An entry with a leading dot matches by suffix only:
     * ".example.com" matches "a.example.com" but not "example.com". An entry without a dot matches
     * the same host or any subdomain: "example.com" matches "example.com" and "m.example.com" but
     * not "badexample.com".
     */
    private boolean isHostMatch(String host, String whiteHost) {
        String h = host.toLowerCase();
        String w = whiteHost.toLowerCase();
        if (w.startsWith(".")) {
            return h.endsWith(w);
        }
        return h.equals(w) || h.endsWith("." + w);
    }

    /**
     * The three session cookies are written only when an account with a session exists and the
     * Intent url's host is whitelisted, so other sites never receive them.
     */
    private void setAppInfoCookies() {
        if(account == null) {
            account = AccountStore.getDefaultAccount();
        }
        if (account != null && account.userSession != null && isInWhiteDomain(url)) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("ssid=" + account.userSession.getSsid());
            arrayList.add("Coremail.sid=" + account.userSession.sid);
            arrayList.add("Coremail=" + account.userSession.coremail);

            syncCookie(url, arrayList);
        }

    }

    private void syncCookie(String url, ArrayList<String> cookies) {
        Uri uri = Uri.parse(url);
        // Creating the sync manager is needed for the sync() call on releases before Lollipop.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        // Every stored cookie, from any site, is removed before the session cookies are written,
        // so stale session values cannot remain.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView so pages it loads can send cookies to
        // other hosts.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        if (cookies != null && cookies.size() > 0) {
            for (String cookie : cookies) {
                // Domain is the url host with a leading dot, so subdomains get the cookie too.
                // Example: host m.example.com gives "ssid=...;Domain=.m.example.com;Path=/".
                cookieManager.setCookie(url, cookie + ";Domain=." + uri.getHost() + ";Path=" + "/");
            }
        }
        // flush() writes the cookies to storage from Lollipop on; older releases use
        // CookieSyncManager.sync() instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
