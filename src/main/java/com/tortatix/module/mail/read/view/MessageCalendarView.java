/*
 * Shows the calendar-invitation card of a message being read and lets the user accept, refuse or
 * mark it tentative. refreshView either hides the card or sends the message's calendar payload to
 * the presenter's analyse call. The result is cached in calendarResult and drawn by updateView,
 * which also stores the event id in calendarId. Each button sends an action code (1 accept, 2
 * refuse, 3 tentative) with that id through operateCalendar. On success, changeStatus restyles the
 * buttons, and for codes 1 and 2 it also adds or removes a device calendar entry built from the
 * cached result. Accepting first needs calendar read and write permission, and the system prompt
 * is shown only while a WMKV flag is still set.
 */
package com.tortatix.module.mail.read.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.permissionx.guolindev.PermissionX;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.user.MailEventInfoResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.CalendarReminderUtils;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.JsonUtil;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.List;

public class MessageCalendarView extends LinearLayout {

    private LinearLayout mLlCalendarroot;
    private TextView mCalendarTime;
    private TextView mCalendarPosition;
    private LinearLayout mCalendarContainer;
    private LinearLayout mCalendarReceive;
    private LinearLayout mCalendarRefuse;
    private LinearLayout mCalendarDetermined;
    private TextView mTvReceive;
    private TextView mTvRefuse;
    private TextView mTvDetermined;
    private View mViewLine;
    private LinearLayout mLlButtonroot;

    /**
     * Last successful analyse result. It is null until then, and setCalendarRemind and
     * setCalendarRefuse return early in that case.
     */
    private MailEventInfoResult calendarResult;
    /**
     * Event id taken from result.var.id in updateView and sent with every operate call. It stays 0
     * until an analyse result with a non-null var has been drawn.
     */
    private long calendarId = 0;
    private ReadThreadActivity readMessageActivity;
    private int actionId = 0;
    /**
     * Both permissions are requested together, and the accept path only proceeds when all of them
     * are granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    public MessageCalendarView(Context context) {
        super(context);
    }

    public MessageCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mail_message_calendar_info, this);
        initView();
        // The view must be inflated inside a ReadThreadActivity. This cast, and the ones in
        // operateCalendar and analyse, throw ClassCastException otherwise.
        readMessageActivity = (ReadThreadActivity) context;
    }

    private void initView() {
        mLlCalendarroot = findViewById(R.id.ll_root_attachment);
        mCalendarTime = findViewById(R.id.tv_calendar_time);
        mCalendarPosition = findViewById(R.id.tv_calendar_position);
        mCalendarContainer = findViewById(R.id.ll_calendar_container);
        mCalendarReceive = findViewById(R.id.ll_receive_root);
        mCalendarRefuse = findViewById(R.id.ll_refuse_root);
        mCalendarDetermined = findViewById(R.id.ll_determined_root);
        mTvReceive = findViewById(R.id.tv_receive);
        mTvRefuse = findViewById(R.id.tv_refuse);
        mTvDetermined = findViewById(R.id.tv_determined);
        mViewLine = findViewById(R.id.view_line);
        mLlButtonroot = findViewById(R.id.ll_button_root);
        initListener();
    }

    private void initListener() {
        // Only accepting writes to the device calendar, so only it goes through the permission
        // check. Refuse and tentative call the server directly.
        mCalendarReceive.setOnClickListener(view -> checkPermission());
        mCalendarRefuse.setOnClickListener(view -> operateCalendar(2));
        mCalendarDetermined.setOnClickListener(view -> operateCalendar(3));
    }

    private void checkPermission() {
        // The flag defaults to true, so the first click without permission shows the system
        // request. After either answer it is stored as false, and later clicks without permission
        // only show the hint toast.
        boolean isFirstClick = WMKV.getBoolean("KEY_IS_FIRST_CLICK_CALENDAR_RECEIVE", true);
        // When the permissions are already held, the flag is ignored and the accept request goes
        // straight out.
        if (!PermissionUtil.hasPermissions((BaseActivity) getContext(), permissions)) {
            if (isFirstClick) {
                PermissionX.init((BaseActivity) getContext())
                        .permissions(permissions)
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                WMKV.setBoolean("KEY_IS_FIRST_CLICK_CALENDAR_RECEIVE", false);
                                operateCalendar(1);
                            } else {
                                // The flag is cleared on denial too, so a user who refused is not
                                // prompted again.
                                WMKV.setBoolean("KEY_IS_FIRST_CLICK_CALENDAR_RECEIVE", false);
                                ((BaseActivity) getContext()).runOnUiThread(() -> ToastManager.getInstance(getContext())
                                        .showToast(getContext().getResources().getString(R.string.msg_mail_show_calendar_hint)));
                            }
                        });
            } else {
                ((BaseActivity) getContext()).runOnUiThread(() -> ToastManager.getInstance(getContext())
                        .showToast(getContext().getResources().getString(R.string.msg_mail_show_calendar_hint)));
            }
        } else {
            operateCalendar(1);
        }
    }

    private void setCalendarRemind() {
        try {
            // This is a no-op until analyse has succeeded.
            if (calendarResult == null || calendarResult.var == null)
                return;
            CalendarReminderUtils.addCalendarEvent(getContext(),
                    calendarResult.var.summary,
                    calendarResult.var.description,
                    calendarResult.var.dtstart,
                    calendarResult.var.dtend,
                    calendarResult.var.timezone,
                    calendarResult.var.rrule,
                    calendarResult.var.location,
                    calendarResult.var.alarms);
        } catch (Exception e) {
            // A failure here is only logged and shown as a toast. The server has already recorded
            // the acceptance, and changeStatus still restyles the buttons afterwards.
            e.printStackTrace();
            ((Activity) getContext()).runOnUiThread(() -> ((BaseActivity) getContext())
                    .runOnUiThread(() -> ToastManager.getInstance(getContext()).showToast("插入日历提醒失败")));
        }
    }

    /**
     * i is the action code (1, 2 or 3). It is sent with the current account and calendarId, the
     * buttons change only on success, and on failure the server's message is shown.
     */
    private void operateCalendar(int i) {
        ((ReadThreadActivity) getContext()).readMessagePresenter.operate(readMessageActivity.getCurrentAccount(), i, calendarId, new OnNetResultListener<MailEventInfoResult>() {
            @Override
            public void onSuccess(MailEventInfoResult result) {
                // The returned result is ignored, and the new button state comes from the
                // requested code alone.
                changeStatus(i);
            }

            @Override
            public void onFailure(CustomException e) {
                ((ReadThreadActivity) getContext()).showToast(e.msg);
            }
        });
    }

    /**
     * These codes match replyStatus in checkStatus. Code 1 also adds a device event, code 2
     * deletes one, code 3 only restyles, and any other value resets all buttons through setCommon.
     */
    private void changeStatus(int i) {
        if (1 == i) {
            setCalendarRemind();
            ToastManager.getInstance(getContext()).showToastCenterMessage(getContext(), "已接收此日程", 0);
            setReceive();
        } else if (2 == i) {
            setCalendarRefuse();
            ToastManager.getInstance(getContext()).showToastCenterMessage(getContext(), "已拒绝此日程", 0);
            setRefuse();
        } else if (3 == i) {
            ToastManager.getInstance(getContext()).showToast("已待定此日程");
            setDetermined();
        } else {
            setCommon();
        }
    }

    private void setCalendarRefuse() {
        try {
            if (calendarResult == null || calendarResult.var == null)
                return;
            // The device event is looked up by its summary alone.
            CalendarReminderUtils.deleteCalendarEvent(getContext(),
                    calendarResult.var.summary);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新界面
     * 1、如果是日程邮件则开始解析，根据解析的结果调用显示界面
     * 2、如果不是日程邮件则隐藏日程区域
     */
    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        // Without calendar data the card is hidden. Otherwise its visibility is left as it is
        // until an analyse result arrives and updateView makes it VISIBLE.
        if (messageContent.calendar != null) {
            analyse(messageContent, messageInfo);
        } else {
            mLlCalendarroot.setVisibility(GONE);
        }
    }

    /**
     * The calendar object is sent as JSON together with the message id. Failures are ignored, so
     * the card keeps whatever state it had.
     */
    private void analyse(MessageContent messageContent, MessageInfo messageInfo) {
        ((ReadThreadActivity) getContext()).readMessagePresenter.analyse(readMessageActivity.getCurrentAccount(), JsonUtil.toJson(messageContent.calendar), messageInfo.id, new OnNetResultListener<MailEventInfoResult>() {
            @Override
            public void onSuccess(MailEventInfoResult result) {
                // The result is cached before drawing so that later button actions can build or
                // delete the device event from it.
                calendarResult = result;
                updateView(result);
            }

            @Override
            public void onFailure(CustomException e) {
            }
        });
    }

    private void updateView(MailEventInfoResult result) {
        try {
            // When var is null nothing changes, and the card is not made visible.
            if (result.var == null) return;
            mLlCalendarroot.setVisibility(VISIBLE);
            // showButton controls the divider and the button row together.
            if (result.var.showButton) {
                mViewLine.setVisibility(VISIBLE);
                mLlButtonroot.setVisibility(VISIBLE);
            } else {
                mViewLine.setVisibility(GONE);
                mLlButtonroot.setVisibility(GONE);
            }
            calendarId = result.var.id;
            // dtstart is turned into a "yyyy-MM-dd HH:mm:ss" string, which is then parsed to pull
            // out year, month and day. Those parts are concatenated directly, so any separators
            // come from DateTimeUtil.
            String beginTime = DateTimeUtil.getTime(result.var.dtstart);
            String beginYear = DateTimeUtil.getYear(DateTimeUtil.convertString2Date(beginTime, "yyyy-MM-dd HH:mm:ss"));
            String beginMonth = DateTimeUtil.getMonth(DateTimeUtil.convertString2Date(beginTime, "yyyy-MM-dd HH:mm:ss"));
            String beginDay = DateTimeUtil.getDay(DateTimeUtil.convertString2Date(beginTime, "yyyy-MM-dd HH:mm:ss"));
            String beginWeek = DateTimeUtil.getChineseWeekDay(beginTime);
            String endTime = DateTimeUtil.getTime(result.var.dtend);
            String endYear = DateTimeUtil.getYear(DateTimeUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm:ss"));
            String endMonth = DateTimeUtil.getMonth(DateTimeUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm:ss"));
            String endDay = DateTimeUtil.getDay(DateTimeUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm:ss"));
            String endWeek = DateTimeUtil.getChineseWeekDay(endTime);
            // The text always starts with the start date followed by its weekday in parentheses.
            String time = beginYear + beginMonth + beginDay + " (" + beginWeek + ") ";
            // For events that are not all-day, start and end clock times are appended as
            // HH:mm～HH:mm, for example 09:00～10:30, and the end date is never shown. For all-day
            // events the end date is appended only when it differs from the start date, so a
            // one-day event shows just its start date.
            if (1 != result.var.allDay) {
                String beginTimeLocal = DateTimeUtil.getTimeLocalString("yyyy-MM-dd HH:mm:ss", beginTime, "HH:mm");
                String endTimeLocal = DateTimeUtil.getTimeLocalString("yyyy-MM-dd HH:mm:ss", endTime, "HH:mm");
                time += beginTimeLocal + "～" + endTimeLocal;
            } else {
                boolean isSameTime = (beginYear.equals(endYear) && beginMonth.equals(endMonth) && beginDay.equals(endDay));
                if (!isSameTime) {
                    time += "～" + endYear + endMonth + endDay + " (" + endWeek + ") ";
                }
            }
            mCalendarTime.setText(time);
            // An empty location leaves the position text unchanged.
            if (!TextUtils.isEmpty(result.var.location)) {
                mCalendarPosition.setText(result.var.location);
            }
            // Attendees are drawn first, and then the buttons are set to match the user's stored
            // reply.
            addDetermined(result.var.attendees);
            checkStatus(result.var.replyStatus);
        } catch (Exception e) {
            // An exception part-way through leaves the card partly updated.
            e.printStackTrace();
        }
    }


    private void addDetermined(List<MailEventInfoResult.MailEventInfo.Member> attendees) {
        // A null or empty list returns before the container is cleared, so earlier attendee rows
        // stay on screen.
        if (attendees == null || attendees.isEmpty())
            return;
        // The container is cleared so that drawing the card again does not duplicate rows.
        mCalendarContainer.removeAllViews();
        for (MailEventInfoResult.MailEventInfo.Member member : attendees) {
            TextView textView = new TextView(getContext());
            textView.setText(member.email);
            textView.setTextColor(Color.parseColor("#111112"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // addView gives the child LinearLayout.LayoutParams. That is why the cast and the 3dp
            // top margin work only after this call.
            mCalendarContainer.addView(textView);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, SizeUtil.dip2px(getContext(), 3), 0, 0);
        }
    }

    /**
     * status is the server's replyStatus, which uses the same codes as the button actions.
     */
    private void checkStatus(int status) {
        if (1 == status) {
            setReceive();
        } else if (2 == status) {
            setRefuse();
        } else if (3 == status) {
            setDetermined();
        } else {
            setCommon();
        }
    }

    /**
     * The button labels are not touched here, so whatever labels the previous state set stay in
     * place.
     */
    private void setCommon() {
        mCalendarReceive.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarReceive.setEnabled(true);
        mCalendarRefuse.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarRefuse.setEnabled(true);
        mCalendarDetermined.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarDetermined.setEnabled(true);
    }

    /**
     * Each state method disables the chosen button and gives it its own background and label. It
     * then re-enables the other two buttons with the normal selector background and default
     * labels.
     */
    private void setDetermined() {
        mTvReceive.setText("接受");
        mTvRefuse.setText("拒绝");
        mTvDetermined.setText("已待定");
        mCalendarDetermined.setBackground(getContext().getResources().getDrawable(R.drawable.bg_calandar_determined));
        mCalendarDetermined.setEnabled(false);
        mCalendarReceive.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarReceive.setEnabled(true);
        mCalendarRefuse.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarRefuse.setEnabled(true);
    }

    private void setRefuse() {
        mTvReceive.setText("接受");
        mTvRefuse.setText("已拒绝");
        mTvDetermined.setText("待定");
        mCalendarRefuse.setBackground(getContext().getResources().getDrawable(R.drawable.bg_calandar_refuse));
        mCalendarRefuse.setEnabled(false);
        mCalendarReceive.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarReceive.setEnabled(true);
        mCalendarDetermined.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarDetermined.setEnabled(true);
    }

    private void setReceive() {
        mTvReceive.setText("已接受");
        mTvRefuse.setText("拒绝");
        mTvDetermined.setText("待定");
        mCalendarReceive.setBackground(getContext().getResources().getDrawable(R.drawable.bg_calandar_receive));
        mCalendarReceive.setEnabled(false);
        mCalendarRefuse.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarRefuse.setEnabled(true);
        mCalendarDetermined.setBackground(getContext().getResources().getDrawable(R.drawable.bg_selector_calendar_normal));
        mCalendarDetermined.setEnabled(true);
    }


}
