/*
 * Bridge that page script calls to open an image: openImage navigates through ARouter to the photo
 * gallery route, passing the image URL and the account's uid.
 */
package com.tortatix.lib.base.widget.webview;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.model.user.Account;

public class JavascriptInterface {

	private Context context;
	private Account mAccount;

	public JavascriptInterface(Context context, Account account) {
		this.context = context;
		this.mAccount = account;
	}

	@android.webkit.JavascriptInterface 
	public void openImage(String img) {
		// uid stays empty when there is no account or no user info, and navigation still happens.
		String uid = "";
		if (mAccount != null && mAccount.getUserInfo() != null) {
			uid = mAccount.getUserInfo().uid;
		}
		ARouter.getInstance().build("/common/photoGalleryActivity").withString("image_url", img).withString("k_uid", uid).navigation();
	}
}
