/*
 * Init-chain step that rejects a null context or client with RESULT_INVALIDE_PARAMS_ERROR, and
 * otherwise lets the chain continue.
 */
package com.tortatix.push.base.init;

import android.content.Context;

import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.util.Logger;

public class InputCheckerHandler extends InitHandler {

	@Override
	protected boolean check(Context context, PushClient c) throws Exception {
		Logger.debug("---InputCheckerHandler---InputCheckerHandler check start");
        // Throwing instead of returning false makes InitHandler.init keep this specific code
        // rather than replace it with RESULT_UNKOWN_ERROR.
        if (context == null) {
            throw new PushClientInitException(PushClientInitException.RESULT_INVALIDE_PARAMS_ERROR,
                    "context cannot be null");
        }
        
        if (c == null) {
            throw new PushClientInitException(PushClientInitException.RESULT_INVALIDE_PARAMS_ERROR,
                    "ISupportPushClient cannot be null");
        }
        
		return true;
	}

}
