/*
 * Response model for an email check, with availability, price, message and recommended addresses
 * in var.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class CheckEmailResult extends BaseResult {

    public static class CheckData {
        public int result;
        // 邮箱号
        public String email;
        // 邮箱是否可用
        public boolean isValid;
        // 是否OK
        public boolean isOK;
        public int reservedType;
        public int price;
        public String message;
        /**
         * 推荐邮箱
         */
        public Object recommendEmails;
    }

    /**
     * Null-safe read of var.isValid: a response with no var counts as not valid instead of
     * throwing.
     */
    public boolean isValid() {
        if (var != null) {
            return var.isValid;
        }
        return false;
    }

    public CheckData var;
}
