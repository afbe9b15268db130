/*
 * Holds one pushed message in a static slot: set stores it, get returns it or null, and clear
 * empties it.
 */
package com.tortatix.lib.base.config;

import com.tortatix.lib.base.model.common.PushMsg;

/**
 * descreption：推送配置
 */
public class PushConfig {
    private static PushMsg pushMsg;

    public static void setPushMessage(PushMsg msg) {
        pushMsg = msg;
    }

    public static PushMsg getPushMessage() {
        return pushMsg;
    }

    public static void clearPushMessage() {
        pushMsg = null;
    }
}
