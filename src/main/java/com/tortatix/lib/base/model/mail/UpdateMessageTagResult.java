/*
 * Returns a list of entries, each holding message ids alongside two string lists, add and delete.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class UpdateMessageTagResult extends BaseResult {
    public List<VarBean> var;

    public static class VarBean {
        public List<String> ids;
        public List<String> add;
        public List<String> delete;
    }
}
