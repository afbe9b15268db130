/*
 * Mail kinds with a numeric id and a string name. getMailTypeById scans the constants and treats
 * any unmatched id, such as 9, as COMMON.
 */
package com.tortatix.lib.base.enums;

public enum EnMailType {
    COMMON(0, "common"),
    DAILY_REPORT(1, "dayReport"),
    WEEKLY_REPORT(2, "weeklyMail"),
    MONTHLY_REPORT(3, "monthReport"),
    APPROVAL(4, "commonApproval"),
    TASK_MAIL(5, "taskMail");


    private int id;
    /**
     * getName returns this string, not Enum.name(): WEEKLY_REPORT.getName() is "weeklyMail".
     */
    private String name;

    EnMailType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * function：获取邮件类型
     * param： id
     */
    public static EnMailType getMailTypeById(int id) {
        for (EnMailType type : EnMailType.values()) {
            if (id == type.id) {
                return type;
            }
        }

        return COMMON;
    }
}
