package com.tortatix.lib.base.event;

/**
 * 刷新侧边抽屉文件夹列表事件
 */
public class RefreshDrawerFolderListEvent {
}
