package com.tortatix.lib.base.event;

/**
 * 遮罩层被点击事件
 */
public class MaskLayerClickEvent {
}
