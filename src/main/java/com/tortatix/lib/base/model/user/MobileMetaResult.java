/*
 * Response model that gives domain metadata for three fixed domain slots and a domain whitelist.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class MobileMetaResult extends BaseResult {

    public static class DomainMeta {
        public String supportTel;
        public String domain;
        public boolean havingBeauty;

        /**
         * This three-argument constructor is the only one, so DomainMeta has no no-arg
         * constructor.
         */
        public DomainMeta(String supportTel, String domain, boolean havingBeauty) {
            this.supportTel = supportTel;
            this.domain = domain;
            this.havingBeauty = havingBeauty;
        }
    }

    public static class MobileMeta {
        public DomainMeta w88com;
        public DomainMeta w111com;
        public DomainMeta wEmailcn;
        public List<String> domainWhiteList;
    }

    public MobileMeta var;
}
