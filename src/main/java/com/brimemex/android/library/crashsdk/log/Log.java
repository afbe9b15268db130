/*
 * Abstract logger keyed by tag. Each public one-argument level method passes the shared debugable
 * flag to a package-private abstract overload that a backend implements. getLog returns a new
 * AndroidLog on every call.
 */
package com.brimemex.android.library.crashsdk.log;

/**
 * The crash SDK's log by tag. getLog gives the android.util.Log backend ({@link AndroidLog}); the
 * level methods take the debugable switch, which is on.
 */
public abstract class Log {

	/**
	 * Shared by every Log instance. It is volatile so a change made on one thread is seen by
	 * loggers on other threads.
	 */
	private static volatile boolean debugable = true;
	private final String tag;

	Log(String tag) {
		// A null tag becomes the empty string, so getTag never returns null.
		this.tag = (tag == null) ? "" : tag;
	}

	/**
	 * Nothing is cached per tag, so two calls with the same tag give two separate instances.
	 */
	public static Log getLog(String tag) {
		return new AndroidLog(tag);
	}

	public String getTag() {
		return tag;
	}

	public void v(CharSequence msg) {
		v(debugable, msg);
	}

	public void d(CharSequence msg) {
		d(debugable, msg);
	}

	public void i(CharSequence msg) {
		i(debugable, msg);
	}

	public void w(CharSequence msg) {
		w(debugable, msg);
	}

	public void e(CharSequence msg) {
		e(debugable, msg);
	}

	abstract void v(boolean debugable, CharSequence msg);

	abstract void v(boolean debugable, CharSequence msg, Throwable cause);

	abstract void d(boolean debugable, CharSequence msg);

	abstract void d(boolean debugable, CharSequence msg, Throwable cause);

	abstract void i(boolean debugable, CharSequence msg);

	abstract void i(boolean debugable, CharSequence msg, Throwable cause);

	abstract void w(boolean debugable, CharSequence msg);

	abstract void w(boolean debugable, CharSequence msg, Throwable cause);

	abstract void e(boolean debugable, CharSequence msg);

	abstract void e(boolean debugable, CharSequence msg, Throwable cause);
}
