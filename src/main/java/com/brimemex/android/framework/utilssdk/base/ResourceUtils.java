/*
 * Looks up resource identifiers and strings by name, in the package of a context stored once
 * through init. Every method reads that static context, so calling any of them before init fails
 * with NullPointerException.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;

/**
 * 主要功能: 资源操作
 */
public final class ResourceUtils {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static String getResString(String name) {
		// An unknown name yields id 0, and getString then throws Resources.NotFoundException.
		return mContext.getResources().getString(
				getResId(name, "string"));
	}

	public static int getResId(String name, String type) {
		// getIdentifier returns 0 when no resource matches the name and type, so each getRes...Id
		// method returns 0 for an unknown name.
		return mContext.getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}

	public static int getResViewId(String name) {
		return getResId(name, "id");
	}

	public static int getResLayoutId(String name) {
		return getResId(name, "layout");
	}

	public static int getResAnimatorId(String name) {
		return getResId(name, "animator");
	}

	public static int getResDrawableId(String name) {
		return getResId(name, "drawable");
	}

	public static int getResDimenId(String name) {
		return getResId(name, "dimen");
	}

	public static int getResStyleId(String name) {
		return getResId(name, "style");
	}

	public static int getResStylesId(String name) {
		return getResId(name, "styleable");
	}

	public static int getResColorId(String name) {
		return getResId(name, "color");
	}

	public static int getResAttrsId(String name) {
		return getResId(name, "attr");
	}
}
