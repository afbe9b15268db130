/*
 * Response wrapper for the calendar list: var holds CalendarInfo entries, each with its own Member
 * list, and getVar keeps callers from receiving a null list.
 */
package com.tortatix.lib.base.model.calendar;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 我的日历列表
 *
 */
public class CalendarListResult extends BaseResult {
    public List<CalendarInfo> var;

    /**
     * Returns a raw List; when var is null it hands back a fresh empty ArrayList that is not
     * stored, so items added to it are not kept in this result.
     */
    public List getVar() {
        return var == null ? new ArrayList<>() : var;
    }

    public static class CalendarInfo implements Serializable {
        /**
         * Values for commonUse: 1 marks a calendar as commonly used, 0 as not.
         */
        public static final int COMMON_USE_SELECTED = 1;
        public static final int COMMON_USE_NO_SELECTED = 0;

        public Long id;

        public Long teamId;

        public String title;
        /**
         * 日历类型，1是个人日历，2是团队日历，3是其他共享进来的日历
         */
        public int type;

        public boolean canEdit;

        public boolean canDelete;

        /**
         * 是否常用，1是常用
         */
        public int commonUse;

        /**
         * 外部扩展字段：
         * type=1 或者 2 时，是否被选中
         * type=3 时，calendarType=0是非订阅的共享日历，1是订阅的共享日历
         */
        public int calendarType = 0;

        /**
         * 是否仅当前进行的设置
         */
        public boolean isDefaultSelect = false;

        public String skin;

        public List<Member> memberList;

        // 是否为共享日历（其他人共享给我的）
        public boolean isShareCalendar() {
            // Only type 3 counts; personal (1) and team (2) calendars both return false.
            return type == 3;
        }
    }

    public static class Member implements Serializable {
        /**
         * id : 7427665
         * role : 3
         */
        public Long id;
        public Long uid;
        public int role;
        public String name;
        public String email;
        // 回复状态，1 accepted；2 declined
        public int replyStatus;
    }
}
