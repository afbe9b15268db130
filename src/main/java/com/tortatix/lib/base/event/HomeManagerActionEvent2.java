/*
 * Event for bottom-bar actions in tag-filtered mail lists. actionType is meant to hold one of six
 * codes, but unlike HomeManagerActionEvent the constructor does not check it.
 */
package com.tortatix.lib.base.event;

/**
 * 邮箱-我收到的 等按标签分类的邮件列表底部操作事件类
 */
public class HomeManagerActionEvent2 {

    /**
     * 标记全部已读事件
     */
    public static final int EVENT_MARK_ALL_READ = 1;
    public static final int EVENT_MARK_RED_FLAG = 2;
    public static final int EVENT_MARK_UN_RED_FLAG = 3;

    /**
     * 删除邮件事件
     */
    public static final int EVENT_EVENT_DELETE = 4;

    /**
     * 移动邮件事件
     */
    public static final int EVENT_EVENT_MOVE = 5;

    public static final int EVENT_EVENT_MORE = 6;

    /**
     * Any int is accepted here, so receivers see unknown codes as they are.
     */
    public HomeManagerActionEvent2(int actionType) {
        this.actionType = actionType;
    }

    public int actionType;

    /**
     * 邮箱-我收到的 等按标签分类的邮件列表界面 使用  这里表示选择的标签
     */
    public String tag;

}
