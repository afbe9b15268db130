/*
 * Lists groups in var, each DataBean carrying id, name, a rev number and a reserved flag; isOk is
 * true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组信息的解析
 */

public class GroupResult implements Serializable {
    public String code;
    public String message;
    public ArrayList<DataBean> var;

    /**
     * 结果是否正常提交获取数据
     *
     * @return true 正常
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class DataBean implements Serializable {
        public String id;
        public String name;
        public int rev;
        public boolean reserved;

        /**
         * Leaves reserved false and rev 0.
         */
        public DataBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Leaves id null and rev 0, so the bean holds only a name and the reserved flag.
         */
        public DataBean(String name, boolean reserved) {
            this.name = name;
            this.reserved = reserved;
        }

    }
}
