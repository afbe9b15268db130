package com.tortatix.lib.base.event;

/**
 * 如果选择账号功能需要修改皮肤，请使用该事件
 */
public class ChangeAccountAndSkinEvent {

}
