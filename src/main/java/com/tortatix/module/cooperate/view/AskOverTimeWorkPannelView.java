/*
 * Panel for an overtime request in an approval mail, built the same way as the leave panel. The
 * start and end text fields open the base time picker with request codes REQ_ITEM_ID_1 and
 * REQ_ITEM_ID_2, and the chosen dates return through onDateTimeSelected. A saved
 * ParamsAskOvertimeWork draft fills both times. getMetaData writes them back as milliseconds only,
 * with no day period, and getFormatMailContent emits the same HTML sections as the leave panel
 * with overtime labels. Dates are shown to the minute on a 24-hour clock.
 */
package com.tortatix.module.cooperate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.module.cooperate.R;

import java.util.Date;

/**
 * 加班
 */
public class AskOverTimeWorkPannelView extends BasePanelView implements View.OnClickListener {

    /**
     * Both start null and hold the overtime start and end despite the names; an unset time is sent
     * as 0.
     */
    private Date leaveStartTime, leaveEndTime;   // 开始结束时间

    private TextView startTimeText, endTimeText;

    public AskOverTimeWorkPannelView(Context context) {
        super(context);
    }

    public AskOverTimeWorkPannelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_overtime_work;
    }

    @Override
    public void initView() {
        // Called from the BasePanelView constructor, so these two fields are assigned before this
        // class's constructor body runs and must not get field initializers.
        super.initView();
        startTimeText = findViewById(R.id.start_time_value);
        endTimeText = findViewById(R.id.end_time_value);

        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
    }

    /**
     * Keeps the stored date and the label in step; a null date updates only the field and leaves
     * the old text shown.
     */
    private void setLeaveStartTime(Date date){
        leaveStartTime = date;
        setDateTime2Text(startTimeText, date, "yyyy年MM月dd日 HH:mm");
    }

    private void setLeaveEndTime(Date date){
        leaveEndTime = date;
        setDateTime2Text(endTimeText, date, "yyyy年MM月dd日 HH:mm");
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData){
        if(metaData == null){
            return;
        }
        // A null or different metadata type leaves the current times untouched.
        if(metaData instanceof  TeamMailDraftResult.ParamsAskOvertimeWork){
            TeamMailDraftResult.ParamsAskOvertimeWork paramsAskToLeave = (TeamMailDraftResult.ParamsAskOvertimeWork) metaData;
            long startTime = paramsAskToLeave.startTime;
            long endTime = paramsAskToLeave.endTime;
            // A time of 0 or less maps to null, so a draft with endTime 0 shows no end time.
            leaveStartTime = convert2Date(startTime);
            leaveEndTime = convert2Date(endTime);
            setLeaveStartTime(leaveStartTime);
            setLeaveEndTime(leaveEndTime);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // The codes match those sent from onClick; any other code has no effect.
        if(requestCode == REQ_ITEM_ID_1){
            setLeaveStartTime(date);
        }else if(requestCode == REQ_ITEM_ID_2){
            setLeaveEndTime(date);
        }
    }

    @Override
    public String getFormatMailContent() {
        // HH gives the hour on a 24-hour clock, so half past six in the evening renders as 18:30
        // after the date.
        String startTime = MessageTextUtils.formatDateTime(leaveStartTime, "yyyy年MM月dd日 HH:mm");
        String endTime = MessageTextUtils.formatDateTime(leaveEndTime, "yyyy年MM月dd日 HH:mm");
        // Five styled sections in order: title, type, start, end and reason. Only the reason typed
        // by the user passes through htmlEncode.
        StringBuffer sb = new StringBuffer();
        sb.append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">").append("审批邮件").append("</p>")
                .append("</section>")
                .append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("审批类型").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">").append("加班").append("</p>")
                .append("</section>")
                .append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("开始时间").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">").append(startTime).append("</p>")
                .append("</section>")
                .append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("结束时间").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">").append(endTime).append("</p>")
                .append("</section>")
                .append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("加班事由").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">").append(TextUtils.htmlEncode(getApprovalReason())).append("</p>")
                .append("</section>");
        return sb.toString();
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsAskOvertimeWork paramsAskOvertimeWork = new TeamMailDraftResult.ParamsAskOvertimeWork();
        // An unset time becomes 0, the value convert2Date reads back as no time.
        paramsAskOvertimeWork.startTime = convert2Mills(leaveStartTime);
        paramsAskOvertimeWork.endTime = convert2Mills(leaveEndTime);
        return paramsAskOvertimeWork;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.start_time_value){
            // Null column flags make the picker fall back to the base default column set; the
            // current time, if any, preselects the wheels.
            showSelectTimeDialog(REQ_ITEM_ID_1, null, leaveStartTime);
        }else if(id == R.id.end_time_value){
            showSelectTimeDialog(REQ_ITEM_ID_2, null, leaveEndTime);
        }
    }
}
