/*
 * Abstract base for approval mail panels. The constructor inflates the subclass's layout into this
 * LinearLayout and then calls initView, so subclass setup runs during super construction.
 * Subclasses move draft metadata to and from their views through setViewByMetaData and
 * getMetaData, and render HTML through getFormatMailContent. Three input paths each carry a
 * request code back: a bottom time picker calling onDateTimeSelected, a bottom list dialog calling
 * onListItemSelected, and a full-screen edit activity started for result, with onFieldEditResult
 * as the matching hook. The base also owns the shared reason field and the date and millisecond
 * conversions, where 0 and null both mean unset.
 */
package com.tortatix.module.cooperate.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.lib.base.dialog.CheckedBottomDialog;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.model.common.FieldEditConfig;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.ui.page.FieldEditActivity;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.module.cooperate.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 模块卡片界面
 */
public abstract class BasePanelView extends LinearLayout {

    // 时间选择事件
    public static final int REQ_ITEM_ID_1 = 100;
    /**
     * Distinct codes let one panel tell its pickers and lists apart; the leave and overtime panels
     * use only the first two.
     */
    public static final int REQ_ITEM_ID_2 = 200;
    public static final int REQ_ITEM_ID_3 = 300;
    public static final int REQ_ITEM_ID_4 = 400;
    public static final int REQ_ITEM_ID_5 = 500;
    public static final int REQ_ITEM_ID_6 = 600;



    /**
     * Looked up by id reason_content; it stays null when a layout lacks that view, and the reason
     * getter and setter then fall back.
     */
    private EditText approvalReason;

    /**
     * Kept in a field because the finish and cancel handlers built inside showSelectTimeDialog
     * need the picker after build returns; each new dialog replaces it.
     */
    private TimePickerView timePicker;  // 时间选择控件

    protected Context mContext;

    public BasePanelView(Context context) {
        this(context, null);
    }

    public BasePanelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        // Calls the subclass's getLayoutResId and initView before the subclass constructor runs,
        // so those methods must not depend on subclass fields set in constructors or initializers.
        LayoutInflater.from(mContext).inflate(getLayoutResId(), this);
        initView();
    }

    public void initView() {
        approvalReason = findViewById(R.id.reason_content);
    }

    public abstract int getLayoutResId();

    /**
     * 设置控件数据
     */
    public abstract void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData);

    /**
     * 获取控件数据
     */
    public abstract TeamMailDraftResult.BaseMetaData getMetaData();

    /**
     * 获取邮件内容html
     */
    public abstract String getFormatMailContent();

    public void onListItemSelected(int requestCode, int index) {
        // 子类重写当列表选择后界面响应
    }

    public void onFieldEditResult(int requestCode, int resultCode, Intent intent) {
        // 子类重写当详细编辑界面返回后调用
    }

    public void onDateTimeSelected(int requestCode, Date date) {
        // 子类重写当时间选择后界面响应
    }

    /**
     * A null date or view is skipped, leaving whatever text is already shown.
     */
    protected void setDateTime2Text(TextView textView, Date date, String format){
        if(date != null && textView != null){
            textView.setText(MessageTextUtils.formatDateTime(date, format));
        }
    }

    protected Date convert2Date(long mills){
        // Zero and negative values mean no time: 0 returns null, while 1 returns the instant one
        // millisecond after the epoch.
        if(mills > 0){
            return new Date(mills);
        }else{
            return null;
        }
    }

    protected long convert2Mills(Date date){
        if(date == null){
            // The inverse of convert2Date for unset values: null becomes 0, so an unset time goes
            // null to 0 to null across a save and reload.
            return 0;
        }
        return date.getTime();
    }



    /**
     * 获取审批原因
     */
    public String getApprovalReason() {
        if (approvalReason != null) {
            // Returns the raw typed text without escaping; callers that place it in HTML encode it
            // themselves.
            return approvalReason.getText().toString();
        }
        return "";
    }

    public void setApprovalReason(String content) {
        if (approvalReason != null) {
            // Empty or null content leaves the current text in place instead of clearing it.
            if (!TextUtils.isEmpty(content)) {
                // CRLF is reduced to LF before the content is parsed as HTML into styled text.
                approvalReason.setText(Html.fromHtml(content.replace("\r\n", "\n")));
            }
        }
    }


    /**
     * 弹出时间选择对话框
     */
    public void showSelectTimeDialog(final int itemId, boolean[] selectType, Date date) {
        Calendar calendarSelect;
        // Without a date the picker opens at the current time.
        if (date == null) {
            calendarSelect = Calendar.getInstance();
        } else {
            calendarSelect = Calendar.getInstance();
            calendarSelect.setTime(date);
        }
        if (selectType == null) {
            // In the default, the first six flags follow the label order below: year, month and
            // day are shown, while hour, minute and second are hidden.
            selectType = new boolean[]{true, true, true, false, false, false, true};
        }
        timePicker = new TimePickerBuilder(mContext, (date1, v) -> {//选中事件回调
            Log.i("pvTime", "onTimeSelect");
            // Forwards the picked date with the request code so the subclass can route it to the
            // right field.
            onDateTimeSelected(itemId, date1);
        }).setTimeSelectChangeListener(date2 -> Log.i("pvTime", "onTimeSelectChanged")).setType(selectType)
                //年月日时分秒的显示与否
                .isDialog(true)
                .setLayoutRes(R.layout.base_pickerview_custom_am_pm, v -> {
                    final TextView tvFinish = v.findViewById(R.id.tv_finish);
                    final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    tvFinish.setOnClickListener(v1 -> {
                        // returnData makes the picker report its current wheels to the select
                        // listener above before the dialog closes; cancel closes without
                        // reporting.
                        timePicker.returnData();
                        timePicker.dismiss();
                    });
                    tvCancel.setOnClickListener(v12 -> timePicker.dismiss());
                })
                .setContentTextSize(18)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2F)
                .isAlphaGradient(true)
                .setDate(calendarSelect)
                .build();
        // Present because isDialog(true) was set. The container is stretched to full width and
        // pinned to the bottom, and the window slides in at the bottom with a light dim.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        timePicker.show();
    }

    /**
     * 打开详细界面编辑信息
     *
     * @param requestCode 请求Code
     * @param inputText   输入内容
     * @param inputType   输入类型
     */
    public void openFieldEditPage(int requestCode, String pageTitle, String inputTips, String inputText, int inputType, int inputMaxLength) {
        // mContext must be an Activity, because the cast below starts the page with
        // startActivityForResult under the given request code.
        Intent intent = new Intent(mContext, FieldEditActivity.class);
        FieldEditConfig fieldEditConfig = new FieldEditConfig();
        fieldEditConfig.pageTitle = pageTitle;
        fieldEditConfig.inputTips = inputTips;
        fieldEditConfig.inputText = inputText;
        fieldEditConfig.inputType = inputType;
        // Input is always limited to one line, whatever the caller passes.
        fieldEditConfig.inputMaxLine = 1;
        fieldEditConfig.inputMaxLength = inputMaxLength;
        intent.putExtra("page_config", fieldEditConfig);
        ((Activity) mContext).startActivityForResult(intent, requestCode);
        ((Activity) mContext).overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }

    // 显示底部列表对话框
    public void showSelectDialog(int requestCode, List<DialogBean> dataList, String selectValue) {
        // A null or empty list shows nothing and reports nothing.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(selectValue)) {
            // Marks every item whose title equals selectValue, so duplicate titles are all checked
            // and a value with no match leaves none checked; the caller's beans change in place.
            for (DialogBean dialogBean : dataList) {
                if (selectValue.equals(dialogBean.title)) {
                    dialogBean.checked = true;
                } else {
                    dialogBean.checked = false;
                }
            }
        } else {
            // With no current value the first item is preselected, so three items become checked,
            // unchecked, unchecked.
            for (int i = 0; i < dataList.size(); i++) {
                if (i == 0) {
                    dataList.get(i).checked = true;
                } else {
                    dataList.get(i).checked = false;
                }
            }
        }
        CheckedBottomDialog CheckedBottomDialog = new CheckedBottomDialog(mContext);
        CheckedBottomDialog.addData(dataList);
        CheckedBottomDialog.setOnClickListener(index -> {
            // Reports the tapped index, which refers to the list as passed in, then closes the
            // dialog.
            onListItemSelected(requestCode, index);
            CheckedBottomDialog.dismiss();
        }).show();
    }
}
