/*
 * Fallback logger that writes each enabled message to System.err, prefixed by its level and tag.
 */
package com.brimemex.android.library.crashsdk.logger;

public class SystemLogger extends Logger {

	SystemLogger(String tag) {
		super(tag);
	}

	@Override
	void logDebug(boolean enabled, CharSequence message) {
		printLog(enabled, "[debug]", message);
	}

	@Override
	void logError(boolean enabled, CharSequence message) {
		printLog(enabled, "[error]", message);
	}

	@Override
	void logWarn(boolean enabled, CharSequence message) {
		printLog(enabled, "[warn]", message);
	}

	private void printLog(boolean enabled, String type, CharSequence message) {
		if (!enabled)
			return;

		if (message == null)
			message = "";
		StringBuilder builder = new StringBuilder();
		// type already carries brackets, so a debug "x" tagged "ANRWatchDog" prints
		// "[[debug]]--ANRWatchDog-- x".
		builder.append("[").append(type).append("]--").append(getTag()).append("-- ").append(message);

		System.err.println(builder);
	}
}
