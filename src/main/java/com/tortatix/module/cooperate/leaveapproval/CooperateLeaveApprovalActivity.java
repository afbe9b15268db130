/*
 * Builds and sends a leave request from a compose screen. The user picks a leave type from a
 * bottom list, picks start and end dates with an AM/PM marker from a picker, and types a reason.
 * The two Date fields are the source of the sent dates; the picker callback and the pending
 * restore write them. The leave type and reason are read back from the views.
 * assembleCooperateMailContent builds a parameter map and the mail body, asks for confirmation
 * when some receivers are not team members, and uploads the approval; on success the returned id
 * goes into the message controls and the presenter is asked to send the mail. getTeamContent
 * writes the shown text as JSON, and resumeFromPending reads the same JSON shape back.
 */
package com.tortatix.module.cooperate.leaveapproval;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortatix.lib.base.dialog.CheckedBottomDialog;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageCtrls;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.TeamContentBean;
import com.tortatix.lib.base.model.mail.UploadMailContentResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.module.cooperate.CooperateBaseActivity;
import com.tortatix.module.cooperate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperateLeaveApprovalActivity extends CooperateBaseActivity {
	/**
	 * These two values tell the shared time picker's callback which date field to write.
	 */
	private static final int TIME_PICKER_TYPE_LEAVE_START = 1;
	private static final int TIME_PICKER_TYPE_LEAVE_END = 2;
	/*
	 * 时间选择
	 */
	private TimePickerView timePicker;
	/**
	 * Holds -1 until a picker is first opened; showSelectTimeDialog sets it before each show, and
	 * the select callback reads it when a date comes back.
	 */
	private int timePickerType = -1;
	private Date leaveStartTime;
	private Date leaveEndTime;
	/**
	 * -1 means no leave type has been picked from the list, so no item in the type dialog is shown
	 * checked.
	 */
	private int leaveApprovalIndex = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.cooperate_leave_approval;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData(Bundle extras) {
		super.initData(extras);
		// resumeFromPending overwrites this value with the msg_pending_type extra, or with 0 if
		// that extra is absent, when the intent carries the pending action.
		type = 500;
	}

	@Override
	protected void initView() {
		super.initView();
		// 标题
		setPageTitle(R.string.compose_title_leave);
		setSubject(R.string.compose_subject_leave);
		mMessageCtrls = new MessageCtrls(EnTagType.TagVacate.getName(), "");
		selectMailPanel.svToView.setLabelText(getString(R.string.send_task_to));
		selectMailPanel.toShrinkViewLayout.setTvLabel(getString(R.string.send_task_to));
		// A new request starts with today as both start and end, shown through the setters so the
		// fields and the labels agree.
		leaveStartTime = new Date();
		leaveEndTime = new Date();
		setLeaveStartTime(leaveStartTime);
		setLeaveEndTime(leaveEndTime);
		findViewById(R.id.leave_type_value).setOnClickListener(v -> showAskLeaveTypeDialog());
		findViewById(R.id.start_time_value).setOnClickListener(v -> showSelectTimeDialog(TIME_PICKER_TYPE_LEAVE_START));
		findViewById(R.id.end_time_value).setOnClickListener(v -> showSelectTimeDialog(TIME_PICKER_TYPE_LEAVE_END));
		((EditText) findViewById(R.id.ask_leave_reason)).setOnTouchListener((v, event) -> {
			// Lifting a finger on the reason field collapses the mail panel; returning false lets
			// the EditText still handle the touch for focus and cursor.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectMailPanel.collapsMailPanel();
			}
			return false;
		});

		((EditText) findViewById(R.id.ask_leave_reason)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the reason marks the form as changed.
				isTextChanged = true;
			}
		});

		// Restoring runs after the date defaults are shown, so restored text replaces them. The
		// restored dates are read back into leaveStartTime and leaveEndTime, which the sent dates
		// come from; leaveApprovalIndex stays -1.
		resumeFromPending();
	}

	private void resumeFromPending() {
		// 待办恢复
		Intent pendingIntent = getIntent();
		String action = pendingIntent.getStringExtra("msg_action");
		// Only an intent with this action is restored; any other intent leaves the defaults set in
		// initView.
		if ("msg_pending".equals(action)) {
			String pending = pendingIntent.getStringExtra("msg_pending_content");
			pendingId = pendingIntent.getStringExtra("msg_pending_id");
			type = pendingIntent.getIntExtra("msg_pending_type", 0);
			if (!TextUtils.isEmpty(pending)) {
				Gson gson=new Gson();
				MessagePendingBean pendingBean = gson.fromJson(pending, MessagePendingBean.class);
				if (!TextUtils.isEmpty(pendingBean.content)) {
					TeamContentBean bean=gson.fromJson(pendingBean.content,TeamContentBean.class);
					((TextView) findViewById(R.id.leave_type_value)).setText(bean.leaveTypeValue);
					((TextView) findViewById(R.id.start_time_value)).setText(bean.startTimeValue);
					((TextView) findViewById(R.id.end_time_value)).setText(bean.endTimeValue);
					try {
						// The parse uses the same pattern the setters display, so text written by
						// setLeaveStartTime reads back. Both parses share one try, so if the start
						// fails the end is not parsed either.
						leaveStartTime = new SimpleDateFormat("yyyy-MM-dd a").parse(bean.startTimeValue);
						leaveEndTime = new SimpleDateFormat("yyyy-MM-dd a").parse(bean.endTimeValue);
					} catch (Exception e) {
						// A date that is missing or not in the shown form keeps the current date.
					}
					((EditText) findViewById(R.id.ask_leave_reason)).setText(bean.askLeaveReason);
				}
			}

		}
	}

	/**
	 * 弹出时间选择框
	 */
	private void showSelectTimeDialog(int timePickerType) {
		this.timePickerType = timePickerType;
		// Both cases build and show the same picker; only the recorded type decides which field
		// the selection updates. A fresh picker is built on every open.
		switch (timePickerType) {
		case TIME_PICKER_TYPE_LEAVE_START:
			initTimePicker();
			timePicker.show();
			break;
		case TIME_PICKER_TYPE_LEAVE_END:
			initTimePicker();
			timePicker.show();
			break;
		}
	}

	/**
	 * Keeps the Date field and its label in step, using the date plus AM/PM pattern that
	 * resumeFromPending parses.
	 */
	private void setLeaveStartTime(Date leaveStartTime) {
		this.leaveStartTime = leaveStartTime;
		((TextView) findViewById(R.id.start_time_value)).setText(MessageTextUtils.formatDateTime(leaveStartTime, "yyyy-MM-dd a"));
	}
	
	private void setLeaveEndTime(Date leaveEndTime) {
		this.leaveEndTime = leaveEndTime;
		((TextView) findViewById(R.id.end_time_value)).setText(MessageTextUtils.formatDateTime(leaveEndTime, "yyyy-MM-dd a"));
	}

	/**
	 * Only the label changes; the chosen index is kept separately in leaveApprovalIndex.
	 */
	private void setLeaveApprovalType(String text) {
		((TextView) findViewById(R.id.leave_type_value)).setText(text);
	}


	private void showAskLeaveTypeDialog() {
		List<DialogBean> listData = new ArrayList<>();
		final String[] itemData = getResources().getStringArray(R.array.ask_leave_item_title);
		for (int i = 0; i < itemData.length; i++) {
			// Each item's id is its position as a string, for example "0" for the first title.
			DialogBean data = new DialogBean("" + i, itemData[i]);
			data.checked = (leaveApprovalIndex == i);
			listData.add(data);
		}

		CheckedBottomDialog dialog = new CheckedBottomDialog(this);
		dialog.addData(listData);
		dialog.setOnClickListener(index -> {
			// The index looks up the title in the same array that built the list, and it is
			// remembered so that the next open checks that item.
			leaveApprovalIndex = index;
			setLeaveApprovalType(itemData[index]);
			dialog.dismiss();
			isTextChanged = true;
		}).show();
	}

	private void initTimePicker() {
		// The callback reads timePickerType when a date is returned, not when the picker is built.
		timePicker = new TimePickerBuilder(CooperateLeaveApprovalActivity.this, (date, v) -> {// 选中事件回调
			Log.i("pvTime", "onTimeSelect");
			switch (timePickerType) {
			case TIME_PICKER_TYPE_LEAVE_START:
				setLeaveStartTime(date);
				isTextChanged = true;
				break;
			case TIME_PICKER_TYPE_LEAVE_END:
				setLeaveEndTime(date);
				isTextChanged = true;
				break;
			}
		}).setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged"))
				.setType(new boolean[] { true, true, true, false, false, false, true })
				.isDialog(true)
				.setLayoutRes(R.layout.base_pickerview_custom_am_pm, v -> {
					TextView tvSubmit = v.findViewById(R.id.tv_finish);
					TextView ivCancel = v.findViewById(R.id.tv_cancel);

					tvSubmit.setOnClickListener(v1 -> {
						// Finish first calls returnData, which gives the current wheel date to the
						// select callback, and then closes; Cancel only closes, so the dates stay
						// as they were.
						timePicker.returnData();
						timePicker.dismiss();
					});
					ivCancel.setOnClickListener(v12 -> timePicker.dismiss());
				}).setContentTextSize(18).setLabel("年", "月", "日", "时", "分", "秒").setItemVisibleCount(8)
				.setLineSpacingMultiplier(2).isAlphaGradient(true).build();

		// In dialog mode the picker is stretched to full width at the bottom of the screen, slides
		// in, and dims what is behind it to 30%.
		Dialog mDialog = timePicker.getDialog();
		if (mDialog != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			params.leftMargin = 0;
			params.rightMargin = 0;
			timePicker.getDialogContainerLayout().setLayoutParams(params);

			Window dialogWindow = mDialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setDimAmount(0.3f);
			}
		}
	}
	
	@Override
	protected String getTeamContent() {
		// The values come from the views, not from the Date fields, so the JSON holds exactly the
		// text on screen. resumeFromPending restores these four fields.
		TeamContentBean bean = new TeamContentBean();
		bean.leaveTypeValue = ((TextView) findViewById(R.id.leave_type_value)).getText().toString();
		bean.startTimeValue = ((TextView) findViewById(R.id.start_time_value)).getText().toString();
		bean.endTimeValue = ((TextView) findViewById(R.id.end_time_value)).getText().toString();
		bean.askLeaveReason = ((EditText) findViewById(R.id.ask_leave_reason)).getText().toString();
		return new Gson().toJson(bean);
	}

	@Override
	protected void assembleCooperateMailContent(boolean isSaveToDraftbox) {
		String subject = selectMailPanel.mSubjectView.getText().toString();
		String leaveType = ((TextView) findViewById(R.id.leave_type_value)).getText().toString();
		String content = ((EditText) findViewById(R.id.ask_leave_reason)).getText().toString();
		// startTime and endTime hold only the date. subStartTime and subEndTime hold only the
		// AM/PM marker, so a start in the afternoon is sent as its date plus the PM marker of the
		// default locale.
		String endTime = MessageTextUtils.formatDateTime(leaveEndTime, "yyyy-MM-dd");
		String startTime = MessageTextUtils.formatDateTime(leaveStartTime, "yyyy-MM-dd");
		// These locals shadow the fields, so the fields are read through this.
		String leaveStartTime = MessageTextUtils.formatDateTime(this.leaveStartTime, "yyyy年MM月dd日 a");
		String leaveEndTime = MessageTextUtils.formatDateTime(this.leaveEndTime, "yyyy年MM月dd日 a");
		String subStartTime = MessageTextUtils.formatDateTime(this.leaveStartTime, "a");
		String subEndTime = MessageTextUtils.formatDateTime(this.leaveEndTime, "a");
		// 请假事由作为纯文本嵌入 HTML
		String reason = "<p style=\"margin:0;\">" + TextUtils.htmlEncode(content) + "</p>";
		// The map is untyped, so the receivers list goes in as one value next to the strings.
		Map params = new HashMap();
		List receivers = getTeamReceivers();

		params.put("leaveReason", reason);
		params.put("subject", subject);
		params.put("teamId", mTeamId);
		params.put("leaveType", leaveType);
		params.put("receivers", receivers);
		params.put("endTime", endTime);
		params.put("startTime", startTime);
		params.put("subStartTime", subStartTime);
		params.put("subEndTime", subEndTime);
		// The mail body uses the longer date-and-marker text and the encoded reason. It is stored
		// before the upload so that the send step can use it.
		mMailContent = MessageTextUtils.processLeaveApprovalMailText(leaveType, leaveStartTime, leaveEndTime, reason).toString();

		// When all receivers are team members the upload starts at once; otherwise the user must
		// confirm, and a negative answer closes the dialog without uploading.
		if (isAllReceiversTeamMembers(receivers)) {
			uploadLeaveApprovalMailContent(params);
		} else {
			CustomSimpleDialog confirmDialog = new CustomSimpleDialog(CooperateLeaveApprovalActivity.this);
			confirmDialog.setTitle(getString(R.string.send_messages_tips))
					.setMessage(getString(R.string.send_messages_confirm_tips))
					.setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
				@Override
				public void onPositiveClick() {
					uploadLeaveApprovalMailContent(params);
					confirmDialog.dismiss();
				}

				@Override
				public void onNegtiveClick() {
					confirmDialog.dismiss();
				}
			}).show();
		}

	}

	private void uploadLeaveApprovalMailContent(Map params) {
		// The loading view stays up on the path that goes on to send, and every other outcome
		// hides it.
		showLoading();
		cooperatePresenter.uploadLeaveApprovalContent(params, new OnNetResultListener<UploadMailContentResult>() {
			@Override
			public void onSuccess(UploadMailContentResult result) {
				// On success the mail goes out with the approval's id. result.var replaces the empty
				// second value set in initView.
				if (result.isOk() && result.var != null) {
					mMessageCtrls = new MessageCtrls(EnTagType.TagVacate.getName(), result.var);
					cooperatePresenter.prepareToSendMail();
				} else if ((result != null) && !TextUtils.isEmpty(result.message)) {
					hideLoading();
					ToastManager.showErrorMessage(CooperateLeaveApprovalActivity.this, result.message, 1, null);
				} else {
					hideLoading();
				}
			}

			@Override
			public void onFailure(CustomException exception) {
				// A network failure only hides the loading view; no message is shown and the form
				// stays as it was.
				hideLoading();
			}
		});
	}

}
