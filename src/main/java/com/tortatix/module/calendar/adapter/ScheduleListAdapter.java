/*
 * Binds one calendar event per list row: start and end as HH:mm times or an all-day label, a title
 * with a placeholder when empty, the location, a marker drawable chosen by reply status and
 * colored from the event, and a faded row once the event has ended.
 */
package com.tortatix.module.calendar.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.util.DrawableUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.module.calendar.R;

import java.util.Date;
import java.util.List;

public class ScheduleListAdapter extends BaseQuickAdapter<EventListResult.EventInfo, BaseViewHolder> {


    public ScheduleListAdapter(int layoutResId, List<EventListResult.EventInfo> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, EventListResult.EventInfo item) {

        String startTime = DateTimeUtils.formatWithPattern(new Date(item.dtstart), "HH:mm");
        String endTime = DateTimeUtils.formatWithPattern(new Date(item.dtend), "HH:mm");

        Date date = new Date();
        // True once the current time has reached the end timestamp, so an event ending exactly now
        // already counts as past.
        boolean isBefore = date.getTime() >= item.dtend;
        // All-day events hide the end time and show a fixed label in the start slot; visibility is
        // set in both branches because holders are reused.
        if (item.allDay == 1) {
            helper.setVisible(R.id.end_time, false);
            helper.setText(R.id.start_time, "全天");
        } else {
            helper.setVisible(R.id.end_time, true);
            helper.setText(R.id.start_time, startTime);
            helper.setText(R.id.end_time, endTime);
        }
        helper.setText(R.id.summary, TextUtils.isEmpty(item.summary) ? "无标题" : item.summary);
        helper.setText(R.id.location, item.location);

        // Status 2 strikes through all four texts; other statuses clear it because holders are
        // recycled. Only the strike-through flag of each paint is changed.
        boolean struck = item.replyStatus == 2;
        ((TextView) helper.getView(R.id.summary)).getPaint().setStrikeThruText(struck);
        ((TextView) helper.getView(R.id.location)).getPaint().setStrikeThruText(struck);
        ((TextView) helper.getView(R.id.start_time)).getPaint().setStrikeThruText(struck);
        ((TextView) helper.getView(R.id.end_time)).getPaint().setStrikeThruText(struck);
        if (item.replyStatus == 0) {
            helper.setBackgroundResource(R.id.schedule_avatar, R.drawable.calendar_daiban);
        } else {
            // Fill and stroke both use the event's color string; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            helper.getView(R.id.schedule_avatar).setBackground(DrawableUtil.getDrawable(Color.parseColor(item.color), Color.parseColor(item.color), 1, 4.0F));
        }
        // Past events are drawn at half opacity; the else branch restores full opacity on reused
        // rows.
        if (isBefore) {
            helper.getView(R.id.schedule_list_item).setAlpha(0.5f);
        } else {
            helper.getView(R.id.schedule_list_item).setAlpha(1f);
        }

    }

}
