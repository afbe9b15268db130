/*
 * Holds the status code strings the server puts in a reply's code field, plus a table mapping
 * codes to user-facing Chinese messages. ResponseConverter looks up a non-success code in
 * httpCodeMap. A code with a non-empty entry is thrown as a CustomException carrying that message,
 * and a code with no entry falls through to body parsing. The map is filled once in the static
 * initializer and is public and unwrapped, so entries put elsewhere affect every later lookup.
 */
package com.tortatix.lib.base.http;

import java.util.HashMap;
import java.util.Map;

public class HttpConstants {

    /**
     * 成功
     */
    public static final String HTTP_CODE_SUCCESS = "S_OK";

    /**
     * 登录已过期
     */
    public static final String HTTP_CODE_FA_INVALID_SESSION = "FA_INVALID_SESSION";
    /**
     * 需要重新登录
     */
    public static final String HTTP_CODE_FA_UNAUTHORIZED = "FA_UNAUTHORIZED";
    /**
     * ResponseConverter lets replies with this code through as successes after dropping their var
     * field.
     */
    public static final String HTTP_CODE_FA_OVERFLOW = "FA_OVERFLOW";
    /**
     * This code has no entry in httpCodeMap; InvalidSessionInterceptor only posts a log event for
     * it.
     */
    public static final String HTTP_CODE_FA_SECURITY = "FA_SECURITY";
    /**
     * 邮箱已存在
     */
    public static final String HTTP_CODE_EMAIL_EXISTS = "FA_EMAIL_EXISTS";
    /**
     * 名称已存在
     */
    public static final String HTTP_CODE_NAME_EXISTS = "FA_NAME_EXISTS";

    /**
     * 正在连接
     */
    public static final String HTTP_FA_CONNECTING = "CONNECTING";
    /**
     * 等待执行
     */
    public static final String HTTP_FA_PENDING = "PENDING";
    /**
     * 正在执行
     */
    public static final String HTTP_FA_RUNNING = "RUNNING";
    /**
     * 服务器证书不合法
     */
    public static final String HTTP_FA_FA_BAD_CERT = "FA_BAD_CERT";

    /**
     * 连接服务器超时
     */
    public static final String HTTP_FA_CONNECT_TIMEOUT = "FA_CONNECT_TIMEOUT";
    /**
     * 密码错误
     */
    public final static String HTTP_FA_BAD_PASSWORD = "FA_BAD_PASSWORD";
    /**
     * 用户不正确
     */
    public final static String HTTP_FA_BAD_USER = "FA_BAD_USER";
    /**
     * 已存在相同用户
     */
    public final static String HTTP_FA_SAME_USER = "FA_SAME_USER";
    /**
     * 收取信件过程中出现通讯错误
     */
    public final static String HTTP_FA_COMM_TIMEOUT = "FA_COMM_TIMEOUT";
    /**
     * 错误的服务器
     */
    public final static String HTTP_FA_BAD_SERVER = "FA_BAD_SERVER";
    /**
     * smtp配置的服务器不正确
     */
    public final static String HTTP_FA_SMTP_FAILED = "FA_SMTP_FAILED";

    /**
     * 未知状态码
     */
    public final static String HTTP_FS_UNKNOWN = "FS_UNKNOWN";
    /**
     * 账号已存在
     */
    public final static String HTTP_FA_ACCOUNT_EXISTS = "FA_ACCOUNT_EXISTS";
    /**
     * 网络错误
     */
    public static final String HTTP_NETWORK_ERROR = "NETWORK_ERROR";

    public final static String HTTP_CUSTOM_EMPTY_MESSAGE_LIST = "custom_empty_message_list";

    public static Map<String, String> httpCodeMap;

    static {
        // ResponseConverter handles S_OK, FA_OVERFLOW and FA_UNAUTHORIZED before any lookup, so
        // their entries never become exceptions; an absent code such as FA_SECURITY goes on to
        // body parsing.
        httpCodeMap = new HashMap<>();
        httpCodeMap.put(HTTP_CODE_SUCCESS, "成功");
        httpCodeMap.put(HTTP_CODE_FA_INVALID_SESSION, "登录已过期");
        // The message for this code is the code string itself.
        httpCodeMap.put(HTTP_CODE_FA_OVERFLOW, HTTP_CODE_FA_OVERFLOW);
        httpCodeMap.put(HTTP_CODE_EMAIL_EXISTS, "邮箱已存在");
        httpCodeMap.put(HTTP_CODE_NAME_EXISTS, "名称已存在");

        httpCodeMap.put(HTTP_FA_SMTP_FAILED, "SMTP配置错误");
        httpCodeMap.put(HTTP_FA_BAD_SERVER, "服务器地址或端口不正确，请重新设置");
        httpCodeMap.put(HTTP_FA_PENDING, "等待执行");
        httpCodeMap.put(HTTP_FA_CONNECTING, "正在连接");
        httpCodeMap.put(HTTP_FA_RUNNING, "正在执行");
        httpCodeMap.put(HTTP_FA_FA_BAD_CERT, "服务器证书不合法，请重新设置");
        httpCodeMap.put(HTTP_FA_CONNECT_TIMEOUT, "连接服务器超时，请重新设置");
        httpCodeMap.put(HTTP_FA_BAD_PASSWORD, "帐号或密码不正确，请重新设置");
        httpCodeMap.put(HTTP_FA_BAD_USER, "帐号不正确，请重新设置");
        httpCodeMap.put(HTTP_FA_SAME_USER, "此帐号已存在，无法重复添加");
        httpCodeMap.put(HTTP_FA_COMM_TIMEOUT, "收取信件过程中出现通讯错误");
        httpCodeMap.put(HTTP_FS_UNKNOWN, "出现未知错误，请重新设置");
        httpCodeMap.put(HTTP_FA_ACCOUNT_EXISTS, "帐户已存在");
        // These two codes and the update-conflict code below have no named constant and are keyed
        // by literal strings.
        httpCodeMap.put("FA_HAS_MAIL", "此帐号有信件，删除失败");
        httpCodeMap.put("FA_HAS_CHILD", "此帐号有子文件夹，删除失败");

        httpCodeMap.put("HTTP_CUSTOM_EMPTY_MESSAGE_LIST", HTTP_CUSTOM_EMPTY_MESSAGE_LIST);
        httpCodeMap.put("EX_NOTE_UPDATE_TIME_CONFLICT", "更新有冲突");

    }
}
