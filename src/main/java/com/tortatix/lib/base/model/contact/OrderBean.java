/*
 * Holds one sort condition; the constructor sets only field and desc, and code and message stay
 * null.
 */
package com.tortatix.lib.base.model.contact;

/**
 * 排序条件
 */

public class OrderBean {
    public String field;//排序的字段(自己增加)
    public boolean desc;//是否asc，true是desc，后台处理因传值需要这样
    public String code;//排序的字段(后台统一处理)
    public String message;//条件显示的文字

    public OrderBean(String field, boolean desc) {
        this.field = field;
        this.desc = desc;
    }
}
