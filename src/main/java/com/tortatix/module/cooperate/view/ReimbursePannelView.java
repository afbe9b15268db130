/*
 * Edits the reimbursement form of an approval mail draft, made of three tappable text fields:
 * occurrence date, amount and reimbursement type. onClick opens either the base class's field edit
 * page or its date dialog, tagging each with a request code. The answers come back through
 * onFieldEditResult and onDateTimeSelected, which must switch on those same codes.
 * setViewByMetaData fills the fields from a saved ParamsReimburse, getMetaData reads them back
 * into a new one, and getFormatMailContent renders them as styled HTML sections for the mail body.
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
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.module.cooperate.R;

import java.util.Date;

public class ReimbursePannelView extends BasePanelView implements View.OnClickListener {

    /**
     * Amount and type are held only as the text of these views, and getMetaData and the mail body
     * read that text; the date is also kept as a Date in reimburseDate.
     */
    private TextView reimburseDateText, amountText, reimburseTypeText;
    private Date reimburseDate;
    /**
     * Seven flags with only the first three set, handed unchanged to showSelectTimeDialog when the
     * date field is tapped.
     */
    boolean[] visibleTimeFileds = new boolean[]{true, true, true, false, false, false, false};

    public ReimbursePannelView(Context context) {
        super(context);
    }

    public ReimbursePannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_reimburse;
    }

    /**
     * The three lookups here must happen before setViewByMetaData, getMetaData,
     * getFormatMailContent or either result callback runs, since each of them dereferences these
     * views.
     */
    @Override
    public void initView() {
        super.initView();
        reimburseDateText = findViewById(R.id.reimburse_date_value);
        amountText = findViewById(R.id.reimburse_amount_value);
        reimburseTypeText = findViewById(R.id.reimburse_type_value);

        // All three fields send taps to this panel's onClick, which tells them apart by view id.
        reimburseDateText.setOnClickListener(this);
        amountText.setOnClickListener(this);
        reimburseTypeText.setOnClickListener(this);
    }

    /**
     * Keeps the Date and its label in step; the pattern asks for year, month and day, each
     * followed by the 年, 月 or 日 character.
     */
    private void setRecruitDate(Date date) {
        reimburseDate = date;
        reimburseDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null draft leaves the fields as they are, and metadata of any other type is ignored
        // the same way.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsReimburse) {
            TeamMailDraftResult.ParamsReimburse reimburse = (TeamMailDraftResult.ParamsReimburse) metaData;
            reimburseDate = convert2Date(reimburse.reimburseDate);
            // String.valueOf on the double amount keeps a decimal part, so a stored 100 is shown
            // as "100.0".
            String amount = String.valueOf(reimburse.amount);
            String reimburseType = reimburse.reimburseType;
            setRecruitDate(reimburseDate);
            amountText.setText(amount);
            reimburseTypeText.setText(reimburseType);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // 300: reimburse date
        if (requestCode == REQ_ITEM_ID_3) {
            // Only REQ_ITEM_ID_3, the code onClick passes for the date field, updates the date;
            // other codes are ignored.
            setRecruitDate(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        // Builds a fresh ParamsReimburse on each call from what the fields currently show, the
        // reverse of setViewByMetaData.
        TeamMailDraftResult.ParamsReimburse params = new TeamMailDraftResult.ParamsReimburse();
        params.reimburseDate = convert2Mills(reimburseDate);
        String amountStr = amountText.getText().toString();
        // Text that NumberUtil.isNumber rejects is saved as 0; "12.5" is saved as 12.5.
        params.amount = NumberUtil.isNumber(amountStr) ? Double.parseDouble(amountStr) : 0;
        params.reimburseType = reimburseTypeText.getText().toString();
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
                .append("报销").append("</p>").append("</section>").toString();

        // Must stay above the next declaration: from there on the name reimburseDate means the
        // local HTML string, which shadows the Date field read here.
        String reimburseDateStr = MessageTextUtils.formatDateTime(reimburseDate, "yyyy年MM月dd日");
        String reimburseDate = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("发生时间").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(reimburseDateStr).append("</p>").append("</section>").toString();

        String amount = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("报销金额").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(amountText.getText().toString())).append("</p>").append("</section>").toString();

        String reimburseType = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("报销类型").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(reimburseTypeText.getText().toString())).append("</p>").append("</section>").toString();

        // The final value paragraph uses margin:0 without the 20px bottom gap the other values
        // carry, since it closes the body.
        String reason = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("报销事由").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .append(getApprovalReason()).append("</p>").append("</section>").toString();

        // Sections are joined in mail order, which differs from build order: amount and type come
        // before the date, and the reason comes last.
        return new StringBuffer()
                .append(title).append(approvalType)
                .append(amount).append(reimburseType).append(reimburseDate).append(reason).toString();
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or a result without an Intent changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String value = data.getStringExtra("input_value");
            switch (requestCode) {
                // The cases must match the codes onClick passes to openFieldEditPage; any other
                // code falls through the switch unapplied.
                case REQ_ITEM_ID_1: // amount
                    amountText.setText(value);
                    break;
                case REQ_ITEM_ID_2: // reimburse type
                    reimburseTypeText.setText(value);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reimburse_amount_value) {
            // Opens the edit page with the field's title, a hint and the current text; the number
            // class with the decimal flag requests a keyboard with digits and a decimal point.
            openFieldEditPage(REQ_ITEM_ID_1, mContext.getString(R.string.reimburse_amount),
                    mContext.getString(R.string.input_tips), amountText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 10);
        } else if (id == R.id.reimburse_type_value) {
            // The type field passes only the multi-line text flag, and 20 rather than 10 as the
            // last argument.
            openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.reimburse_type),
                    mContext.getString(R.string.input_tips), reimburseTypeText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.reimburse_date_value) {
            // Passes the flags and the current Date; the pick returns through onDateTimeSelected
            // under REQ_ITEM_ID_3.
            showSelectTimeDialog(REQ_ITEM_ID_3, visibleTimeFileds, reimburseDate);
        }
    }
}
