/*
 * Holds one PopImapConfig, set from outside with setPopImapConfig, and answers lookups against its
 * var list of MailBean entries. A bean whose domain is empty serves as the default entry. Other
 * beans are matched exactly against the domain that StringUtil.getDomainFromEmail takes from an
 * address. Until a config with a non-empty list is set, every lookup returns null, or an empty
 * string in the case of getIconUrlByEmail.
 */
package com.tortatix.lib.base.config;

import android.text.TextUtils;

import com.tortatix.lib.base.model.mail.PopImapConfig;
import com.tortatix.lib.base.util.StringUtil;

public class EmailConfig {

    private static volatile EmailConfig inst;

    private PopImapConfig popImapConfig;

    /**
     * Filled by getDefaultIconUrl and never cleared. Once it holds a value, later setPopImapConfig
     * calls do not change it.
     */
    private String defaultIconUrl;

    static {
        inst = new EmailConfig();
    }

    public static EmailConfig getInstance() {
        return inst;
    }

    @SuppressWarnings("unused")
    private void EmailConfig() {
    }

    public void setPopImapConfig(PopImapConfig config) {
        this.popImapConfig = config;
    }

    public PopImapConfig getPopImapConfig() {
        return popImapConfig;
    }

    /**
     * The scan runs only while the cache is null, and the first bean with an empty domain supplies
     * the value. If that bean's iconUrl is null, or no such bean exists, the cache stays null and
     * the next call scans again.
     */
    public String getDefaultIconUrl() {
        if (defaultIconUrl == null) {
            if (popImapConfig != null && popImapConfig.var != null && !popImapConfig.var.isEmpty()) {
                for (PopImapConfig.MailBean bean : popImapConfig.var) {
                    if (bean != null && (TextUtils.isEmpty(bean.domain))) {
                        defaultIconUrl = bean.iconUrl;
                        break;
                    }
                }
            }
        }
        return defaultIconUrl;
    }

    /**
     * Only an exact domain match counts. An address whose domain has no entry gets an empty
     * string, not the default entry's icon. A matching bean with a null iconUrl yields null.
     */
    public String getIconUrlByEmail(String email) {
        String iconUrl = "";
        if (!TextUtils.isEmpty(email) && popImapConfig != null && popImapConfig.var != null && !popImapConfig.var.isEmpty()) {
            String emailDomain = StringUtil.getDomainFromEmail(email);
            if (!TextUtils.isEmpty(emailDomain)) {
                for (int i = 0; i < popImapConfig.var.size(); i++) {
                    PopImapConfig.MailBean bean = popImapConfig.var.get(i);
                    if (bean != null && emailDomain.equals(bean.domain)) {
                        iconUrl = bean.iconUrl;
                        break;
                    }
                }
            }
        }
        return iconUrl;
    }

    public PopImapConfig.MailBean getDomainBeanByEmail(String email) {
        PopImapConfig.MailBean result = null;
        if (!TextUtils.isEmpty(email) && popImapConfig != null && popImapConfig.var != null && !popImapConfig.var.isEmpty()) {
            String emailDomain = StringUtil.getDomainFromEmail(email);
            if (!TextUtils.isEmpty(emailDomain)) {
                for (int i = 0; i < popImapConfig.var.size(); i++) {
                    PopImapConfig.MailBean bean = popImapConfig.var.get(i);
                    if (bean != null && emailDomain.equals(bean.domain)) {
                        result = bean;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same selection as getDefaultIconUrl, the first bean with an empty domain. Unlike
     * that method, it reads fresh from the current config on every call.
     */
    public PopImapConfig.MailBean getDefaultMailBean() {
        PopImapConfig.MailBean defaultMailBean = null;
        if (popImapConfig != null && popImapConfig.var != null && !popImapConfig.var.isEmpty()) {
            for (int i = 0; i < popImapConfig.var.size(); i++) {
                PopImapConfig.MailBean bean = popImapConfig.var.get(i);
                if (bean != null && (TextUtils.isEmpty(bean.domain))) {
                    defaultMailBean = bean;
                    break;
                }
            }
        }
        return defaultMailBean;
    }
}
