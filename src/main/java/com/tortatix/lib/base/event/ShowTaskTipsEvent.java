/*
 * Event carrying a task tip message string supplied at construction.
 */
package com.tortatix.lib.base.event;

/**
 * 显示任务提示事件
 */
public class ShowTaskTipsEvent {

    public String taskTips;

    public ShowTaskTipsEvent(String msg) {
        this.taskTips = msg;
    }
}
