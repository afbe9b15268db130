/*
 * Response model listing recently used accounts, with device id, email, ids and create and update
 * times.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 最近使用账号返回实体
 */

public class RecentAccountResult extends BaseResult {
    public List<RecentAccountBean> var;

    public List<RecentAccountBean> getVar() {
        return var;
    }

    public void setVar(List<RecentAccountBean> var) {
        this.var = var;
    }

    public static class RecentAccountBean implements Serializable {
        public long resource;
        public String deviceId;
        /**
         * A long, not a boolean.
         */
        public long isDelete;
        public String email;
        public long id;
        public String createTime;
        public String updateTime;
    }
}
