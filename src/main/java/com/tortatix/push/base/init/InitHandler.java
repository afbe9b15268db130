/*
 * Base of a singly linked chain of init checks: each handler's init runs its own check and, only
 * on success, passes the same context and client to the handler set by setNextHandler. The chain
 * stops at the first failure, which always leaves init as a PushClientInitException.
 */
package com.tortatix.push.base.init;

import android.content.Context;

import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.exception.PushClientInitException;

public abstract class InitHandler {
	
	protected InitHandler nextHandler;
	
	public void setNextHandler(InitHandler nextHandler) {
		this.nextHandler = nextHandler;
	}
	
	public final void init(Context context, PushClient vendorClient) throws PushClientInitException {
		try {
			if(check(context, vendorClient)) {
				if(getNextHandler() != null) {
					getNextHandler().init(context, vendorClient);
				}
			} else {
				throw new PushClientInitException(PushClientInitException.RESULT_UNKOWN_ERROR, "PushSDK init failed.");
			}
		} catch (Exception e) {
			// Codes thrown by a check or by a later handler pass through unchanged.
			if(e instanceof PushClientInitException) {
				throw (PushClientInitException)e;
			}
			// Any other exception becomes RESULT_UNKOWN_ERROR, keeping only its message.
			throw new PushClientInitException(PushClientInitException.RESULT_UNKOWN_ERROR, e.getMessage());
		}
	}
	
	public InitHandler getNextHandler() {
		return nextHandler;
	}
	
	protected abstract boolean check(Context context, PushClient vendorClient) throws Exception;

}
