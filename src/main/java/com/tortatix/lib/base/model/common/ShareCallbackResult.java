/*
 * Response wrapper whose var holds a share result that carries only a type string.
 */
package com.tortatix.lib.base.model.common;

import com.tortatix.lib.base.http.BaseResult;

public class ShareCallbackResult extends BaseResult {
	
	private ShareResult var;
	
	public ShareResult getVar() {
		return var;
	}
	
	public void setVar(ShareResult var) {
		this.var = var;
	}
	
	public static class ShareResult {
		public String type;
	}
}
