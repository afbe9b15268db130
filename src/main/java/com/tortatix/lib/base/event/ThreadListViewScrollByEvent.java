/*
 * Event carrying a scroll distance, passed in through its only constructor.
 */
package com.tortatix.lib.base.event;

public class ThreadListViewScrollByEvent {

    // 滚动高度距离
    public int scrollDistance;


    public ThreadListViewScrollByEvent(int scrollDistance){
        this.scrollDistance = scrollDistance;
    }

}
