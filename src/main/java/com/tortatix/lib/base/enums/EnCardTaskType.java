/*
 * Card task ids paired with Chinese display labels. The ids run from 2001 to 2012 in declaration
 * order, and the enum offers only getters, with no lookup by id.
 */
package com.tortatix.lib.base.enums;

/**
 * function：任务ID
 */
public enum EnCardTaskType {
    DAY_LOGIN("每日登录", 2001),
    FIRST_USER_REGISTER( "首次邀请好友注册邮箱", 2002),
    INVITE_USER_REGISTER( "邀请好友注册邮箱", 2003),
    DOWNLOAD_AND_LOGIN( "下载并登录App", 2004),
    JOIN_RED_BAG_ET( "参与抽红包活动", 2005),
    FOLLOW_88_GZH( "关注88邮箱公众号", 2006),
    BROWSE_FUTURE_MESSAGE("浏览时光邮局", 2007),
    READ_ONE_MESSAGE( "读一封邮件", 2008),
    WRITE_FUTURE_MESSAGE("写时光邮局", 2009),
    ADD_MY_MIN_APP( "添加到我的小程序", 2010),
    UPLOAD_HEADER( "上传头像", 2011),
    MODIFY_NICKER( "修改昵称", 2012);

    /**
     * Label returned by getName, distinct from the enum's own name().
     */
    private String name;
    private int id;

    EnCardTaskType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
