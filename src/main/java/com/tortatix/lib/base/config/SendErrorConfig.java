/*
 * Translates send-failure codes into Chinese user messages through one instance built when the
 * class loads. The constructor fills errorConfig once via init. getErrorMessage looks a code up
 * there and returns a generic send-failed message for any code the map lacks. The map field is
 * public and not final, so callers can add, replace or swap out entries, and later lookups see
 * those changes.
 */
package com.tortatix.lib.base.config;

import java.util.HashMap;
import java.util.Map;

public class SendErrorConfig {

    /**
     * The instance is created during class initialization, which the JVM runs once and under a
     * lock, so getInstance needs no synchronization of its own.
     */
    private static volatile SendErrorConfig inst = new SendErrorConfig();

    public Map<String, String> errorConfig = new HashMap<>();

    private SendErrorConfig() {
        errorConfig = new HashMap<>();
        init();
    }

    public static SendErrorConfig getInstance() {
        return inst;
    }

    /**
     * Because this tests containsKey rather than null, a key mapped to null returns null. A null
     * errCode is allowed, since HashMap accepts a null key, and falls to the default unless
     * someone stored one.
     */
    public String getErrorMessage(String errCode) {
        if (errorConfig.containsKey(errCode)) {
            return errorConfig.get(errCode);
        } else {
            return "发信失败";
        }
    }

    /**
     * Matching is exact and case-sensitive. A code must equal one of these keys character for
     * character, or the caller gets the generic message.
     */
    private void init() {
        errorConfig.put("S_PARTIAL_OK", "可能出现一些问题，如:递交时因为超过容量限制没有能够保存到发件箱");
        errorConfig.put("FA_ID_NOT_FOUND", "compose id 不存在");
        errorConfig.put("FA_FORBIDDEN", "权限不足");
        errorConfig.put("FA_OVERFLOW", "收件人太多了，留下几个下次再发吧");
        errorConfig.put("FA_NO_RECEIPT", "投信时没有收件人");
        errorConfig.put("FA_WRONG_RECEIPT", "收件人格式错误");
        errorConfig.put("FA_INVALID_DATE", "没有设置投递时间或设置的过期时间不在允许范围中");
        errorConfig.put("FA_NEED_VERIFY_CODE", "需要校验码");
        errorConfig.put("FA_INVALID_VERIFY_CODE", "校验码错误");
        errorConfig.put("FA_INVALID_ACCOUNT", "发信帐号错误");
        errorConfig.put("FA_ATTACHMENT_LOST", "附件丢失");
        errorConfig.put("FA_ATTACH_NOT_COMPLETED", "附件未上传完成");
        errorConfig.put("FA_ATTACH_CRC_FAILED", "附件校验失败");
        errorConfig.put("FA_MTA_RCPT_ERROR", "收件人不存在");
        errorConfig.put("FA_MTA_MAILSIZE_EXCEEDED", "文件过大");
        errorConfig.put("FA_MTA_USER_QUERTER_FROM_EXCEED", "短时间内发信过多，请稍后再试");
        errorConfig.put("FA_MTA_USER_TODAY_FROM_EXCEED", "您今天发送邮件数量过多，请明日再试");
        errorConfig.put("FA_MTA_USER_QUERTER_RCPT_EXCEED", "短时间发送对象过多，请稍候再试");
        errorConfig.put("FA_MTA_USER_TODAY_RCPT_EXCEED", "您今天发送对象过多，请明日再试");
        errorConfig.put("FA_RISKY", "出于安全考虑，不允许添加可执行文件");

        // These lower-case pref_ keys sit in the same map as the upper-case codes above and are
        // looked up the same way.
        errorConfig.put("pref_smtp_max_send_mail_size", "信件大小超过限制");
        errorConfig.put("pref_smtp_max_num_rcpts", "收件人数超过限制");
        errorConfig.put("pref_trs_max_file_count", "文件上传失败，云附件数量超过限制");
        errorConfig.put("pref_trs_max_file_size", "文件上传失败，超过单个文件大小限制");
        errorConfig.put("pref_trs_quota", "文件上传失败，云附件总大小超过限制");
        errorConfig.put("pref_quota", "保存失败！邮箱容量已满");
        errorConfig.put("LOCAL_ERROR", "未知错误");
    }
}
