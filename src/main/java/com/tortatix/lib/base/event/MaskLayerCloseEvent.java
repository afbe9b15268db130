package com.tortatix.lib.base.event;

/**
 * 遮罩层消失事件
 */
public class MaskLayerCloseEvent {

}
