/*
 * BaseWebView subclass whose constructors pass straight through and whose configure adds nothing,
 * so it behaves exactly like BaseWebView.
 */
package com.tortatix.lib.base.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tortatix.lib.base.model.user.Account;

public class SignatureWebView extends BaseWebView {

	/**
	 * Each constructor calls the matching BaseWebView constructor, so the menu and bridge setup
	 * depends on which constructor is used.
	 */
	public SignatureWebView(final Context context) {
		super(context);
	}

	public SignatureWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SignatureWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public SignatureWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SignatureWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
	}

	@Override
	public void configure(final Account user) {
		super.configure(user);
	}
}
