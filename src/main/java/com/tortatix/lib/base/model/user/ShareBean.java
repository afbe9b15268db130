/*
 * Simple holder pairing a display title with an int resource id for a share option.
 */
package com.tortatix.lib.base.model.user;

/**
 * 分享数据实体类
 */

public class ShareBean {
    /**
     * 显示名称
     */
    public String title;
    /**
     * 资源id
     */
    public int resId;

    public ShareBean(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }
}
