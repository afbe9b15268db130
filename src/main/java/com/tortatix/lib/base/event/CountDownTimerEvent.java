/*
 * Event with one boolean field that stays false unless a sender sets it.
 */
package com.tortatix.lib.base.event;

public class CountDownTimerEvent {

    //是否显示消息已撤回底部Bar，默认不显示
    public boolean alreadyRevoked;

}
