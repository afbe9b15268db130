/*
 * Mail tag kinds, each with a string name and an id equal to its ordinal, from 0 to 11.
 * getFolderTypeById scans the constants and maps any unmatched id to TagAll.
 */
package com.tortatix.lib.base.enums;

/**
 * function : 邮件标签的类型
 */
public enum EnTagType {
    TagAll("tag_all", 0),//全部
    TagUnread("tag_unread", 1),//未读
    TagRedFlag("tag_red_flag", 2),//红旗
    TagExtra("tag_extra", 3),//无标签
    /**
     * Colon-prefixed names match EnTeamMailTag codes; for example, ":trd" is TagDay here and DAYLY
     * there.
     */
    TagDay(":trd", 4),//日报
    TagWeek(":tr", 5),//周报
    TagMonth(":trm", 6),//月报
    TagTask(":tt", 7),//任务
    TagApproval(":ta", 8),//审批
    TagVacate(":tl", 9),//请假
    TagCustom("tag_user_custom", 10),//其它标签
    TagJoinTeam(":ask_join_team", 11);//申请加入团队


    private String name;
    private int id;

    EnTagType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * function：根据id获取标签类型
     * param： id
     */
    public static EnTagType getFolderTypeById(int id) {
        for (EnTagType type : EnTagType.values()) {
            if (id == type.id) {
                return type;
            }
        }

        return TagAll;
    }
}
