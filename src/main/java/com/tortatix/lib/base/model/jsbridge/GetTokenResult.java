/*
 * Response wrapper whose var payload carries one ssid string in a static nested class.
 */
package com.tortatix.lib.base.model.jsbridge;

import com.tortatix.lib.base.http.BaseResult;

public class GetTokenResult extends BaseResult {

	public GetTokenItem var;

	public static class GetTokenItem {
		public String ssid;
	}
}
