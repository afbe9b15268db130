/*
 * Response wrapper whose var payload holds a single url string.
 */
package com.tortatix.lib.base.model.jsbridge;

import com.tortatix.lib.base.http.BaseResult;

public class SaveImageResult extends BaseResult {

	public SaveImageItem var;

	public static class SaveImageItem {
		public String url;
	}
}
