/*
 * Keeps one process-wide MobileMeta in a static field that callers install with setMobileMeta.
 * When none was set, getMobileMeta builds and stores a fallback holding three DomainMeta entries;
 * the third is built with false as its last argument and the other two with true.
 * getDomainWhiteList returns the meta's domainWhiteList, or a built-in list of five host names
 * that the static block fills when the class loads.
 */
package com.tortatix.lib.base.config;

import com.tortatix.lib.base.model.user.MobileMetaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * descreption：全局配置
 */
public class GlobalConfig {
    private static MobileMetaResult.MobileMeta mobileMeta;
    private static List<String> defaultDomainWhiteList = new ArrayList<>();

    static {
        defaultDomainWhiteList.add("sandbox-a.example");
        defaultDomainWhiteList.add("sandbox-b.example");
        defaultDomainWhiteList.add("alpha.example");
        defaultDomainWhiteList.add("beta.example");
        defaultDomainWhiteList.add("gamma.example");
    }

    /**
     * 设置全局meta数据
     *
     * @param mobileMeta meta
     */
    public static void setMobileMeta(MobileMetaResult.MobileMeta mobileMeta) {
        GlobalConfig.mobileMeta = mobileMeta;
    }

    /**
     * 获取全局meta数据
     *
     * @return meta
     */
    public static MobileMetaResult.MobileMeta getMobileMeta() {
        // The fallback is written back into the field, so later calls and getDomainWhiteList see
        // this object instead of null.
        if (mobileMeta == null) {
            // 拿不到，使用默认的
            mobileMeta = new MobileMetaResult.MobileMeta();
            mobileMeta.w88com = new MobileMetaResult.DomainMeta("helpdesk@alpha.example", "alpha.example", true);
            mobileMeta.w111com = new MobileMetaResult.DomainMeta("helpdesk@beta.example", "beta.example", true);
            mobileMeta.wEmailcn = new MobileMetaResult.DomainMeta("helpdesk@gamma.example", "gamma.example", false);
        }
        return mobileMeta;
    }

    /**
     * 获取网络配置域名白名单
     *
     * @return 域名
     */
    public static List<String> getDomainWhiteList() {
        // A meta whose domainWhiteList is null also gets the default. The default is returned by
        // reference, so edits to it change later results.
        if (mobileMeta == null || mobileMeta == null || mobileMeta.domainWhiteList == null) {
            return defaultDomainWhiteList;
        } else {
            return mobileMeta.domainWhiteList;
        }
    }

}
