/*
 * Builds the form panel for a turn-positive (转正) approval mail, with three text fields (staff,
 * position, department) and two dates (entry date, turn-positive date). Taps go to onClick, which
 * opens a date picker or a field edit page under a request code; the results come back through
 * onDateTimeSelected and onFieldEditResult, which update the views. setViewByMetaData fills the
 * form from a saved ParamsTurnPositive, getMetaData reads it back into a new one, and
 * getFormatMailContent renders the same values as styled HTML. The view fields stay null until
 * initView runs, so every other method depends on it having run first.
 */
package com.tortatix.module.cooperate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.module.cooperate.R;

import java.util.Date;

/**
 * 转正相关模块
 */
public class TurnPositivePannelView extends BasePanelView implements View.OnClickListener {

    private TextView entryDateText;
    /**
     * The Date fields, not the label text, are the source that getMetaData, the mail body and the
     * date pickers read; the labels only display them.
     */
    private Date entryDate;
    private TextView turnPositiveDateText;
    private Date turnPositiveDate;

    private TextView staffText;
    private TextView positionText;
    private TextView departmentText;

    /**
     * Passed unchanged to both date dialogs; the first three entries are true and the last four
     * false, and what each position means is decided by showSelectTimeDialog.
     */
    boolean[] visibleTimeFileds = new boolean[]{
            true, true, true, false, false, false, false
    };

    public TurnPositivePannelView(Context context) {
        super(context);
    }

    public TurnPositivePannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_turn_positive;
    }

    @Override
    public void initView() {
        super.initView();
        // All five value labels share this panel as their click listener, and onClick tells them
        // apart by view id.
        staffText = findViewById(R.id.staff_value);
        positionText = findViewById(R.id.position_value);
        departmentText = findViewById(R.id.department_value);
        entryDateText = findViewById(R.id.entry_date_value);
        turnPositiveDateText = findViewById(R.id.turn_positive_date_value);
        staffText.setOnClickListener(this);
        positionText.setOnClickListener(this);
        departmentText.setOnClickListener(this);
        entryDateText.setOnClickListener(this);
        turnPositiveDateText.setOnClickListener(this);
    }

    /**
     * Keeps the stored date and its label in step; both restoring a draft and a picker result go
     * through here, so the two cannot drift apart.
     */
    private void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
        entryDateText.setText(MessageTextUtils.formatDateTime(entryDate, "yyyy年MM月dd日"));
    }

    private void setTurnPositiveDate(Date turnPositiveDate) {
        this.turnPositiveDate = turnPositiveDate;
        turnPositiveDateText.setText(MessageTextUtils.formatDateTime(turnPositiveDate, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null argument, or metadata of any other subclass, leaves the form exactly as it was.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsTurnPositive) {
            TeamMailDraftResult.ParamsTurnPositive paramsFullMember = (TeamMailDraftResult.ParamsTurnPositive) metaData;
            // Dates are stored as numbers by getMetaData through convert2Mills, so restoring
            // reverses that with convert2Date before the setters show them.
            entryDate = convert2Date(paramsFullMember.entryDate);
            turnPositiveDate = convert2Date(paramsFullMember.turnPositiveDate);
            setEntryDate(entryDate);
            setTurnPositiveDate(turnPositiveDate);
            // Text fields are put into the labels as stored, with no formatting, and getMetaData
            // later reads them back from the labels.
            staffText.setText(paramsFullMember.staff);
            positionText.setText(paramsFullMember.position);
            departmentText.setText(paramsFullMember.department);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date datetime) {
        // 400: entry date, 500: turn positive date
        if (requestCode == REQ_ITEM_ID_4) {
            // Codes other than these two are ignored, so picker results meant for other items do
            // not touch this panel.
            setEntryDate(datetime);
        } else if (requestCode == REQ_ITEM_ID_5) {
            setTurnPositiveDate(datetime);
        }
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; this panel then updates only its own three text
        // fields.
        super.onFieldEditResult(requestCode, resultCode, data);
        // A cancelled edit or a missing Intent keeps the old text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // This key has to match the extra the edit page puts in its result.
            String value = data.getStringExtra("input_value");
            // The request codes match those sent by onClick: 1 is staff, 2 is position and 3 is
            // department; any other code changes nothing.
            switch (requestCode) {
                case REQ_ITEM_ID_1:
                    staffText.setText(value);
                    break;
                case REQ_ITEM_ID_2:
                    positionText.setText(value);
                    break;
                case REQ_ITEM_ID_3:
                    departmentText.setText(value);
                    break;
            }
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        // Each call returns a new object built from what the form shows right now, so any edit
        // made since the last call is included.
        TeamMailDraftResult.ParamsTurnPositive param = new TeamMailDraftResult.ParamsTurnPositive();
        param.department = departmentText.getText().toString();
        param.entryDate = convert2Mills(entryDate);
        param.turnPositiveDate = convert2Mills(turnPositiveDate);
        param.position = positionText.getText().toString();
        param.staff = staffText.getText().toString();
        return param;
    }

    @Override
    public String getFormatMailContent() {
        // Every block uses the same pattern: a section holding a bold label paragraph and a grey
        // value paragraph. The first two blocks are a fixed title and a fixed approval type.
        String tips = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">")
                .concat("审批邮件")
                .concat("</p>")
                .concat("</section>");
        String types = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("审批类型")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat("转正")
                .concat("</p>")
                .concat("</section>");

        // The dates come from the fixed pattern, so they are put into the markup without encoding.
        String entryDate = MessageTextUtils.formatDateTime(this.entryDate, "yyyy年MM月dd日");
        String entryDateStr = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("入职日期")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(entryDate)
                .concat("</p>")
                .concat("</section>");

        String turnPositiveDate = MessageTextUtils.formatDateTime(this.turnPositiveDate, "yyyy年MM月dd日");
        String turnPositiveDateStr = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("转正日期")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(turnPositiveDate)
                .concat("</p>")
                .concat("</section>");

        // Typed text is HTML-encoded, so a name containing "<" or "&" shows as text instead of
        // breaking the markup.
        String staff = TextUtils.htmlEncode(staffText.getText().toString());
        String staffStr = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("转正申请人")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(staff)
                .concat("</p>")
                .concat("</section>");

        String position = TextUtils.htmlEncode(positionText.getText().toString());
        String positionStr = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("所属岗位")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(position)
                .concat("</p>")
                .concat("</section>");

        String department = TextUtils.htmlEncode(departmentText.getText().toString());
        String departmentStr = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("所属部门")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(department)
                .concat("</p>")
                .concat("</section>");

        // The reason comes from the base panel and is escaped the same way; as the last block, its
        // value paragraph has no bottom margin.
        String approvalReason = TextUtils.htmlEncode(getApprovalReason());
        String reason = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("自我总结")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .concat(approvalReason)
                .concat("</p>")
                .concat("</section>");

        // The order here, not the order of building above, sets the mail layout: title, type,
        // staff, position, department, entry date, turn-positive date, reason.
        return new StringBuffer()
                .append(tips)
                .append(types)
                .append(staffStr)
                .append(positionStr)
                .append(departmentStr)
                .append(entryDateStr)
                .append(turnPositiveDateStr)
                .append(reason)
                .toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.entry_date_value) {
            // Each picker opens on the date already chosen, and its result comes back to
            // onDateTimeSelected under the same request code.
            showSelectTimeDialog(REQ_ITEM_ID_4, visibleTimeFileds, entryDate);
        } else if (id == R.id.turn_positive_date_value) {
            showSelectTimeDialog(REQ_ITEM_ID_5, visibleTimeFileds, turnPositiveDate);
        } else if (id == R.id.staff_value) {
            // Each edit page opens with the label's current text and the same multi-line input
            // type and final argument 20; its result comes back to onFieldEditResult under codes 1
            // to 3.
            openFieldEditPage(REQ_ITEM_ID_1,
                    mContext.getString(R.string.staff),
                    mContext.getString(R.string.input_tips),
                    staffText.getText().toString(),
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    20);
        } else if (id == R.id.position_value) {
            openFieldEditPage(REQ_ITEM_ID_2,
                    mContext.getString(R.string.position),
                    mContext.getString(R.string.input_tips),
                    positionText.getText().toString(),
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    20);
        } else if (id == R.id.department_value) {
            openFieldEditPage(REQ_ITEM_ID_3,
                    mContext.getString(R.string.department),
                    mContext.getString(R.string.input_tips),
                    departmentText.getText().toString(),
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    20);
        }
    }
}
