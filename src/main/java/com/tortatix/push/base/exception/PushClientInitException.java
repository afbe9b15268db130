/*
 * Checked exception for failed push client initialisation that carries a numeric error code with
 * its message; the 1000x codes group configuration, parameter and unknown failures, and the 2000x
 * codes group device or SDK support failures.
 */
package com.tortatix.push.base.exception;

public class PushClientInitException extends Exception {
	
	public static final int RESULT_MANIFEST_CONFIG_ERROR = 10002;
	public static final int RESULT_CONFIG_ERROR = 10003;
	public static final int RESULT_INVALIDE_PARAMS_ERROR = 10004;
	public static final int RESULT_UNKOWN_ERROR = 10005;
	
	public static final int RESULT_NOT_SUPPORT = 20001;
	public static final int RESULT_SDK_NOT_INTEGRATE = 20002;
	public static final int RESULT_DEBUG_MODE_ON = 20003;
	
	/**
	 * Constructors that take no code leave this at RESULT_UNKOWN_ERROR (10005), and setErrorCode
	 * can change it after construction.
	 */
	private int errorCode = RESULT_UNKOWN_ERROR;	
	
	public PushClientInitException(String detailMessage) {
		super(detailMessage);
	}
	
	public PushClientInitException(int errorCode, String detailMessage) { 
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public PushClientInitException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	/**
	 * get errorcode
	 * @return errorcode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * set errorcode
	 *
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
}
