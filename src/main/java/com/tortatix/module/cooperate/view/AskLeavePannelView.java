/*
 * Panel for a leave request inside an approval mail. Two tappable text fields hold the start and
 * end time. Each one opens the base class's time picker with its own request code, and the chosen
 * date comes back through onDateTimeSelected into the matching field. setViewByMetaData fills both
 * times from a saved ParamsAskToLeave draft. getMetaData turns them back into milliseconds plus
 * each time's am/pm marker, and getFormatMailContent renders them with the typed reason as styled
 * HTML sections. Times are shown to half-day precision: the date plus the am/pm marker.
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
 * 请假
 */
public class AskLeavePannelView extends BasePanelView implements View.OnClickListener {

    /**
     * Null until a time is loaded or picked; getMetaData sends a null time as 0 milliseconds and
     * an empty period.
     */
    private Date leaveStartTime, leaveEndTime;   // 请假开始结束时间

    private TextView startTimeText, endTimeText;

    public AskLeavePannelView(Context context) {
        super(context);
    }

    public AskLeavePannelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_leave_approval;
    }

    /**
     * Runs from the BasePanelView constructor, before this class's field initializers would run,
     * so these fields must stay without initializers or the looked-up views would be reset to null
     * afterwards.
     */
    @Override
    public void initView() {
        super.initView();
        startTimeText = findViewById(R.id.start_time_value);
        endTimeText = findViewById(R.id.end_time_value);

        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
    }

    /**
     * Stores the date and updates the label; a null date changes only the field, because
     * setDateTime2Text skips it and the old text stays on screen.
     */
    private void setLeaveStartTime(Date date){
        leaveStartTime = date;
        setDateTime2Text(startTimeText, date, "yyyy年MM月dd日 a");
    }

    private void setLeaveEndTime(Date date){
        leaveEndTime = date;
        setDateTime2Text(endTimeText, date, "yyyy年MM月dd日 a");
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        if(metaData == null){
            return;
        }
        // A null or different metadata type leaves both fields as they were.
        if(metaData instanceof  TeamMailDraftResult.ParamsAskToLeave){
            TeamMailDraftResult.ParamsAskToLeave paramsAskToLeave = (TeamMailDraftResult.ParamsAskToLeave) metaData;
            long startTime = paramsAskToLeave.startTime;
            long endTime = paramsAskToLeave.endTime;
            // A stored time of 0 or less becomes null, so a draft saved with no time stays unset.
            leaveStartTime = convert2Date(startTime);
            leaveEndTime = convert2Date(endTime);
            setLeaveStartTime(leaveStartTime);
            setLeaveEndTime(leaveEndTime);

        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // The request codes match those sent by onClick: REQ_ITEM_ID_1 for the start and
        // REQ_ITEM_ID_2 for the end; any other code is ignored.
        if(requestCode == REQ_ITEM_ID_1){
            setLeaveStartTime(date);
        }else if(requestCode == REQ_ITEM_ID_2){
            setLeaveEndTime(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsAskToLeave paramsAskToLeave = new TeamMailDraftResult.ParamsAskToLeave();
        // An unset time is sent as 0, which convert2Date turns back into null when the draft is
        // reloaded.
        paramsAskToLeave.startTime = convert2Mills(leaveStartTime);
        paramsAskToLeave.endTime = convert2Mills(leaveEndTime);
        // The period is the am/pm marker from pattern "a", so a start at 09:00 gives the morning
        // marker; an unset time gives an empty string.
        paramsAskToLeave.startDayPeroid = getAMPM(leaveStartTime);
        paramsAskToLeave.endDayPeroid = getAMPM(leaveEndTime);
        return paramsAskToLeave;
    }

    @Override
    public String getFormatMailContent() {
        // Uses the same date plus am/pm pattern as the on-screen fields, so the mail shows what
        // the user saw.
        String startTime = MessageTextUtils.formatDateTime(leaveStartTime, "yyyy年MM月dd日 a");
        String endTime = MessageTextUtils.formatDateTime(leaveEndTime, "yyyy年MM月dd日 a");
        // Builds five sections in order: title, approval type, start, end and reason. Only the
        // user-typed reason passes through htmlEncode.
        StringBuffer sb = new StringBuffer();
        sb.append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:32px;\">").append("审批邮件").append("</p>")
                .append("</section>")
                .append("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("审批类型").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">").append("请假").append("</p>")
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
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">").append("请假原因").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">").append(TextUtils.htmlEncode(getApprovalReason())).append("</p>")
                .append("</section>");
        return sb.toString();
    }

    private String getAMPM(Date date){
        if(date == null){
            return "";
        }
        return MessageTextUtils.formatDateTime(date, "a");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.start_time_value){
            // Passing null as the column flags makes the picker use the base default columns; the
            // current start time, if set, preselects the wheels.
            showSelectTimeDialog(REQ_ITEM_ID_1, null, leaveStartTime);
        }else if(id == R.id.end_time_value){
            showSelectTimeDialog(REQ_ITEM_ID_2, null, leaveEndTime);
        }
    }
}
