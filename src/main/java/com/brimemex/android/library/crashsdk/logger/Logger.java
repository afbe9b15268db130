/*
 * A tagged logging facade. Its public methods pass a shared static on/off flag to abstract
 * per-platform methods. forTag picks AndroidLogger when android.util.Log can be loaded, and
 * SystemLogger otherwise.
 */
package com.brimemex.android.library.crashsdk.logger;

public abstract class Logger {

	private String tag;
	/**
	 * Static, so setEnabled switches every logger at once; volatile, so the change is seen from
	 * other threads.
	 */
	private static volatile boolean enabled = true;
	private static boolean androidLogAvailable = false;

	static {
		try {
			Class.forName("android.util.Log");
			androidLogAvailable = true;
		} catch (ClassNotFoundException e) {
			androidLogAvailable = false;
		}
	}
	
	
	Logger(String tag) {
		// A null tag becomes empty, so getTag never returns null.
		this.tag = (tag == null) ? "" : tag;
	}

	public void error(CharSequence message) {
		logError(enabled, message);
	}

	abstract void logError(boolean enabled, CharSequence message);

	public static boolean isEnabled() {
		return enabled;
	}

	public String getTag() {
		return tag;
	}

	public void warn(CharSequence message) {
		logWarn(enabled, message);
	}

	abstract void logWarn(boolean enabled, CharSequence message);

	public static Logger forTag(String tag) {
		if (androidLogAvailable) {
			return new AndroidLogger(tag);
		}
		return new SystemLogger(tag);
	}
	
	public static Logger forObject(Object object) {
		if (object == null)
			return forTag(null);
		Class<?> clazz = object.getClass();
		// getCanonicalName is null for anonymous and local classes, so they end up with the empty
		// tag.
		return forTag(clazz.getCanonicalName());
	}
	
	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public void debug(CharSequence message) {
		logDebug(enabled, message);
	}

	abstract void logDebug(boolean enabled, CharSequence message);
}
