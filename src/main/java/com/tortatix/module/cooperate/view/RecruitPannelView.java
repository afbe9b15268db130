/*
 * Backs a recruitment-approval panel with three fields: expected date, position and head count.
 * The fields are loaded from a ParamsRecruit draft or edited by the user, then read back into a
 * new ParamsRecruit or rendered as an HTML mail body. Taps open a text editor or a date picker
 * from BasePanelView under a request code, and the matching callback uses that code to update the
 * right field. The expected date is kept in expectDate apart from its label, so metadata and mail
 * use the Date itself. initView finds the fields and must run first.
 */
package com.tortatix.module.cooperate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.module.cooperate.R;

import java.util.Date;

public class RecruitPannelView extends BasePanelView implements View.OnClickListener {
    private TextView expectDateText;
    private TextView positionText;
    private TextView countText;


    /**
     * Passed unchanged to showSelectTimeDialog for the expected-date request: the first three
     * entries are true and the last four false.
     */
    boolean[] visibleTimeFileds = {true,true,true,false,false,false,false};
    /**
     * Null until setViewByMetaData or a date pick sets it; it is read by getMetaData,
     * getFormatMailContent and the picker.
     */
    private Date expectDate;

    public RecruitPannelView(Context context) {
        super(context);
    }

    public RecruitPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_recruit;
    }

    @Override
    public void initView() {
        super.initView();
        expectDateText = findViewById(R.id.recruit_date_value);
        positionText = findViewById(R.id.recruit_position_value);
        countText = findViewById(R.id.recruit_num_value);

        // All three fields send their taps to onClick, which switches on view id.
        expectDateText.setOnClickListener(this);
        positionText.setOnClickListener(this);
        countText.setOnClickListener(this);
    }

    /**
     * Keeps the Date and its label in step; the label shows only year, month and day.
     */
    private void setRecruitDate(Date date) {
        expectDate = date;
        expectDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }
    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData data) {
        // A null draft leaves the fields unchanged.
        if (data == null) {
            return;
        }
        // Drafts of any other metadata subclass are ignored.
        if (data instanceof TeamMailDraftResult.ParamsRecruit) {
            TeamMailDraftResult.ParamsRecruit recruit = (TeamMailDraftResult.ParamsRecruit) data;
            expectDate = convert2Date(recruit.expectedDate);
            String position = recruit.position;
            // The long count is shown as plain digits, so 3 displays as "3", which getMetaData
            // parses back.
            String countString = String.valueOf(recruit.count);
            setRecruitDate(expectDate);
            positionText.setText(position);
            countText.setText(countString);
         }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // Only the expected-date request is handled; other codes are ignored.
        if (requestCode == REQ_ITEM_ID_3) {
            setRecruitDate(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsRecruit metaData = new TeamMailDraftResult.ParamsRecruit();
        metaData.expectedDate = convert2Mills(expectDate);
        metaData.position = positionText.getText().toString();
        String countString = countText.getText().toString();
        // Text that NumberUtil.isNumber rejects becomes 0 instead of reaching Long.parseLong; "5"
        // becomes 5.
        metaData.count = NumberUtil.isNumber(countString) ? Long.parseLong(countString) : 0;
        return metaData;
    }


    @Override
    public String getFormatMailContent() {
        StringBuffer result = new StringBuffer();
        String prefix = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">";
        String suffix = "</section>";
        String titleStart = "<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">";
        String descTagStart = "<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">";
        String descStart = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">";
        String reasonStart = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">";
        String descEnd = "</p>";
        String title = "审批邮件";
        String typeTitle = descTagStart+"审批类型"+descEnd;
        String typeDesc= descStart+ "招聘"+descEnd;
        String recruitDateTitle = descTagStart+"期望到岗时间"+descEnd;
        // The date is formatted from expectDate, not read from the label.
        String dateString = MessageTextUtils.formatDateTime(expectDate, "yyyy年MM月dd日");
        String expectDateDesc =descStart+ dateString+descEnd;
        String positionTitle = descTagStart+"需求岗位"+descEnd;
        // htmlEncode keeps typed characters such as "<" or "&" from acting as markup in the mail.
        String positionDesc =descStart+ TextUtils.htmlEncode(positionText.getText().toString())+descEnd;
        String countTitle = descTagStart+"需求人数"+descEnd;
        String countDesc =descStart+ TextUtils.htmlEncode(countText.getText().toString())+descEnd;
        String requirementTitle =  descTagStart+ "岗位要求" + descEnd;

        typeTitle = prefix + typeTitle+ typeDesc+suffix;
        recruitDateTitle = prefix + recruitDateTitle+ expectDateDesc+suffix;
        positionTitle = prefix + positionTitle+ positionDesc+suffix;
        countTitle = prefix + countTitle+ countDesc+suffix;
        // The reason text is inserted as getApprovalReason returns it, in the last section.
        String requirementDesc = reasonStart + getApprovalReason() + descEnd;
        requirementTitle = prefix + requirementTitle+ requirementDesc+suffix;
        // Sections are appended in the order title, type, position, count, date, requirement,
        // which differs from the order they were built in.
        result.append(prefix + titleStart + title + descEnd + suffix);
        result.append(typeTitle);
        result.append(positionTitle);
        result.append(countTitle);
        result.append(recruitDateTitle);
        result.append(requirementTitle);
        return result.toString();
    }


    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return;
        }
        String text = resultData.getStringExtra("input_value");
        // Request codes are per panel: here 1 is the position and 2 the count, and the date code
        // arrives through onDateTimeSelected instead.
        switch (requestCode) {
            case REQ_ITEM_ID_1:
                positionText.setText(text);
                break;
            case REQ_ITEM_ID_2:
                countText.setText(text);
                break;
         }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The codes sent here must match the cases in onFieldEditResult and onDateTimeSelected.
        if (id == R.id.recruit_position_value) {
            openFieldEditPage(REQ_ITEM_ID_1,mContext.getString(R.string.recruit_position) ,mContext.getString(R.string.input_tips),positionText.getText().toString(),
                    131072,20);
        } else if (id == R.id.recruit_num_value) {
            // The editor opens with the current count as its starting value; the numeric arguments
            // go to openFieldEditPage unchanged.
            openFieldEditPage(REQ_ITEM_ID_2,mContext.getString(R.string.recruit_num) ,mContext.getString(R.string.input_tips),countText.getText().toString(),
                    2,10);
        } else if (id == R.id.recruit_date_value) {
            showSelectTimeDialog(REQ_ITEM_ID_3,visibleTimeFileds,expectDate);
        }
    }
}
