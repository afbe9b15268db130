/*
 * Declares the OnePush manifest requirements: one package-specific permission and one receiver.
 */
package com.tortatix.push.base.init;

import android.content.Context;

public class OnePushConfigHandler extends ManifestConfigHandler {

	@Override
	protected String getPushName(Context context) {
		// For package com.a this yields com.a.permission.PW_PUSH_PROCESS_MSG.
		String permission = "{$packageName}.permission.PW_PUSH_PROCESS_MSG".replace("{$packageName}", context.getPackageName());
		permissions.add(permission);
		receivers.add("com.tortatix.push.receiver.SupportPushReceiver");
		return "OnePush";
	}
	
}
