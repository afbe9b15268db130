/*
 * Gathers package-private constants for the mail HTTP API, visible only to classes in this
 * package. They cover authentication type codes, the success and invalid-session result codes,
 * cookie and folder names, and command names of the form module:action in the uc:, mbox:, user:,
 * oab:, pab: and preview: groups. The URL getters append paths and query templates to
 * GlobalConfig.getAPIBaseURL(), leaving %s slots to be filled by formatting.
 */
package com.melletix.k9.mail.store.http;

import com.example.baselib.GlobalConfig;

class HttpConstants {
    /**
     * These are distinct short codes 0 to 3 for the authentication types; keep them distinct,
     * since equal values could not be told apart.
     */
    static final short AUTH_TYPE_NONE = 0;
    static final short AUTH_TYPE_BASIC = 1;
    static final short AUTH_TYPE_FORM_BASED = 2;
    static final short AUTH_TYPE_NAME_PASSWORD = 3;
    /**
     * Being zero-length, this array has no elements that could be changed, so one shared instance
     * can serve every caller.
     */
    static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * The isOk methods of the result classes in this package compare code against this value with
     * String.equals, which is exact and case-sensitive.
     */
    static final String HTTP_CODE_SUCCESS = "S_OK";
    static final String HTTP_CODE_FA_INVALID_SESSION = "FA_INVALID_SESSION";
    static final String HTTP_HEADER_COOKIE = "Cookie";
    static final String HTTP_COREMAIL_COOKIE = "Coremail";
    /**
     * These folder identifiers are sent as strings; most are names, but HTTP_MAIL_SEND_FOLDER
     * holds the numeric string "3".
     */
    static final String HTTP_MAIL_INBOX_FOLDER = "inbox";
    static final String HTTP_MAIL_OUTBOX_FOLDER = "outbox";
    static final String HTTP_MAIL_SEND_FOLDER = "3";
    static final String HTTP_MAIL_SENT_FOLDER = "sentitems";
    static final String HTTP_MAIL_DRAFTS_FOLDER = "drafts";
    static final String HTTP_MAIL_TRASH_FOLDER = "deleteditems";
    static final String HTTP_MAIL_SPAM_FOLDER = "junkemail";
    
    /**
     * The path is appended straight onto the base URL with no separator, so the base URL must
     * supply any trailing slash; the result has no placeholders.
     */
    static String getPushHostUrl() {
        return GlobalConfig.getAPIBaseURL()+"mailserver";
    }

    /**
     * The template has two %s slots, sid then func. For example, formatting with "abc" and
     * "mbox:listMessages" gives the base URL plus "api?sid=abc&func=mbox:listMessages".
     */
    static String getHttpCommonUrl(){
        return GlobalConfig.getAPIBaseURL()+"api?sid=%s&func=%s";
    }
    
    /**
     * Same slot order as getHttpCommonUrl, sid before func, but under the api/uc path.
     */
    static String getUCCommonUrl(){
        return GlobalConfig.getAPIBaseURL()+"api/uc?sid=%s&func=%s";
    }

    /**
     * Four slots in a different order: func first, then sid, uid and time. Arguments must follow
     * that order, unlike the sid-first templates above.
     */
    static String getContactCommonUrl(){
        return GlobalConfig.getAPIBaseURL()+"api?func=%s&sid=%s&uid=%s&time=%s";
    }

    //获取服务器信息
    static final String META_URL = "uc:getMeta";

    //登录请求地址
    static final String LOGIN_URL = "uc:user.login";

    //发送验证码接口
    static final String SEND_MAIL_CODE_URL = "uc:user.resetPassPrep";
    /**
     * Despite the _URL suffix, the value is a module:action name, not a URL, like the other uc:
     * names here.
     */
    static final String SEND_SMSCODE_URL = "uc:user.sendSMSCode";

    //重置用户密码
    static final String CHANGE_PWD_URL = "uc:user.changePwd";

    //检测手机号码
    static final String CHECK_MOBILE_URL = "uc:user.checkMobile";

    //绑定手机号码
    static final String BIND_MOBILE_URL = "uc:user.bindMobile";

    //检测邮箱是否可用
    static final String CHECK_MAIL_URL = "uc:user.checkEmail";

    //用户注册
    static final String REGISTER_URL = "uc:user.register";

    //PUSH设备注册
    static final String BIND_PUSH_DEVICE = "/push/device";

    /**
     * These are mbox: command names. The Java names do not always match the values:
     * COMMAND_MBOX_PREPARE_MESSAGE holds "mbox:prepareSearch" and COMMAND_MBOX_CREATE_FOLDERS
     * holds "mbox:createUserFolders".
     */
    static final String COMMAND_MBOX_GET_THREAD_MESSAGE_INFOS = "mbox:getThreadMessageInfos";
    static final String COMMAND_MBOX_GET_MESSAGE_INFOS = "mbox:getMessageInfos";
    static final String COMMAND_MBOX_UPDATE_MESSAGE_INFOS = "mbox:updateMessageInfos";
    static final String COMMAND_MBOX_LIST_MESSAGE = "mbox:listMessages";
    static final String COMMAND_MBOX_LIST_THREADS = "mbox:listThreads";
    static final String COMMAND_MBOX_STAT_MESSAGES = "mbox:statMessages";
    static final String COMMAND_MBOX_GET_FOLDER_STATS = "mbox:getFolderStats";
    static final String COMMAND_MBOX_UPDATE_FOLDERS = "mbox:updateFolders";
    static final String COMMAND_MBOX_SET_FOLDER_POSITION = "mbox:setFolderPosition";
    static final String COMMAND_MBOX_EMPTY_FOLDER = "mbox:emptyFolder";
    static final String COMMAND_MBOX_DELETE_MESSAGES = "mbox:deleteMessages";
    static final String COMMAND_MBOX_DELETE_FOLDERS = "mbox:deleteFolders";
    static final String COMMAND_MBOX_GET_ALL_FOLDERS = "mbox:getAllFolders";
    static final String COMMAND_MBOX_CREATE_FOLDERS = "mbox:createUserFolders";
    static final String COMMAND_MBOX_RESTORE_DRAFT = "mbox:restoreDraft";
    static final String COMMAND_MBOX_COMPOSE = "mbox:compose";
    static final String COMMAND_MBOX_CLONE_MESSAGES = "mbox:cloneMessages";
    static final String COMMAND_MBOX_READ_MESSAGE = "mbox:readMessage";
    static final String COMMAND_MBOX_LIST_TAGS = "mbox:listTags";
    static final String COMMAND_MBOX_PREPARE_MESSAGE = "mbox:prepareSearch";
    static final String COMMAND_MBOX_SEARCH_MESSAGE="mbox:searchMessages";

    /**
     * This is the only user: command defined here.
     */
    static final String COMMAND_USER_GET_ATTRS = "user:getAttrs";

    /**
     * These are oab: commands for directories, listing, fetching, searching and auto-matching.
     */
    static final String COMMAND_OAB_GET_DIRECTORIES = "oab:getDirectories";
    static final String COMMAND_OAB_LIST_EX = "oab:listEx";
    static final String COMMAND_OAB_GET = "oab:get";
    static final String COMMAND_OAB_SEARCH_EX = "oab:searchEx";
    static final String COMMAND_OAB_AUTO_MATCH = "oab:autoMatch";

    /**
     * These are pab: commands for the contact schema, exporting, creating and updating contacts,
     * and listing all groups.
     */
    static final String COMMAND_PAB_GET_CONTACT_SCHEMA = "pab:getContactSchema";
    static final String COMMAND_PAB_EXPORT_CONTACTS = "pab:exportContacts";
    static final String COMMAND_PAB_CREATE_CONTACTS = "pab:createContacts";
    static final String COMMAND_PAB_UPDATE_CONTACTS = "pab:updateContacts";
    static final String COMMAND_PAB_GET_ALL_GROUPS = "pab:getAllGroups";

    /**
     * This is the only preview: command defined here.
     */
    static final String COMMAND_PREVIEW_CONVERT = "preview:convert";
}
