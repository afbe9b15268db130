/*
 * Drives the compose screen for a team daily, weekly or monthly report mail, with the report kind
 * ("1", "2" or "3") read from refMessageInfo and defaulting to weekly. initView sets the title,
 * tag controls and subject, then wires four rich-text editors that flag isTextChanged on any edit,
 * and finally restores a saved draft passed in the Intent. Server data reaches the editors through
 * refreshTeamReportMailTemplete from three sources: the team template, the team draft, and the
 * previous report imported on user confirmation. On send or save, assembleCooperateMailContent
 * reads the editors into a five-entry field list and a request map and hands them to
 * cooperatePresenter. Leaving the page drops any pending task and stored failed message, then
 * offers to save a draft only if text changed.
 */
package com.tortatix.module.cooperate.weeklyreport;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.enums.EnMailType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageCtrls;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.TeamContentBean;
import com.tortatix.lib.base.model.mail.TeamMailTemplateResult;
import com.tortatix.lib.base.util.EditTextInputFilter;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.netstate.NetWorkMonitor;
import com.tortatix.lib.base.util.netstate.NetWorkState;
import com.tortatix.lib.base.widget.EolConvertingEditText;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.cooperate.CooperateBaseActivity;
import com.tortatix.module.cooperate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited state such as mTeamId, mMessageCtrls, refMessageInfo, refMessageContent,
 * selectMailPanel, pendingId, pendingTask and isTextChanged; the overrides below fill in the
 * report-specific parts.
 */
public class CooperateWeeklyReportActivity extends CooperateBaseActivity {
    /**
     * Minimum size a template result must have before refreshTeamReportMailTemplete reads it; that
     * method reads indexes 0, 2, 3 and 4, so a shorter list would go out of range.
     */
    private static final int MAIL_TEMPLATE_FIELDS_LENGTH = 5;
    /**
     * Every switch in this class falls back to the weekly branch for any value other than "1", "2"
     * or "3", which matches this starting value.
     */
    private String teamReportMailType = "2"; // 1日报，2周报，3月报

    @Override
    protected int getLayoutId() {
        return R.layout.cooperate_weekly_report;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Can be replaced later by resumeFromPending, which reads msg_pending_type with a default
        // of 0 when the page is opened from the drafts list.
        type = 200;
    }

    @Override
    protected void initView() {
        super.initView();
        // 邮件种类。 type=1 表示日报 ， type=2 表示周报 ，type=3 表示月报
        teamReportMailType = getTeamReportType();
        setPageTitle(getPageTitle(teamReportMailType));
        // Starts with an empty wmi; getTeamMailDraft later sends mMessageCtrls.wmi to the server,
        // and a later call here only replaces wmi and keeps the tag type chosen first.
        createMessageCtrls(teamReportMailType, "");

        // 标题/日期
        setSubjectAndDate();

        // 导入前日周月报
        findViewById(R.id.import_pre_btn).setOnClickListener(v -> {
            CustomSimpleDialog confirmDialog = new CustomSimpleDialog(this);
            confirmDialog.setTitle(getString(R.string.import_title)).setMessage(getImportWarningByMailType())
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            confirmDialog.dismiss();
                            getPreviousTeamReportMail();
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
        });

        // 本周工作内容富文本
        EditText etContent = findViewById(R.id.current_week_work_content);
        // Returning false leaves the touch to the EditText itself, so the cursor and keyboard
        // still work; on finger-up the mail panel is collapsed so it does not cover the editor.
        etContent.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });
        // setFilters replaces the whole filter array, so any filter declared in the layout for
        // this editor is dropped in favour of EditTextInputFilter.
        etContent.setFilters(new InputFilter[]{new EditTextInputFilter()});
        etContent.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 // Any edit marks the page dirty; prepareToFinish
                                                 // reads this flag to choose between closing at once
                                                 // and offering to save a draft.
                                                 isTextChanged = true;
                                             }
                                         }
        );
        // 本周工作总结富文本
        etContent = findViewById(R.id.current_week_summary_content);
        etContent.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });
        etContent.setFilters(new InputFilter[]{new EditTextInputFilter()});
        etContent.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 isTextChanged = true;
                                             }
                                         }
        );

        // 下周工作计划富文本
        etContent = findViewById(R.id.next_week_work_content);
        etContent.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });
        etContent.setFilters(new InputFilter[]{new EditTextInputFilter()});
        etContent.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 isTextChanged = true;
                                             }
                                         }
        );
        // 其它说明富文本
        etContent = findViewById(R.id.other_instructions_content);
        etContent.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });
        etContent.setFilters(new InputFilter[]{new EditTextInputFilter()});
        etContent.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 isTextChanged = true;
                                             }
                                         }
        );

        // Runs after the four editors have been looked up and configured, so restored draft HTML
        // is written into fully set-up views.
        resumeFromPending();
    }

    /**
     * 草稿箱进入，从缓存恢复草稿
     */
    private void resumeFromPending() {
        // Only an Intent whose msg_action is msg_pending restores a draft; any other action leaves
        // the editors as they are.
        String action = getIntent().getStringExtra("msg_action");
        if ("msg_pending".equals(action)) {
            String content = getIntent().getStringExtra("msg_pending_content");
            pendingId = getIntent().getStringExtra("msg_pending_id");
            // Missing extras give a null pendingId and a type of 0.
            type = getIntent().getIntExtra("msg_pending_type", 0);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                // The draft is JSON nested twice: the outer MessagePendingBean carries a content
                // string that is itself JSON for a TeamContentBean, so it is decoded in two steps.
                MessagePendingBean pendingBean = gson.fromJson(content, MessagePendingBean.class);
                // An empty inner content leaves the editors untouched; when present, all four
                // editors are overwritten, including any template content already shown.
                if (!TextUtils.isEmpty(pendingBean.content)) {
                    TeamContentBean pendingContent = gson.fromJson(pendingBean.content, TeamContentBean.class);
                    ((EolConvertingEditText) findViewById(R.id.current_week_work_content)).setHtmlContent(pendingContent.etWeek);
                    ((EolConvertingEditText) findViewById(R.id.current_week_summary_content)).setHtmlContent(pendingContent.etSummary);
                    ((EolConvertingEditText) findViewById(R.id.next_week_work_content)).setHtmlContent(pendingContent.etNext);
                    ((EolConvertingEditText) findViewById(R.id.other_instructions_content)).setHtmlContent(pendingContent.etInstructions);
                }
            }
        }
    }

    /**
     * A mail opened from an existing message keeps that message's subject; otherwise the subject
     * is built from the sender name and the current report date range.
     */
    private void setSubjectAndDate() {
        if (refMessageInfo != null) {
            setSubject(refMessageInfo.subject);
        } else {
            String reportDate = getTeamReportMailDate();
            String subject = getSubjectByMailType(reportDate);
            setSubject(subject);
        }
    }

    /**
     * 返回周报界面标题
     *
     * @param teamReportMailType 邮件种类。 type=1 表示日报 ， type=2 表示周报 ，type=3表示月报
     * @return
     */
    private int getPageTitle(String teamReportMailType) {
        // Starts with the weekly title so an unknown kind still shows a valid string.
        int title = R.string.compose_title_week_report;
        switch (teamReportMailType) {
            case "1":
                title = R.string.compose_title_day_report;
                break;
            case "2":
                title = R.string.compose_title_week_report;
                break;
            case "3":
                title = R.string.compose_title_month_report;
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    protected void setMessageContent(MessageContent messageContent) {
        // Stores the referenced content and refreshes the receiver list from it.
        refMessageContent = messageContent;
        refreshReceiveEmail();
    }

    /**
     * 根据日报、周报、月报返回邮件主题
     *
     * @return
     */
    private String getSubjectByMailType(String reportDate) {
        // Used only if the kind matches none of the cases; each format takes the sender name and
        // the date range as arguments.
        int subject = R.string.week_report_subject;
        String senderName = getDefaultSenderName();
        switch (teamReportMailType) {
            case "1":
                return getString(R.string.day_report_subject, senderName, reportDate);
            case "2":
                return getString(R.string.week_report_subject, senderName, reportDate);
            case "3":
                return getString(R.string.month_report_subject, senderName, reportDate);
            default:
                break;
        }
        return getString(subject, senderName, reportDate);
    }

    /**
     * 根据日报、周报、月报返回导入提示
     *
     * @return
     */
    private String getImportWarningByMailType() {
        // Text for the import confirm dialog, chosen by report kind with the weekly text as
        // fallback.
        switch (teamReportMailType) {
            case "1":
                return getString(R.string.import_day_report_warning);
            case "2":
                return getString(R.string.import_week_report_warning);
            case "3":
                return getString(R.string.import_month_report_warning);
            default:
                break;
        }
        return getString(R.string.import_week_report_warning);
    }

    /**
     * 根据日报、周报、月报返回无邮件可导入的提示
     *
     * @return
     */
    private String getNoMailTipsByMailType() {
        // Text shown by showNoTeamReportMailDialog when the server has no earlier report of this
        // kind.
        switch (teamReportMailType) {
            case "1":
                return getString(R.string.import_day_report_message);
            case "2":
                return getString((R.string.import_week_report_message));
            case "3":
                return getString(R.string.import_month_report_message);
            default:
                break;
        }
        return getString((R.string.import_week_report_message));
    }

    /**
     * 根据日报、周报、月报返回日期标题
     *
     * @return
     */
    private String getTeamReportDateTitleByMailType() {
        // Label for the date row, sent as the title of field index 1 in
        // assembleCooperateMailContent.
        int subject = R.string.week_report_date;
        switch (teamReportMailType) {
            case "1":
                return getString(R.string.day_report_date);
            case "2":
                return getString(R.string.week_report_date);
            case "3":
                return getString(R.string.month_report_date);
            default:
                break;
        }
        return getString(subject);
    }

    /**
     * 模板标签对象
     *
     * @param wmi
     */
    private void createMessageCtrls(String teamReportMailType, String wmi) {
        // Only the first call creates the controls, picking the tag from the report kind; later
        // calls keep that tag and only update wmi.
        if (mMessageCtrls == null) {
            switch (teamReportMailType) {
                case "1":
                    mMessageCtrls = new MessageCtrls(EnTagType.TagDay.getName(), wmi);
                    break;
                case "2":
                    mMessageCtrls = new MessageCtrls(EnTagType.TagWeek.getName(), wmi);
                    break;
                case "3":
                    mMessageCtrls = new MessageCtrls(EnTagType.TagMonth.getName(), wmi);
                    break;
                default:
                    mMessageCtrls = new MessageCtrls(EnTagType.TagWeek.getName(), wmi);
                    break;
            }
        } else {
            mMessageCtrls.wmi = wmi;
        }
    }

    /**
     * 返回日/周/月报的日期范围文字
     */
    private String getTeamReportMailDate() {
        // A new formatter is built on each call with the device default locale; every branch
        // formats with the pattern year/month/day.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        String date = mFormat.format(calendar.getTime());
        // Daily reports use today alone, for example a single date with no range.
        if ("1".equals(teamReportMailType)) {
            return date;
        } else if ("2".equals(teamReportMailType)) {
            // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so the week is treated as
            // starting on Monday.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            // Sunday is moved to 8 so it counts as the last day of the Monday-based week rather
            // than the first.
            if (weekDay == 1) {
                weekDay += 7;
            }
            // Steps back to that week's Monday: on a Wednesday (4) at day-of-year 100 this sets
            // day 100 - 4 + 2 = 98; on a Sunday (8) at day 100 it sets day 94. A result below 1
            // rolls into the previous year because Calendar is lenient by default.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - weekDay + 2);

            // Weekly result is Monday to today joined by a hyphen, so midweek the range ends on
            // the current day, not on Sunday.
            return mFormat.format(calendar.getTime()).concat("-").concat(date);
        } else if ("3".equals(teamReportMailType)) {
            calendar.add(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            String firstDay = mFormat.format(calendar.getTime());
            //获取本月最后一天
            Calendar lastDayCalendar = Calendar.getInstance();
            lastDayCalendar.add(Calendar.MONTH, 1);
            // Day 0 of the next month rolls back one day on a lenient Calendar; in a 30-day month
            // this yields day 30 of the current month.
            lastDayCalendar.set(Calendar.DATE, 0);//设置为下月0号,即本月最后一天
            String lastDay = mFormat.format(lastDayCalendar.getTime());

            return firstDay.concat("-").concat(lastDay);
        }
        // Any kind other than "1", "2" or "3" gives an empty date string.
        return "";
    }

    /**
     * 获取上次日/周/月报邮件
     */
    private void getPreviousTeamReportMail() {
        // Without an available team the import quietly does nothing, so no loading indicator is
        // shown.
        if (!isTeamAvailable()) {
            return;
        }
        // Every callback below calls hideLoading first, so the indicator is cleared on success,
        // server error and network failure alike.
        showLoading();
        // Each report kind calls its own presenter method; the final branch covers "3" and any
        // other value.
        if ("1".equals(teamReportMailType)) {
            cooperatePresenter.getLastDayMail(String.valueOf(mTeamId),new OnNetResultListener<TeamMailTemplateResult>() {
                @Override
                public void onSuccess(TeamMailTemplateResult result) {
                    hideLoading();
                    // Three outcomes: an ok result with data fills the editors, an ok result with
                    // no data shows the nothing-to-import dialog, and a failed result shows the
                    // server message or a fixed fallback text.
                    if (result.isOk()) {
                        if (result.var != null) {
                            refreshTeamReportMailTemplete(result);
                        } else {// 没有报告可以导入
                            showNoTeamReportMailDialog();
                        }
                    } else {
                        showToast(TextUtils.isEmpty(result.message) ? "服务器发生未知错误" : result.message);
                    }
                }

                @Override
                public void onFailure(CustomException exp) {
                    hideLoading();
                    // Network or parse failures show the exception text when present, otherwise
                    // the same fallback as a failed result.
                    showToast(TextUtils.isEmpty(exp.msg) ? "服务器发生未知错误" : exp.msg);
                }
            });
        } else if ("2".equals(teamReportMailType)) {
            cooperatePresenter.getLastWeeklyMail(String.valueOf(mTeamId),new OnNetResultListener<TeamMailTemplateResult>() {
                @Override
                public void onSuccess(TeamMailTemplateResult result) {
                    hideLoading();
                    if (result.isOk()) {
                        if (result.var != null) {
                            refreshTeamReportMailTemplete(result);
                        } else {// 没周报可以导入
                            showNoTeamReportMailDialog();
                        }
                    } else {
                        showToast(TextUtils.isEmpty(result.message) ? "服务器发生未知错误" : result.message);
                    }
                }

                @Override
                public void onFailure(CustomException exp) {
                    hideLoading();
                    showToast(TextUtils.isEmpty(exp.msg) ? "服务器发生未知错误" : exp.msg);
                }
            });
        } else {
            cooperatePresenter.getLastMonthMail(String.valueOf(mTeamId),new OnNetResultListener<TeamMailTemplateResult>() {
                @Override
                public void onSuccess(TeamMailTemplateResult result) {
                    hideLoading();
                    if (result.isOk()) {
                        if (result.var != null) {
                            refreshTeamReportMailTemplete(result);
                        } else {// 没有报告可以导入
                            showNoTeamReportMailDialog();
                        }
                    } else {
                        showToast(TextUtils.isEmpty(result.message) ? "服务器发生未知错误" : result.message);
                    }
                }

                @Override
                public void onFailure(CustomException exp) {
                    hideLoading();
                    showToast(TextUtils.isEmpty(exp.msg) ? "服务器发生未知错误" : exp.msg);
                }
            });
        }
    }

    /**
     * 显示没有邮件可导入的提示弹窗
     */
    private void showNoTeamReportMailDialog() {
        // Both buttons only dismiss; the dialog is purely informational.
        CustomSimpleDialog confirmDialog = new CustomSimpleDialog(this);
        confirmDialog.setTitle(getString(R.string.import_title))
                .setMessage(getNoMailTipsByMailType())
                .setPositive(getString(R.string.okay_action))
                .setNegtive(getString(R.string.cancel_action))
                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    /**
     * 获取邮件模板
     */
    @Override
    protected void getTeamMailTemplate() {
        // Unlike the import, this fetch shows no loading indicator and stays silent when no team
        // is available.
        if (!isTeamAvailable()) {
            return;
        }
        cooperatePresenter.getTeamMailTemplete(String.valueOf(mTeamId),getTeamReportType(),new OnNetResultListener<TeamMailTemplateResult>() {
            @Override
            public void onSuccess(TeamMailTemplateResult result) {
                // After the template is drawn, resumeFromPending runs again so a draft opened from
                // the drafts list overrides the template text that just replaced it.
                if (result.isOk() && result.var != null) {
                    refreshTeamReportMailTemplete(result);
                    resumeFromPending();
                }
            }

            @Override
            public void onFailure(CustomException exp) {
                // Failures are silent apart from clearing any loading indicator; the editors keep
                // their current content.
                hideLoading();
            }
        });
    }

    /**
     * 获取协同草稿箱草稿箱内容
     */
    @Override
    protected void getTeamMailDraft() {
        if (!isTeamAvailable()) {
            return;
        }
        // A draft is looked up by the wmi stored in mMessageCtrls, so nothing is fetched until
        // createMessageCtrls has run.
        if (mMessageCtrls == null) {
            return;
        }
        cooperatePresenter.getTeamReportDraft(getTeamMailDraftPath(),mMessageCtrls.wmi,new OnNetResultListener<TeamMailTemplateResult>() {
            @Override
            public void onSuccess(TeamMailTemplateResult result) {
                // A failed or empty draft result leaves the editors unchanged.
                if (result.isOk() && result.var != null) {
                    refreshTeamReportMailTemplete(result);
                }
            }

            @Override
            public void onFailure(CustomException exp) {
                hideLoading();
            }
        });
    }

    /**
     * 获取日周月报的类型
     */
    private String getTeamReportType() {
        // The first matching flag on refMessageInfo wins, checked daily, weekly, then monthly; a
        // new mail with no referenced message is always weekly.
        if (refMessageInfo != null) {
            if (refMessageInfo.isDailyReportMail()) {
                return "1";
            } else if (refMessageInfo.isWeeklyReportMail()) {
                return "2";
            } else if (refMessageInfo.isMonthlyReportMail()) {
                return "3";
            }
        }
        return "2";
    }

    /**
     * Maps the report kind to the mail type id that the presenter receives when saving or sending.
     */
    private int getTeamMailType() {
        switch (teamReportMailType) {
            case "1":
                return EnMailType.DAILY_REPORT.getId();
            case "2":
                return EnMailType.WEEKLY_REPORT.getId();
            case "3":
                return EnMailType.MONTHLY_REPORT.getId();
            default:
                break;
        }
        return EnMailType.WEEKLY_REPORT.getId();
    }

    /**
     * 获取草稿箱中的邮件类别
     */
    private String getTeamMailDraftPath() {
        // Same order and weekly fallback as getTeamReportType, so the draft path always agrees
        // with the report kind of the same message.
        if (refMessageInfo != null) {
            if (refMessageInfo.isDailyReportMail()) {
                return "dayReport";
            } else if (refMessageInfo.isWeeklyReportMail()) {
                return "weeklyMail";
            } else if (refMessageInfo.isMonthlyReportMail()) {
                return "monthReport";
            }
        }
        return "weeklyMail";
    }

    /**
     * 重新绘制邮件模板
     */
    private void refreshTeamReportMailTemplete(TeamMailTemplateResult result) {
        // Results that are null, empty or shorter than five entries are ignored, leaving the
        // current titles and contents on screen.
        if (result != null && result.var != null && result.var.size() >= MAIL_TEMPLATE_FIELDS_LENGTH) {
            List<TeamMailTemplateResult.FieldTempletes> list = result.var;
            ((TextView) findViewById(R.id.title)).setText(list.get(0).title);
            ((TextView) findViewById(R.id.current_week_work_title)).setText(list.get(2).title);
            ((EolConvertingEditText) findViewById(R.id.current_week_work_content)).setHtmlContent(list.get(2).content);
            ((TextView) findViewById(R.id.next_week_work_title)).setText(list.get(3).title);
            ((EolConvertingEditText) findViewById(R.id.next_week_work_content)).setHtmlContent(list.get(3).content);
            ((TextView) findViewById(R.id.other_instructions_title)).setText(list.get(4).title);
            ((EolConvertingEditText) findViewById(R.id.other_instructions_content)).setHtmlContent(list.get(4).content);
        }
    }

    /**
     * 获取团队邮件正文
     */
    @Override
    protected String getTeamContent() {
        // Serialises all four editors as a TeamContentBean, the same shape resumeFromPending
        // decodes back into them.
        TeamContentBean teamContent = new TeamContentBean();
        teamContent.etWeek = ((EolConvertingEditText) findViewById(R.id.current_week_work_content)).getHtmlContent();
        teamContent.etSummary = ((EolConvertingEditText) findViewById(R.id.current_week_summary_content)).getHtmlContent();
        teamContent.etNext = ((EolConvertingEditText) findViewById(R.id.next_week_work_content)).getHtmlContent();
        teamContent.etInstructions = ((EolConvertingEditText) findViewById(R.id.other_instructions_content)).getHtmlContent();
        return new Gson().toJson(teamContent);
    }

    /* 组装投递协同邮件内容
     */
    @Override
    protected void assembleCooperateMailContent(boolean isSaveToDraftbox) {

        // The date range is recomputed at send time, so it reflects the day of sending, not the
        // day the page was opened.
        String date = getTeamReportMailDate();
        // The subject comes from the subject view in the mail panel, so user edits to the default
        // subject are kept.
        String subject = selectMailPanel.mSubjectView.getText().toString();
        String workContent = ((EolConvertingEditText) findViewById(R.id.current_week_work_content)).getHtmlContent();
        // Each rich-text body is wrapped in a zero-margin paragraph; the wrapped text is used both
        // in the field list and in the map keys below.
        workContent = "<p style=\"margin:0;\">" + workContent + "</p>";
        String plan = ((EolConvertingEditText) findViewById(R.id.next_week_work_content)).getHtmlContent();
        plan = "<p style=\"margin:0;\">" + plan + "</p>";
        String specialInstruction = ((EolConvertingEditText) findViewById(R.id.other_instructions_content)).getHtmlContent();
        specialInstruction = "<p style=\"margin:0;\">" + specialInstruction + "</p>";
        // Five fields in fixed order: heading, date, work, plan, instructions;
        // refreshTeamReportMailTemplete relies on this order when a saved report is loaded back.
        List<TeamMailTemplateResult.FieldTempletes> fields = new ArrayList<>();
        String titleContent = ((TextView) findViewById(R.id.title)).getText().toString();
        String dayReportDateTitle = getTeamReportDateTitleByMailType();
        String workContentTitle = ((TextView) findViewById(R.id.current_week_work_title)).getText().toString();
        String planTitle = ((TextView) findViewById(R.id.next_week_work_title)).getText().toString();
        String specialInstructionTitle = ((TextView) findViewById(R.id.other_instructions_title)).getText().toString();
        // The heading field uses its text as both title and content.
        fields.add(new TeamMailTemplateResult.FieldTempletes(titleContent, titleContent, "text"));
        fields.add(new TeamMailTemplateResult.FieldTempletes(dayReportDateTitle, date, "text"));
        fields.add(new TeamMailTemplateResult.FieldTempletes(workContentTitle, workContent, "richText"));
        fields.add(new TeamMailTemplateResult.FieldTempletes(planTitle, plan, "richText"));
        fields.add(new TeamMailTemplateResult.FieldTempletes(specialInstructionTitle, specialInstruction, "richText"));

        // The same body values appear both as named keys and inside the content field list.
        Map<String, Object> teamMailMap = new HashMap<>();
        List<?> receivers = getTeamReceivers();
        teamMailMap.put("dateTime", date);
        teamMailMap.put("plan", plan);
        teamMailMap.put("specialInstruction", specialInstruction);
        teamMailMap.put("subject", subject);
        teamMailMap.put("teamId", mTeamId);
        teamMailMap.put("workContent", workContent);
        teamMailMap.put("receivers", receivers);
        teamMailMap.put("content", fields);
        // A plain-text body built from the date and the three wrapped bodies is stored in
        // mMailContent before assembleCoreMailContent runs.
        mMailContent = MessageTextUtils.processWeekMailText(date, workContent, plan, specialInstruction).toString();
        teamMailMap.put("sendEmailBody", assembleCoreMailContent(isSaveToDraftbox));
        // The same map serves both paths; only the presenter call differs, with the mail type id
        // from getTeamMailType.
        if (isSaveToDraftbox) {
            cooperatePresenter.prepareToSaveDraft(getTeamMailType(),teamMailMap);
        } else {
            cooperatePresenter.prepareToSendMail(getTeamMailType(),teamMailMap);
        }
    }

    /**
     * Only a change to no network reaches this method, and it clears the loading indicator so it
     * does not stay on screen while requests cannot finish.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        LogUtil.i("TAG", "onNetWorkStateChange >>> :" + netWorkState.name());
        hideLoading();
    }

    @Override
    protected void prepareToFinish() {
        // An untouched page drops the pending draft and closes at once; an edited page drops it
        // too but then goes through checkToSaveDraftAndSave instead of finishing directly.
        if (!isTextChanged) {
            removePending();
            finish();
            return;
        }
        removePending();
        checkToSaveDraftAndSave();
    }

    private void removePending() {
        // Disposes the pending task only if it is still active, then deletes the stored failed
        // message keyed by pendingId.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        MessageFailStore.deleteMessage(pendingId);
    }
}
