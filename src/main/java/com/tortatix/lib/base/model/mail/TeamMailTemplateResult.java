/*
 * Wraps a list of field templates under var, each with a title, content and type.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class TeamMailTemplateResult extends BaseResult {
    public List<FieldTempletes> var;

    public List<FieldTempletes> getVar() {
        return var;
    }

    public void setVar(List<FieldTempletes> var) {
        this.var = var;
    }

    public static class FieldTempletes {
        // 标题
        public String title;
        // 内容
        public String content;
        // 类型
        public String type;

        /**
         * This is the only constructor, so no no-argument instance exists; all three values are
         * assigned as passed, including nulls.
         */
        public FieldTempletes(String title,String content, String type) {
            this.title = title;
            this.content = content;
            this.type = type;
        }
    }
}
