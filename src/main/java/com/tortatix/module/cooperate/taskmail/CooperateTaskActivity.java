/*
 * Runs the task-mail compose screen on top of CooperateBaseActivity. The user types the task text,
 * picks a deadline on a wheel picker and an alarm offset from a bottom list, or ticks a box that
 * switches the deadline off. The deadline, alarm index, alarm time and deadline flag are shared
 * state, and every deadline change recomputes the alarm from the current index, so the deadline
 * must be set before the alarm. A server draft fills the fields through setTaskMailContent, and a
 * pending record passed in the intent restores the visible texts. On save or send,
 * assembleCooperateMailContent turns the state into a parameter map for the presenter, while
 * getTeamContent writes the labels as TeamContentBean JSON, the same shape resumeFromPending reads
 * back.
 */
package com.tortatix.module.cooperate.taskmail;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortatix.lib.base.dialog.CheckedBottomDialog;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnMailType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageCtrls;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.TaskMailDraftResult;
import com.tortatix.lib.base.model.mail.TeamContentBean;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.cooperate.CooperateBaseActivity;
import com.tortatix.module.cooperate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CooperateTaskActivity extends CooperateBaseActivity {

    private static final int MAIL_TEMPLATE_FIELDS_LENGTH = 5;
    // 提醒时间
    private Date taskAlarmTime;

    // 任务最后期限时间
    private Date taskDeadlineTime;
    /**
     * Rebuilt on every showSelectTimeDialog call; the Finish and Cancel buttons of its custom
     * layout call back into this field.
     */
    private TimePickerView timePicker;
    /**
     * Position in the alarm_item_title array. 0 means no alarm; setTaskAlarmTime maps 1 to 4 to 15
     * minutes, 1 hour, 3 hours and 1 day before the deadline. The default of 1 gives a 15-minute
     * alarm.
     */
    private int taskAlarmIndex = 1;
    /**
     * onDealineChecked keeps this as the inverse of isChecked; false makes
     * assembleCooperateMailContent send no deadline and no alarm.
     */
    private boolean hasTaskDeadline = true;
    /**
     * True while the checkbox is ticked, which disables the deadline and alarm rows;
     * getTeamContent stores it as noEndTimeSwitch.
     */
    private boolean isChecked = false;
    private ImageView mIvCheck;

    @Override
    protected int getLayoutId() {
        return R.layout.cooperate_task;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Inherited field; resumeFromPending may overwrite it with the type carried in the intent.
        type = 300;
    }

    @Override
    protected void initView() {
        super.initView();
        setPageTitle(R.string.compose_title_task);
        // Default subject built from the sender name; a server draft replaces it in
        // setTaskMailContent.
        setSubject(getString(R.string.task_subject, getDefaultSenderName()));
        selectMailPanel.svToView.setLabelText("委派给：");
        selectMailPanel.toShrinkViewLayout.setTvLabel("委派给：");

        // getTeamMailDraft returns early while this is null, and it reads the wmi value from it
        // for the draft request.
        mMessageCtrls = new MessageCtrls(EnTagType.TagTask.getName(), "");
        // 点击设置任务结束时间
        findViewById(R.id.ll_end_time_box).setOnClickListener(v -> {
            showSelectTimeDialog();
        });
        // 计算任务默认最后期限时间
        setTaskDeadlineTime(new Date());
        // 设置默认提醒时间和默认选项
        setTaskAlarmTime(1);
        // 自定义提醒时间点击监听
        findViewById(R.id.ll_alarm_time_box).setOnClickListener(v -> {
            showSelectAlarmTimeDialog();
        });

        // Returns false so the EditText still gets the touch for focus and cursor placement.
        findViewById(R.id.task_content).setOnTouchListener((v, event) -> {
            // 在"任务内容"点击事件中，收起收件人面板
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });

        ((EditText) findViewById(R.id.task_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Marks the screen dirty, so prepareToFinish offers to save a draft rather than
                // just closing.
                isTextChanged = true;
            }
        });
        mIvCheck = findViewById(R.id.iv_check);
        mIvCheck.setOnClickListener(v -> {
            // Toggles the no-deadline state; the current value lives in isChecked.
            onDealineChecked(!isChecked);
        });

        // Runs after the default deadline and alarm have been written, so restored labels
        // overwrite the default texts.
        resumeFromPending();
    }

    /**
     * Passing true ticks the box, clears hasTaskDeadline and dims the time rows; false does the
     * reverse. The icon is tinted with the skin's main color when ticked and with a fixed color
     * otherwise.
     */
    private void onDealineChecked(boolean chk) {
        isChecked = chk;
        setTaskMailPanelEnable(!chk);
        hasTaskDeadline = !chk;
        int color = 0;
        if (chk) {
            mIvCheck.setImageResource(R.drawable.ic_file_checkbox_selected);
            color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        } else {
            mIvCheck.setImageResource(R.drawable.ic_file_checkbox);
            color = Color.parseColor("#BCBDC3");
        }
        ChangeSkinManager.getInstance().changeImageColor(color, mIvCheck);
    }

    /**
     * Acts only when the msg_action extra equals "msg_pending". The outer JSON is a
     * MessagePendingBean whose content field holds a second JSON string, a TeamContentBean; task
     * text, deadline label, alarm label and checkbox icon are restored from it.
     */
    private void resumeFromPending() {
        String action = getIntent().getStringExtra("msg_action");
        if ("msg_pending".equals(action)) {
            String pendingMessage = getIntent().getStringExtra("msg_pending_content");
            pendingId = getIntent().getStringExtra("msg_pending_id");
            // Falls back to 0 when the intent has no type extra.
            type = getIntent().getIntExtra("msg_pending_type", 0);
            if (!TextUtils.isEmpty(pendingMessage)) {
                Gson gson = new Gson();
                MessagePendingBean pendingMessageBean = gson.fromJson(pendingMessage, MessagePendingBean.class);
                if (!TextUtils.isEmpty(pendingMessageBean.content)) {
                    TeamContentBean mailContent = gson.fromJson(pendingMessageBean.content, TeamContentBean.class);
                    ((EditText) findViewById(R.id.task_content)).setText(mailContent.taskContent);
                    ((TextView) findViewById(R.id.end_time_value)).setText(mailContent.endTime);
                    ((TextView) findViewById(R.id.alarm_time_value)).setText(mailContent.alarmTime);
                    int color = 0;
                    if (mailContent.noEndTimeSwitch) {
                        mIvCheck.setImageResource(R.drawable.ic_file_checkbox_selected);
                        color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                    } else {
                        mIvCheck.setImageResource(R.drawable.ic_file_checkbox);
                        color = Color.parseColor("#BCBDC3");
                    }
                    ChangeSkinManager.getInstance().changeImageColor(color, mIvCheck);
                }
            }
        }
    }

    /**
     * 选择截止时间
     */
    private void showSelectTimeDialog() {
        // false selects the year, month, day, hour and minute columns.
        initTimePicker(false);
        timePicker.show();
    }

    /**
     * 选择提醒时间
     */
    private void showSelectAlarmTimeDialog() {
        // One entry per alarm_item_title string, with the entry at taskAlarmIndex pre-checked;
        // each entry's id is its position as text.
        List<DialogBean> mDialogList = new ArrayList<>();
        final String[] itemTitles = getResources().getStringArray(R.array.alarm_item_title);
        for (int i = 0; i < itemTitles.length; i++) {
            DialogBean dialogBean = new DialogBean("" + i, itemTitles[i]);
            dialogBean.checked = i == taskAlarmIndex;
            mDialogList.add(dialogBean);
        }
        CheckedBottomDialog bottomDialog = new CheckedBottomDialog(this);

        bottomDialog.addData(mDialogList);
        // The position is passed to setTaskAlarmTime, so the list and the label array must stay
        // the same alarm_item_title array.
        bottomDialog.setOnClickListener(selectedIndex -> {
            // 设置新的提醒时间和提醒的文字
            setTaskAlarmTime(selectedIndex);

            // 关闭弹窗
            bottomDialog.dismiss();
            isTextChanged = true;
        }).show();
    }

    /*
    设置提醒时间
    @param selectedIndex 提醒时间的选择状态
     */
    private void setTaskAlarmTime(int selectedIndex) {
        // Index 0 clears the alarm. Any other index subtracts its offset from the deadline, e.g.
        // deadline 10:00 with index 2 gives 09:00; an index above 4 leaves the alarm equal to the
        // deadline. The label is read from the array at the same index, so the index must lie
        // inside that array.
        taskAlarmIndex = selectedIndex;
        Timber.d("wm:selected index:" + selectedIndex);
        if (selectedIndex == 0) {
            taskAlarmTime = null;
        } else {
            Calendar taskAlarmCalendar = Calendar.getInstance();
            // Guard for a call made before any deadline exists; it also stores the current time as
            // the deadline.
            if (taskDeadlineTime == null) {
                taskDeadlineTime = new Date();
            }
            taskAlarmCalendar.setTime(taskDeadlineTime);
            switch (selectedIndex) {
                case 1:
                    taskAlarmCalendar.add(Calendar.MINUTE, -15);
                    break;
                case 2:
                    taskAlarmCalendar.add(Calendar.HOUR, -1);
                    break;
                case 3:
                    taskAlarmCalendar.add(Calendar.HOUR, -3);
                    break;
                case 4:
                    taskAlarmCalendar.add(Calendar.DATE, -1);
                    break;
                default:
                    break;
            }
            taskAlarmTime = taskAlarmCalendar.getTime();
        }
        final String[] mAlarmDisplay = getResources().getStringArray(R.array.alarm_item_title);
        ((TextView) findViewById(R.id.alarm_time_value)).setText(mAlarmDisplay[selectedIndex]);
    }

    /**
     * Stores the deadline and shows it with an am/pm marker, then reapplies the current alarm
     * index so the alarm moves with the deadline.
     */
    private void setTaskDeadlineTime(Date newDate) {
        taskDeadlineTime = newDate;
        ((TextView) findViewById(R.id.end_time_value)).setText(MessageTextUtils.formatDateTime(newDate, "yyyy年MM月dd日 ahh:mm"));
        // 刷新提醒时间呈现
        setTaskAlarmTime(taskAlarmIndex);
    }

    /**
     * 滚轮时间选择器
     */
    private void initTimePicker(boolean showDateOnly) {
        // The first six flags follow the order of the labels set below (year to second); with
        // showDateOnly false, year to minute are on and seconds are off.
        boolean[] type = new boolean[]{true, true, true, false, false, false, true};
        if (!showDateOnly) {
            type = new boolean[]{true, true, true, true, true, false, false};
        }
        //时间选择器
        timePicker = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
            Log.i("pvTime", "onTimeSelect");
            setTaskDeadlineTime(date);
            isTextChanged = true;
        })
                .setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged"))
                .setType(type)
                .isDialog(true)
                .setLayoutRes(R.layout.base_pickerview_custom_am_pm, v -> {
                    //自定义布局中的控件初始化及事件处理

                    TextView tvFinish = v.findViewById(R.id.tv_finish);
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);

                    tvFinish.setOnClickListener(v1 -> {
                        // returnData comes before dismiss so the selection callback still receives
                        // the wheel values.
                        timePicker.returnData();
                        timePicker.dismiss();
                    });
                    tvCancel.setOnClickListener(v1 -> {
                        timePicker.dismiss();
                    });

                })
                .setContentTextSize(18)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // When the picker runs as a dialog, its container is stretched to full width and pinned to
        // the bottom, with a slide animation and a light dim behind it.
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
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * true restores full opacity and makes both row containers clickable again; false sets alpha
     * to 0.5 and makes them unclickable. Only those containers have click listeners, so disabling
     * them blocks both pickers.
     */
    private void setTaskMailPanelEnable(boolean b) {
        if (b) {
            findViewById(R.id.end_time).setAlpha(1.0f);
            findViewById(R.id.end_time_value).setAlpha(1.0f);
            findViewById(R.id.ll_end_time_box).setClickable(true);
            findViewById(R.id.right_arrow1).setAlpha(1.0f);
            findViewById(R.id.alarm_time).setAlpha(1.0f);
            findViewById(R.id.alarm_time_value).setAlpha(1.0f);
            findViewById(R.id.ll_alarm_time_box).setClickable(true);
            findViewById(R.id.right_arrow2).setAlpha(1.0f);
        } else {
            findViewById(R.id.end_time).setAlpha(0.5f);
            findViewById(R.id.end_time_value).setAlpha(0.5f);
            findViewById(R.id.ll_end_time_box).setClickable(false);
            findViewById(R.id.right_arrow1).setAlpha(0.5f);
            findViewById(R.id.alarm_time).setAlpha(0.5f);
            findViewById(R.id.alarm_time_value).setAlpha(0.5f);
            findViewById(R.id.ll_alarm_time_box).setClickable(false);
            findViewById(R.id.right_arrow2).setAlpha(0.5f);
        }
    }

    @Override
    protected void getTeamMailDraft() {
        if (!isTeamAvailable()) {
            return;
        }
        if (mMessageCtrls == null) {
            return;
        }
        cooperatePresenter.getTaskMailDraft(mMessageCtrls.wmi, new OnNetResultListener<TaskMailDraftResult>() {
            @Override
            public void onSuccess(TaskMailDraftResult result) {
                if (result.isOk() && result.var != null) {
                    setTaskMailContent(result.var);
                }
            }
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
            }
        });
    }

    // 填写任务草稿的内容
    private void setTaskMailContent(TaskMailDraftResult.TaskMailDraft taskMailDraft) {
        if (taskMailDraft == null) {
            return;
        }

        // 内容
        if (!TextUtils.isEmpty(taskMailDraft.content)) {
            ((EditText) findViewById(R.id.task_content)).setText(Html.fromHtml(taskMailDraft.content.replace("\r\n", "\n")));
        }
        selectMailPanel.mSubjectView.setText(taskMailDraft.subject);
        hasTaskDeadline = taskMailDraft.hasDeadlineTime;
        onDealineChecked(!hasTaskDeadline);
        // 时间字段数据
        if (taskMailDraft.notifyType == 1) {
            Date alarmTime = new Date(taskMailDraft.notifyTime);
            Date deadline = new Date(taskMailDraft.deadlineTime);
            taskDeadlineTime = deadline;
            setTaskDeadlineTime(deadline);
            taskAlarmTime = alarmTime;
            setTaskAlarmTime(getTaskAlarmIndex(deadline, alarmTime));
        } else {
            // Without an alarm the index becomes 0, and the draft deadline is applied only when
            // the draft has one; otherwise the deadline set in initView stays.
            setTaskAlarmTime(0);
            if (hasTaskDeadline) {
                setTaskDeadlineTime(new Date(taskMailDraft.deadlineTime));
            }
        }
    }

    /**
     * The gap is truncated to whole minutes and matched to the nearest preset. 13 to 17 minutes
     * gives 1, 50 to 70 minutes gives 2, 2 to 3 whole hours gives 3, and 23 to 25 whole hours
     * gives 4. For example, deadline 18:00 with alarm 15:00 gives 180 minutes, so h is 3 and the
     * index is 3. A negative or unmatched gap returns 0.
     */
    private int getTaskAlarmIndex(Date deadline, Date alarmTime) {
        long min = (deadline.getTime() - alarmTime.getTime()) / (1000 * 60);
        long h = min / 60;
        if (min >= 13 && min <= 17) {//15Min
            return 1;
        } else if (min >= 50 && min <= 70) {//1h
            return 2;
        } else if (h >= 2 && h < 4) {//3h
            return 3;
        } else if (h >= 23 && h <= 25) {//1d
            return 4;
        }
        return 0;
    }

    @Override
    protected String getTeamContent() {
        // Stores the displayed label strings, not Date values; resumeFromPending restores only
        // these texts.
        TeamContentBean teamContentBean = new TeamContentBean();
        teamContentBean.taskContent = ((EditText) findViewById(R.id.task_content)).getText().toString();
        teamContentBean.endTime = ((TextView) findViewById(R.id.end_time_value)).getText().toString();
        teamContentBean.alarmTime = ((TextView) findViewById(R.id.alarm_time_value)).getText().toString();
        teamContentBean.noEndTimeSwitch = isChecked;
        return new Gson().toJson(teamContentBean);
    }

    @Override
    protected void assembleCooperateMailContent(boolean isDraft) {
        // When there is no deadline or no alarm, the current time fills the deadline and notify
        // fields.
        long currentTime = new Date().getTime();
        long dealLineTime = currentTime;
        if (hasTaskDeadline && taskDeadlineTime != null) {
            dealLineTime = taskDeadlineTime.getTime();
        }

        int alarmType = 0;
        // An alarm is sent only when there is a deadline and an alarm other than none; notifyType
        // is then 1.
        if (hasTaskDeadline && taskAlarmIndex != 0) {
            alarmType = 1;
        }
        long alarmTime = currentTime;
        if (hasTaskDeadline && alarmType != 0) {
            // The index changes only inside setTaskAlarmTime, which always sets taskAlarmTime for
            // a non-zero index, so it is not null here.
            alarmTime = taskAlarmTime.getTime();
        }
        String subject = selectMailPanel.mSubjectView.getText().toString();

        // The text is HTML-escaped and newlines become <br> inside a margin-less paragraph, e.g.
        // a<b, newline, c becomes a&lt;b<br>c inside the p tag.
        String mailBody = "<p style=\"margin:0;\">";
        // 拼接邮件内容
        String content = ((EditText) findViewById(R.id.task_content)).getText().toString();
        mailBody += TextUtils.htmlEncode(content).replace("\n", "<br>");
        mailBody += "</p>";

        /** 要生成的邮件请求参数数据*/
        Map<String, Object> mailParams = new HashMap<>();
        List<String> receivers = getTeamReceivers();
        mailParams.put("hasDeadlineTime", hasTaskDeadline);
        mailParams.put("deadlineTime", dealLineTime);
        mailParams.put("notifyTime", alarmTime);
        mailParams.put("notifyType", alarmType);
        mailParams.put("subject", subject);
        mailParams.put("teamId", mTeamId);
        mailParams.put("content", mailBody);
        mailParams.put("receivers", receivers);
        // Deadline text with seconds forced to 00, left empty when there is no deadline; it feeds
        // processTaskMailText, and mMailContent is set before assembleCoreMailContent runs.
        String taskDealLine = "";
        if (hasTaskDeadline && taskDeadlineTime != null) {
            taskDealLine = MessageTextUtils.formatDateTime(taskDeadlineTime, "yyyy-MM-dd HH:mm:00");
        }
        mMailContent = MessageTextUtils.processTaskMailText(taskDealLine, mailBody).toString();
        mailParams.put("sendEmailBody", assembleCoreMailContent(isDraft));
        // The same parameters and TASK_MAIL id go to either the draft-save path or the send path.
        if (isDraft) {
            cooperatePresenter.prepareToSaveDraft(EnMailType.TASK_MAIL.getId(), mailParams);
        } else {
            cooperatePresenter.prepareToSendMail(EnMailType.TASK_MAIL.getId(), mailParams);
        }
    }

    @Override
    protected void setMessageContent(MessageContent messageContent) {
        // Keeps the referenced message and refreshes the receivers from it.
        refMessageContent = messageContent;
        refreshReceiveEmail();
    }

    @Override
    protected void prepareToFinish() {
        // Both branches drop the pending record first. Unchanged content closes the screen right
        // away, while changed content goes through checkToSaveDraftAndSave.
        if (!isTextChanged) {
            removePending();
            finish();
        } else {
            removePending();
            checkToSaveDraftAndSave();
        }
    }

    /**
     * Disposes pendingTask only while it is still live, then deletes the stored failure record for
     * pendingId.
     */
    private void removePending() {
        // 退出时删除发信异常
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        MessageFailStore.deleteMessage(pendingId);
    }

}
