/*
 * Init-chain step that fails with RESULT_NOT_SUPPORT when the client reports it is unsupported on
 * this device.
 */
package com.tortatix.push.base.init;

import android.content.Context;

import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.util.Logger;

public class SDKCheckHandler extends InitHandler {

	@Override
	protected boolean check(Context context, PushClient pushClient)
			throws Exception {
		Logger.debug("---SDKCheckHandler---SDKCheckHandler check start");
		// Requires a non-null client; a null one throws here, and InitHandler.init rewraps it as
		// RESULT_UNKOWN_ERROR.
		if(!pushClient.isSupported(context)) {
			throw new PushClientInitException(PushClientInitException.RESULT_NOT_SUPPORT, 
					"the vendor push sdk not support this device");
		} 
		return true;
	}

}
