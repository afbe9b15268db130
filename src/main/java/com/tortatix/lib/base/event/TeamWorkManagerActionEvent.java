/*
 * Event describing a bulk action on team-work messages. The constructor accepts only the three
 * EVENT_ codes and throws IllegalArgumentException for any other value. Folder id, ids, delete
 * mode and a handled flag are set afterwards.
 */
package com.tortatix.lib.base.event;

import java.util.List;

public class TeamWorkManagerActionEvent {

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
     * This class has no mark-all-read code, so 4 is rejected here even though
     * HomeManagerActionEvent accepts it.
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
        throw new IllegalArgumentException("事件类型错误");
    }

    public TeamWorkManagerActionEvent(int actionType) {
        checkActionType(actionType);
        this.actionType = actionType;
    }

    public int actionType;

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
