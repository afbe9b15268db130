/*
 * Carries the server's team dictionaries: industry, scale and type lists, each entry with a
 * numeric code and a name, where an industry can hold nested child entries. Check isOk, which is
 * true only for "S_OK", before reading var.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.List;

public class DictInfoResult implements Serializable {
    public String code;
    public String message;
    public Dict var;

    /**
     * @return 获取字典关系是否成功
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    /**
     * The nested classes are inner, non-static classes, so each instance belongs to an enclosing
     * DictInfoResult instance.
     */
    public class Dict {
        public List<TeamIndustryBean> teamIndustryList;
        public List<TeamScaleBean> teamScaleList;
        public List<TeamTypeBean> teamTypeList;
    }

    /**
     * children holds the second level of entries under one industry entry.
     */
    public class TeamIndustryBean {
        public int code;
        public String name;
        public List<ChildBean> children;
    }

    public class TeamScaleBean {
        public int code;
        public int id;
        public String name;
    }

    public class TeamTypeBean {
        public int code;
        public int id;
        public String name;
    }

    public class ChildBean {
        public int code;
        public int parentId;
        public int id;
        public String name;
    }
}
