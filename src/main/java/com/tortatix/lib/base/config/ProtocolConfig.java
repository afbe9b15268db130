/*
 * Maps an account's email domain to a terms-of-service or privacy-guide URL built on
 * PROTOCOL_BASE_URL. Both methods take the domain from StringUtil.getDomainFromEmail and test it
 * against three fixed domains. Any other domain gets the first domain's page.
 */
package com.tortatix.lib.base.config;

import com.tortatix.lib.base.util.StringUtil;

/**
 * descreption：协议配置
 */
public class ProtocolConfig {
    /** 协议根路径 */
    public static final String PROTOCOL_BASE_URL = "https://www.alpha.example";

    /**
     * 获取服务协议
     */
    public static String getServiceProtocol(String account) {
        // equals is called on the literal, so a null domain fails all three tests and reaches the
        // default branch instead of throwing.
        String domain = StringUtil.getDomainFromEmail(account);
        if ("alpha.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/terms-alpha?nohd#no--hd";
        } else if ("beta.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/terms-beta?nohd#no--hd";
        } else if ("gamma.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/terms-gamma?nohd#no--hd";
        } else {
            // An unrecognised domain, such as another provider's address, returns the same page as
            // the first branch rather than an error.
            return PROTOCOL_BASE_URL + "/help/terms-alpha?nohd#no--hd";
        }
    }

    /** 获取隐私保护指引 */
    public static String getProtocolGuide(String account) {
        String domain = StringUtil.getDomainFromEmail(account);
        if ("alpha.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/privacy-alpha?nohd#no--hd";
        } else if ("beta.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/privacy-beta?nohd#no--hd";
        } else if ("gamma.example".equals(domain)) {
            return PROTOCOL_BASE_URL + "/help/privacy-gamma?nohd#no--hd";
        } else {
            return PROTOCOL_BASE_URL + "/help/privacy-alpha?nohd#no--hd";
        }
    }
}
