/*
 * Singleton default uncaught-exception handler that wraps each non-null throwable in a JavaError,
 * hands it to the registered listener, and then forwards the original to the handler that was
 * installed before it.
 */
package com.brimemex.android.library.crashsdk.javacrash;

public final class JavaCrashWatchDog implements Thread.UncaughtExceptionHandler {
	
	private static JavaCrashWatchDog sJavaCrashWatchDog;
	/**
	 * Used while no listener is set: it rethrows the JavaError out of uncaughtException, so the
	 * forwarding step after the listener call is not reached.
	 */
	private static final JavaCrashListener DEFAULT_JAVACRASH_LISTENER = error-> {
		throw error;
	};
	
	private JavaCrashListener mJavaCrashListener = DEFAULT_JAVACRASH_LISTENER;
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	
	/**
	 * The previous default handler is captured before being replaced, so the first getInstance
	 * call installs this handler for every thread.
	 */
	private JavaCrashWatchDog(){
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public static synchronized JavaCrashWatchDog getInstance(){
		if(sJavaCrashWatchDog == null){
			sJavaCrashWatchDog = new JavaCrashWatchDog();
		}
		return sJavaCrashWatchDog;	
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if(e != null){
			JavaError error = JavaError.New(t, e, "", false);
			mJavaCrashListener.onJavaCrash(error);
			
			//向系统返回
			if(mDefaultUncaughtExceptionHandler != null){
				mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
			}
		}else{
			if(mDefaultUncaughtExceptionHandler != null){
				mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
			}
		}
	}
	
	/**
	 * 设置Java Crash监听
	 * JavaCrash主要描述：由于非受检异常未被捕获，最终到达线程栈顶，导致线程结束。
	 **/
	public JavaCrashWatchDog setJavaCrashListener(JavaCrashListener javaCrashListener){
		// A null argument restores the rethrowing default, which keeps mJavaCrashListener non-null
		// for uncaughtException.
		mJavaCrashListener = javaCrashListener != null ? javaCrashListener : DEFAULT_JAVACRASH_LISTENER;
		return this;
	}
	
	public interface JavaCrashListener{
		void onJavaCrash(JavaError javaError);
	}
}
