/*
 * Hosts a captcha page from the app assets in a JS-bridge WebView inside a near-full-screen
 * dialog. When the page finishes loading, it receives the appId and capTicket from the
 * InitRiskVar. The page answers through the getCapTicket handler with a JSON result, whose ticket
 * goes to RiskManager and then to OnCapTicketCallback, or through closeWebView to ask the owner to
 * hide the dialog. Closing is left to OnHideListener; nothing here dismisses the dialog.
 */
package com.tortatix.lib.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.databinding.BaseDialogSliderCertificationBinding;
import com.tortatix.lib.base.model.user.CapTicketResult;
import com.tortatix.lib.base.model.user.InitRiskResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.util.SizeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：滑块验证
 */
public class SliderCertificationDialog extends Dialog {

    private BridgeWebView webView;
    private Activity activity;

    private Handler handler;

    private OnCapTicketCallback onCapTicketCallback;
    private OnHideListener onHideListener;
    private InitRiskResult.InitRiskVar varBean;
    private boolean secondCalled;
    private Context context;

    /**
     * varBean may be null, in which case the page loads but is never sent an appId or ticket.
     */
    public SliderCertificationDialog(@NonNull Activity activity, InitRiskResult.InitRiskVar varBean) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.varBean = varBean;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setOnCapTicketCallback(OnCapTicketCallback onCapTicketCallback) {
        this.onCapTicketCallback = onCapTicketCallback;
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    public void setSecondCalled(boolean secondCalled) {
        this.secondCalled = secondCalled;
    }

    public boolean getSecondCalled() {
        return secondCalled;
    }

    public interface OnHideListener {
        void onHideDialog(Dialog dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseDialogSliderCertificationBinding binding = BaseDialogSliderCertificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        webView = binding.webView;
        initView();
        initData();
    }

    private void initView() {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // horizontalMargin is a fraction of the screen width, so the SizeUtil.dip2px result for 20
        // is divided by widthPixels; for example 60 px on a 1080 px screen gives about 0.056.
        lp.horizontalMargin = (float) SizeUtil.dip2px(getContext(), 20) / getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);

    }

    private void initData() {
        webView.loadUrl("file:///android_asset/aicaptcha.html");
        BridgeWebViewClient webViewClient = new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // super.onPageFinished runs first so the bridge library's own page-load handling
                // still happens before the init call.
                super.onPageFinished(view, url);
                if (varBean != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("appId", varBean.appId);
                    map.put("capTicket", varBean.capTicket);
                    // The init payload is a JSON object holding appId and capTicket; the page's
                    // reply is ignored.
                    webView.callHandler("captchainit", new Gson().toJson(map), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.registerHandler("getCapTicket", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // data is parsed as CapTicketResult JSON; the result is acted on only when
                    // code equals S_OK and var is non-null, and any other result is dropped
                    // without notice.
                    CapTicketResult ticketResult = new Gson().fromJson(data, CapTicketResult.class);
                    if (ticketResult != null && "S_OK".equals(ticketResult.code) && ticketResult.var != null) {
                        // The ticket is saved in RiskManager before the callback runs, so a
                        // callback reading RiskManager sees the new value.
                        RiskManager.getInstance().putSecCode(ticketResult.var.capTicket);
                        if (onCapTicketCallback != null) {
                            onCapTicketCallback.onCapTicketChanged(ticketResult.var.capTicket);
                        }
                    }
                } catch (Exception e) {
                    // Both parse failures and exceptions thrown by the callback land here and are
                    // shown as a short toast with the exception's message.
                    ToastManager.showToastMessage(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
        webView.registerHandler("closeWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page asks to close, but only the listener acts on it; without a listener the
                // dialog stays open.
                if (onHideListener != null) {
                    onHideListener.onHideDialog(SliderCertificationDialog.this);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alert text from the page is logged at error level and then handled by the
                // default WebChromeClient behaviour.
                Log.e("zh99", "m=" + message);
                return super.onJsAlert(view, url, message, result);
            }

        });
    }


    public interface OnCapTicketCallback {
        void onCapTicketChanged(String ticket);
    }
}
