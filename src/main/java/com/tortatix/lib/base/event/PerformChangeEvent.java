/*
 * Event carrying a single clickable flag that starts as false.
 */
package com.tortatix.lib.base.event;

public class PerformChangeEvent {

    //是否允许点击事件
    public boolean isClickAble = false;

}
