package com.brimemex.android.framework.utilssdk;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int app_name = 0x7f1301b3;
		private string() {
		}
	}
}
