/*
 * Serializable response model for contact groups. Each entry has an id, a name, a reserved flag, a
 * revision, a contact count, and item and selection type ints.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取群组返回
 */
public class GroupResult extends BaseResult implements Serializable {
    public ArrayList<GroupDataBean> var;

    public static class GroupDataBean implements Serializable {
        public String id;
        public String name;
        public boolean reserved;
        public boolean isNewCreateGroup;

        public int rev;
        // 人数
        public int contactCount = 0;
        public int itemType = 0;
        public int selectType = 0;

        /**
         * Declaring other constructors removes the implicit no-arg one, so this keeps new
         * GroupDataBean() available.
         */
        public GroupDataBean() {
        }

        /**
         * Leaves reserved false and both type ints at 0.
         */
        public GroupDataBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Sets no id, which stays null.
         */
        public GroupDataBean(String name, boolean reserved) {
            this.name = name;
            this.reserved = reserved;
        }
    }
}
