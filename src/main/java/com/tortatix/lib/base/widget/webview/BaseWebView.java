/*
 * A WebView that writes account session cookies before loading HTML and replaces the
 * text-selection menu with copy, save-as-note and paste entries. configure stores the account,
 * applies zoom, layout and JavaScript settings, and registers the image-click bridge.
 * loadHtmlContent then writes the cookies and loads the markup. Picking a menu entry records its
 * title in mPendingTitle and runs a script that reads the page selection and calls back through
 * the JSInterface bridge. The bridge hands the title and text to the ActionSelectListener only
 * when the title matches the pending one, and then only once.
 */
package com.tortatix.lib.base.widget.webview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.user.Account;

import java.util.ArrayList;
import java.util.List;

public class BaseWebView extends WebView {

	/**
	 * Menu titles in display order; resolveActionMode rebuilds the selection menu from this list,
	 * and each title is also what the listener receives.
	 */
	private List<String> mActionList;

	/**
	 * Selection action mode now showing, kept so releaseAction can finish it; null when none is
	 * open.
	 */
	private ActionMode mActionMode;

	/**
	 * Title of the entry awaiting its script callback. It is volatile because the UI thread writes
	 * it, while the bridge callback, which the WebView runs on another thread, reads and clears
	 * it.
	 */
	private volatile String mPendingTitle;

	/**
	 * Each ACTION_MENU_ string is both the visible menu label and the title matched in the
	 * callback.
	 */
	public static final String ACTION_MENU_SAVE_AS_NOTE = "存至便签";

	public static final String ACTION_MENU_COPY = "复制";

	public static final String ACTION_MENU_PASTE = "粘贴";

	public BaseWebView(final Context context) {
		this(context, null);
	}

	public BaseWebView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * Fills the action list in the order copy, save as note, paste, and registers the JSInterface
	 * bridge that the selection script calls back into.
	 */
	public BaseWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		mActionList = new ArrayList<>();
		mActionList.add(ACTION_MENU_COPY);
		mActionList.add(ACTION_MENU_SAVE_AS_NOTE);
		mActionList.add(ACTION_MENU_PASTE);
		linkJSInterface();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		mActionList = new ArrayList<>();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);

		mActionList = new ArrayList<>();
	}

	public void blockNetworkData(final boolean shouldBlockNetworkData) {
		final WebSettings settings = getSettings();
		settings.setBlockNetworkLoads(shouldBlockNetworkData);
	}

	private Account account;

	/**
	 * Call this before loadHtmlContent so the cookies come from this account; if no account is
	 * given, setAppInfoCookies falls back to AccountStore's default account.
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		settings.setDefaultTextEncodingName("utf-8");
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		blockNetworkData(false);

		// The page client and the image bridge both get the account; page script reaches the
		// bridge as imageOnClickListener.
		this.setWebViewClient(new WMWebViewClient(user));
		this.addJavascriptInterface(new JavascriptInterface(getContext(), user), "imageOnClickListener");
	}

	/**
	 * On-screen zoom buttons show only on devices that report neither multitouch feature; where
	 * pinch zoom exists they stay hidden.
	 */
	protected void disableDisplayZoomControls() {
		final PackageManager pm = this.getContext().getPackageManager();
		final boolean supportsMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
				|| pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		getSettings().setDisplayZoomControls(!supportsMultiTouch);
	}

	/**
	 * Cookies go into the store first so requests from the loaded page carry the session. Relative
	 * URLs resolve against about:blank, and resumeTimers restarts JavaScript timers, which are
	 * shared by every WebView in the process.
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

		// If there is no account, or the account has no session, syncCookie is skipped and the
		// cookie store is left untouched.
		if (account == null) {
			account = AccountStore.getDefaultAccount();
		}

		if (account != null && account.userSession != null) {
			ArrayList<String> cookies = new ArrayList<>();
			// Three cookies, ssid, Coremail.sid and Coremail, all taken from the session and set
			// for the account's API base URL.
			cookies.add("ssid=" + this.account.userSession.getSsid());
			cookies.add("Coremail.sid=" + this.account.userSession.sid);
			cookies.add("Coremail=" + this.account.userSession.coremail);
			syncCookie(EnvConfig.getAPIBaseURL(this.account), cookies);
		}

	}

	private void syncCookie(String url, ArrayList<String> cookies) {
		CookieSyncManager.createInstance(getContext());
		// removeAllCookie below wipes the whole shared cookie store, not just these names, before
		// the new ones are written.
		CookieManager cookieManager = CookieManager.getInstance();
		// 清除登录信息
		cookieManager.removeAllCookie();

		// 设置webview接受cookie
		cookieManager.setAcceptCookie(true);

		cookieManager.setAcceptThirdPartyCookies(this, true);

		if (cookies != null && cookies.size() > 0) {

			for (String cookie : cookies) {
				// Each cookie becomes name=value;Domain=<API domain>;Path=/, so it is sent for
				// every path on that domain.
				String sp = ";Domain=" + EnvConfig.getAPIDomain(account) + ";Path=/";
				cookieManager.setCookie(url, cookie + sp);
			}
		}
		// API 21 and up persist through flush; older releases persist through the
		// CookieSyncManager created above.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
	}

	//------------------copy/save notes-------------------
	@Override
	protected void onDetachedFromWindow() {
		// Finishes any open selection menu first, so the action mode does not outlive the view.
		dismissAction();
		super.onDetachedFromWindow();
	}

	private ActionSelectListener mActionSelectListener;

	public void setActionSelectListener(ActionSelectListener actionSelectListener) {
		mActionSelectListener = actionSelectListener;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// Both overloads route the platform's mode through resolveActionMode, so the custom
		// entries replace the default ones.
		final ActionMode mode = super.startActionMode(callback);
		return resolveActionMode(mode);
	}


	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		final ActionMode mode = super.startActionMode(callback, type);
		return resolveActionMode(mode);
	}

	private ActionMode resolveActionMode(ActionMode mode) {
		if (mode != null) {
			final Menu menu = mode.getMenu();
			mActionMode = mode;
			// Default entries are dropped and replaced by mActionList's titles, in list order.
			menu.clear();

			for (int i = 0; i < mActionList.size(); i++) {
				menu.add(mActionList.get(i));
			}

			for (int i = 0; i < menu.size(); i++) {
				// Every entry shares one handler that uses the clicked title as the request key
				// and then closes the menu.
				menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						getSelectedData((String) item.getTitle());
						releaseAction();
						return true;
					}
				});
			}
		}
		// Stored even when null, so a failed start leaves no old mode for releaseAction to finish.
		mActionMode = mode;
		return mode;
	}

	/**
	 * Registers the selection bridge under the name JSInterface, which the script built in
	 * getSelectedData calls.
	 */
	public void linkJSInterface() {
		this.addJavascriptInterface(new ActionSelectInterface(this), "JSInterface");
	}

	private void getSelectedData(String title) {
		// A later tap overwrites this before the earlier callback arrives, so only the latest
		// entry's result reaches the listener.
		mPendingTitle = title;
		String string = "(function getSelectedText() {" +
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
		// KitKat and later use evaluateJavascript with no result callback, since the answer comes
		// back through JSInterface; older releases load the script as a javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			evaluateJavascript("javascript:" + string, null);
		} else {
			loadUrl("javascript:" + string);
		}
	}

	public void dismissAction() {
		releaseAction();
	}

	/**
	 * Does nothing when no mode is open; clearing the field makes a second call a no-op.
	 */
	private void releaseAction() {
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
	}

	/**
	 * Gets the chosen menu title and the selected page text.
	 */
	public interface ActionSelectListener {
		void onClick(String title, String result);
	}

	private class ActionSelectInterface {
		BaseWebView mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		ActionSelectInterface(BaseWebView c) {
			mContext = c;
		}

		/**
		 * Receives the selected text and the chosen menu title from the page
		 */
		@android.webkit.JavascriptInterface
		public void callback(final String result, final String title) {
			// Reads the volatile field once, so the check and the clear use the same value.
			final String pending = mPendingTitle;
			// Callbacks with another title, or ones that arrive after the title was consumed, are
			// dropped.
			if (pending == null || !pending.equals(title)) {
				return;
			}
			mPendingTitle = null;
			if (null != mActionSelectListener) {
				// Runs on the bridge thread, not the UI thread, so a listener that touches views
				// must post to the main thread.
				mActionSelectListener.onClick(title, result);
			}
		}
	}
}
