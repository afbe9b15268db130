/*
 * Response wrapper for events: var maps string keys to lists of EventInfo. EventInfo feeds a
 * grouped list through ISuspensionInterface, deriving its header label from dtstart, and sorts by
 * that same dtstart, so a sorted list keeps events with the same header together.
 */
package com.tortatix.lib.base.model.calendar;

import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.lib.base.widget.indexbarview.suspension.ISuspensionInterface;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Describe:事件列表
 *
 */
public class EventListResult extends BaseResult {
    public Map<String, List<EventInfo>> var;

    public static class EventInfo implements ISuspensionInterface, Comparable<EventInfo> {
        public long id;

        public String summary; // 标题

        public String description; // 备注

        public String location; // 地点

        public long dtstart; // 起始时间 13位长整型

        public long dtend; // 结束时间 13位长整型

        public int allDay; // 是否全天

        public int visibility; // 1 公开日程；2 隐私日程

        public String rrule; // 重复性规则

        public long[] recurStartTimes; // 重复的起始时间

        public String transp; // OPAQUE 占用；TRANSPARENT 可用

        // 以下字段用于前端显示
        public String color; // 颜色

        public int replyStatus; // 收到的邀请的回复状态，0 未回复；1 accepted；2 拒绝

        public String email;

        public boolean busy; // 是否是忙，根据transp字段判定，OPAQUE -> true; TRANSPARENT -> false

        public long calendarId; // 日历ID

        public long updateTime; // 事件最后的修改时间 13位长整型

        /**
         * Builds "MM月dd日 " from dtstart, then appends "今天" when dtstart falls today, or the
         * weekday from DateTimeUtil otherwise; events on the same date therefore get identical
         * tags.
         */
        @Override
        public String getSuspensionTag() {
            String time = "";
            if (DateTimeUtil.isToDay(dtstart)) {
                time = "今天";
            } else {
                time = DateTimeUtil.getWeekDay(dtstart);
            }
            String day = DateTimeUtils.formatWithPattern(new Date(dtstart), "MM月dd日 ");
            return day.concat(time);
        }

        @Override
        public boolean isShowSuspension() {
            // Returns true for every event, so no item opts out of showing a header.
            return true;
        }

        /**
         * Orders by dtstart ascending; equal start times return 0 regardless of id, so a stable
         * sort keeps such events in their earlier order.
         */
        @Override
        public int compareTo(EventInfo info) {
            if (this.dtstart < info.dtstart) {
                return -1;
            } else if (this.dtstart == info.dtstart) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
