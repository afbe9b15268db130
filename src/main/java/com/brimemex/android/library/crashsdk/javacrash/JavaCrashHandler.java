/*
 * Saves the stack trace of each uncaught Java exception to a timestamped .crash file, then passes
 * it on to the base record. init has to run first: it creates the crash directory and registers a
 * listener with the watchdog, whose first getInstance call makes the watchdog the default
 * uncaught-exception handler.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import com.brimemex.android.library.crashsdk.sys.AbstractCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thread.UncaughtExceptionHandler处理Java Crash类型。
 * 
 */
public final class JavaCrashHandler extends AbstractCrashHandler {
	
	private File mJavaCrashDir;
	private File mJavaCrashFile;
	
	private JavaCrashHandler(){}
	
	@Override
	public void init() {
		super.init();
		
		File file = new File(this.getCrashType().getCrashPath(sContext));
		if(!file.exists()){
			file.mkdirs();
			mJavaCrashDir = file;
		}else{
			mJavaCrashDir = file;
		}
		
		// The watchdog hands each JavaError here, and record receives it as the Throwable with a
		// null message and thread.
		JavaCrashWatchDog.getInstance().setJavaCrashListener(new JavaCrashWatchDog.JavaCrashListener() {
			@Override
			public void onJavaCrash(JavaError javaError) {
				LOG.e("Java Error");
				record(null, null, javaError);
			}
		});
	}
	
	@Override
	public CrashType getCrashType(){
		return CrashType.JAVACRASH;
	}

	@Override
	public void release(){
		
	}

	@Override
	public void record(String message, Thread thread, Throwable throwable) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = format.format(new Date());
			// Names have one-second resolution (yyyyMMddHHmmss plus .crash), so two crashes in the
			// same second share a file and the non-appending stream overwrites the first trace.
			mJavaCrashFile = new File(mJavaCrashDir + File.separator + date + ".crash");
			if(!mJavaCrashFile.exists()) {
				mJavaCrashFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(mJavaCrashFile);
			PrintWriter writer = new PrintWriter(fos);
			//打印异常信息
			throwable.printStackTrace(writer);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The base record still runs when writing the file failed, because the IO exceptions are
		// caught above.
		super.record(message, thread, throwable);
	}
}
