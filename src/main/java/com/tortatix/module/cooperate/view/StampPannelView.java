/*
 * Edits the stamp-use form of an approval mail draft, made of a use date, a file name, a copy
 * count and a stamp type. onClick gives each field a request code: the date dialog uses 1, the
 * field edit page uses 2 for the file name and 3 for the count, and a list dialog uses 4 for the
 * type, whose answer arrives in onListItemSelected. The list entries come from the stamp_type
 * string array loaded in initView. setViewByMetaData loads a ParamsStamp, getMetaData builds one
 * from the current field texts, and getFormatMailContent renders the same fields as HTML mail
 * sections.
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

import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.module.cooperate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StampPannelView extends BasePanelView implements View.OnClickListener {

    /**
     * File name, count and type exist only as the text of these views; the date is also kept as a
     * Date in useDate.
     */
    private TextView useDateText, stampTypeText, fileCountText, fileNameText;
    private Date useDate;
    /**
     * typeList and stampTypeArray are filled in the same order in initView, so one list position
     * indexes both.
     */
    private List<DialogBean> typeList;
    String[] stampTypeArray;
    /**
     * Seven flags, only the first three true, passed unchanged to showSelectTimeDialog for the
     * date field.
     */
    boolean[] visibleTimeFileds = new boolean[]{true, true, true, false, false, false, false};

    public StampPannelView(Context context) {
        super(context);
    }

    public StampPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_stamp;
    }

    /**
     * Finds the four views and routes their taps to onClick; every method below except
     * getLayoutResId relies on these lookups and on the type list built here.
     */
    @Override
    public void initView() {
        super.initView();

        useDateText = findViewById(R.id.stamp_date_value);
        fileNameText = findViewById(R.id.stamp_file_name_value);
        fileCountText = findViewById(R.id.stamp_file_count_value);
        stampTypeText = findViewById(R.id.stamp_type_value);

        useDateText.setOnClickListener(this);
        fileNameText.setOnClickListener(this);
        fileCountText.setOnClickListener(this);
        stampTypeText.setOnClickListener(this);

        // One DialogBean per array entry, with its index as the id string; a three-entry array
        // yields ids "0", "1" and "2".
        typeList = new ArrayList<>();
        stampTypeArray = mContext.getResources().getStringArray(R.array.stamp_type);
        for (int i = 0; i < stampTypeArray.length; i++) {
            DialogBean bean = new DialogBean("" + i, stampTypeArray[i]);
            typeList.add(bean);
        }
    }

    /**
     * Keeps the Date and its label in step, using the same year, month and day pattern as the mail
     * body.
     */
    private void setUseDate(Date date) {
        useDate = date;
        useDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null draft or metadata of another type leaves the fields unchanged.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsStamp) {
            TeamMailDraftResult.ParamsStamp stamp = (TeamMailDraftResult.ParamsStamp) metaData;
            long useTime = stamp.useDate;
            // A stored time of 0 or below becomes the current time, so an unset draft shows today
            // rather than the epoch; a positive value is read as milliseconds by new Date.
            useDate = useTime <= 0 ? new Date() : new Date(useTime);
            String fileName = stamp.fileName;
            long fileCount = stamp.fileCount;
            String stampType = stamp.stampType;
            setUseDate(useDate);
            fileNameText.setText(fileName);
            // A count of 0 is shown as "0" rather than an empty field.
            fileCountText.setText(String.valueOf(fileCount));
            stampTypeText.setText(stampType);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // 100: use date
        if (requestCode == REQ_ITEM_ID_1) {
            // The date here uses REQ_ITEM_ID_1, the code onClick passes for the date field; any
            // other code is ignored.
            setUseDate(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsStamp params = new TeamMailDraftResult.ParamsStamp();
        params.fileName = fileNameText.getText().toString();
        String fileCountStr = fileCountText.getText().toString();
        // Count text that NumberUtil.isNumber rejects is saved as 0; "5" is saved as 5 through
        // Long.parseLong.
        params.fileCount = NumberUtil.isNumber(fileCountStr) ? Long.parseLong(fileCountStr) : 0;
        // The date is taken from the Date field, not from the label text, through convert2Mills.
        params.useDate = convert2Mills(useDate);
        params.stampType = stampTypeText.getText().toString();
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
                .append("用章").append("</p>").append("</section>").toString();

        // Must read the Date field before the local declared next, which from that point shadows
        // it under the same name.
        String useDateStr = MessageTextUtils.formatDateTime(useDate, "yyyy年MM月dd日");
        String useDate = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("用章日期").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(useDateStr).append("</p>").append("</section>").toString();

        String fileName = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("文件名称").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(fileNameText.getText().toString())).append("</p>").append("</section>").toString();

        String fileCount = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("文件份数").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(fileCountText.getText().toString())).append("</p>").append("</section>").toString();

        String stampType = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("印章类型").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .append(TextUtils.htmlEncode(stampTypeText.getText().toString())).append("</p>").append("</section>").toString();

        // The reason is the last section, so its value paragraph has no bottom margin.
        String reason = new StringBuffer("<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">")
                .append("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .append("用章事由").append("</p>")
                .append("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .append(getApprovalReason()).append("</p>").append("</section>").toString();

        // Mail order is title, approval type, date, file name, count, stamp type and finally
        // reason.
        return new StringBuffer()
                .append(title).append(approvalType)
                .append(useDate).append(fileName).append(fileCount).append(stampType).append(reason).toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stamp_date_value) {
            // The date opens the picker with the flags and current Date; the pick comes back
            // through onDateTimeSelected under REQ_ITEM_ID_1.
            showSelectTimeDialog(REQ_ITEM_ID_1, visibleTimeFileds, useDate);
        } else if (id == R.id.stamp_file_name_value) {
            openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.stamp_file_name),
                    mContext.getString(R.string.input_tips), fileNameText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.stamp_file_count_value) {
            // The number class without the decimal flag asks for whole numbers, in line with the
            // Long parse in getMetaData.
            openFieldEditPage(REQ_ITEM_ID_3, mContext.getString(R.string.stamp_file_count),
                    mContext.getString(R.string.input_tips), fileCountText.getText().toString(), InputType.TYPE_CLASS_NUMBER, 10);
        } else if (id == R.id.stamp_type_value) {
            // The type opens a list dialog over typeList along with the current text; the choice
            // returns as a position in onListItemSelected.
            showSelectDialog(REQ_ITEM_ID_4, typeList, stampTypeText.getText().toString());
        }
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result before this panel applies it to its fields.
        super.onFieldEditResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String value = data.getStringExtra("input_value");
            // Only codes 2 and 3 arrive here, because the type's code 4 is answered through
            // onListItemSelected and the date's code 1 through onDateTimeSelected.
            switch (requestCode) {
                case REQ_ITEM_ID_2: // file name
                    fileNameText.setText(value);
                    break;
                case REQ_ITEM_ID_3: // file count
                    fileCountText.setText(value);
                    break;
            }
        }
    }

    @Override
    public void onListItemSelected(int requestCode, int position) {
        // 400: stamp type
        if (requestCode == REQ_ITEM_ID_4) {
            // Looks the label up in stampTypeArray by position, which holds because typeList was
            // built in array order; the field stores the label, not the index.
            stampTypeText.setText(stampTypeArray[position]);
        }
    }
}
