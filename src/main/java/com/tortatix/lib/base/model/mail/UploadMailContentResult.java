/*
 * Carries a string result and reports overflow when the inherited code equals FA_OVERFLOW; a null
 * code gives false.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class UploadMailContentResult extends BaseResult {
	public String var;
	public String overflowReason;

	public boolean isOverFlow() {
		return "FA_OVERFLOW".equals(code);
	}
}
