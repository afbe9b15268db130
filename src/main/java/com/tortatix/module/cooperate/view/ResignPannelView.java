/*
 * Edits the resignation form of an approval mail draft, made of the applicant, the position and
 * the resignation date. onClick sends applicant and position taps to the base field edit page
 * under request codes 1 and 2, and date taps to the date dialog under code 3. onFieldEditResult
 * and onDateTimeSelected apply the answers by the same codes. setViewByMetaData loads a saved
 * ParamsResign, getMetaData writes the current fields into a new one, and getFormatMailContent
 * turns them into HTML sections for the mail body.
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

public class ResignPannelView extends BasePanelView implements View.OnClickListener {

    /**
     * Applicant and position exist only as the text of these views; the date is also held as a
     * Date in resignDate.
     */
    private TextView staffText, positionText, resignDateText;
    private Date resignDate;
    /**
     * Seven flags, only the first three true, passed unchanged to showSelectTimeDialog for the
     * date field.
     */
    boolean[] visibleTimeFileds = new boolean[]{true, true, true, false, false, false, false};

    public ResignPannelView(Context context) {
        super(context);
    }

    public ResignPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_resign;
    }

    /**
     * Finds the three views and routes their taps to onClick; every method below except
     * getLayoutResId depends on these lookups having run first.
     */
    @Override
    public void initView() {
        super.initView();

        staffText = findViewById(R.id.resign_staff_value);
        positionText = findViewById(R.id.position_value);
        resignDateText = findViewById(R.id.resign_date_value);

        staffText.setOnClickListener(this);
        positionText.setOnClickListener(this);
        resignDateText.setOnClickListener(this);
    }

    /**
     * Updates the stored Date and its label together, with the same year, month and day pattern
     * the mail body uses.
     */
    private void setResignDate(Date date) {
        resignDate = date;
        resignDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // Null or non-resignation metadata leaves the fields untouched.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsResign) {
            TeamMailDraftResult.ParamsResign resign = (TeamMailDraftResult.ParamsResign) metaData;
            resignDate = convert2Date(resign.resignDate);
            String staff = resign.staff;
            String position = resign.position;
            setResignDate(resignDate);
            staffText.setText(staff);
            positionText.setText(position);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // 300: resign date
        if (requestCode == REQ_ITEM_ID_3) {
            // Only REQ_ITEM_ID_3, the code onClick uses for the date picker, changes the date.
            setResignDate(date);
        }
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; this override then applies it to its own
        // fields.
        super.onFieldEditResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Reads the text returned under the "input_value" extra; codes other than 1 and 2 are
            // ignored by the switch.
            String value = data.getStringExtra("input_value");
            switch (requestCode) {
                case REQ_ITEM_ID_1: // staff
                    staffText.setText(value);
                    break;
                case REQ_ITEM_ID_2: // position
                    positionText.setText(value);
                    break;
            }
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        // Copies the visible texts as they stand, without trimming or checks, and converts the
        // date through convert2Mills.
        TeamMailDraftResult.ParamsResign params = new TeamMailDraftResult.ParamsResign();
        params.position = positionText.getText().toString();
        params.resignDate = convert2Mills(resignDate);
        params.staff = staffText.getText().toString();
        return params;
    }

    @Override
    public String getFormatMailContent() {
        String title = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">")
                .append("审批邮件").append("</p>").append("</section>").toString();

        String approvalType = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("审批类型").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append("离职").append("</p>").append("</section>").toString();

        // Has to read the Date field before the local declared next, which from that point hides
        // the field under the same name.
        String resignDateStr = MessageTextUtils.formatDateTime(resignDate, "yyyy年MM月dd日");
        String resignDate = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("申请离职日期").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(resignDateStr).append("</p>").append("</section>").toString();

        String staff = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("离职申请人").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(staffText.getText().toString())).append("</p>").append("</section>").toString();

        String position = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("所属岗位").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(positionText.getText().toString())).append("</p>").append("</section>").toString();

        // The reason is the final section, so its value paragraph carries no bottom margin.
        String reason = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("离职原因").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .append(getApprovalReason()).append("</p>").append("</section>").toString();

        // Mail order is title, approval type, applicant, position, date and then reason.
        return new StringBuffer()
                .append(title).append(approvalType)
                .append(staff).append(position).append(resignDate).append(reason).toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resign_staff_value) {
            // Both text fields open the edit page with their title, a hint, the current text, the
            // multi-line flag and 20 as the last argument.
            openFieldEditPage(REQ_ITEM_ID_1, mContext.getString(R.string.resign_staff),
                    mContext.getString(R.string.input_tips), staffText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.position_value) {
            openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.position),
                    mContext.getString(R.string.input_tips), positionText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.resign_date_value) {
            // Passes the flags and the current Date; the choice returns through
            // onDateTimeSelected.
            showSelectTimeDialog(REQ_ITEM_ID_3, visibleTimeFileds, resignDate);
        }
    }
}
