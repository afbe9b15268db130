/*
 * Response wrapper for share data: var holds two ShareItem variants, and each of the two helpers
 * reads one of them, returning null when var is null.
 */
package com.tortatix.lib.base.model.common;

import com.tortatix.lib.base.http.BaseResult;

public class ShareInfoResult extends BaseResult{
	
	private ShareInfo var;

	public ShareInfo getVar(){
		return var;
	}
	
	public void setVar(ShareInfo var){
		this.var = var;
	}
	
	/**
	 * Also returns null when var exists but has no miniprogram item.
	 */
	public ShareItem getWeixinMiniShareInfo(){
		return var != null ? var.miniprogram : null;
	}
	
	public ShareItem getCommonShareInfo(){
		return var != null ? var.normal : null;
	}
	
	public static class ShareInfo {
		public ShareItem miniprogram;
		public ShareItem normal;
	}
	
	
	public static class ShareItem {
		public String wxappid;
		public String path;
		public String desc;
		public String title;
		public String imgUrl;
		public String link;
	}
}
