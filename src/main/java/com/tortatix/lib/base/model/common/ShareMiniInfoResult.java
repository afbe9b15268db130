/*
 * Response wrapper whose var holds an app id and a path; MiniInfo is a non-static inner class.
 */
package com.tortatix.lib.base.model.common;

import com.tortatix.lib.base.http.BaseResult;

public class ShareMiniInfoResult extends BaseResult{
	
	private MiniInfo var;
	
	public MiniInfo getVar(){
		return var;
	}
	
	public void setVar(MiniInfo var){
		this.var = var;
	}
	
	public class MiniInfo{
		public String wxappid;
		public String path;
	}
}
