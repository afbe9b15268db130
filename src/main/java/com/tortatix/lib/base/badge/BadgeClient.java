package com.tortatix.lib.base.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread count on the launcher icon. The count goes out as the badge broadcast that
 * launchers with badge support listen to; a launcher without it ignores the broadcast.
 */
public class BadgeClient {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * A count of zero or less clears the badge.
     */
    public static void setBadgeCount(Context context, Class<?> launchClass, int count) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchClass.getName());
        context.sendBroadcast(intent);
    }
}
