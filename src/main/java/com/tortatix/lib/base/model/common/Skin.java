/*
 * Serializable theme description: a name, a paid flag and many colors. Some colors are int fields
 * and others are Strings, such as stringMainColor, mainColor and alphaMainColor next to
 * hexMainColor. Nothing here converts between the two forms, so whoever builds a Skin must fill
 * each one it needs.
 */
package com.tortatix.lib.base.model.common;

import java.io.Serializable;

public class Skin implements Serializable {
    public String name;            //皮肤的名称
    /**
     * Int color fields default to 0 and String ones to null when unset, so readers get those
     * values rather than a theme color.
     */
    public int titleBarBackgroundColor;  //标题栏背景色
    public String stringMainColor;   //skin基础颜色,默认主色调为蓝色
    public String mainColor;
    public String black;    //字体黑textColorPrimary
    public String darkGray; //字体白textColorHintPrimary
    public String mediumGray; //url灰
    public int hexMainColor;  //胶囊左边颜色
    public String alphaMainColor;
    public int maskColor; //半透明黑色,用于底边Dialog背景色
    public int calendarSelectBackground; //日历选中背景
    public int calendarTodayUnSelectBackground; //日历未选择日期
    public int calendarBackToday; //回到今天背景

    public int sendBtnBackground; //发送按钮背景色
    public int commonButtonTextColor; //通用按钮文字颜色
    public int commonBtnBackground; //通用按钮背景色
    public int commonBtnBackgroundWithDisable;
    public String commonTextColor; //通用文字颜色
    public int previewImageRes; //桌面小部件预览图
    public int titleImageRes; //桌面小部件标题

    public int drawerColor;
    public String commonBtnTextColor; //通用按钮文字颜色

    public String extensionsName;
    public boolean paid; /*是消耗行为,使用此皮肤,会减少用户此皮肤对应的类型的可使用数量*/
    public int statusColor;
    public int calendarListIconSelectBackground;
    public int navBackground;
    public String otherColor;   //其他颜色
    public String calendarTodayUnSelectBackgroundString;  //日历当天未选择背景
    public String stringSpecialColor;
    public int itemSelectBackgroundColor;//微项页item选中背景色
    public int composeNormalBackgroundColor;//撰写正常字体背景
    public int composeSelectBackgroundColor;//撰写选中背景
    public int tagBackgroundColor;//标签背景色
}
