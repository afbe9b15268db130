/*
 * Opens BaseWebViewActivity with url and title extras and drives its BridgeWebView through
 * Robolectric's ShadowWebView. pageCalls plays the page side of the JS bridge, and each answer
 * from the app is read back from the last evaluated JavaScript. The first test covers
 * setShareInfo, a goAppPage jump that loads a new URL in the same view, and a mailto: link that
 * raises the bottom sheet whose copy action fills the clipboard. The second gives the default
 * account a session and checks that getToken answers with its ssid once the page has moved to
 * another site.
 */
package com.tortatix.lib.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.WebviewBottomSheetDialog;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * B4: an H5 page in BaseWebViewActivity talks to the app through the JS bridge (share data,
 * in-app jumps) and its mailto: links open the address sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    /**
     * Finds the object registered as "AndroidBridge" and calls its send(String) by reflection, as
     * page script would; idling the main looper then lets the handler run and evaluate its
     * callback script.
     */
    private static void pageCalls(ShadowWebView page, String json) throws Exception {
        Object channel = page.getJavascriptInterface("AndroidBridge");
        Method send = channel.getClass().getMethod("send", String.class);
        send.invoke(channel, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageUsesTheBridgeAndMailtoOpensTheSheet() throws Exception {
        // The default account is set before the activity is built, so the page sees it from the
        // start.
        Account account = AccountStore.createAccount("me@88.com");
        AccountStore.setDefaultAccount(account);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BaseWebViewActivity.class)
                .putExtra("k_url", "https://m.mail.example/activity/card")
                .putExtra("k_title", "抽卡活动");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://m.mail.example/activity/card", page.getLastLoadedUrl());
        assertEquals("抽卡活动", ((TextView) activity.findViewById(R.id.tvLabel)).getText().toString());

        // Robolectric's WebView loads no real page, so the page-finished callback is invoked by
        // hand before the page starts talking to the bridge.
        page.getWebViewClient().onPageFinished(webView, "https://m.mail.example/activity/card");
        // The message names handlerName and callbackId, and its data is itself a JSON string, so
        // the inner quotes are escaped once for that inner string and once more for Java.
        pageCalls(page, "{\"handlerName\":\"setShareInfo\",\"callbackId\":\"js_1\",\"data\":"
                + "\"{\\\"var\\\":{\\\"normal\\\":{\\\"title\\\":\\\"来抽卡\\\",\\\"link\\\":\\\"https://m.mail.example/s\\\"}}}\"}");
        String answer = page.getLastEvaluatedJavascript();
        // The answer script must carry the same callback id and the S_OK code.
        assertTrue(answer, answer.contains("js_1") && answer.contains("S_OK"));

        pageCalls(page, "{\"handlerName\":\"goAppPage\",\"callbackId\":\"js_2\",\"data\":"
                + "\"{\\\"var\\\":{\\\"path\\\":\\\"webview-page\\\",\\\"parameters\\\":{\\\"url\\\":\\\"https://m.mail.example/rules\\\"}}}\"}");
        // The webview-page path, given a url parameter, loads that URL in this same view.
        assertEquals("https://m.mail.example/rules", page.getLastLoadedUrl());

        // Returning true means the app handles mailto: itself instead of loading it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:bob@mail.example"));
        shadowOf(Looper.getMainLooper()).idle();
        WebviewBottomSheetDialog sheet = (WebviewBottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("bob@mail.example", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView actions = sheet.findViewById(R.id.rv_list);
        // The RecyclerView creates no item views until it is measured and laid out, so it gets an
        // exact width of 1080 and up to 1920 of height.
        actions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        actions.layout(0, 0, 1080, actions.getMeasuredHeight());
        // Child 1 is the second action in the sheet, which must be the copy action.
        View copy = actions.getChildAt(1);
        assertEquals("复制", ((TextView) copy.findViewById(R.id.tv_title)).getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also closes the sheet.
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void aMailPageReachedByALinkGetsTheToken() throws Exception {
        Account account = AccountStore.createAccount("me@88.com");
        // The session carries the ssid that getToken must hand to the page.
        account.userSession = new UserSession();
        account.userSession.setSsid("ssid-of-me");
        AccountStore.setDefaultAccount(account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("k_url", "https://m.mail.example/activity/card");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, "https://m.mail.example/activity/card");

        // the user follows the page's link to the mail site, whose page asks for the token
        page.pushEntryToHistory("https://m.alpha.example/future");
        pageCalls(page, "{\"handlerName\":\"getToken\",\"callbackId\":\"js_1\",\"data\":\"\"}");
        String answer = page.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("js_1") && answer.contains("ssid-of-me"));
    }
}
