/*
 * Holds shared values for the push SDK: preference file and key names, intent extra names,
 * platform broadcast actions, action suffixes for push broadcasts, retry intervals and a few
 * mutable static settings. Two helpers resolve a resource id by name in the caller's package and
 * build a tagged log line, and setPushNotifyIconDrawableID writes the notification icon id.
 */
package com.tortatix.push;

import android.content.Context;

public class Constants implements Proguard {
    public static final String DEBUG_DEVICE_NAME = "wpsdkpushsdkdebugtrue";

    public static final String INTENT_EXTRA_PUSH_PUSHMESSAGE = "intent_extra_push_pushmessage";

    /**
     * These are the keys for a message, its id and its extra data on an arrival intent. The
     * sending and receiving sides must use the same strings for the values to be found.
     */
    public static final String INTENT_EXTRA_PUSH_ARRIVED_MESSAGE_BEAN = "message";
    public static final String INTENT_EXTRA_PUSH_ARRIVED_MESSAGE_ID = "msgId";
    public static final String INTENT_EXTRA_PUSH_ARRIVED_MESSAGE_EXTRA = "extra";

    /**
     * 用于偏好设置的常量
     */
    public static final String PREFERENCE_DATA = "push_preference_data";
    /**
     * Keys with the push_preference_ prefix. Changing any value means data saved earlier under the
     * old key is no longer read.
     */
    public static final String PREFERENCE_APP_ID = "push_preference_app_id";
    public static final String PREFERENCE_APP_KEY = "push_preference_app_key";
    public static final String PREFERENCE_GAME_SERVER_ID = "push_preference_server_id";
    public static final String PREFERENCE_GAME_USER_ID = "push_preference_user_id";
    public static final String PREFERENCE_GAME_ROLE_ID = "push_preference_game_role_id";

    public static final String PREFERENCE_DEVICE_ANDROID_ID = "push_preference_device_android_id";
    public static final String PREFERENCE_DEVICE_MAC = "push_preference_device_mac";
    public static final String PREFERENCE_DEVICE_ID = "push_preference_device_id";
    public static final String PREFERENCE_DEVICE_NAME = "push_preference_device_name";
    public static final String PREFERENCE_SYS_VERSION = "push_preference_sys_version";
    public static final String PREFERENCE_RESOLUTION = "push_preference_resolution";
    public static final String PREFERENCE_PUSH_SYSTEM_TYPE = "push_preference_system_type";
    public static final String PREFERENCE_PACKAGE_NAME = "push_preference_package_name";

    public static final String PREFERENCE_KEY_HOST_APP_PACKAGE_NAME = "push_preference_host_package_name";

    public static final String INTENT_EXTRA_PUSH_HOST_PACKAGE_NAME = "hostPackageName";

    public static final String PREFERENCE_KEY_SUCCESSOR_APP_PACKAGE_NAME = "push_preference_successor_package_name";

    public static final String INTENT_EXTRA_PUSH_SUCCESSOR_PACKAGE_NAME = "successorPackageName";

    /**
     * These four use the onepush_preference_ prefix, so they cannot collide with the
     * push_preference_ keys above.
     */
    public static final String PREFERENCE_APP_INFO = "onepush_preference_app_info";
    public static final String PREFERENCE_DEVICE_INFO = "onepush_preference_device_info";
    public static final String PREFERENCE_GAME_INFO = "onepush_preference_game_info";
    public static final String PREFERENCE_SETTINGS = "onepush_preference_settings";

    public static final String PREFERENCE_KEY_SHOW_DEBUG_LOG = "push_preference_show_debug_log";
    public static final String PREFERENCE_KEY_NOTIFY_ICON_ID = "push_preference_notify_icon";

    /**
     * These are the platform's own action strings, written out literally. A receiver only matches
     * them if each string is exactly the system's action name.
     */
    public static final String SYSTEM_BOOT_COMPLETED_INTENT_ACTION = "android.intent.action.BOOT_COMPLETED";
    public static final String SYSTEM_SCREEN_ON_INTENT_ACTION = "android.intent.action.SCREEN_ON";
    public static final String SYSTEM_PACKAGE_REMOVED_INTENT_ACTION = "android.intent.action.PACKAGE_REMOVED";
    public static final String SYSTEM_CONNECTIVITY_CHANGE_INTENT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String SYSTEM_USER_PRESENT_INTENT_ACTION = "android.intent.action.USER_PRESENT";

    /**
     * These values begin with a dot, so they are not complete action names by themselves.
     */
    public static final String PUSH_CLICKED_BROADCAST_INTENT_ACTION_FLAG = ".intent.action.PERFECT_PUSH_CLICKED";
    public static final String PUSH_CLICKED_BROADCAST_INTENT_ACTION_FLAG_WITH_LISTENER = ".intent.action.PUSH_CLICKED_BROADCAST_INTENT_ACTION_FLAG_WITH_LISTENER";
    public static final String PUSH_ARRIVED_BROADCAST_INTENT_ACTION_FLAG = ".intent.action.PERFECT_PUSH_ARRIVED";
    public static final String PUSH_ARRIVED_NOTIFY_EXTRA_BROADCAST_INTENT_ACTION_FLAG = ".intent.action.PERFECT_PUSH_ARRIVED_NOTIFY_EXTRA";

    public static final String PUSH_HOST_SERVICE_INTENT_ACTION_FLAG = ".intent.action.PERFECT_PUSH";

    /**
     * The start-success, start-failure and refresh status broadcasts use full action strings
     * rather than dot-prefixed fragments.
     */
    public static final String PUSH_STATUS_START_SUCCESS_BROADCAST_INTENT_ACTION =
            "android.intent.action.PERFECT_PUSH_STATUS_START_SUCCESS";
    public static final String PUSH_STATUS_START_FAIL_BROADCAST_INTENT_ACTION =
            "android.intent.action.PERFECT_PUSH_STATUS_START_FAIL";
    public static final String PUSH_STATUS_REFRESH_BROADCAST_INTENT_ACTION = "android.intent.action.PERFECT_PUSH_STATUS_REFRESH";

    public static final String SYSTEM_POWER_CONNECTED_INTENT_ACTION = "android.intent.action.ACTION_POWER_CONNECTED";
    public static final String SYSTEM_POWER_DISCONNECTED_INTENT_ACTION = "android.intent.action.ACTION_POWER_DISCONNECTED";

    /**
     * Both intervals are in milliseconds: 30 * 1000 = 30000 ms is 30 seconds, and 5 * 60 * 1000 =
     * 300000 ms is five minutes.
     */
    public static final long RE_AUTH_TIME = 30 * 1000;
    public static final long RE_NOTICE_TIME = 5 * 60 * 1000;

    /**
     * SDK_TYPE_ONE, PLATFORM_TYPE_ANDROID and OFFLINE are non-final statics, so any code can
     * change them at run time and readers see the last value written. OFFLINE starts false.
     */
    public static int SDK_TYPE_ONE = 1;

    public static int PLATFORM_TYPE_ANDROID = 1;

    public static boolean OFFLINE = false;
    public static final String KEY_PUSH_IS_OFFLINE = "KEY_PUSH_IS_OFFLINE";

    /**
     * 通知栏的icon
     */
    public static int NOTIFY_ICON_ID = 0;

    /**
     * Searches the calling package's resources of the given type, for example name "ic_push" with
     * type "drawable". Resources.getIdentifier returns 0 when nothing matches, so callers must
     * treat 0 as not found.
     */
    public static int getResId(Context context, String name, String resType) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public static final String LOG_TAG = "PERFECT_PUSH";
    public static final String PUSH_SERVICE_PROCESS_NAME = "com.perfect.push.service";

    public static final String LOG_TAG_XIAOMI = "XIAOMI_PUSH";

    /**
     * Prefixes the message with LOG_TAG_XIAOMI and a colon; for the message "start" the result is
     * that tag followed by ":start".
     */
    public static String getMiPushLog(String message) {
        return LOG_TAG_XIAOMI + ":" + message;
    }

    /**
     * Overwrites NOTIFY_ICON_ID, which starts at 0, a value Android never uses as a resource id.
     * The field is public and non-final, so the last call wins.
     */
    public static void setPushNotifyIconDrawableID(int id) {
        NOTIFY_ICON_ID = id;
    }
}
