/*
 * Writes log lines through android.util.Log, found by reflection so this code builds without the
 * Android classes. A static block looks up the verbose-to-error methods once into a shared table.
 * Each override picks its row, passes the tag and message, and invokes the static method with a
 * null receiver. Logger.forTag creates this class only when android.util.Log loads.
 */
package com.brimemex.android.library.crashsdk.logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidLogger extends Logger {

	private static Method[][] logMethods = null;
	private static Class logClass;
	

	static {
		// If the class or a method is missing, the error is only printed, and the table stays null
		// or partly filled.
		try {
			logClass = Class.forName("android.util.Log");
			logMethods = new Method[5][2];
			
			// Rows: verbose, debug, info, warn, error; columns: without and with a Throwable
			logMethods[0][0] = logClass.getDeclaredMethod("v", String.class, String.class);
			logMethods[0][1] = logClass.getDeclaredMethod("v", String.class, String.class, Throwable.class);
			logMethods[1][0] = logClass.getDeclaredMethod("d", String.class, String.class);
			logMethods[1][1] = logClass.getDeclaredMethod("d", String.class, String.class, Throwable.class);
			logMethods[2][0] = logClass.getDeclaredMethod("i", String.class, String.class);
			logMethods[2][1] = logClass.getDeclaredMethod("i", String.class, String.class, Throwable.class);
			logMethods[3][0] = logClass.getDeclaredMethod("w", String.class, String.class);
			logMethods[3][1] = logClass.getDeclaredMethod("w", String.class, String.class, Throwable.class);
			logMethods[4][0] = logClass.getDeclaredMethod("e", String.class, String.class);
			logMethods[4][1] = logClass.getDeclaredMethod("e", String.class, String.class, Throwable.class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	AndroidLogger(String tag) {
		super(tag);
	}

	@Override
	void logDebug(boolean enabled, CharSequence message) {
		// enabled is the global flag that Logger passes in; when it is false, nothing is sent.
		if (!enabled)
			return;

		try {
			// A null message is sent as an empty string, because Log receives message.toString().
			if (message == null)
				message = "";
			logMethods[1][0].invoke(null, getTag(), message.toString());
		} catch (IllegalArgumentException e) {
			// Reflection failures are rethrown unchecked, so callers of debug, warn and error need
			// no catch blocks. An exception thrown inside Log itself arrives here as
			// InvocationTargetException.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void logError(boolean enabled, CharSequence message) {
		if (!enabled)
			return;

		try {
			if (message == null)
				message = "";
			// Row 4 is error and row 3 below is warn; only the variants without a Throwable are
			// used.
			logMethods[4][0].invoke(null, getTag(), message.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void logWarn(boolean enabled, CharSequence message) {
		if (!enabled)
			return;

		try {
			if (message == null)
				message = "";
			logMethods[3][0].invoke(null, getTag(), message.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
