/*
 * Response wrapper whose var payload names an event and a path, plus a nested parameters object
 * that holds one url.
 */
package com.tortatix.lib.base.model.jsbridge;

import com.tortatix.lib.base.http.BaseResult;

public class GoAppPageResult extends BaseResult {

	public GoAppPageItem var;

	public static class GoAppPageItem {
		public String eventName;
		public UrlParamItem parameters;
		public String path;
	}

	public static class UrlParamItem {
		public String url;
	}
}
