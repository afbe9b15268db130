/*
 * Message database operations, each with a lowercase action string and an id from 1 to 4. Only
 * getters are offered, with no reverse lookup.
 */
package com.tortatix.lib.base.enums;

/**
 * function：事件类型
 */
public enum EnMessageDbAction {
    SaveMessage("save", 1),// 保存事件
    GetMessage("get", 2),
    Delete("delete", 3),
    DeleteAll("deleteAll", 4);

    private String action;
    private int id;

    EnMessageDbAction(String action, int id) {
        this.action = action;
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public int getId() {
        return id;
    }
}
