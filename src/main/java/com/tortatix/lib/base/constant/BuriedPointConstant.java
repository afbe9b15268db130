/*
 * Groups analytics event names by screen into nested static classes. Each class holds public
 * static final String fields whose values are lower-case and underscore-separated, and most values
 * end in _click. Nothing here runs or holds state; callers read a field and pass its string on.
 * These are compile-time constants, so Java copies each value into every class that reads it, and
 * a changed value reaches those classes only after they are recompiled. Field names and values
 * often carry different prefixes, so search for the value, not the field name, when tracing an
 * event.
 */
package com.tortatix.lib.base.constant;

/**
 * 埋点事件名
 */
public class BuriedPointConstant {

    /**
     * Each value is its field name with SPLASH_ removed and lower-cased; for example,
     * SPLASH_FIRST_REGISTER_CLICK becomes first_register_click.
     */
    public static class Splash {
        //引导页注册按钮点击
        public static final String SPLASH_FIRST_REGISTER_CLICK = "first_register_click";
        //引导页邮箱登录按钮点击
        public static final String SPLASH_FIRST_FIRST_CLICK = "first_first_click";
    }

    /**
     * Each value is its field name without REGISTER_, lower-cased, so every value starts with
     * reg_. For example, REGISTER_REG_CODE_NEXT_CLICK holds reg_code_next_click.
     */
    public static class Register {
        //注册子流程success页的需要双聊的点击
        public static final String REGISTER_REG_SUCCESS_DOUBLE_CLICK = "reg_success_double_click";
        //注册子流程success页的稍后双聊的点击
        public static final String REGISTER_REG_SUCCESS_NO_CLICK = "reg_success_no_click";
        //注册流程手机下一步按钮点击
        public static final String REGISTER_REG_MOBILE_NEXT_CLICK = "reg_mobile_next_click";
        //注册流程邮箱下一步按钮点击
        public static final String REGISTER_REG_MAIL_NEXT_CLICK = "reg_mail_next_click";
        //注册流程密码下一步按钮点击
        public static final String REGISTER_REG_PASSWORD_NEXT_CLICK = "reg_password_next_click";
        //注册流程验证码下一步按钮点击
        public static final String REGISTER_REG_CODE_NEXT_CLICK = "reg_code_next_click";
    }

    /**
     * The same rule applies with LOGIN_ removed, so every value starts with log_ and
     * LOGIN_LOG_LOG_CLICK holds log_log_click.
     */
    public static class Login {
        //登录子流程登录按钮点击
        public static final String LOGIN_LOG_LOG_CLICK = "log_log_click";
        //登录子流程显示和隐藏密码的眼睛按钮点击
        public static final String LOGIN_LOG_EYE_CLICK = "log_eye_click";
        //登录子流程忘记密码点击
        public static final String LOGIN_LOG_FORGET_CLICK = "log_forget_click";
        //登录子流程邮箱登录-返回点击
        public static final String LOGIN_LOG_BACK_CLICK = "log_back_click";
        //登陆子流程注册按钮点击
        public static final String LOGIN_LOG_REGISTER_CLICK = "log_register_click";
    }

    /**
     * Here field names lower-case exactly to their values. Their mail_left_ prefix is shared with
     * several MainAndCompose values, so the value alone does not show which nested class defines
     * it.
     */
    public static class DrawableLayout {
        //多邮箱侧滑管理邮箱设置点击
        public static final String MAIL_LEFT_SET_CLICK="mail_left_set_click";
        //多邮箱侧滑添加帐号点击
        public static final String MAIL_LEFT_ADDWMMAIL_CLICK="mail_left_addwmmail_click";
    }

    /**
     * Every field name here lower-cases to its value. Values fall into two prefix families, read_
     * and read_more_, so READ_SHARE_CLICK and READ_MORE_SHARE_CLICK are different strings even
     * though both concern sharing. MAIL_READ_CLICK is the one value here that starts with mail_
     * instead.
     */
    public static class ReadMessage {
        //阅信页分享按钮点击
        public static final String READ_SHARE_CLICK = "read_share_click";
        //阅信页回复按钮点击
        public static final String READ_REPLY_CLICK = "read_reply_click";
        //阅信页转发按钮点击
        public static final String READ_TRANS_CLICK = "read_trans_click";
        //阅信页更多按钮点击
        public static final String READ_MORE_CLICK = "read_more_click";
        //阅信页更多-回复全部按钮点击
        public static final String READ_MORE_REPLYALL_CLICK = "read_more_replyall_click";
        //阅信页更多-回复按钮点击
        public static final String READ_MORE_REPLY_CLICK = "read_more_reply_click";
        //阅信页更多-转发按钮点击
        public static final String READ_MORE_TRANS_CLICK = "read_more_trans_click";
        //阅信页打印按钮点击
        public static final String READ_MORE_PRINT_CLICK = "read_more_print_click";
        //阅信页红旗按钮点击
        public static final String READ_MORE_REDFLAG_CLICK = "read_more_redflag_click";

        //阅信页长期保存按钮点击
        public static final String READ_MORE_SAVELONG_CLICK = "read_more_savelong_click";
        //阅信页更多-分享按钮点击
        public static final String READ_MORE_SHARE_CLICK = "read_more_share_click";
        //阅信页标记未读按钮点击
        public static final String READ_MORE_MARKREAD_CLICK = "read_more_markread_click";
        //阅信页邮件大小按钮点击
        public static final String READ_MORE_SIZE_CLICK = "read_more_size_click";
        //阅信页移动至按钮点击
        public static final String READ_MORE_MOVE_CLICK = "read_more_move_click";
        //阅信页删除按钮点击
        public static final String READ_MORE_DELETE_CLICK = "read_more_delete_click";
        //阅信页投诉与举报按钮点击
        public static final String READ_MORE_COMPLAIN_CLICK = "read_more_complain_click";
        //阅信页取消按钮点击
        public static final String READ_MORE_CANCEL_CLICK = "read_more_cancel_click";

        //阅信页向上按钮点击
        public static final String READ_UP_CLICK = "read_up_click";
        //阅信页向下按钮点击
        public static final String READ_DOWN_CLICK = "read_down_click";
        //阅信页详情按钮点击
        public static final String READ_DETAIL_CLICK = "read_detail_click";
        //邮件阅读点击
        public static final String MAIL_READ_CLICK = "mail_read_click";
    }

    /**
     * Field names lower-case exactly to their values. Most values start with mine_set_,
     * mine_filecenter_ or mine_top_, and the mine_top_addmail_ entries end in the option name; for
     * example, MINE_TOP_ADDMAIL_QQ_CLICK holds mine_top_addmail_qq_click. A prefix search for
     * mine_set_ also matches the values in Setting.
     */
    public static class Mine {
        //我的点击
        public static final String MINE_US_CLICK="mine_us_click";
        //设置点击
        public static final String MINE_SET_CLICK = "mine_set_click";
        //设置页修改登录密码点击
        public static final String MINE_SET_MODIFYPASSWORD_CLICK = "mine_set_modifypassword_click";
        //设置页修改手机号点击
        public static final String MINE_SET_MODIFYMOBILE_CLICK="mine_set_modifymobile_click";
        //设置写信设置点击
        public static final String MINE_SET_WRITER_CLICK="mine_set_writer_click";
        //设置页回复转发点击
        public static final String MINE_SET_REPLY_CLICK = "mine_set_reply_click";
        //设置页签名点击
        public static final String MINE_SET_TAG_CLICK = "mine_set_tag_click";
        //设置皮肤点击
        public static final String MINE_SET_SKIN_CLICK="mine_set_skin_click";
        //设置聊天设置点击
        public static final String MINE_SET_CHAT_CLICK="mine_set_chat_click";
        //设置双聊设置点击
        public static final String MINE_SET_DOUBLE_CLICK="mine_set_double_click";
        //设置权限设置点击
        public static final String MINE_SET_AUTHORITY_CLICK="mine_set_authority_click";
        //设置清空本地数据点击
        public static final String MINE_SET_CLEAN_CLICK = "mine_set_clean_click";
        //设置页删除邮箱及数据点击
        public static final String MINE_SET_DELETE_CLICK = "mine_set_delete_click";
        //我的团队点击
        public static final String MINE_MYTEAM_CLICK="mine_myteam_click";
        //我的网盘点击
        public static final String MINE_FILECENTER_CLICK="mine_filecenter_click";
        //我的网盘,文件管理点击
        public static final String MINE_FILECENTER_FILE_MANAGE_CLICK="mine_filecenter_file_manage_click";
        //我的网盘,个人云盘->我的文件点击
        public static final String MINE_FILECENTER_GRWP_MYFILE_CLICK="mine_filecenter_grwp_myfile_click";
        //我的网盘,个人云盘->上传点击
        public static final String MINE_FILECENTER_PERSONALWP_UPLOAD_CLICK="mine_filecenter_personalwp_upload_click";
        //我的网盘，团队云盘->上传点击
        public static final String MINE_FILECENTER_TEAMWP_UPLOAD_CLICK="mine_filecenter_teamwp_upload_click";
        //投诉与举报点击
        public static final String MINE_COMPLAIN_CLICK="mine_complain_click";
        //头部点击
        public static final String MINE_TOP_TOP_CLICK="mine_top_top_click";
        //头部昵称点击
        public static final String MINE_TOP_TOP_NAME_CLICK="mine_top_top_name_click";
        //头部点我换头像点击
        public static final String MINE_TOP_TOP_CHANGE_CLICK="mine_top_top_change_click";
        //头部点我完善点击
        public static final String MINE_TOP_TOP_FINISH_CLICK="mine_top_top_finish_click";
        //头部修改地址点击
        public static final String MINE_TOP_TOP_ADDRESS_CLICK="mine_top_top_address_click";
        //头部修改性别点击
        public static final String MINE_TOP_TOP_GENDER_CLICK="mine_top_top_gender_click";
        //添加126的邮箱点击
        public static final String MINE_TOP_ADDMAIL_126_CLICK="mine_top_addmail_126_click";
        //添加163的邮箱点击
        public static final String MINE_TOP_ADDMAIL_163_CLICK="mine_top_addmail_163_click";
        //添加自有域邮箱点击
        public static final String MINE_TOP_ADDMAIL_88_CLICK="mine_top_addmail_88_click";
        //添加gmail的邮箱点击
        public static final String MINE_TOP_ADDMAIL_GMAIL_CLICK="mine_top_addmail_gmail_click";
        //添加QQ的邮箱点击
        public static final String MINE_TOP_ADDMAIL_QQ_CLICK="mine_top_addmail_qq_click";
        //添加outlook的邮箱点击
        public static final String MINE_TOP_ADDMAIL_OUTLOOK_CLICK="mine_top_addmail_outlook_click";
        //添加其他邮箱点击
        public static final String MINE_TOP_ADDMAIL_OTHER_CLICK="mine_top_addmail_other_click";
        //手动输入用户名邮箱地址点击
        public static final String MINE_TOP_ADDMAIL_OTHER_HAND_CLICK="mine_top_addmail_other_hand_click";
        //配置其他邮箱帮助点击
        public static final String MINE_TOP_ADDMAIL_OTHER_HELP_CLICK="mine_top_addmail_other_help_click";
        //手动帮助点击
        public static final String MINE_TOP_ADDMAIL_OTHER_HAND_HELP_CLICK="mine_top_addmail_other_hand_help_click";
    }

    /**
     * Most field names lower-case to their values, but the four MAIN_RECEIVE_ fields drop MAIN_,
     * so MAIN_RECEIVE_MAIL_CLICK holds receive_mail_click. Every other value starts with mail_,
     * mostly followed by up_plus_, up1_ or left_. MAIL_UP1_ fields are spelled with the digit,
     * matching their values.
     */
    public static class MainAndCompose {
        //加号按钮点击
        public static final String MAIL_UP_PLUS_CLICK = "mail_up_plus_click";
        //加号菜单--写信点击
        public static final String MAIL_UP_PLUS_WRITE_CLICK = "mail_up_plus_write_click";
        //搜索按钮点击
        public static final String MAIL_UP_SEARCH_CLICK = "mail_up_search_click";
        //加号菜单--日历点击
        public static final String MAIL_UP_PLUS_CALENDAR_CLICK="mail_up_plus_calendar_click";
        //加号菜单--周报点击
        public static final String MAIL_UP_PLUS_WEEKREPORT_CLICK="mail_up_plus_weekreport_click";
        //加号菜单--写便签点击
        public static final String MAIL_UP_PLUS_WRITE_NOTE_CLICK="mail_up_plus_write_note_click";
        //加号菜单--任务点击
        public static final String MAIL_UP_PLUS_ASSIGNMENT_CLICK="mail_up_plus_assignment_click";
        //加号菜单--请假点击
        public static final String MAIL_UP_PLUS_LEAVE_CLICK="mail_up_plus_leave_click";
        //主视图--邮件点击
        public static final String MAIN_RECEIVE_MAIL_CLICK = "receive_mail_click";
        //主视图--发现点击
        public static final String MAIN_RECEIVE_DISCOVER_CLICK = "receive_discover_click";
        //主视图--未来信点击
        public static final String MAIN_RECEIVE_FUTURE_CLICK = "receive_future_click";
        //主视图--我的点击
        public static final String MAIN_RECEIVE_MINE_CLICK = "receive_mine_click";
        //邮件列表页-管理按钮点击
        public static final String MAIL_MANAGE_CLICK = "mail_manage_click";
        //邮件列表页-全部标记为已读点击
        public static final String MAIL_MARKALL_CLICK = "mail_markall_click";
        //邮件列表页-筛选点击
        public static final String MAIL_UP1_CLICK = "mail_up1_click";
        //邮件列表页-所有邮件点击
        public static final String MAIL_UP1_ALL_CLICK = "mail_up1_all_click";
        //邮件列表页-未读邮件点击
        public static final String MAIL_UP1_UNREAD_CLICK = "mail_up1_unread_click";
        //邮件列表页-红旗邮件点击
        public static final String MAIL_UP1_RED_CLICK = "mail_up1_red_click";
        //邮件列表页-文件邮件点击
        public static final String MAIL_UP1_FILE_CLICK = "mail_up1_file_click";
        //邮件列表页-请假点击
        public static final String MAIL_UP1_LEAVE_CLICK = "mail_up1_leave_click";
        //邮件列表页-审批点击
        public static final String MAIL_UP1_APPROVE_CLICK = "mail_up1_approve_click";
        //邮件列表页-任务点击
        public static final String MAIL_UP1_ASSIGNMENT_CLICK = "mail_up1_assignment_click";
        //邮件列表页-周报点击
        public static final String MAIL_UP1_WEEKREPORT_CLICK = "mail_up1_weekreport_click";
        //加号菜单--审批点击
        public static final String MAIL_UP_PLUS_APPROVE_CLICK="mail_up_plus_approve_click";
        //侧滑栏左键点击
        public static final String MAIL_LEFT_CLICK = "mail_left_click";
        //左侧滑栏我的邮箱,已发送点击
        public static final String MAIL_LEFT_SEND_CLICK = "mail_left_send_click";
        //左侧滑栏我的邮箱,草稿箱点击
        public static final String MAIL_LEFT_PREPARE_CLICK = "mail_left_prepare_click";
        //左侧滑栏我的邮箱,个人信息点击
        public static final String MAIL_LEFT_PROFILE_CLICK = "mail_left_profile_click";
        //左侧滑栏我的邮箱,标签点击
        public static final String MAIL_LEFT_TAG_CLICK = "mail_left_tag_click";
        //左侧滑栏我的邮箱,创建标签点击
        public static final String MAIL_LEFT_TAG_CREATE_CLICK = "mail_left_tag_create_click";
        //左侧滑栏我的邮箱,切换邮箱点击
        public static final String MAIL_LEFT_CHANGE_CLICK="mail_left_change_click";

        //左侧滑栏共享推送,红旗邮件点击
        public static final String MAIL_LEFT_REDFLAG_CLICK = "mail_left_redflag_click";
        //左侧滑栏共享推送,手动创建工作组邮箱点击
        public static final String MAIL_LEFT_CREATETEAM_CLICK = "mail_left_createteam_click";
        //左侧滑栏共享推送,审批点击
        public static final String MAIL_LEFT_TEAM_APPROVE_CLICK = "mail_left_team_approve_click";
        //左侧滑栏共享推送,任务点击
        public static final String MAIL_LEFT_TEAM_ASSIGNMENT_CLICK = "mail_left_team_assignment_click";
        //左侧滑栏共享推送,周报点击
        public static final String MAIL_LEFT_TEAM_WEEKREPORT_CLICK = "mail_left_team_weekreport_click";
        //左侧滑栏共享推送,请假点击
        public static final String MAIL_LEFT_TEAM_LEAVE_CLICK = "mail_left_team_leave_click";

        //左侧滑栏其他推送点击
        public static final String MAIL_LEFT_OTHER_CLICK = "mail_left_other_click";
        //左侧滑栏其他推送-邮箱点击
        public static final String MAIL_LEFT_OTHER_LJ_CLICK = "mail_left_other_lj_click";
        //左侧滑栏其他推送-创建点击
        public static final String MAIL_LEFT_OTHER_CREATE_CLICK = "mail_left_other_create_click";
        //左侧滑栏其他推送-删除点击
        public static final String MAIL_LEFT_OTHER_DELETE_CLICK = "mail_left_other_delete_click";
    }

    /**
     * There are three values, each future_ plus an action plus _click, and each equals its field
     * name lower-cased.
     */
    public static class Future {
        /**
         * 未来信界面
         */
        //未来信写信
        public static final String FUTURE_WRITE_CLICK = "future_write_click";
        //未来信分享
        public static final String FUTURE_SHARE_CLICK = "future_share_click";
        //未来信投诉与举报
        public static final String FUTURE_COMPLAIN_CLICK = "future_complain_click";
    }

    /**
     * Values equal the lower-cased field names, including the digits in DISCOVER_88NOTE_CLICK and
     * DISCOVER_88CALENDAR_CLICK, and all of them start with discover_.
     */
    public static class Discovery {
        /**
         * 发现界面
         */
        //发现云笔记
        public static final String DISCOVER_88NOTE_CLICK="discover_88note_click";
        //发现网盘
        public static final String DISCOVER_NETDISK_CLICK="discover_netdisk_click";
        //发现日历
        public static final String DISCOVER_88CALENDAR_CLICK="discover_88calendar_click";
        //发现团队协作
        public static final String DISCOVER_TEAMWORK_CLICK="discover_teamwork_click";
        //发现通讯录
        public static final String DISCOVER_CONTACTS_CLICK="discover_contacts_click";

    }

    /**
     * Both values start with app_ rather than a screen prefix and differ only in the segment
     * before _activityicon_click.
     */
    public static class OperatePosition {
        //首页运营位点击
        public static final String APP_HOMEPAGE_ACTIVITYICON_CLICK="app_homepage_activityicon_click";
        //未来信界面运营位点击
        public static final String APP_POSTFUTURE_ACTIVITYICON_CLICK="app_postfuture_activityicon_click";
    }

    /**
     * Values equal the lower-cased field names and all start with mine_set_management_, which also
     * places them under the mine_set_ prefix used by Mine.
     */
    public static class Setting
    {
        //侧滑多邮箱管理添加帐号点击
        public static final String MINE_SET_MANAGEMENT_ADDWM_CLICK="mine_set_management_addwm_click";
        //侧滑多邮箱管理添加其他点击
        public static final String MINE_SET_MANAGEMENT_ADDOTHER_CLICK="mine_set_management_addother_click";
        //侧滑多邮箱管理管理帐号添加帐号点击
        public static final String MINE_SET_MANAGEMENT_MANAGE_ADDWM_CLICK="mine_set_management_manage_addwm_click";
        //侧滑多邮箱管理管理帐号侧滑编辑框删除点击
        public static final String MINE_SET_MANAGEMENT_MANAGE_DELETE_CLICK="mine_set_management_manage_delete_click";
        //侧滑多邮箱管理管理帐号边栏管理点击
        public static final String MINE_SET_MANAGEMENT_MANAGE_CLICK="mine_set_management_manage_click";
        /**
         * Nothing comes between the shared mine_set_management prefix and _click, which makes this
         * the shortest value in the group.
         */
        public static final String MINE_SET_MANAGEMENT_CLICK="mine_set_management_click";
    }

    /**
     * This holds a single constant.
     */
    public static class Skin
    {
        /**
         * This is the only value in the whole class without the _click suffix, and it equals its
         * field name lower-cased.
         */
        public static final String APP_START_THEME = "app_start_theme";
    }
}
