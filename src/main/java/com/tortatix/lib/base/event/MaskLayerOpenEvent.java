package com.tortatix.lib.base.event;

/**
 * 遮罩层打开事件
 */
public class MaskLayerOpenEvent {
}
