/*
 * Provides a shared base screen for composing cooperative team mail such as reports, where
 * subclasses supply the content and the final send through hooks. Setup resolves the account,
 * creates the presenter, obtains a compose id by restoring a draft or starting a new compose, and
 * loads team address info and account settings. The view step fills the recipient panel and
 * attachment helper, restores any pending message from the intent, and starts a 500 ms timer that
 * keeps saving it as pending. Sending validates recipients, uploads attachments first, then calls
 * the subclass hook, which can use assembleCoreMailContent to build the request from the panel,
 * key-value store and account settings.
 */
package com.tortatix.module.cooperate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.dialog.SenderSelectDialog;
import com.tortatix.lib.base.event.HandlerActivityResultEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageCtrls;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.RestoreDraftResult;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AddressUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.netstate.NetWorkMonitorManager;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.base.widget.mail.SelectMailPanel;
import com.tortatix.lib.localstore.MessageFailStore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement getTeamContent and usually override assembleCooperateMailContent,
 * getTeamMailTemplate and getTeamMailDraft, which are empty here; send and save reach the server
 * only through those hooks.
 */
public abstract class CooperateBaseActivity extends BaseActivity {
    /**
     * Control data from the referenced draft, replaced by the ctrls from the restore-draft
     * response; when non-null, its tag and wmi go into the outgoing request.
     */
    public MessageCtrls mMessageCtrls;

    public static final String ITEM_ACTION_SAVE_DRAFT = "save_draft";
    public static final String ITEM_ACTION_DISCARD_DRAFT = "discard_draft";

    public static final String TEAM_MAIL_TYPE_DAILY_REPORT = "1";
    public static final String TEAM_MAIL_TYPE_WEEKLY_REPORT = "2";
    /**
     * The default type has the same value as the weekly report type.
     */
    public static final String TEAM_MAIL_TYPE_DEFAULT = "2";
    public static final String TEAM_MAIL_TYPE_MONTHLY_REPORT = "3";
    /**
     * Request codes for onActivityResult; ADD_ATTACHMENT and ADD_CAMERA are public so code outside
     * this class can start pickers with them.
     */
    public static final int ADD_ATTACHMENT = 400;
    public static final int ADD_CAMERA = 500;
    private static final int ADD_TO_ADDRESS_REQUEST_CODE = 100;
    private static final int ADD_CC_ADDRESS_REQUEST_CODE = 200;
    private static final int ADD_BCC_ADDRESS_REQUEST_CODE = 300;
    public int mTeamId;

    public LinearLayout mAttachmentPanel;
    public TextView mAttachmentInfo;

    public RecyclerView attachmentsView;
    public TextView attachmentCountView;

    /**
     * Set only when the intent's msg_action is "msg_pending"; pendingId and type then come from
     * the intent, otherwise pendingId falls back to a time-based value.
     */
    public boolean isPending;
    public String pendingId;
    public int type;

    public TeamAddressResult.TeamAddressBean mTeamAddressInfo;

    //根据不同类型进行数据分发
    public String action = "";
    public MessageInfo refMessageInfo;
    public MessageContent refMessageContent;

    /**
     * Becomes true on subject edits, picked contacts or picked attachments; prepareToFinish asks
     * for confirmation before leaving only when it is true.
     */
    public boolean isTextChanged = false;

    /**
     * Server-side compose id from the compose or restore-draft call; stays null if that call fails
     * or hasn't returned, and is sent as the request id when mail is assembled.
     */
    public String composeId;

    /**
     * Body sent as the content attribute; this class never changes it, so it stays empty unless a
     * subclass sets it.
     */
    public String mMailContent = "";

    /**
     * Sender choices from the presenter; the sender dialog opens only when more than one choice
     * exists.
     */
    List<SenderSelectDialogBean> data = new ArrayList<>();
    private SenderSelectDialog senderDialog;


    public Account account;
    public String uid = "";

    public CooperatePresenter cooperatePresenter;
    public SelectMailPanel selectMailPanel;


    @Override
    protected int getLayoutId() {
        return R.layout.cooperate_common_approval;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A non-empty uid extra selects that account; with no uid the default account is used.
        if (getIntent().hasExtra("uid") && !TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            uid = getIntent().getStringExtra("uid");
            account = AccountStore.getAccountByUid(uid);
        }
        if (TextUtils.isEmpty(uid)) {
            account = AccountStore.getDefaultAccount();
        }
        // Requires a resolved account, since the team id is read from it without a null check.
        mTeamId = account.getTeamInfo().teamId;

        cooperatePresenter = new CooperatePresenter(this, account);
        cooperatePresenter.setOnSetDataListener(new CooperatePresenter.OnSetDataListener() {
            @Override
            public void onSetData(List<SenderSelectDialogBean> data) {
                CooperateBaseActivity.this.data = data;
                selectMailPanel.setSenderData(data);

            }

            // Stores the suggested sender under the same keys the sender dialog uses, so
            // assembleCoreMailContent reads this as the sender until the user picks another.
            @Override
            public void onSetSenderHint(SenderSelectDialogBean item) {
                WMKV.setString("key_sender_name", item.username);
                WMKV.setString("key_sender_mail", item.mail);
                selectMailPanel.setSenderMail(item.mail);
                selectMailPanel.setMailHint(item.mail);
                // With no Cc addresses, the Cc input field is hidden.
                if (selectMailPanel.svCcView.getMailAddressList().isEmpty()) {
                    selectMailPanel.svCcView.getEditText().setVisibility(View.GONE);
                }
            }
        });
        // Starts the compose-id request, then the team address and account settings requests; each
        // result arrives through its own callback.
        refreshComposeId();
        getTeamAddressInfo();
        getAccontSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onDestroy.
        NetWorkMonitorManager.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChangeSkinManager.getInstance().setStatusColors(CooperateBaseActivity.this);
    }


    /**
     * Reuses one dialog across openings and refills it from data each time; a pick writes the
     * sender to the key-value store and the panel.
     */
    private void showSenderSelectDialog() {
        if (data == null || data.isEmpty()) {
            return;
        }
        hideKeyBoard();
        if (senderDialog == null) {
            senderDialog = new SenderSelectDialog(this);
        }
        senderDialog.addData(data);
        senderDialog.setOnClickListener(position -> {
            SenderSelectDialogBean item = senderDialog.getList().get(position);
            WMKV.setString("key_sender_name", item.username);
            WMKV.setString("key_sender_mail", item.mail);
            selectMailPanel.setSenderMail(item.mail);
            selectMailPanel.setMailHint(item.mail);
        });
        senderDialog.show();
    }

    @Override
    protected void initView() {
        ((ViewStub) findViewById(R.id.message_compose_content)).inflate();
        selectMailPanel = findViewById(R.id.selectMailPanel);
        selectMailPanel.setOnShowDialogListener(() -> {
            // The panel can request the dialog, but it opens only when there is more than one
            // sender to choose from.
            if (data != null && data.size() > 1) {
                showSenderSelectDialog();
            }
        });

        refreshReceiveEmail();

        mAttachmentPanel = findViewById(R.id.ll_attachment_panel);
        mAttachmentInfo = findViewById(R.id.tv_attachment_info);
        attachmentsView = findViewById(R.id.attachments);
        attachmentCountView = findViewById(R.id.attachment_count);

        // Home goes through prepareToFinish to check unsaved changes; the second action button
        // validates and sends.
        findViewById(R.id.actionbar_home_button).setOnClickListener(v -> prepareToFinish());
        findViewById(R.id.actionbar_second_button).setOnClickListener(v -> checkDataInvalid());
        findViewById(R.id.add_attachment_button).setOnClickListener(v -> attachmentHelper.showAttachDialog());

        // The attachment button's listener reads attachmentHelper only when clicked, so creating
        // the helper after setting the listener still works; resumeFromPending below needs the
        // helper already created.
        attachmentHelper = new AttachmentHelper(this, account);
        resumeFromPending();
        hideKeyBoard();
    }


    private AttachmentHelper attachmentHelper;

    /**
     * 如果发现是pending状态，则进行相应的处理
     */
    private void resumeFromPending() {

        if ("msg_pending".equals(getIntent().getStringExtra("msg_action"))) {
            isPending = true;
            String content = getIntent().getStringExtra("msg_pending_content");
            pendingId = getIntent().getStringExtra("msg_pending_id");
            type = getIntent().getIntExtra("msg_pending_type", 0);
            if (!TextUtils.isEmpty(content)) {
                MessagePendingBean bean = new Gson().fromJson(content, MessagePendingBean.class);
                if (!bean.to.isEmpty()) {
                    for (String s : bean.to) {
                        MailAddress mailAddress = new MailAddress("", s);
                        // Each stored address string becomes a MailAddress with an empty name.
                        prepareMailAddressView(selectMailPanel.svToView, mailAddress, true);
                    }
                }
                if (!bean.cc.isEmpty()) {
                    for (String s : bean.cc) {
                        MailAddress mailAddress = new MailAddress("", s);
                        prepareMailAddressView(selectMailPanel.svCcView, mailAddress, true);
                    }
                }

                if (!bean.bcc.isEmpty()) {
                    for (String s : bean.bcc) {
                        MailAddress mailAddress = new MailAddress("", s);
                        prepareMailAddressView(selectMailPanel.svBccView, mailAddress, true);
                    }
                }
                selectMailPanel.mSubjectView.setText(bean.subject);
                if (!TextUtils.isEmpty(bean.attachmentJson)) {
                    // attachmentJson holds a JSON array of AttachmentBean; Arrays.asList gives a
                    // fixed-size list backed by the parsed array.
                    AttachmentBean[] beans = new Gson().fromJson(bean.attachmentJson, AttachmentBean[].class);
                    List<AttachmentBean> attachments = Arrays.asList(beans);
                    attachmentHelper.addAttachment(attachments);
                }
            }
        }

        if (TextUtils.isEmpty(pendingId)) {
            // A new message gets the current epoch milliseconds as a decimal string, so every
            // pending save and onDiscard use one stable key.
            pendingId = String.valueOf(System.currentTimeMillis());
        }

        // Every 500 ms on the main thread the presenter saves the pending message under pendingId
        // and type; errors are ignored, and the timer runs until onDestroy or onDiscard disposes
        // it.
        pendingTask = Observable.interval(500, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(interval -> {
                    //添加到消息队列.
                    cooperatePresenter.savePending(pendingId, type);
                }, error -> {

                });


    }

    public Disposable pendingTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        NetWorkMonitorManager.getInstance().unregister(this);

    }


    /**
     * Opens the system overlay-permission settings for this package with request code 0 when the
     * user accepts; declining only closes the dialog.
     */
    private void showOverlayPermissionDialog() {
        CustomSimpleDialog dialog = new CustomSimpleDialog(CooperateBaseActivity.this);
        dialog.setTitle("提示").setMessage("开启悬浮窗权限用于查看发信进度").setNegtive(getString(R.string.cancel_action)).
                setPositive(getString(R.string.action_open_setting)).setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + CooperateBaseActivity.this.getPackageName()));
                startActivityForResult(intent, 0);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();

    }


    @Override
    protected void initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    protected void setPageTitle(int resId) {
        TextView title = findViewById(R.id.actionbar_title);
        title.setText(resId);
    }

    /**
     * The watcher is added after setText, so setting the initial subject does not mark the form as
     * changed; each call adds another watcher.
     */
    protected void setSubject(int resId) {
        selectMailPanel.mSubjectView.setText(resId);
        selectMailPanel.mSubjectView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isTextChanged = true;
            }
        });
    }


    protected void setSubject(String subject) {
        selectMailPanel.mSubjectView.setText(subject);
        selectMailPanel.mSubjectView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isTextChanged = true;
            }
        });
    }

    protected void setMessageContent(MessageContent messageContent) {

    }

    /**
     * A "msg_draft" action restores that draft's compose id and content; any other action starts a
     * new compose and loads the template.
     */
    protected void refreshComposeId() {
        action = getIntent().getStringExtra("msg_action");
        refMessageInfo = (MessageInfo) getIntent().getSerializableExtra("msg_info");
        if ("msg_draft".equals(action)) {
            //处理草稿
            refreshComposeIdForDraft();
            getTeamMailDraft();

        } else {
            //处理新建
            refreshComposeIdForNormal();
            getTeamMailTemplate();

        }
    }

    /**
     * Turns manual mode off while adding an address from code and back on afterward; showHint
     * controls whether the view's input field stays visible.
     */
    private void prepareMailAddressView(SelectMailView mailView, MailAddress mailAddress, boolean showHint) {
        selectMailPanel.setMenualMode(false);
        mailView.getEditText().setVisibility(showHint ? View.VISIBLE : View.GONE);
        mailView.addMailAddress(mailAddress);
        mailView.setVisibility(View.VISIBLE);
        selectMailPanel.setMenualMode(true);

    }

    protected void refreshComposeIdForNormal() {
        //处理新建
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        // A new compose sends an HTML message with no recipients, id or content and asks for the
        // result info, from which only var.id is kept.
        attrs.put("isHtml", true);
        List<String> list = new ArrayList<>();
        attrs.put("to", list.toArray());
        attrs.put("id", "");
        attrs.put("content", "");
        params.put("returnInfo", true);
        params.put("attrs", attrs);
        cooperatePresenter.composeMessage(params, new OnNetResultListener<ComposeResult>() {
            @Override
            public void onSuccess(ComposeResult composeResult) {
                if (composeResult.isOk() && composeResult.var != null) {
                    CooperateBaseActivity.this.composeId = composeResult.var.id;
                }
            }

            @Override
            public void onFailure(CustomException e) {

            }
        });
    }

    /**
     * Does nothing without a referenced message; otherwise it loads the message content and
     * restores the draft to get its compose id, ctrls and attachments.
     */
    protected void refreshComposeIdForDraft() {

        if (refMessageInfo == null) {
            return;
        }

        mMessageCtrls = refMessageInfo.ctrls;
        cooperatePresenter.getMessageContent(refMessageInfo);

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        params.put("id", refMessageInfo.id);
        // Asks for part 0 of the referenced message, with no extra attributes, and marks it read.
        params.put("partId", 0);
        params.put("attrs", attrs);
        params.put("autoMarkRead", true);

        cooperatePresenter.restoreDraft(params, new OnNetResultListener<RestoreDraftResult>() {
            @Override
            public void onSuccess(RestoreDraftResult restoreDraftResult) {

                if (restoreDraftResult.isOk() && restoreDraftResult.var != null) {
                    composeId = restoreDraftResult.var.id;
                    mMessageCtrls = restoreDraftResult.var.ctrls;

                    List<AttachmentBean> restoredAttachments = restoreDraftResult.var.attachments;
                    if (restoredAttachments != null) {
                        for (AttachmentBean attachmentBean : restoredAttachments) {
                            // Each restored attachment is tied to the draft's compose id and gets
                            // source code 6 before being handed to the helper.
                            attachmentBean.composeId = restoreDraftResult.var.id;
                            attachmentBean.from = 6;
                        }
                        attachmentHelper.addAttachment(restoredAttachments);
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {

            }
        });
    }

    private void getAccontSettings() {
        cooperatePresenter.getAccontSettings();
    }

    /**
     * Checks the default account even when a uid chose another account.
     */
    protected boolean isTeamAvailable() {
        return AccountStore.getDefaultAccount().isTeamAvailable();
    }

    private void getTeamAddressInfo() {
        // Skipped entirely when no team is available; on success mTeamAddressInfo keeps the
        // response's var.
        if (!isTeamAvailable()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("teamID", mTeamId);
        params.put("all", 0);
        cooperatePresenter.getTeamAddressInfo(mTeamId, new OnNetResultListener<TeamAddressResult>() {
            @Override
            public void onSuccess(TeamAddressResult result) {

                if (result.isOk() && result.var != null) {
                    mTeamAddressInfo = result.var;
                }
            }

            @Override
            public void onFailure(CustomException e) {

            }
        });
    }

    /**
     * The To list must be non-empty and valid, while Cc and Bcc only need valid entries; a failure
     * shows a toast and stops at the first bad field.
     */
    private void checkDataInvalid() {
        List<MailAddress> toList = selectMailPanel.svToView.getMailAddressList();
        if (toList == null || toList.isEmpty() || AddressUtils.hasInvalidEmail(toList)) {
            Toast.makeText(mContext.getApplicationContext(), "收件人邮箱格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isInvalidEmail = AddressUtils.hasInvalidEmail(selectMailPanel.svCcView.getMailAddressList());
        if (isInvalidEmail) {
            Toast.makeText(mContext.getApplicationContext(), "抄送人邮箱格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        isInvalidEmail = AddressUtils.hasInvalidEmail(selectMailPanel.svBccView.getMailAddressList());
        if (isInvalidEmail) {
            Toast.makeText(mContext.getApplicationContext(), "密送人邮箱格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = selectMailPanel.mSubjectView.getText().toString().trim();

        // An empty subject opens a confirm dialog; accepting fills in the default subject built
        // from the sender name and then sends.
        if (TextUtils.isEmpty(subject)) {
            CustomSimpleDialog dialog = new CustomSimpleDialog(CooperateBaseActivity.this);
            dialog.setTitle(getString(R.string.tip)).setMessage(getString(R.string.no_subject_tips)).setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    String sendName = getDefaultSenderName();
                    selectMailPanel.mSubjectView.setText(getString(R.string.default_subject, sendName));
                    dialog.dismiss();
                    sendCooperateMail();
                }

                @Override
                public void onNegtiveClick() {
                    dialog.dismiss();
                }
            }).show();
        } else {
            sendCooperateMail();
        }
    }

    protected String getDefaultSenderName() {
        return AccountStore.getDefaultAccount().getUserInfo().getName();
    }

    /**
     * 需要上传附件才可以执行这一步
     */
    protected void sendCooperateMail() {
        attachmentHelper.uploadFiles(new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {

                hideLoading();
                assembleCooperateMailContent(false);
                HandlerActivityResultEvent event = new HandlerActivityResultEvent();
                RxBus.get().post(event);

            }

            @Override
            public void onUploadFail(String errmsg) {
                hideLoading();
            }
        });
    }

    protected void assembleCooperateMailContent(boolean isSave) {

    }

    /**
     * Builds the compose request body; isSave picks action "save" for a draft or "deliver" to
     * send, and the id comes from composeId.
     */
    protected Map assembleCoreMailContent(boolean isSave) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();

        attrs.put("to", AddressUtils.getAddressList(selectMailPanel.svToView.getMailAddressList()));
        attrs.put("cc", AddressUtils.getAddressList(selectMailPanel.svCcView.getMailAddressList()));
        attrs.put("bcc", AddressUtils.getAddressList(selectMailPanel.svBccView.getMailAddressList()));
        try {
            // Attachments come from the JSON saved in the key-value store, not from the helper
            // directly; a parse error is logged and the attachments attribute is left out.
            String attachmentJson = WMKV.getString("kv_attachment_json", "");
            if (!TextUtils.isEmpty(attachmentJson)) {
                List<Object> json = new Gson().fromJson(attachmentJson, new TypeToken<List<Object>>() {
                }.getType());
                attrs.put("attachments", json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        attrs.put("subject", selectMailPanel.mSubjectView.getText().toString());
        attrs.put("content", mMailContent);
        attrs.put("priority", 3);

        if (mMessageCtrls != null) {
            Map<String, Object> ctrls = new HashMap<>();
            ctrls.put("tag", mMessageCtrls.getTagString());
            ctrls.put("wmi", mMessageCtrls.getWmi());
            attrs.put("ctrls", ctrls);

        }
        // Sender address resolution: with no chosen sender, the stored user email is used and gets
        // the environment's email domain appended when it lacks "@", e.g. "user" plus domain; a
        // chosen sender mail replaces it.
        String mail = WMKV.getString("kv_user_email");
        String accountSetting = AccountStore.getDefaultAccount().accountSettings;

        String senderMail = WMKV.getString("key_sender_mail");
        String senderName = WMKV.getString("key_sender_name");
        // A chosen sender name overwrites fullName on the default account's user info.
        if (!TextUtils.isEmpty(senderName)) {
            AccountStore.getDefaultAccount().getUserInfo().fullName = senderName;
        }
        if (TextUtils.isEmpty(senderMail)) {
            if (!TextUtils.isEmpty(mail)) {
                if (!mail.contains("@")) {
                    mail += EnvConfig.getEmailDomainName();
                }
            }
        } else {
            mail = senderMail;
        }

        if (!TextUtils.isEmpty(accountSetting)) {
            try {
                JSONObject jsonObject = new JSONObject(accountSetting);
                // The chosen sender goes into the settings JSON as username; the settings string
                // is stored before username is read, so it is still sent when getString throws for
                // a missing username.
                if (!TextUtils.isEmpty(senderMail)) {
                    jsonObject.put("username", senderMail);
                }
                attrs.put("accountSettings", jsonObject.toString());
                String username = jsonObject.getString("username");
                if (!TextUtils.isEmpty(username)) {
                    // A non-empty username from the settings has final say over the sender
                    // address.
                    mail = username;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        attrs.put("account", new Address(mail, WMKV.getString("kv_user_name")).toString());

        if (isSave) {
            params.put("action", "save");
        } else {
            params.put("action", "deliver");
        }
        // Sent on every save or deliver.
        params.put("autosaveHitCounter", true);
        params.put("savePassword", false);
        params.put("id", composeId);
        params.put("attrs", attrs);
        return params;
    }

    protected void checkToSaveDraftAndSave() {
        // The referenced message is deleted only after the upload succeeds and the save is
        // started, so a failed upload keeps it.
        /*
         * 需要先上传附件
         * */
        attachmentHelper.uploadFiles(new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                assembleCooperateMailContent(true);
                if (refMessageInfo != null && !TextUtils.isEmpty(refMessageInfo.id)) {
                    List<String> ids = new ArrayList<>();
                    ids.add(refMessageInfo.id);
                    cooperatePresenter.deleteMessages(ids, null);
                }
            }

            @Override
            public void onUploadFail(String errmsg) {
                hideLoading();
                Log.w("onUploadFail", "===>onUploadFail");
                showToast(TextUtils.isEmpty(errmsg) ? "上传附件失败,请稍后重试" : errmsg);
            }
        });
    }

    /**
     * Returns only the bare address strings of the To list, dropping display names.
     */
    protected List getTeamReceivers() {
        List<MailAddress> toList = selectMailPanel.svToView.getMailAddressList();
        List<String> list = new ArrayList<>();
        for (MailAddress address : toList) {
            list.add(address.getAddress());
        }
        return list;
    }

    /**
     * True only when the given list is non-null and has as many entries as the To view; for
     * example 3 To addresses and a list of 3 gives true, a list of 2 gives false.
     */
    protected boolean isAllReceiversTeamMembers(List toList) {
        return toList != null && toList.size() == selectMailPanel.svToView.getMailAddressList().size();
    }

    /**
     * With no changes the screen closes at once and the pending record is discarded; otherwise a
     * dialog asks first, and cancelling keeps the screen and pending saves running.
     */
    protected void prepareToFinish() {
        if (!isTextChanged) {
            finish();
            onDiscard();
            return;
        }
        CustomSimpleDialog dialog = new CustomSimpleDialog(CooperateBaseActivity.this);
        dialog.setTitle(getString(R.string.tip)).setMessage(getString(R.string.team_mail_exit_alert)).setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                onDiscard();
                dialog.dismiss();
                finish();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Stops the periodic pending save before deleting the stored record, so the timer cannot write
     * the record back after it is deleted.
     */
    private void onDiscard() {
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        MessageFailStore.deleteMessage(pendingId);
    }

    protected void getTeamMailTemplate() {
        //获取模板
    }

    protected abstract String getTeamContent();

    protected void getTeamMailDraft() {

    }

    /**
     * Besides setting the panel's account, this only does work for a draft whose content is
     * already in refMessageContent; address views are filled without input fields, and dividers
     * show for visible rows.
     */
    public void refreshReceiveEmail() {
        selectMailPanel.setCurrentAccount(CooperateBaseActivity.this.account, CooperateBaseActivity.this.uid);

        if ("msg_draft".equals(action)) {
            if (refMessageContent != null) {
                //收件人
                prepareMailAddressView(selectMailPanel.svToView, MailAddress.parseAddressList(refMessageContent.getToAddress()), false);
                prepareMailAddressView(selectMailPanel.svCcView, MailAddress.parseAddressList(refMessageContent.getCcAddress()), false);
                prepareMailAddressView(selectMailPanel.svBccView, MailAddress.parseAddressList(refMessageContent.getBccAddress()), false);
                if (selectMailPanel.svToView.getVisibility() == View.VISIBLE) {
                    selectMailPanel.toDivider.setVisibility(View.VISIBLE);
                }
                if (selectMailPanel.svCcView.getVisibility() == View.VISIBLE) {
                    selectMailPanel.ccDivider.setVisibility(View.VISIBLE);
                    selectMailPanel.ccShrinkViewLayout.setVisibility(View.GONE);
                }
                if (selectMailPanel.svBccView.getVisibility() == View.VISIBLE) {
                    selectMailPanel.bccDivider.setVisibility(View.VISIBLE);
                }
                selectMailPanel.mSubjectView.requestFocus();
                // Focus stays on the subject only when it is empty and the draft has To addresses;
                // with no To addresses the To field is opened and takes focus.
                if (!TextUtils.isEmpty(selectMailPanel.mSubjectView.getText().toString()) || MailUtil.mailAddressListToStringList(MailAddress.parseAddressList(refMessageContent.getToAddress())).isEmpty()) {
                    selectMailPanel.mSubjectView.clearFocus();
                }
                if (MailAddress.parseAddressList(refMessageContent.getToAddress()).isEmpty()) {
                    selectMailPanel.toShrinkViewLayout.setVisibility(View.GONE);
                    selectMailPanel.svToView.setVisibility(View.VISIBLE);
                    selectMailPanel.svToView.setEditTextVisibility(View.VISIBLE);
                    selectMailPanel.svToView.requestFocus();
                }
            }
        }
        selectMailPanel.setMenualMode(true);
    }

    /**
     * Unlike the single-address overload, a null or empty list leaves the view unchanged.
     */
    private void prepareMailAddressView(SelectMailView mailView, List<MailAddress> list, boolean showHint) {

        if (list != null && !list.isEmpty()) {
            selectMailPanel.setMenualMode(false);
            mailView.getEditText().setVisibility(showHint ? View.VISIBLE : View.GONE);
            mailView.addMailAddressList(list);
            mailView.setVisibility(View.VISIBLE);
            selectMailPanel.setMenualMode(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result carrying a non-empty contact_list, a JSON array of MailAddress, marks the
        // form changed, even when the request code matches no recipient case.
        if (intent != null) {
            String mailContentJson = intent.getStringExtra("contact_list");
            if (!TextUtils.isEmpty(mailContentJson)) {
                List<MailAddress> addressList = Arrays.asList(new Gson().fromJson(mailContentJson, MailAddress[].class));
                switch (requestCode) {
                    case ADD_TO_ADDRESS_REQUEST_CODE:
                        prepareMailAddressView(selectMailPanel.svToView, addressList, false);
                        break;
                    case ADD_CC_ADDRESS_REQUEST_CODE:

                        prepareMailAddressView(selectMailPanel.svCcView, addressList, false);
                        break;

                    case ADD_BCC_ADDRESS_REQUEST_CODE:
                        prepareMailAddressView(selectMailPanel.svBccView, addressList, false);
                        break;
                }
                isTextChanged = true;
            }

            // Picked attachments are added and uploaded at once through onAttachmentAdded.
            if (requestCode == ADD_ATTACHMENT) {
                String json = intent.getStringExtra("attachment_list");
                if (!TextUtils.isEmpty(json)) {
                    AttachmentBean[] beans = new Gson().fromJson(json, AttachmentBean[].class);
                    List<AttachmentBean> result = Arrays.asList(beans);
                    attachmentHelper.addAttachment(result);
                    onAttachmentAdded();
                    isTextChanged = true;
                }
            }

        }
        // The camera branch reads its files from the helper, not the intent, so it runs even when
        // the intent is null, and it does not mark the form changed.
        if (requestCode == ADD_CAMERA) {
            List<AttachmentBean> fileBeans = attachmentHelper.getCameraFileAttachments();
            if (fileBeans != null) {
                //拍照后主动上传
                attachmentHelper.addAttachment(fileBeans);
                hideKeyBoard();
                onAttachmentAdded();

            }
        }
        // 100 is the same value as ADD_TO_ADDRESS_REQUEST_CODE, so a single result with code 100
        // can run both the contact branch and this file branch when it carries a contact list and
        // a data Uri.
        if (requestCode == 100) {
            if (intent != null && intent.getData() != null) {
                Uri pathUri = intent.getData();
                File filePath = FileUtil.getFileFromUri(getApplicationContext(), pathUri);
                List<AttachmentBean> beans = attachmentHelper.getLocalFileAttachments(filePath);
                if (beans != null) {
                    attachmentHelper.addAttachment(beans);
                    hideKeyBoard();
                    onAttachmentAdded();
                }
            }
        }

        hideKeyBoard();
    }

    /**
     * Uploads right away; success is only logged, while failure shows the server message or a
     * generic retry message.
     */
    protected void onAttachmentAdded() {
        attachmentHelper.uploadFiles(new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                Log.e(CooperateBaseActivity.class.getSimpleName(), "Upload Attachment Success!");
            }

            @Override
            public void onUploadFail(String errmsg) {
                showToast(TextUtils.isEmpty(errmsg) ? "上传附件失败,请稍后重试" : errmsg);
            }
        });
    }


    /**
     * Every close, including prepareToFinish, uses this exit animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }


    /**
     * Back goes through the same unsaved-changes check as the home button.
     */
    @Override
    public void onBackPressed() {
        prepareToFinish();
    }
}
