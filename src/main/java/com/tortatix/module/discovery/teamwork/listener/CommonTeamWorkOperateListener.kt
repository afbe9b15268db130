/*
 * Declares what a team work message list must offer for bulk management: reporting selection
 * counts, selecting all, removing items by id, toggling manager mode and reacting to manager,
 * activity result, refresh and dialog events.
 */
package com.tortatix.module.discovery.teamwork.listener

import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent

/**
 * 通用 管理消息事件监听接口
 */
interface CommonTeamWorkOperateListener {

    fun getSelectCount(): Int

    fun getTotalCount(): Int

    /**
     * 获取列表选中的id集合
     */
    fun getSelectedIds(): HashSet<String>

    /**
     * 全选或非全选
     */
    fun setAllSelected(selected: Boolean)

    /**
     * 通过ids删除项
     */
    fun removeByIds(selectedIds: HashSet<String>)

    fun changeManagerMode(mode: Boolean)

    fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent)

    /**
     * The event may be null, so implementations must cope with a missing result.
     */
    fun handlerActivityResult(data: HandlerActivityResultEvent?)

    fun refreshListAdapter()

    fun hideDialogEvent()

}
