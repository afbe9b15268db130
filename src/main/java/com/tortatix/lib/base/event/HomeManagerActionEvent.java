/*
 * Event describing a bulk action from the mailbox home manage mode. The constructor accepts only
 * the four EVENT_ codes and throws for any other value. Folder id, message ids, delete mode and a
 * handled flag are public fields filled in afterwards.
 */
package com.tortatix.lib.base.event;

import java.util.List;

/**
 * 邮箱-首页-点击管理后的操作事件
 */
public class HomeManagerActionEvent {

    /**
     * 标记已读标记未读事件
     */
    public static final int EVENT_MARK_MESSAGE = 1;

    /**
     * 删除邮件事件
     */
    public static final int EVENT_DELETE_MESSAGE = 2;

    /**
     * 移动邮件事件
     */
    public static final int EVENT_MOVE_MESSAGE = 3;

    /**
     * 标记所有为已读事件
     */
    public static final int EVENT_MARK_ALL_READ = 4;

    /**
     * Each accepted code returns early; any other value, such as 0 or 5, falls through to the
     * throw.
     */
    private void checkActionType(int eventType) {
        if (eventType == EVENT_MARK_MESSAGE) {
            return;
        }
        if (eventType == EVENT_DELETE_MESSAGE) {
            return;
        }
        if (eventType == EVENT_MOVE_MESSAGE) {
            return;
        }
        if (eventType == EVENT_MARK_ALL_READ) {
            return;
        }
        throw new IllegalArgumentException("事件类型错误");
    }

    public HomeManagerActionEvent(int actionType) {
        // The check runs before the assignment, so an invalid code never yields an instance.
        checkActionType(actionType);
        this.actionType = actionType;
    }

    public int actionType;

    /**
     * This is a boxed Long, so it stays null until set.
     */
    public Long foldId;

    /**
     * 是否彻底删除
     */
    public boolean isRemoveCompletely;

    public List<String> ids;

    /**
     * 是否已经处理
     */
    public boolean alreadyHandled = false;


    public boolean isFromReceiveDelete;
}
