/*
 * Groups fixed string and int values under nested static classes by subject: network names,
 * message actions, push actions, request codes, user, setting, send, search, calendar and
 * file-center values, plus flat top-level keys. None of these classes holds state or methods, so
 * only the values carry meaning at runtime. Every field is a static final primitive or String set
 * from a literal. Java therefore inlines each value into the code that uses it, and a changed
 * value reaches that code only once it is recompiled.
 */
package com.tortatix.lib.base.cache;

/**
 * KeyConstant and its nested classes declare no constructor, so Java gives each a public
 * no-argument one. No instance is needed, since every member is static.
 */
public class KeyConstant {

    /**
     * The flat top-level keys use mixed prefixes (key_, kv_, an upper-case KEY_, and none at all),
     * so a prefix does not show which group a key belongs to. A new key must differ in value from
     * every existing one.
     */
    public static final String KV_AD_DATA = "key_ad_data";

    /*
     *网络请求
     * */
    public static class Network {
        /**
         * The values of KN_CORE_MAIL_TRSDLKET and KN_SID are KN_CORE_MAIL's value followed by a
         * dot and a suffix, but each is a separate literal. Changing KN_CORE_MAIL alone does not
         * update them.
         */
        public static final String KN_CORE_MAIL = "Coremail";
        public static final String KN_CORE_MAIL_TRSDLKET = "Coremail.TrsDLKey";
        public static final String KN_SID = "Coremail.sid";
        public static final String KN_SSID = "ssid";
        /**
         * KN_FUNC_KEY is a name and KN_FUNC_LOGIN a value for it, written with a colon before a
         * dotted part. Only the login value is declared for this name.
         */
        public static final String KN_FUNC_KEY = "func";
        public static final String KN_FUNC_LOGIN = "uc:user.login";
    }

    /**
     * 消息操作类型
     */
    public static class MessageAction {
        /** 转发速递云附件 */
        public static final String MSG_FORWARD_ATTACHMENT = "msg_forward_attachment";
        /** 转发-新建邮件 */
        public static final String MSG_FORWARD_FILECENTER = "msg_forward_filecenter";
        /** 回复 */
        public static final String MSG_REPLY = "msg_reply";
        /** 转发 */
        public static final String MSG_FORWARD = "msg_forward";
        /** 编辑草稿 */
        public static final String MSG_EDIT = "msg_edit";
        /** 继续编辑 */
        public static final String MSG_DRAFT = "msg_draft";
        /** 待发邮件 */
        public static final String MSG_PENDING = "msg_pending";
        /**
         * MSG_NOTE_TO_MAIL and the two resume actions below have no note of their own. Like every
         * MessageAction value they start with msg_, which keeps them apart from the string values
         * of the other groups.
         */
        public static final String MSG_NOTE_TO_MAIL = "msg_note_to_mail";
        /** 回复全部 */
        public static final String MSG_REPLY_ALL = "msg_replay_all";
        /** 消息反馈 */
        public static final String MSG_FEEDBACK = "msg_feedback";
        public static final String MSG_RESUME_LIST = "msg_resume_list";
        public static final String MSG_RESUME_PREVIEW = "msg_resume_preview";
    }

    /**
     * Push action Constant
     */
    public static class Push {
        /**
         * Push actions are consecutive ints from 1 to 3. Zero, the default of an unset int field,
         * matches none of them.
         */
        public static final int SYNC = 1;
        public static final int LOGIN = 2;
        public static final int LOGOUT = 3;
    }

    public static class Code{
        /**
         * REQUEST_FILE_CODE (100) and REQUEST_CAMERA_CODE (200) differ, so code comparing against
         * them can tell the two requests apart. They also equal PENDING_FROM_NORMAL and
         * PENDING_FROM_WEEKLY, so values from the two groups must not be mixed in one comparison.
         */
        public static final int REQUEST_FILE_CODE = 100;
        public static final int REQUEST_CAMERA_CODE = 200;
    }

    /**
     * From here to KV_PRIVACY_AGREE each value is key_ followed by the lower-cased part of the
     * name after KV_. For example, KV_TEAM_ID gives key_team_id.
     */
    public static final String KV_TEAM_ID = "key_team_id";
    public static final String KV_TEAM_AVAILABLE = "key_team_available";
    public static final String KV_HAS_GUIDE = "key_has_guide";
    public static final String KV_TEAM_NAME = "key_team_name";
    public static final String KV_TEAM_ROLE = "key_team_role";// 管理员权限
    public static final String KV_TEAM_AUTH_STATUS = "key_team_auth_status";// 是否实名认证
    public static final String KV_IS_REPLYF = "key_is_replyf";
    public static final String KV_IS_ADDO = "key_is_addo";
    public static final String KV_IS_FIRST_CLICK = "key_is_first_click";
    public static final String KV_SENDER_NAME = "key_sender_name";
    public static final String KV_SENDER_MAIL = "key_sender_mail";
    public static final String KV_SERVICE_PHONE = "key_service_phone";
    public static final String KV_NOTIFICATION_AVAILABLE = "key_notification_available";
    public static final String KV_PRIVACY_AGREE = "key_privacy_agree";

    /**
     * 日程提醒首次点击进入
     */
    public static final String KV_IS_FIRST_CLICK_CALENDAR_RECEIVE = "KEY_IS_FIRST_CLICK_CALENDAR_RECEIVE";
    /**
     * KV_FUTURE_TITLE and KV_FUTURE_CONTENT switch to a kv_ prefix, unlike the key_ block above.
     */
    public static final String KV_FUTURE_TITLE = "kv_future_title";
    public static final String KV_FUTURE_CONTENT = "kv_future_content";

    /**
     * 再附件转发中间页面的json字符串
     */
    public static final String KV_ATTACHMENT_JSON = "kv_attachment_json";

    /**
     * KV_PUSH_DEVICE_ID is the only flat key whose value has no prefix.
     */
    public static final String KV_PUSH_DEVICE_ID = "push_device_id";

    /**
     * User values mostly start with kv_, but KV_ACCOUNT_LIST, KV_USER_ONLILNE and KV_ACCOUNT_TYPE
     * use key_. The value, not the constant name, is what counts.
     */
    public static class User{
        /**
         * user info
         */
        public static final String KV_USER_NAME = "kv_user_name";
        public static final String KV_USER_EMAIL = "kv_user_email";
        public static final String KV_USER_MOBILE = "kv_user_mobile";
        public static final String KV_USER_MOBILE_EMAIL = "kv_user_mobile_email";
        public static final String KV_PRE_USER_EMAIL = "kv_pre_user_email";
        public static final String KV_USER_UID = "kv_user_uid";
        public static final String KV_USER_LOGIN_NAME = "kv_user_login_name";
        public static final String KV_USER_LOGIN_PWD = "kv_user_login_pwd";
        public static final String KV_ACCOUNT_LIST = "key_account_list";
        public static final String KV_ACCOUNT_SETTINGS = "kv_account_settings";
        public static final String KV_USER_SIGNATURE = "kv_user_signature";
        public static final String KV_USER_ONLILNE = "key_user_online";
        public static final String KV_ACCOUNT_TYPE = "key_account_type";
    }

    /**
     * Setting values use their own st_ prefix.
     */
    public static class Setting{
        /**
         *Setting
         * */
        public static final String ST_CONVERSATION = "st_conversation";
        public static final String ST_SKIN_CONFIG = "st_skin_config";
    }

    /**
     * SendMessage mixes three kinds of value: EXTRA_ names, ACTION_ strings that each equal their
     * lower-cased constant name, and PENDING_FROM_ ints.
     */
    public static class SendMessage{
        /**
         * sendMessage
         * */
        public static final String EXTRA_SEND_MSG_TYPE  = "send_msg_type";
        public static final String EXTRA_SEND_MSG       = "send_msg";
        public static final String EXTRA_DRAFT_ID       = "draft_id";
        public static final String EXTRA_PENDING_ID     = "pending_id";
        /**
         * The value here is just error_code, without the pending part of its name. EXTRA_DRAFT_ID
         * and EXTRA_PENDING_ID likewise drop the EXTRA_ part from their values.
         */
        public static final String EXTRA_PENDING_ERROR_CODE = "error_code";


        public static final String ACTION_SEND = "action_send";
        public static final String ACTION_SUCCESS = "action_success";
        public static final String ACTION_FAIL = "action_fail";
        public static final String ACTION_SAVE_DRAFT = "action_save_draft";
        public static final String ACTION_SAVE_SUCCESS = "action_save_success";
        public static final String ACTION_SAVE_FAIL = "action_save_fail";
        public static final String ACTION_EDIT_DRAFT = "action_edit_draft";
        public static final String ACTION_CLEAR_WINDOW = "action_clear_window";
        public static final String ACTION_CLEAR_DRAFT_WINDOW = "action_clear_draft_window";

        /**
         * The pending sources step by 100 from 100 to 500, giving five distinct values, none of
         * them zero.
         */
        public static final int PENDING_FROM_NORMAL = 100;
        public static final int PENDING_FROM_WEEKLY = 200;
        public static final int PENDING_FROM_TASK = 300;
        public static final int PENDING_FROM_APPROVAL = 400;
        public static final int PENDING_FROM_LEAVE = 500;
    }

    public static class Search{
        /**Search */
        public static final String RECENT_SEARCH_MAIL_ITEM = "recent_search_mail_item";

        /**
         * This value differs from RECENT_SEARCH_MAIL_ITEM only by its team_work_ prefix, so the
         * two recent-search lists use different keys.
         */
        public static final String TEAM_WORK_RECENT_SEARCH_MAIL_ITEM = "team_work_recent_search_mail_item";
    }

    public static class Calendar{
        /**日程存储 */
        public static final String KV_DEFAULT_CELL_HEIGHT = "kv_default_cell_height";
    }

    public static class FileCenter{
        /**
         * FileCenter sources are consecutive ints from 17 to 21. They do not collide with the Push
         * values (1 to 3) or the Code values (100, 200).
         */
        public static final int FROM_DROPBOX = 17;
        public static final int FROM_ATTATCHMENT = 18;
        public static final int FROM_TEAM = 19;
        public static final int FROM_VIDEO = 20;
        public static final int FROM_PHOTO = 21;
    }

    /**
     * 用户设置里的文字大小
     */
    public static final String KV_TEXT_SIZE = "key_text_size";
}
