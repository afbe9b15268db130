/*
 * Edits a missed-punch approval form. The form has a date picked in a time dialog, plus sign-in
 * and sign-out times picked from a fixed list loaded from the time_list string array. Clicks open
 * pickers tagged with request codes, and the overridden callbacks onDateTimeSelected and
 * onListItemSelected route each result back by its code. setViewByMetaData fills the form from a
 * ParamsFixAttendance draft, getMetaData reads it back into a new one, and getFormatMailContent
 * renders the same values, with the inherited approval reason, as styled HTML sections. initView
 * must run before the other methods because it binds the TextViews and builds the time list.
 */
package com.tortatix.module.cooperate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.module.cooperate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 补卡申请
 */
public class FixAttendancePannelView extends BasePanelView implements View.OnClickListener {


    /**
     * Selected date, kept as a Date next to its formatted text because getMetaData and the mail
     * content read this field, not the text.
     */
    private Date fixDate;

    /**
     * Choices for the list dialog, one per entry of timesArray, each built from the index string
     * and the entry text, e.g. index 0 gives DialogBean("0", timesArray[0]).
     */
    private List<DialogBean> timeList;

    private TextView fixDateText;

    private TextView startTimeText;

    private TextView endTimeText;

    public FixAttendancePannelView(Context context) {
        super(context);
    }

    public FixAttendancePannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_fix_attendance;
    }

    @Override
    public void initView() {
        super.initView();
        fixDateText = findViewById(R.id.fix_attendance_date);
        startTimeText = findViewById(R.id.start_time_value);
        endTimeText = findViewById(R.id.end_time_value);

        fixDateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        timeList = new ArrayList<>();

        // Stored in a field because onListItemSelected turns a picked position back into text
        // through this same array.
        timesArray = mContext.getResources().getStringArray(R.array.time_list);

        // Positions in timeList equal indexes in timesArray, and onListItemSelected relies on
        // that; skipping or reordering entries here would make a pick show the wrong time.
        for (int i = 0; i < timesArray.length; i++) {
            DialogBean dialogBean = new DialogBean("" + i, timesArray[i]);
            timeList.add(dialogBean);
        }
    }

    /**
     * Updates the field and the shown text together, so metadata and mail content see the same
     * date the user sees.
     */
    private void setFixAttendanceDate(Date date) {
        this.fixDate = date;
        fixDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    private void setEndTime(String time) {
        endTimeText.setText(time);
    }

    private void setStartTime(String time) {
        startTimeText.setText(time);
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null draft leaves the form as is; a draft of any other metadata type is ignored as
        // well.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsFixAttendance) {
            TeamMailDraftResult.ParamsFixAttendance data = (TeamMailDraftResult.ParamsFixAttendance) metaData;
            // The converted date is stored here and then passed to setFixAttendanceDate, which
            // stores it again and formats it for display.
            this.fixDate = convert2Date(data.date);
            String startTime = data.startTime;
            String endTime = data.endTime;
            setFixAttendanceDate(fixDate);
            setStartTime(startTime);
            setEndTime(endTime);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        // Both times are taken from the displayed text, so an unpicked time is whatever the layout
        // shows; only the date comes from the fixDate field.
        TeamMailDraftResult.ParamsFixAttendance data = new TeamMailDraftResult.ParamsFixAttendance();
        data.startTime = startTimeText.getText().toString();
        data.endTime = endTimeText.getText().toString();
        data.date = convert2Mills(fixDate);
        return data;
    }

    /**
     * Filled in initView and null until then, so onListItemSelected must not run before it.
     */
    String[] timesArray;

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // Only the date field's request code is handled, matching the code passed to
        // showSelectTimeDialog in onClick.
        if (requestCode == REQ_ITEM_ID_1) {
            setFixAttendanceDate(date);
        }
    }

    @Override
    public String getFormatMailContent() {
        StringBuffer builder = new StringBuffer();
        String typeArea = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">")
                .concat("审批邮件")
                .concat("</p>")
                .concat("</section>");

        String title = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("审批类型")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat("补卡")
                .concat("</p>")
                .concat("</section>");

        // The date is formatted rather than escaped; the typed values below go through htmlEncode
        // before they are inserted into the HTML.
        String time = MessageTextUtils.formatDateTime(fixDate, "yyyy年MM月dd日");
        // Despite its name, this holds the missed-punch date section.
        String start = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("补卡日期")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(time)
                .concat("</p>")
                .concat("</section>");

        String startTime = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("签到时间")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(startTimeText.getText().toString()))
                .concat("</p>")
                .concat("</section>");


        String endTime = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("签退时间")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(endTimeText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        // Last section, so its value paragraph sets margin:0px and has no bottom margin.
        String reason = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("补卡原因")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .concat(TextUtils.htmlEncode(super.getApprovalReason()))
                .concat("</p>")
                .concat("</section>");

        // Section order: heading, approval type, date, sign-in time, sign-out time, reason.
        builder.append(typeArea)
                .append(title)
                .append(start)
                .append(startTime)
                .append(endTime)
                .append(reason);

        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fix_attendance_date) {
            // The date picker gets null for its flag array, where the goods panels pass a
            // seven-flag array, together with the current date.
            showSelectTimeDialog(REQ_ITEM_ID_1, null, fixDate);
        } else if (id == R.id.start_time_value) {
            // Both time pickers share one list, and the current text is passed along; only the
            // request code tells onListItemSelected which field to update.
            showSelectDialog(REQ_ITEM_ID_2, timeList, startTimeText.getText().toString());
        } else if (id == R.id.end_time_value) {
            showSelectDialog(REQ_ITEM_ID_3, timeList, endTimeText.getText().toString());
        }
    }

    @Override
    public void onListItemSelected(int requestCode, int position) {
        if (requestCode == REQ_ITEM_ID_2) {
            // position indexes timesArray directly, so it must lie within the array's bounds.
            startTimeText.setText(timesArray[position]);
        } else if (requestCode == REQ_ITEM_ID_3) {
            endTimeText.setText(timesArray[position]);
        }
    }
}
