/*
 * Defines the string constants that name screens, plus the string keys and two integer codes that
 * go with them, grouped by feature area in static nested classes. Each feature class has a private
 * GROUP prefix and builds each of its paths by joining that prefix to a page name that starts with
 * a slash, so every path in one class shares the same first segment. Nested Key classes hold bare
 * key strings with no group prefix, and User.Constants holds two ints. Nothing here holds state or
 * runs code. Every field is static final, so callers read the values directly, with no instance
 * and no required call order.
 */
package com.tortatix.lib.base.router;

/**
 * Router acts only as a namespace: it declares no fields or methods of its own, and callers reach
 * values through qualified names such as Router.Mail.COMPOSE_MESSAGE.
 */
public class Router {

    /**
     * For example, DISCOVERY_FRAGMENT resolves to "/discovery" + "/discoveryFragment" =
     * "/discovery/discoveryFragment"; the other paths in this class are built the same way.
     */
    public static class DISCOVERY {
        /**
         * Private, so outside code sees only finished paths. Because it is a static final String
         * literal, each GROUP + "..." expression is a compile-time constant that gets inlined into
         * calling classes, so any module reading these paths must be rebuilt after this prefix
         * changes.
         */
        private final static String GROUP = "/discovery";
        //发现主页
        public final static String DISCOVERY_FRAGMENT = GROUP + "/discoveryFragment";
        //待审批
        public final static String DISCOVERY_WAIT_APPROVE = GROUP + "/waitApproveFragment";
        //已审批
        public final static String DISCOVERY_APPROVE = GROUP + "/approveFragment";
        //团队协作
        public final static String DISCOVERY_TEAMWORK = GROUP + "/teamWorkActivity";
        //团队协作-》搜索
        public final static String DISCOVERY_MESSAGE_SEARCH = GROUP + "/TeamWorkSearchMessageActivity";
        //简历创建
        public final static String DISCOVERY_CREATE_RESUME = GROUP + "/CreateResumeActivity";
        //简历预览
        public final static String DISCOVERY_PREVIEW_RESUME = GROUP + "/PreviewResumeActivity";
        //修改简历名字
        public final static String DISCOVERY_UPDATE_RESUME_NAME = GROUP + "/UpdateResumeNameActivity";
        //我的简历列表
        public final static String DISCOVERY_RESUME_LIST = GROUP + "/ResumeListActivity";
      
    }

    /**
     * All five paths here start with "/sns" even though their names begin with FUTURE. The GROUP
     * prefix sets the first path segment, not the constant name.
     */
    public static class SNS {
        private final static String GROUP = "/sns";

        //未来
        public final static String FUTURE_FRAGMENT = GROUP + "/futureFragment";

        //未来-设置
        public final static String FUTURE_SETTING = GROUP + "/futureSettingActivity";

        //选择邮资
        public final static String FUTURE_SELECT_POSTAGE = GROUP + "/selectPostageActivity";

        //写未来
        public final static String FUTURE_WRITE = GROUP + "/composeFutureActivity";
        /**
         * Resolves to "/sns/futureSuccessActivity"; the letter case of each page name is kept
         * exactly as written.
         */
        public final static String FUTURE_SUCCESS = GROUP + "/futureSuccessActivity";
    }

    /**
     * Holds both the "/mail" route paths and, in the nested Key class, the keys for data that goes
     * with those screens. The keys are bare literals and do not carry the "/mail" prefix.
     */
    public static class Mail {

        /**
         * Values use mixed prefixes ("k_", "msg_", "pop_" or none), so a constant's name does not
         * predict its string. For example, K_MESSAGE_ID is "msg_message_id", while K_ID is just
         * "id". Any map keyed by string treats equal values as the same entry, so a new key needs
         * a value not already used in the same store.
         */
        public static class Key {
            public final static String K_FROM_RECEIVE_LIST = "from_receive_list";
            public final static String K_ID = "id";
            /**
             * This is a different string from User.Key.K_EMAIL ("email"), so a value stored under
             * one key is not found under the other.
             */
            public final static String K_EMAIL = "k_mail_email";
            public final static String K_PASSWORD = "k_mail_password";
            public final static String K_NOTE_ITEM = "k_note_item";
            public final static String K_CUR_DOMAIN = "k_cur_domain";
            public final static String K_IS_SAVE_ALL = "k_is_save_all";
            //attach
            public final static String K_MESSAGE_ID = "msg_message_id";
            /**
             * Boolean-looking keys here, such as K_IS_MANUAL and K_IS_CARD_TASK, are still plain
             * String keys. The type of the stored value is decided wherever the key is written and
             * read.
             */
            public final static String K_IS_MANUAL = "k_is_manual";
            public final static String K_IS_CARD_TASK = "k_is_card_task";
            public final static String K_PHOTO_POSITION = "msg_photo_position";
            public final static String K_ATTACH_POSITION = "msg_attach_position";
            public final static String K_ATTACH_LIST = "msg_attach_list";
            public final static String K_PHOTO_URI_LIST = "msg_photo_uri_list";
            public final static String K_MSG_TITLE = "msg_title";
            public final static String K_MSG_CONTENT = "msg_content";
            public final static String K_MSG_FILE_PATH = "msg_file_path";
            public final static String K_MSG_RESUME_NAME = "msg_resume_name";
            //pending
            public final static String K_PHOTO_URI = "msg_photo_uri";
            public final static String K_MSG_PENDING_TYPE = "msg_pending_type";
            public final static String K_MSG_PENDING_CONTENT = "msg_pending_content";
            public final static String K_MSG_PENDING_ID = "msg_pending_id";
            //compse msg
            public final static String K_MESSAGE_IDS = "msg_ids";
            public final static String K_MSG_INFO = "msg_info";
            public final static String K_MSG_LIST = "msg_list";
            public final static String K_MSG_ACTION = "msg_action";
            public final static String K_MSG_EMAIL = "msg_email";
            public final static String K_MSG_HTML_STRING = "msg_html_string";
            public final static String K_MSG_HTML_SUBJECT = "msg_html_subject";
            //read
            public final static String K_IS_THREAD_MODE = "is_thread_mode";
            //push
            public final static String K_PUSH_MESSAGE = "push_msg";
            public final static String K_POP_ACCOUNT_MODIFY = "pop_account_modify";
            //encrypt mail
            public final static String K_MSG_ENCRYPT_PASSWORD = "msg_encrypt_password";
            /**
             * The constant name is spelled PASSWRD while its value spells "password"; code must
             * refer to it by the name exactly as declared.
             */
            public final static String K_MSG_SAVE_ENCRYPT_PASSWRD = "msg_save_encrypt_password";
            //tag
            public final static String K_TAG_LIST = "tag_list";
            //main page 
            public final static String K_INDEX_TAB = "k_index_tab";
            //pop account info
            public final static String K_POP_ACCOUNT_INFO = "pop_account_info";
            //delete multi accounts
            public final static String K_ACCOUNT_IDS = "pop_account_ids";
        }


        /**
         * This field is declared after Key and after nothing that reads it. The route fields below
         * still see its value, because compile-time constant strings are fixed when compiling, not
         * in textual order during class initialization.
         */
        private final static String GROUP = "/mail";

        /**
         * main
         **/
        public final static String MAIN = GROUP + "/mainActivity";

        /**
         * mail
         **/
        public final static String RECEIVE_MESSAGE_FRAGMENT = GROUP + "/receiveFragment";


        //create folder
        public final static String CREATE_FOLDER = GROUP + "/createFolderActivity";
        //manage folder
        public final static String MANAGE_FOLDER = GROUP + "/managerFolderActivity";
        //choose photo
        public final static String CHOOSE_PHOTO = GROUP + "/choosePhotoActivity";
        //preview photo
        public final static String PREVIEW_PHOTO = GROUP + "/previewPhotoActivity";
        //choose vedio
        public final static String CHOOSE_VIDEO = GROUP + "/chooseVideoActivity";
        //write message
        public final static String COMPOSE_MESSAGE = GROUP + "/composeMessageActivity";
        //wait send message
        public final static String WAIT_SEND_MESSAGE = GROUP + "/waitSendMessageListActivity";
        //input encrypt password
        public final static String INPUT_ENCRYPT_PASSWORD = GROUP + "/encryptMailActivity";
        //mail attach file download
        public final static String FILE_DOWNLOAD = GROUP + "/attachMentDownloadActivity";
        //mail attach file preview
        public final static String ATTACH_PREVIEW = GROUP + "/attachPreviewActivity";
        //check image
        public final static String PREVIEW_IMAGE = GROUP + "/imagePreviewActivity";
        //check read attach file
        public final static String READ_ATTACH_PREVIEW = GROUP + "/readAttachPreviewActivity";
        //create tag
        public final static String CREATE_TAG = GROUP + "/createTagActivity";
        //manage tag
        public final static String MANAGE_TAG = GROUP + "/manageTagActivity";
        //select tag
        public final static String SELECT_TAG = GROUP + "/selectTagActivity";
        //search message
        public final static String SEARCH_MESSAGE = GROUP + "/searchMessageActivity";
        //read thread message
        public final static String READ_THREAD_MESSAGE = GROUP + "/readThreadActivity";

        /*
        * add account
        * */
        //add account activity
        public final static String ADD_ACCOUNT_ACT = GROUP + "/addAccountAct";
        //add account success activity
        public final static String ADD_ACCOUNT_SUCCESS_ACT = GROUP + "/AddAccountSuccessAct";
        //account detail activity
        public final static String ACCOUNT_DETAIL_ACT = GROUP + "/AccountDetailAct";
        //delete account activity
        public final static String ACCOUNT_DELETE_ACT = GROUP + "/AccountDeleteAct";
        //pop server activity
        public final static String ACCOUNT_SERVER_SETTING_ACT = GROUP + "/AccountServerSettingAct";
        //select account activity
        public final static String SELECT_ACCOUNT_LIST = GROUP + "/selectAccountListAct";
        //myaccounts activity
        public final static String ACCOUNT_MANAGER_ACT = GROUP + "/AccountManageAct";

        //notes
        public final static String NOTE_LIST_ACT = GROUP + "/NoteListAct";
        /**
         * The page names in this notes block end in "Act" or "Activity" inconsistently. Each
         * suffix is part of the path string and must match exactly wherever the path is compared.
         */
        public final static String NOTE_WRITE_ACT = GROUP + "/WriteNoteAct";
        /**
         * Resolves to "/mail/SearchNoteActivity", with a capital S, unlike the lower-case
         * "/mail/searchMessageActivity" above.
         */
        public final static String NOTE_SEARCH_ACT = GROUP + "/SearchNoteActivity";

    }

    /**
     * Mixes three kinds of constants under one class: Key strings, int codes in Constants, and
     * route paths that all start with "/user".
     */
    public static class User {

        public static class Key {
            public final static String K_EMAIL = "email";
            public final static String K_NAME = "name";
            public final static String K_PHONE = "phone";
            public final static String K_PASSWORD = "password";
            public final static String K_CAN_BIND_MOBILE = "can_bind_mobile";
            /**
             * K_UID is "k_uid", while K_ACCOUNT_UID further down is plain "uid". They are separate
             * keys and are not interchangeable.
             */
            public final static String K_UID = "k_uid";
            public final static String K_TICKET = "k_ticket";
            public final static String K_SELECT_FLAG = "k_select_flag";
            public final static String K_CONTACT = "contact";
            public final static String K_F_NAME = "k_fName";
            public final static String K_FROM = "k_from";
            /**
             * The value begins with an uppercase "K_", unlike its neighbors. String comparison is
             * case-sensitive, so callers should use this constant rather than retype the literal.
             */
            public final static String K_FROM_WHERE = "K_from_where";

            public final static String K_FID = "k_fid";
            public final static String K_CONTACT_LIST = "contact_list";
            public final static String K_ACTION = "action_type";
            //发件人列表
            public final static String K_SENDER_LIST = "k_sender_list";
            //sender info
            public final static String K_SENDER_INFO = "k_sender_info";

            //附件列表
            public final static String K_ATTACHMENT_LIST = "attachment_list";
            //附件大小
            public final static String K_ATTACHMENT_SIZE = "k_attachment_size";

            //账户
            public final static String K_FIND_ACCOUNT = "find_account";
            public final static String K_ACCOUNT_LIST = "account_list";
            /**
             * The value is camelCase "smsCode", while the keys around it use snake_case; only the
             * exact string matches.
             */
            public final static String K_SMS_CODE = "smsCode";
            public final static String K_NEW_PHONE = "new_phone";
            public final static String K_MOBILE_EMAIL = "mobile_email";
            //accounts info
            public final static String K_ACCOUNT_UID = "uid";
            public final static String K_ACCOUNT_TEAM_ID = "team_id";

            //多账号切换
            public final static String K_RECENT_ACCOUNTS = "k_recent_accounts";

            //日程
            public static final String K_CALENDAR_INFO = "calendar_info";
            public static final String K_ADD_PARTICIPANT_LIST = "add_participant_list";
            /**
             * This key and K_ADD_PARTICIPANT_LIST share the prefix "add_participant_" but are two
             * distinct keys, each matched by its full string.
             */
            public static final String K_ADD_PARTICIPANT_SHOW_ONESELF = "add_participant_show_oneself";
        }

        /**
         * Two distinct int codes, 1 and 2. Because they are compile-time constants, they can serve
         * as switch case labels, and their values are copied into callers at compile time.
         */
        public static class Constants {
            public final static int ACTION_TYPE_CREATE = 1;
            public final static int ACTION_TYPE_EDIT = 2;
        }

        /**
         * Example: LOGIN becomes "/user" + "/loginActivity" = "/user/loginActivity".
         */
        private final static String GROUP = "/user";

        public final static String SPLASH = GROUP + "/splashActivity";
        public final static String LOGIN = GROUP + "/loginActivity";


        /**
         * mine
         **/
        public final static String MINE_FRAGMENT = GROUP + "/mineFragment";
        public final static String PROFILE = GROUP + "/profileActivity";
        /**
         * The field is named ACCOUNT_MANAGER, but its path is "/user/accountSafeActivity". Go by
         * the path string when matching a screen, and note that it differs from
         * Mail.ACCOUNT_MANAGER_ACT ("/mail/AccountManageAct").
         */
        public final static String ACCOUNT_MANAGER = GROUP + "/accountSafeActivity";
        public final static String FORGET_PASSWORD = GROUP + "/forgetActivity";
        public final static String FILE_CENTER = GROUP + "/fileCenterActivity";
        public final static String SIGNATURE_SETTING = GROUP + "/signatureSettingActivity";
        public final static String EDIT_SIGNATURE = GROUP + "/editMobileSignatureActivity";
        public final static String CHANGE_SKIN = GROUP + "/changeSkinActivity";
        public final static String SETTINGS = GROUP + "/settingActivity";
        public final static String ABOUT_US = GROUP + "/aboutUsActivity";


        /**
         * settings
         **/
        public final static String SETTING_COMMON = GROUP + "/commonActivity";
        public final static String EMAIL_SETTING = GROUP + "/emailSettingActivity";


        /**
         * contact
         **/
        public final static String GROUP_MANAGER = GROUP + "/groupManagerActivity";
        public final static String TEAM_MANAGER = GROUP + "/teamManagerActivity";
        public final static String CONTACT_ACTIVITY = GROUP + "/contactActivity";
        public final static String CONTACT_DETAIL = GROUP + "/contactDetailActivity";
        public final static String CONTACT_EDIT = GROUP + "/contactEditActivity";
        /**
         * CONTACT_FRAGMENT and CONTACT_ACTIVITY differ only in their page-name suffix, giving two
         * separate paths: "/user/contactFragment" and "/user/contactActivity".
         */
        public final static String CONTACT_FRAGMENT = GROUP + "/contactFragment";
        public final static String CREATE_GROUP = GROUP + "/createGroupActivity";
        public final static String CONTACT_GROUP = GROUP + "/groupActivity";
        public final static String CONTACT_TEAM_DETAIL = GROUP + "/teamDetailActivity";
        public final static String CREATE_TEAM = GROUP + "/createTeamActivity";
        public final static String CREATE_TEAM_NAME = GROUP + "/createTeamNameActivity";
        public final static String MY_TEAM = GROUP + "/myTeamActivity";



        //combine contact list
        public final static String CONTACT_SELECT_GROUP = GROUP + "/selectGroupActivity";
        public final static String CONTACT_CHOOSE = GROUP + "/chooseContactActivity";
        /**
         * Page names in this block mix a leading capital ("PhoneContactActivity") with lower case
         * ("chooseContactActivity"). Paths compare as exact strings, so the case must be kept.
         */
        public final static String CONTACT_CHOOSE_PHONE = GROUP + "/PhoneContactActivity";
        public final static String CONTACT_CHOOSE_TEAM = GROUP + "/TeamContactActivity";
        public final static String CONTACT_CHOOSE_MAIL_GROUP = GROUP + "/mailGroupContactActivity";


        /**
         * forget password
         **/
        public final static String FORGET_PASSWORD_INPUT_PHONE = GROUP + "/forgetPasswordInputPhoneActivity";
        public final static String FORGET_PASSWORD_VERIFY_CODE = GROUP + "/forgetPasswordVerifyCodeActivity";
        //reset password
        public final static String FORGET_PASSWORD_SET_NEW_PASSWORD = GROUP + "/forgetPasswordSetNewPasswordActivity";
        /**
         * Resolves to the longest path in this class,
         * "/user/forgetPasswordModifyPasswordCompleteActivity"; these four forget-password paths
         * share the page-name prefix "forgetPassword".
         */
        public final static String FORGET_PASSWORD_MODIFY_PASSWORD_COMPLETE = GROUP + "/forgetPasswordModifyPasswordCompleteActivity";


        /**
         * register
         **/
        //input phone num
        public final static String REGISTER_INPUT_PHONE = GROUP + "/registerInputPhoneActivity";
        //sms verfy
        public final static String REGISTER_SMS_VERIFY = GROUP + "/registerSmsVerifyActivity";
        //set new open account name
        public final static String REGISTER_INPUT_NAME = GROUP + "/registerInputNameActivity";
        //input new password
        public final static String REGISTER_INPUT_PASSWORD = GROUP + "/registerInputPasswordActivity";
        //open account success
        public final static String REGISTER_COMPLETE = GROUP + "/registerCompleteActivity";
        //input verify code
        public final static String REGISTER_INPUT_VERIFY_CODE = GROUP + "/registerInputVerifyCodeActivity";

        public final static String FIND_ACCOUNT_INPUT_PHONE = GROUP + "/FindAccountInputPhoneActivity";
        /**
         * The field is named FIND_ACCOUNT_LIST, but its value is "/user/QueryAccountListAct"; the
         * field name and the page name differ.
         */
        public final static String FIND_ACCOUNT_LIST = GROUP + "/QueryAccountListAct";

        /**
         * modify password
         **/
        // 修改密码
        public final static String MODIFY_PASSWORD = GROUP + "/modifyPasswordActivity";
        // 修改密码-新密码设置
        public final static String MODIFY_PASSWORD_SET_NEW_PWD = GROUP + "/modifyPasswordSetNewPwdActivity";

        /**
         * modify phone
         **/
        //input new phone num
        public final static String MODIFY_PHONE = GROUP + "/modifyPhoneActivity";
        //modify phone success
        public final static String MODIFY_PHONE_SUCCESS= GROUP + "/ModifyPhoneSuccessAct";
        //set new phone
        public final static String MODIFY_PHONE_SET_NEW_PHONE = GROUP + "/modifyPhoneNewPhoneAct";
        public final static String MODIFY_PHONE_INPUT_SMS = GROUP + "/modifyPhoneInputSmsActivity";
        /**
         * This path and MODIFY_PHONE_INPUT_SMS above differ only in the word "reset" versus
         * "input", so take care to pick the intended constant.
         */
        public final static String MODIFY_PHONE_RESET_SMS = GROUP + "/modifyPhoneResetSmsActivity";


        /**
         * accounts
         **/
        public final static String SENDER_MANAGEMENT = GROUP + "/selectSenderActivity";

        /**
         * common
         **/
        public final static String MULTI_ACCOUNT = GROUP + "/multiAccountActivity";
        // fast login
        public final static String FAST_LOGIN = GROUP + "/fastLoginAct";

        //phone sms verify login
        public final static String PHONE_SMS_VERIFY_LOGIN = GROUP + "/LoginSmsVerifyAct";
        //phone login
        public final static String PHONE_LOGIN = GROUP + "/PhoneLoginAct";
        //open phone account
        public final static String OPEN_PHONE_ACCOUNT_ACT = GROUP + "/OpenPhoneAccountAct";
        public final static String OPEN_PHONE_ACCOUNT_SMS_ACT = GROUP + "/OpenPhoneAccountSmsAct";
        /**
         * Resolves to "/user/OpenAccountSuccessAct", a different string from
         * Mail.ADD_ACCOUNT_SUCCESS_ACT ("/mail/AddAccountSuccessAct").
         */
        public final static String OPEN_ACCOUNT_SUCCESS_ACT = GROUP + "/OpenAccountSuccessAct";

        //open letter account
        public final static String OPEN_LETTER_ACCOUNT_ACT = GROUP + "/OpenLetterAccountAct";

        //phone bind accout
        public final static String PHONE_ACCOUNT_ACT = GROUP + "/PhoneBindAccountAct";

        public final static String TEST = GROUP + "/testActivity";
        /**
         * Resolves to "/user/recentLoginManageAct", which pairs in this class with
         * User.Key.K_RECENT_ACCOUNTS ("k_recent_accounts") only by name.
         */
        public final static String RECENT_LOGIN_MANAGE = GROUP + "/recentLoginManageAct";

        //more security
        public final static String MORE_SAFE_LOGIN_ACT = GROUP + "/MoreSafeLoginAct";
        public final static String MORE_SAFE_UPLOAD_SMS_ACT = GROUP + "/MoreSafeUploadSmsAct";
        /**
         * The name reads VETIFY and the value reads "MoreSafeSmsVertifyAct". Neither matches the
         * other's spelling, so copy the constant instead of retyping the path.
         */
        public final static String MORE_SAFE_SMS_VETIFY_ACT = GROUP + "/MoreSafeSmsVertifyAct";

        //网盘
        public final static String MY_NETWORK_DISC_FOLDER = GROUP + "/myNetworkDiscActivity";
        public final static String TEAM_DISC_FOLDER = GROUP + "/teamDiscFolderActivity";
        /**
         * TEAM_FOLDER ("/user/teamFolderActivity") and TEAM_DISC_FOLDER
         * ("/user/teamDiscFolderActivity") are separate paths despite similar names.
         */
        public final static String TEAM_FOLDER = GROUP + "/teamFolderActivity";

        /**
         * Resolves to "/user/replyActivity". It sits under the "/user" group, while message
         * composing paths such as Mail.COMPOSE_MESSAGE live under "/mail".
         */
        public final static String REPLY_FORWARD = GROUP + "/replyActivity";

        //文件中心->我的网盘
        public static final String MY_SPACE_FOLDER = GROUP + "/mySpaceFolderActivity";
        //文件中心->我的网盘->创建文件夹
        public static final String FILE_CENTER_CREATE_FOLDER = GROUP + "/netDiscCreateFolderActivity";
        //文件中心->团队空间
        public static final String TEAM_SPACE_FOLDER = GROUP + "/teamSpaceFolderActivity";
    }

    /**
     * A file that imports java.util.Calendar cannot also import this class by its simple name,
     * because the two single-type imports conflict. Such code should write Router.Calendar.
     */
    public static class Calendar {
        /**
         * For example, CALENDAR_MAIN becomes "/calendar" + "/calendarActivity" =
         * "/calendar/calendarActivity".
         */
        private final static String GROUP = "/calendar";
        //日历设置
        public final static String CALENDAR_CALENDAR_LIST = GROUP + "/calendarListActivity";
        //日历管理
        public final static String CALENDAR_GROUP_LIST = GROUP + "/groupListActivity";
        //新建分组
        public final static String CALENDAR_GROUP_EDIT = GROUP + "/groupEditActivity";
        //分享日历
        public final static String CALENDAR_GROUP_ADD_MEMBER = GROUP + "/addGroupMemberActivity";
        //设置分享权限
        public final static String CALENDAR_GROUP_SET_ROLE = GROUP + "/setGroupRoleActivity";
        //设置分享日历颜色
        public final static String CALENDAR_GROUP_SET_COLOR = GROUP + "/setGroupColorActivity";
        //日历主页
        public final static String CALENDAR_MAIN = GROUP + "/calendarActivity";
        //新建日程
        public final static String CALENDAR_CREATE_SCHEDULE = GROUP + "/createScheduleActivity";
        //日程详情
        public final static String CALENDAR_AGENDA_DETAIL = GROUP + "/AgendaDetailActivity";
        //日程参与人编辑
        public final static String CALENDAR_ADD_PARTICIPANT = GROUP + "/selectParticipantActivity";
        //日程创建页面
        public final static String CALENDAR_ADD_EDIT = GROUP + "/AddAndEditDataActivity";

        /**
         * Unlike the other feature classes, this Key class is declared after the routes. Position
         * does not matter, since all values are compile-time constants.
         */
        public static class Key {
            public final static String K_START_TIME = "start_time";
            public final static String K_END_TIME = "end_time";
            public final static String K_CALENDAR_ID = "calendar_id";
            /**
             * The values use plain snake_case without the "k_" prefix found in Common.Key.
             */
            public final static String K_EVENT_ID = "event_id";
        }
    }

    public static class Shop {
        private final static String GROUP = "/shop";

    }

    public static class Cooperate {
        private final static String GROUP = "/cooperate";

        /**
         * This is "/cooperate/chooseVideoActivity", a different string from Mail.CHOOSE_VIDEO
         * ("/mail/chooseVideoActivity") despite the identical field name, so qualify it with its
         * class name.
         */
        public final static String CHOOSE_VIDEO = GROUP + "/chooseVideoActivity";

        /**
         * The four COMPOSE_MESSAGE_* fields here begin with "/cooperate". They do not share the
         * "/mail/composeMessageActivity" path of Mail.COMPOSE_MESSAGE, whose name is similar.
         */
        public final static String COMPOSE_MESSAGE_COMMON_APPROVAL = GROUP + "/cooperateCommonApprovalActivity";

        public final static String COMPOSE_MESSAGE_LEAVE_APPROVAL = GROUP + "/cooperateLeaveApprovalActivity";

        public final static String COMPOSE_MESSAGE_TASK = GROUP + "/cooperateTaskActivity";

        public final static String COMPOSE_MESSAGE_WEEKLY_REPORT = GROUP + "/cooperateWeeklyReportActivity";
    }

    /**
     * Holds paths and keys under "/common" for screens that do not belong to one feature area.
     */
    public static class Common {
        private final static String GROUP = "/common";

        /**
         * webview
         **/
        public final static String BASE_WEBVIEW_ACT = GROUP + "/baseWebViewActivity";
        //common picture preview
        public final static String IMAGE_PREVIEW_ACT = GROUP + "/ImagePreviewAct";
        //common attach preview
        public final static String ATTACH_PREVIEW_ACT = GROUP + "/AttachPreviewAct";
        //common photo gallery
        public final static String PHOTO_GALLERY = GROUP + "/photoGalleryActivity";

        /**
         * Resolves to "/common/Html5Activity" and is a separate path from BASE_WEBVIEW_ACT
         * ("/common/baseWebViewActivity").
         */
        public final static String BASE_HTML5_ACT = GROUP + "/Html5Activity";

        /**
         * K_IMAGE_URL, K_PAGE_CONFIG and K_INPUT_VALUE have no "k_" prefix, while the other keys
         * here have one, so the name does not reliably show the value.
         */
        public static class Key {
            public final static String K_URL = "k_url";
            public final static String K_TITLE = "k_title";
            public final static String K_IMAGE_URL = "image_url";
            public final static String K_PAGE_CONFIG = "page_config";
            public final static String K_ATTACH_ITEM = "k_attach_item";
            public final static String K_INPUT_VALUE = "input_value";
            public final static String K_FILE_PATH = "k_file_path";
            /**
             * The value is "k_file_source"; together with K_FILE_PATH ("k_file_path") it forms two
             * separate keys that are read independently.
             */
            public final static String K_FILE_SOURCE= "k_file_source";
        }
    }

}
