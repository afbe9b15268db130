package com.tortatix.lib.base.event;

/**
 * 附件预览页关闭事件
 */
public class CloseAttachPreviewEvent {
}
