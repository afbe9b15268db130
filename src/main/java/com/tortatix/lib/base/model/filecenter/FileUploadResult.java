/*
 * Upload reply that flags a quota overflow and turns its overflowReason into a user-facing error
 * text that ends with a customer-service address.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.util.MailUtil;

public class FileUploadResult extends BaseResult {

    public String overflowReason;

    public boolean isOverFlow() {
        // Only the inherited code decides overflow; overflowReason does not.
        return "FA_OVERFLOW".equals(code);
    }

    public String getErrorMessage() {
        // This lookup runs before the switch, so it needs a default account even when the chosen
        // message never uses the address.
        String customerServiceEmail = MailUtil.getCustomerServiceEmailByEmail(AccountStore.getDefaultAccount().getUserInfo().getEmail());
        // a missing reason is handled like an empty one
        switch (overflowReason == null ? "" : overflowReason) {
            case "pref_trs_max_file_count":
                return "文件上传失败，云附件数量超过限制";
            case "pref_trs_max_file_size":
                return "文件上传失败，超过单个文件大小限制";
            case "pref_netfolder_max_file_count":
                return "文件上传失败，个人空间数量超过限制";
            case "pref_netfolder_max_file_size":
                return "文件上传失败，超过单个文件大小限制";
            case "pref_netfolder_quota":
                return "文件上传失败，个人空间剩余容量不足";
            // Both size-limit reasons share one text. An unknown reason such as "x" with code
            // "FA_OVERFLOW" gives the default message with "(FA_OVERFLOW)" inserted.
            case "FA_OVERFLOW":
            case "":
                return "发信失败，请联系" + customerServiceEmail;
            default:
                return "发信失败(" + code + ")，请联系" + customerServiceEmail;
        }
    }
}
