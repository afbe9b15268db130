/*
 * Team mail tags and team feature scenes, each pairing an id from -1 to 33 with a code string.
 * getTeamMailTagByName maps a code back to its constant, or to UNKNOWN. There are no getters, so
 * id and code are read only inside the enum.
 */
package com.tortatix.lib.base.enums;

public enum   EnTeamMailTag {
    UNKNOWN(-1, "unknown"),
    REPORT(0, ":tr"),
    DAYLY(1, ":trd"),
    MONTHLY(2, ":trm"),
    TASK(3, ":tt"),
    LEAVE(4, ":tl"),
    APPROVAL(5, ":ta"),
    ASK_JOIN_TEAM(6, ":ask_join_team"),
    TEAM_CALENDAR(7, "team_calendar"),// 日程
    TEAM_NETDISK(8, "team_netdisk"),// 网盘
    TEAM_TASK(9, "team_task"),// 任务
    VIDEO_CONFERENCE(10, "video_conference"),// 视频会议
    ONLINE_OFFICE(11, "online_office"),// 在线办公
    DAILY_REPORT(12, "daily_report"),// 日报
    WEEKLY_REPORT(13, "weekly_report"),// 周报
    MONTHLY_REPORT(14, "monthly_report"),// 月报
    /**
     * These codes equal EnApprovalType codes, but the ids differ and are reordered: FIX_ATTENDANCE
     * is 17 here and 3 there. Convert between the two enums by code.
     */
    ASK_TO_LEAVE(15, "ask_to_leave"),// 		请假申请
    BUSINESS_TRIP(16, "business_trip"),// 		出差申请
    FIX_ATTENDANCE(17, "fix_attendance"),// 		补签申请
    ASK_OVERTIME_WORK(18, "ask_overtime_work"),// 		加班申请
    RECRUIT(19, "recruit"),// 		招聘申请
    TURN_POSITIVE(20, "turn_positive"),//		转正申请
    RESIGN(21, "resign"),// 		离职申请
    REIMBURSEMENT(22, "reimbursement"),// 		报销申请
    PAYMENT(23, "payment"),// 		付款申请
    CONTRACT_APPROVAL(24, "contract_approval"),//		合同审核
    TEAM_STAMP(25, "team_stamp"),// 		印章申请
    GOODS_BORROW(26, "goods_borrow"),//		物品借用
    GOODS_BUY(27, "goods_buy"),// 		购买申请
    TEAM_MANAGE(28, "team_manage"),// 管理中心
    TEAM_CONTACTS(29, "team_contacts"),// 联系人
    MAIL_GROUP(30, "mail_group"),// 讨论组
    TEAM_WELCOME_MAIL(31, "team_welcome_mail"),// 欢迎邮件
    TEAM_STATISTIC(32, "team_statistic"),// 统计页面
    TEAM_APP_MANAGE(33, "team_app_manage");

    /**
     * Matches the private name field, not Enum.name(): ":trd" gives DAYLY, while "DAYLY" or a null
     * scene gives UNKNOWN.
     */
    public static EnTeamMailTag getTeamMailTagByName(String scene) {
        for (EnTeamMailTag tag : values()) {
            if (tag.name.equals(scene)) {
                return tag;
            }
        }
        return UNKNOWN;
    }

    private int id;
    private String name;

    EnTeamMailTag(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
