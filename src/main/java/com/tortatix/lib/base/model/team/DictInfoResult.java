/*
 * Response carrying team dictionaries in var: industry, scale and type lists of code and name
 * entries. Industries nest ChildBean entries that point back through parentId. All the nested
 * types are non-static inner classes.
 */
package com.tortatix.lib.base.model.team;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class DictInfoResult extends BaseResult {
    public Dict var;

    public class Dict {
        public List<TeamIndustryBean> teamIndustryList;
        public List<TeamScaleBean> teamScaleList;
        public List<TeamTypeBean> teamTypeList;
    }

    public class TeamIndustryBean {
        public int code;
        public String name;
        /**
         * Second level of the industry dictionary; each child's parentId is a separate field from
         * the parent's code.
         */
        public List<ChildBean> children;
    }

    public class TeamScaleBean {
        public int id;
        public int code;
        public String name;
    }

    public class TeamTypeBean {
        public int id;
        public int code;
        public String name;
    }

    public class ChildBean {
        public int id;
        public int code;
        public int parentId;
        public String name;

    }
}
