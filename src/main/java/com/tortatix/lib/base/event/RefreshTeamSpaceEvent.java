package com.tortatix.lib.base.event;

/**
 * 邮箱-更新群空间
 */
public class RefreshTeamSpaceEvent {
}
