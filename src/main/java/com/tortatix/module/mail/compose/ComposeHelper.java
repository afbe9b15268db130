/*
 * Drives the compose screen's server traffic: on entry it picks a request from the action string
 * to obtain a compose id and fill the editor, subject and attachment list, and on exit it gathers
 * recipients, subject, body HTML, the stored attachment JSON and a resolved sender into a
 * parameter map that it serializes with Gson and hands to SendMailService before closing the
 * screen. The helper keeps no state of its own beyond the activity reference. Results such as
 * composeId, draftId and refMessageContent are written into the activity's fields, and later calls
 * read them back, so a send or save only carries a real id once the entry request has stored
 * composeId. Reply, reply-all, forward, draft and edit entries also load the referenced message,
 * first from the local database cache and otherwise from the network. savePending writes a local
 * snapshot of the screen as a failure record, and server error codes are turned into user-facing
 * messages.
 */
package com.tortatix.module.mail.compose;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.event.OpenDraftboxEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.ComposeReplyMessageResult;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.EditMessageResult;
import com.tortatix.lib.base.model.mail.ForwardMessagesResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.RestoreDraftResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.service.SendMailService;
import com.tortatix.lib.base.util.AddressUtils;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works entirely through the activity passed in: its composePresenter issues the requests, and its
 * views, attachmentHelper and public fields are read and written directly, so the activity must
 * have built those members before any method here runs.
 */
public class ComposeHelper {

    /**
     * Every method dereferences this reference, so a helper built with null throws on its first
     * call.
     */
    private ComposeMessageActivity composeMessageActivity = null;

    public ComposeHelper(ComposeMessageActivity composeMessageActivity) {
        this.composeMessageActivity = composeMessageActivity;
    }

    //初始化 进入写信的时候获取composeId
    public void refreshComposeId(final Account account, String mAction, MessageInfo mMailInfoBean) {

        // TextUtils.isEmpty tests for null before any equals call, so a null action is safe and,
        // like an empty one or either resume action, takes the fresh-compose path. For example, a
        // null action creates a blank message with the signature.
        if (TextUtils.isEmpty(mAction) || mAction.equals("msg_resume_list") || mAction.equals("msg_resume_preview")) {
            //新建或来自草稿恢复列表
            this.refreshComposeIdForNormal(account);
            // Returning here skips getMessageContent, which dereferences mMailInfoBean, so the
            // new, resume, feedback, pending and note entries do not need a referenced message.
            return;
        }

        //邮件意见反馈
        if (mAction.equals("msg_feedback")) {
            this.refreshComposeIdForFeedBack(account);
            return;
        }

        //待发邮件
        if (mAction.equals("msg_pending")) {
            this.refreshComposeIdForPending(account);
            return;
        }

        //笔记转邮件
        if (mAction.equals("msg_note_to_mail")) {
            this.refreshComposeIdForNote(account);
            return;
        }
        //到这里先获取邮件的详情
        this.getMessageContent(account, mMailInfoBean);

        // By this point getMessageContent has either filled refMessageContent synchronously from
        // the cache or started a network read, so that read and the request below may finish in
        // either order. An action that matches none of these branches still loads the message but
        // obtains no compose id.
        if (mAction.equals("msg_reply")) {
            //写信回复
            this.refreshComposeIdForReply(account, false, mMailInfoBean);
        } else if (mAction.equals("msg_replay_all")) {
            //回复全部
            this.refreshComposeIdForReply(account, true, mMailInfoBean);
        } else if (mAction.equals("msg_forward")) {
            //转发
            this.refreshComposeIdForForward(account, mMailInfoBean);
        } else if (mAction.equals("msg_draft")) {
            //草稿箱进入
            this.refreshComposeIdForDraft(account, mMailInfoBean);
        } else if (mAction.equals("msg_edit")) {
            //重新编辑
            this.refreshComposeIdForEdit(account, mMailInfoBean);
        }
    }

    //草稿箱进入
    private void refreshComposeIdForDraft(final Account account, MessageInfo messageInfo) {
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        // draftId is set before the request goes out, so isDraftEditMode and the edit-draft save
        // path treat the screen as a draft even if the restore later fails.
        this.composeMessageActivity.draftId = messageInfo.id;
        paramsMap.put("id", messageInfo.id);
        paramsMap.put("attrs", attrs);
        paramsMap.put("autoMarkRead", true);
        paramsMap.put("partId", 0);
        this.composeMessageActivity.composePresenter.restoreDraft(account, paramsMap, new OnNetResultListener<RestoreDraftResult>() {

            @Override
            public void onSuccess(RestoreDraftResult bean) {
                // Only an ok result fills the screen. A non-ok result or a network failure leaves
                // composeId as it was and the editor untouched.
                if (bean.isOk()) {
                    composeMessageActivity.composeId = bean.var.id;
                    composeMessageActivity.mContentView.setHtml(account, bean.var.content);
                    // Inline attachments are left out. Each remaining one is tagged with the new
                    // compose id and FROM_DRAFT before attachmentHelper receives the list, so
                    // later handling can tell where it came from.
                    List<AttachmentBean> attachmentBeans = getNoInLineAttachments(bean.var.attachments);
                    for (AttachmentBean attachmentBean : attachmentBeans) {
                        attachmentBean.composeId = bean.var.id;
                        attachmentBean.from = AttachmentBean.FROM_DRAFT;
                    }
                    composeMessageActivity.attachmentHelper.addAttachment(attachmentBeans);
                }
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //重新编辑
    private void refreshComposeIdForEdit(final Account account, MessageInfo messageInfo) {
        // Unlike the draft path, draftId is not set here, so isDraftEditMode stays false and a
        // successful send deletes nothing.
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        paramsMap.put("id", messageInfo.id);
        paramsMap.put("attrs", attrs);
        paramsMap.put("partId", 0);

        this.composeMessageActivity.composePresenter.editMessage(account, paramsMap, new OnNetResultListener<EditMessageResult>() {

            @Override
            public void onSuccess(EditMessageResult bean) {
                // Fills the screen the same way as a restored draft, but tags attachments
                // FROM_RE_EDIT and then moves focus into the body and raises the keyboard.
                if (bean.isOk()) {
                    composeMessageActivity.composeId = bean.var.id;
                    composeMessageActivity.mContentView.setHtml(account, bean.var.content);
                    List<AttachmentBean> attachmentBeans = getNoInLineAttachments(bean.var.attachments);
                    for (AttachmentBean attachmentBean : attachmentBeans) {
                        attachmentBean.composeId = bean.var.id;
                        attachmentBean.from = AttachmentBean.FROM_RE_EDIT;
                    }
                    composeMessageActivity.attachmentHelper.addAttachment(attachmentBeans);
                    //获取焦点
                    composeMessageActivity.mContentView.focusEditor();
                    composeMessageActivity.showKeyBoard(composeMessageActivity, composeMessageActivity.mContentView);
                }
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //获取邮件详情并刷新状态
    private void getMessageContent(final Account account, MessageInfo mailInfoBean) {
        // The local cache is keyed by the referenced message's id. A hit avoids the network read
        // entirely.
        MessageTextEntity textEntity = LocalDBStore.getMessageContentById(mailInfoBean.id);
        //本地已缓存邮件内容时直接使用
        if (textEntity != null) {
            // The cached text is Gson-parsed as MessageContent. A null parse result, as Gson gives
            // for empty text, falls through to the network read instead of returning.
            MessageContent mailContentBean = new Gson().fromJson(textEntity.getText(), MessageContent.class);
            if (mailContentBean != null) {
                this.composeMessageActivity.refMessageContent = mailContentBean;
                // refreshReceiveEmail is only called after refMessageContent has been assigned, on
                // both the cache path and the network path.
                composeMessageActivity.refreshReceiveEmail();
                return;
            }
        }
        // Asks for the message as HTML with images and links left unfiltered and unproxied, head
        // filtering on and autoName on.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", mailInfoBean.id);
        paramsMap.put("mode", "html");
        paramsMap.put("filterImages", false);
        paramsMap.put("filterLinks", false);
        paramsMap.put("proxyImage", false);
        paramsMap.put("filterHeads", true);
        paramsMap.put("autoName", true);

        this.composeMessageActivity.composePresenter.readMessage(account, paramsMap, new OnNetResultListener<MessageContentResult>() {

            @Override
            public void onSuccess(MessageContentResult bean) {
                // Only an ok response is stored. Otherwise refMessageContent keeps its previous
                // value and refreshReceiveEmail is not called.
                if (bean.isOk()) {
                    composeMessageActivity.refMessageContent = bean.var;
                    composeMessageActivity.refreshReceiveEmail();
                }
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //新建的时候获取composeId
    private void refreshComposeIdForNormal(final Account account) {
        // Creates a server-side compose session for a blank message: no recipients, an empty id,
        // and the user's signature as the starting body.
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("isHtml", true);
        // Converts an empty list to an empty Object array, so "to" is sent as an empty array
        // rather than as a list object.
        attrs.put("to", new ArrayList<>().toArray());
        attrs.put("id", "");
        attrs.put("content", account.getUserInfo().signature);

        // returnInfo is requested so the response carries the new id and the server's version of
        // the body, which both feed the callback.
        paramsMap.put("returnInfo", true);
        paramsMap.put("attrs", attrs);

        this.composeMessageActivity.composePresenter.composeMessage(account, paramsMap, new OnNetResultListener<ComposeResult>() {

            @Override
            public void onSuccess(ComposeResult bean) {
                // The editor shows the content returned by the server, not the signature string
                // sent in attrs.
                composeMessageActivity.composeId = bean.var.id;
                composeMessageActivity.mContentView.setHtml(account, bean.var.content);
                // When the screen was opened with a msg_email extra, the subject field gets focus.
                // Otherwise focus is left as it is.
                if (composeMessageActivity.getIntent().hasExtra("msg_email")) {
                    //设置焦点
                    composeMessageActivity.selectMailPanel.mSubjectView.requestFocus();
                }
                // Runs after setHtml, so it sees the editor already holding the loaded body.
                composeMessageActivity.resetMailContentStatus();
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //笔记转邮件时获取composeId
    private void refreshComposeIdForNote(final Account account) {
        // Same request as a new message, except that the body is the activity's noteHtml combined
        // with the signature by assembleNoteContentWithSignature.
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("isHtml", true);
        attrs.put("to", new ArrayList<>().toArray());
        attrs.put("id", "");
        attrs.put("content", MessageTextUtils.assembleNoteContentWithSignature(this.composeMessageActivity.noteHtml, account.getUserInfo().signature));

        paramsMap.put("returnInfo", true);
        paramsMap.put("attrs", attrs);

        this.composeMessageActivity.composePresenter.composeMessage(account, paramsMap, new OnNetResultListener<ComposeResult>() {

            @Override
            public void onSuccess(ComposeResult bean) {
                composeMessageActivity.composeId = bean.var.id;
                composeMessageActivity.mContentView.setHtml(account, bean.var.content);
                if (composeMessageActivity.getIntent().hasExtra("msg_email")) {
                    //设置焦点
                    composeMessageActivity.selectMailPanel.mSubjectView.requestFocus();
                }
                composeMessageActivity.resetMailContentStatus();
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //意见反馈写邮件时获取composeId
    private void refreshComposeIdForFeedBack(final Account account) {
        // Uses the account's feedBackSignature through assembleFeedBackMessageContent. On success
        // it focuses the body and shows the keyboard instead of checking for the msg_email extra.
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("isHtml", true);
        attrs.put("to", new ArrayList<>().toArray());
        attrs.put("id", "");
        attrs.put("content", MessageTextUtils.assembleFeedBackMessageContent(composeMessageActivity, account.getUserInfo().feedBackSignature));

        paramsMap.put("returnInfo", true);
        paramsMap.put("attrs", attrs);

        this.composeMessageActivity.composePresenter.composeMessage(account, paramsMap, new OnNetResultListener<ComposeResult>() {

            @Override
            public void onSuccess(ComposeResult bean) {
                composeMessageActivity.composeId = bean.var.id;
                composeMessageActivity.mContentView.setHtml(account, bean.var.content);
                //获取焦点
                composeMessageActivity.mContentView.focusEditor();
                composeMessageActivity.resetMailContentStatus();
                composeMessageActivity.showKeyBoard(composeMessageActivity, composeMessageActivity.mContentView);
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //待发邮件时获取composeId
    private void refreshComposeIdForPending(final Account account) {
        // Sends the same request as a new message, but the success callback only keeps the compose
        // id. The server-returned body is not written into the editor.
        Map<String, Object> paramsMap = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("isHtml", true);
        attrs.put("to", new ArrayList<>().toArray());
        attrs.put("id", "");
        attrs.put("content", account.getUserInfo().signature);

        paramsMap.put("returnInfo", true);
        paramsMap.put("attrs", attrs);

        this.composeMessageActivity.composePresenter.composeMessage(account, paramsMap, new OnNetResultListener<ComposeResult>() {

            @Override
            public void onSuccess(ComposeResult bean) {
                //获取composeId
                composeMessageActivity.composeId = bean.var.id;
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //回复邮件时获取composeId
    private void refreshComposeIdForReply(final Account account, boolean replayAll, MessageInfo messageInfo) {
        // The original sender, recipients, sent date, subject and signature feed
        // processNormalReplayMessage, whose output becomes the quote header. An empty string is
        // passed as the third argument.
        Map<String, Object> paramsMap = new HashMap<>();
        String fromEmail = Address.toString(messageInfo.getFromAddress());
        String to = Address.toString(messageInfo.getToAddress());
        String time = messageInfo.sentDate;
        String subject = messageInfo.getSubject();

        //需要调用系统的签名
        String signature = account.getUserInfo().signature;

        //移除html body
        String quoteHtmlBody = account.isAddo == 0 ? null : "";
        paramsMap.put("id", messageInfo.id);
        paramsMap.put("quoteHTMLBody", quoteHtmlBody);
        paramsMap.put("quoteHTMLStart", MessageTextUtils.processNormalReplayMessage(fromEmail, to, "", time, subject, signature));
        // quoteHTMLEnd closes a blockquote element around the quoted text.
        paramsMap.put("quoteHTMLEnd", "</blockquote>");
        // toAll is the only difference between reply and reply-all. The same method serves both
        // through the replayAll flag.
        paramsMap.put("toAll", replayAll);//是否回复全部
        paramsMap.put("withAttachments", true);//是否添加附件

        this.composeMessageActivity.composePresenter.composeReplayMessage(account, paramsMap, new OnNetResultListener<ComposeReplyMessageResult>() {

            @Override
            public void onSuccess(ComposeReplyMessageResult bean) {
                // The reply response supplies the subject and the body, which is wrapped by
                // assembleReplayForwardMessageContent. No attachments are added on this path even
                // though withAttachments is sent.
                composeMessageActivity.composeId = bean.var.id;
                //邮件主题
                composeMessageActivity.selectMailPanel.mSubjectView.setText(bean.var.subject);
                //获取邮件具体内容
                composeMessageActivity.mContentView.setHtml(account, MessageTextUtils.assembleReplayForwardMessageContent(bean.var.content));
                composeMessageActivity.mContentView.focusEditor();
                composeMessageActivity.resetMailContentStatus();
                composeMessageActivity.showKeyBoard(composeMessageActivity, composeMessageActivity.mContentView);
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //转发邮件时获取composeId
    private void refreshComposeIdForForward(final Account account, MessageInfo messageInfo) {
        // Builds the forward request in quote mode from a one-element ids array. Unlike reply,
        // quoteHTMLBody is null regardless of account settings.
        Map<String, Object> paramsMap = new HashMap<>();
        //转发邮件为单选转发,所以ids只有一个
        List<String> ids = new ArrayList<>();
        ids.add(messageInfo.id);
        String fromEmail = Address.toString(messageInfo.getFromAddress());
        String to = Address.toString(messageInfo.getToAddress());
        String time = messageInfo.sentDate;
        String subject = messageInfo.getSubject();
        //需要调用系统的签名
        String signature = account.getUserInfo().signature;
        //转发的核心参数
        paramsMap.put("mode", "quote");
        paramsMap.put("ids", ids.toArray());
        paramsMap.put("quoteHTMLBody", null);
        paramsMap.put("quoteHTMLStart", MessageTextUtils.processNormalReplayMessage(fromEmail, to, "", time, subject, signature));
        paramsMap.put("quoteHTMLEnd", "</blockquote>");
        //转发邮件的方法
        this.composeMessageActivity.composePresenter.forwardMessages(account, paramsMap, new OnNetResultListener<ForwardMessagesResult>() {

            @Override
            public void onSuccess(ForwardMessagesResult bean) {
                // Only an ok response updates the screen. A non-ok result leaves composeId,
                // subject and body unchanged.
                if (bean.isOk()) {
                    composeMessageActivity.composeId = bean.var.id;
                    composeMessageActivity.selectMailPanel.mSubjectView.setText(bean.var.subject);
                    composeMessageActivity.mContentView.setHtml(account, MessageTextUtils.assembleReplayForwardMessageContent(bean.var.content));
                    List<AttachmentBean> attachmentBeans = getNoInLineAttachments(bean.var.attachments);
                    // getNoInLineAttachments never returns null, so an empty list just skips
                    // addAttachment. resetMailContentStatus still runs afterwards.
                    if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
                        for (AttachmentBean attachmentBean : attachmentBeans) {
                            attachmentBean.composeId = bean.var.id;
                            attachmentBean.from = AttachmentBean.FROM_FORWARD;
                        }
                        composeMessageActivity.attachmentHelper.addAttachment(attachmentBeans);
                    }
                    composeMessageActivity.resetMailContentStatus();
                }
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    //从附件集合，取出所有不是内嵌的附件
    private List<AttachmentBean> getNoInLineAttachments(List<AttachmentBean> attachments) {
        // Returns a new list holding the attachments whose inlined flag is false, in their
        // original order. For example, [a (inlined), b, c (inlined)] gives [b]. A null input gives
        // an empty list, never null.
        List<AttachmentBean> noInLineAttachments = new ArrayList<>();
        if (attachments != null) {
            for (AttachmentBean attachmentBean : attachments) {
                if (!attachmentBean.inlined) {
                    noInLineAttachments.add(attachmentBean);
                }
            }
        }
        return noInLineAttachments;
    }

    /**
     * 发送邮件前的准备
     * 组合发送数据,添加附件信息,添加toAddress,ccAddress,bccAddress
     */
    public void prepareToSendMail(final Account account) {
        // Builds attrs for the message itself and paramsMap for the request around it. attrs is
        // nested into paramsMap under "attrs" before the whole map is serialized.
        final Map<String, Object> paramsMap = new HashMap<>();
        final Map<String, Object> attrs = new HashMap<>();

        //收件人列表
        List<Address> toAddressList = new ArrayList<>();
        // Recipients are read straight from the three address views at send time, so anything
        // typed after entry is included.
        attrs.put("to", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svToView.getMailAddressList()));
        attrs.put("cc", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svCcView.getMailAddressList()));
        attrs.put("bcc", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svBccView.getMailAddressList()));
        try {
            // Attachments come from the JSON string stored under kv_attachment_json and are parsed
            // as a generic List<Object>, so each element is passed on as Gson's map form. An empty
            // string adds no "attachments" key, and a parse error is printed and likewise leaves
            // the key out.
            String attachments = WMKV.getString("kv_attachment_json", "");
            if (!TextUtils.isEmpty(attachments)) {
                List<Object> attachmentJsonObject = new Gson().fromJson(attachments, new TypeToken<List<Object>>() {
                }.getType());
                attrs.put("attachments", attachmentJsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置信件主题
        attrs.put("subject", this.composeMessageActivity.selectMailPanel.mSubjectView.getText().toString());

        // The body is the editor's current HTML, including any quoted text inserted at entry.
        String content = this.composeMessageActivity.mContentView.getHtml();
        attrs.put("content", content);

        //发送邮件的方式
        attrs.put("priority", 3);
        //阅信回执
        if (this.composeMessageActivity.requestReadReceipt) {
            // The key is only present when a read receipt was requested. The false case sends
            // nothing rather than false.
            attrs.put("requestReadReceipt", this.composeMessageActivity.requestReadReceipt);
        }
        //发件人邮箱
        String accountName = WMKV.getString("kv_user_email");
        // Sender data comes from the default account in AccountStore, not from the account
        // argument.
        String accountSetting = AccountStore.getDefaultAccount().accountSettings;
        //如果用户设置发件名
        String senderMail = WMKV.getString("key_sender_mail");
        // A stored sender name overwrites the default account's in-memory fullName before the
        // sender address is built.
        String senderName = WMKV.getString("key_sender_name");
        //如果用户设置了发信名称,设置当前发信人的全名称,和保存在db中的名称保持一致
        if (!TextUtils.isEmpty(senderName)) {
            AccountStore.getDefaultAccount().getUserInfo().fullName = senderName;
        }
        //如果用户上次没有保存
        if (TextUtils.isEmpty(senderMail)) {
            //并且输入邮箱时,没有输入域名后缀
            if (!TextUtils.isEmpty(accountName) && !accountName.contains("@")) {
                //动态拼接域名后缀
                accountName = accountName.concat(EnvConfig.getEmailDomainName());
            }
        } else {
            // Resolution order: a stored senderMail wins over kv_user_email. Without it, a bare
            // name such as "user" gets EnvConfig's domain suffix appended, while "user@x" is kept
            // as is. The accountSettings block below can still replace the result.
            accountName = senderMail;
        }
        //添加发件人信息
        if (!TextUtils.isEmpty(accountSetting)) {
            try {
                // The stored senderMail is written into the settings' username so the settings
                // sent with the mail match the chosen sender. The object is then serialized into
                // attrs as a string.
                JSONObject accountObject = new JSONObject(accountSetting);
                if (!TextUtils.isEmpty(senderMail)) {
                    //修改group的user name
                    accountObject.put("username", senderMail);
                }
                attrs.put("accountSettings", accountObject.toString());
                // getString throws JSONException when "username" is missing. accountSettings is
                // already in attrs by then, so the exception only leaves accountName as resolved
                // above. A non-empty username overrides it.
                String username = accountObject.getString("username");
                if (!TextUtils.isEmpty(username)) {
                    accountName = username;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.e("zh2322", "content=" + content);
        Map<String, String> resultMap = new HashMap<>();
        // Defaults to an immediate send. Scheduling switches it to "schedule".
        String actionName = "deliver";
        //定时邮件
        if (this.composeMessageActivity.isSendOnTime) {
            //添加定时任务,时间格式有，秒数
            attrs.put("scheduleDate", MessageTextUtils.formatDateTime(this.composeMessageActivity.mailSendTime, "yyyy-MM-dd HH:mm:00"));
            // scheduleDate uses the pattern "yyyy-MM-dd HH:mm:00", so seconds are always written
            // as 00. For example, a send time with minutes 09:05 ends in "09:05:00".
            attrs.put("timedsendNotify", "EML");
            actionName = "schedule";
        }
        //加密邮件
        if (this.composeMessageActivity.isEncrypt && !TextUtils.isEmpty(this.composeMessageActivity.encryptPassword)) {
            // Encryption settings go on the outer paramsMap, not on attrs. They are only added
            // when encryption is on and the password is non-empty, so isEncrypt with an empty
            // password adds neither key.
            paramsMap.put("encryptPassword", this.composeMessageActivity.encryptPassword);
            paramsMap.put("savePassword", this.composeMessageActivity.isSavePassword);
        }

        //设置发件人信息
        attrs.put("account", new Address(accountName, WMKV.getString("kv_user_name")).toString());
        paramsMap.put("action", actionName);//发送邮件
        paramsMap.put("autosaveHitCounter", true);
        // Ties the submission to the compose session obtained on entry, so the server updates that
        // session instead of creating a new message.
        paramsMap.put("id", this.composeMessageActivity.composeId);
        paramsMap.put("attrs", attrs);
        // For deliver and schedule, the whole map is serialized to JSON and handed to
        // SendMailService together with the activity's pendingId. The activity then finishes
        // without waiting for the result.
        if ("deliver".equals(actionName) || "schedule".equals(actionName)) {
            // Only the re-edit entry sets WindowUtils.fromPage here, and it must be set before the
            // service starts so that it is already in place when the service runs.
            if ("msg_edit".equals(this.composeMessageActivity.action)) {
                //重新编辑
                WindowUtils.fromPage = 104;
            }
            //交给服务发送邮件
            String sendMsg = new Gson().toJson(paramsMap);
            Intent intent = new Intent(composeMessageActivity, SendMailService.class);
            intent.setAction("action_send");
            intent.putExtra("pending_id", composeMessageActivity.pendingId);
            intent.putExtra("send_msg", sendMsg);
            composeMessageActivity.startService(intent);
            composeMessageActivity.finish();
        } else {
            // When this branch runs, the request goes straight through the presenter, and the
            // callbacks below are responsible for hiding the loading indicator and closing the
            // screen.
            this.composeMessageActivity.composePresenter.composeMessage(account, paramsMap, new OnNetResultListener<ComposeResult>() {

                @Override
                public void onSuccess(ComposeResult result) {
                    composeMessageActivity.hideLoading();
                    if (result.isOk()) {
                        String message;
                        // The toast text depends on isSendOnTime: a scheduled send points the user
                        // to the draft box, and an immediate one reports success.
                        if (composeMessageActivity.isSendOnTime) {
                            message = "定时发送设置成功，可以到草稿箱中查看";
                        } else {
                            message = "邮件发送成功!";
                        }
                        //提示发送结果
                        ToastManager.showToastMessage(composeMessageActivity, message, 1);
                        //如果发送成功，删除草稿箱的内容
                        if (isDraftEditMode()) {
                            // Only a screen opened from the draft box removes its original draft
                            // after success. deleteDraftForComposeSuccessful repeats the same
                            // check.
                            deleteDraftForComposeSuccessful(account);
                        }
                        // Posting on RxBus lets the sent-message list reload without a direct
                        // reference to it.
                        RefreshMessageListEvent event = new RefreshMessageListEvent(EnRefreshMessageListType.SentMessage);
                        //刷新已发送消息列表
                        RxBus.get().post(event);
                        //删除发件数据库记录
                        if (result != null && result.var != null) {
                            // A successful send removes any local failure record stored under the
                            // returned compose id.
                            MessageFailStore.deleteMessage(result.var.id);
                        }
                        composeMessageActivity.finish();
                    } else if (result.isOverFlow()) {
                        // An overflow result shows the server's reason mapped by StringUtil and
                        // closes the screen. A result that is neither ok nor overflow only hides
                        // the loading indicator and keeps the screen open.
                        ToastManager.showToastMessage(composeMessageActivity, StringUtil.getOverFlowReason(result.overflowReason), 1);
                        //关闭页面
                        composeMessageActivity.finish();
                    }
                }

                @Override
                public void onFailure(CustomException result) {
                    composeMessageActivity.hideLoading();
                    // The error text comes from the server code. The callback passed with the
                    // toast opens the draft box over RxBus and only then finishes the activity.
                    String errorMsg = getErrorMessageByCode(result);
                    ToastManager.showErrorMessage(composeMessageActivity, errorMsg, 1, view -> {
                        //到草稿箱列表页面
                        RxBus.get().post(new OpenDraftboxEvent());
                        composeMessageActivity.finish();
                    });
                }
            });
        }
    }

    //是否是草稿进入模式
    public boolean isDraftEditMode() {
        // Both conditions must hold. For example, action "msg_draft" with an empty draftId gives
        // false, so nothing is deleted after sending.
        return "msg_draft".equals(composeMessageActivity.action) && !TextUtils.isEmpty(composeMessageActivity.draftId);
    }

    //删除草稿
    public void deleteDraftForComposeSuccessful(final Account account) {
        // The guard repeats isDraftEditMode so callers can invoke this unconditionally. The delete
        // result is ignored on both success and failure.
        if (!isDraftEditMode()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // Deletes only the draft the screen was opened from, identified by draftId, not the
        // current compose id.
        ids.add(composeMessageActivity.draftId);
        this.composeMessageActivity.composePresenter.deleteMessages(account, ids, new OnNetResultListener<BaseResult>() {

            @Override
            public void onSuccess(BaseResult bean) {
            }

            @Override
            public void onFailure(CustomException error) {
            }
        });
    }

    /**
     * Builds the same recipient, attachment, subject, body and sender data as a send, but without
     * read receipt, scheduling or encryption. It marks the request as a save with savePassword
     * false, then passes it to SendMailService and closes the screen.
     */
    public void prepareToSaveDraft(final Account account) {
        final Map paramsMap = new HashMap<>();
        final Map attrs = new HashMap<>();

        //收件人列表
        List<Address> toAddressList = new ArrayList<>();
        // Recipients are read the same way as when sending, so a draft keeps whatever the address
        // views hold at this moment.
        attrs.put("to", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svToView.getMailAddressList()));
        attrs.put("cc", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svCcView.getMailAddressList()));
        attrs.put("bcc", AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svBccView.getMailAddressList()));
        try {
            // Same attachment handling as a send: an empty or unparsable kv_attachment_json string
            // leaves the "attachments" key out.
            String attachments = WMKV.getString("kv_attachment_json", "");
            if (!TextUtils.isEmpty(attachments)) {
                List attachmentJsonObject = new Gson().fromJson(attachments, new TypeToken<List<Object>>() {
                }.getType());
                attrs.put("attachments", attachmentJsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置信件主题
        attrs.put("subject", this.composeMessageActivity.selectMailPanel.mSubjectView.getText().toString());

        String content = this.composeMessageActivity.mContentView.getHtml();
        attrs.put("content", content);

        //发送邮件的方式
        attrs.put("priority", 3);
        //发件人邮箱
        String accountName = WMKV.getString("kv_user_email");
        // Sender resolution repeats the send path exactly, including the in-memory fullName
        // overwrite and the username override from accountSettings.
        String accountSetting = AccountStore.getDefaultAccount().accountSettings;
        //如果用户设置发件名
        String senderMail = WMKV.getString("key_sender_mail");
        String senderName = WMKV.getString("key_sender_name");
        //如果用户设置了发信名称,设置当前发信人的全名称,和保存在db中的名称保持一致
        if (!TextUtils.isEmpty(senderName)) {
            AccountStore.getDefaultAccount().getUserInfo().fullName = senderName;
        }
        //如果用户上次没有保存
        if (TextUtils.isEmpty(senderMail)) {
            //并且输入邮箱时,没有输入域名后缀
            if (!TextUtils.isEmpty(accountName) && !accountName.contains("@")) {
                //动态拼接域名后缀
                accountName = accountName.concat(EnvConfig.getEmailDomainName());
            }
        } else {
            accountName = senderMail;
        }
        //重写默认邮箱的用户名，有别于默认邮箱时用户名
        if (!TextUtils.isEmpty(accountSetting)) {
            try {
                JSONObject accountObject = new JSONObject(accountSetting);
                if (!TextUtils.isEmpty(senderMail)) {
                    //修改group的user name
                    accountObject.put("username", senderMail);
                }
                attrs.put("accountSettings", accountObject.toString());
                // As in the send path, a missing "username" throws before accountName changes,
                // while accountSettings has already been added to attrs.
                String username = accountObject.getString("username");
                if (!TextUtils.isEmpty(username)) {
                    accountName = username;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //设置发件人信息
        attrs.put("account", new Address(accountName, WMKV.getString("kv_user_name")).toString());
        // The "save" action keeps the message as a draft on the compose id from entry instead of
        // delivering it.
        paramsMap.put("action", "save");//保存草稿
        paramsMap.put("autosaveHitCounter", true);
        paramsMap.put("savePassword", false);
        paramsMap.put("id", this.composeMessageActivity.composeId);
        paramsMap.put("attrs", attrs);
        //使用服务保存草稿
        if ("msg_resume_list".equals(composeMessageActivity.action)) {
            // The fromPage value depends on the entry action: each resume source has its own value
            // and every other action gets 101. It is set before the service is started.
            WindowUtils.fromPage = 107;
        } else if ("msg_resume_preview".equals(composeMessageActivity.action)) {
            WindowUtils.fromPage = 108;
        } else {
            WindowUtils.fromPage = 101;
        }
        Intent intent = new Intent(composeMessageActivity, SendMailService.class);
        //来自草稿箱时编辑原草稿
        if ("msg_draft".equals(composeMessageActivity.action)) {
            // Only a draft-box entry uses action_edit_draft and passes draft_id. Every other entry
            // saves through action_save_draft without it.
            intent.setAction("action_edit_draft");
            intent.putExtra("draft_id", composeMessageActivity.draftId);
        } else {
            intent.setAction("action_save_draft");
        }
        // pendingId is sent on both paths, so the service receives it whether the draft is edited
        // or newly saved.
        intent.putExtra("pending_id", composeMessageActivity.pendingId);
        intent.putExtra("send_msg", new Gson().toJson(paramsMap));
        composeMessageActivity.startService(intent);
        // The activity closes right after handing off the JSON. The save result is left to the
        // service.
        composeMessageActivity.finish();
    }

    //保存数据库
    public void savePending(String pendingId, int from) {
        // Snapshots the current screen into a MessagePendingBean and stores it as a
        // MessageFailEntity keyed by pendingId, with the caller's from value as its type and
        // LOCAL_ERROR as its error code.
        MessagePendingBean pendingBean = new MessagePendingBean();
        pendingBean.to = AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svToView.getMailAddressList());
        pendingBean.cc = AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svCcView.getMailAddressList());
        pendingBean.bcc = AddressUtils.getAddressList(this.composeMessageActivity.selectMailPanel.svBccView.getMailAddressList());
        pendingBean.subject = this.composeMessageActivity.selectMailPanel.mSubjectView.getText().toString();
        pendingBean.content = this.composeMessageActivity.mContentView.getHtml();
        // The attachment list is stored as the raw kv_attachment_json string, not parsed, so it
        // round-trips unchanged.
        pendingBean.attachmentJson = WMKV.getString("kv_attachment_json", "");

        String pendingJson = new Gson().toJson(pendingBean);
        // The same pendingJson is passed to the constructor and set again as content, so both hold
        // the full snapshot.
        MessageFailEntity failEntity = new MessageFailEntity(pendingId, pendingJson);
        failEntity.setOnlineEmail(WMKV.getString("kv_user_email", ""));
        failEntity.setType(from);
        failEntity.setContent(pendingJson);
        failEntity.setErrorCode("LOCAL_ERROR");
        Map<String, Object> displayMap = new HashMap<>();
        // The display row uses the first To address. An empty list gives "", which is then passed
        // to the contact lookup for the name.
        String toEmail = pendingBean.to.isEmpty() ? "" : pendingBean.to.get(0);
        // The name is resolved through the default account's contacts, with the user's own email
        // and an empty string as the other arguments.
        displayMap.put("name", AccountStore.getDefaultAccount().getUserContact().getDisplayName(toEmail, AccountStore.getDefaultAccount().getUserInfo().getEmail(), ""));
        displayMap.put("email", toEmail);
        displayMap.put("subject", this.composeMessageActivity.selectMailPanel.mSubjectView.getText().toString());
        // Records the save time in epoch milliseconds for the display row.
        displayMap.put("time", System.currentTimeMillis());
        failEntity.setDisplay(new Gson().toJson(displayMap));
        MessageFailStore.insertMessage(failEntity);
    }

    //根据错误码获取发信失败的提示信息
    private String getErrorMessageByCode(CustomException e) {
        // A missing tempResult becomes the empty code, which selects the generic message with the
        // service address. An unknown code such as "X1" gives the same message with "(X1)"
        // inserted, and the two max-file-size codes share one text.
        String code = e.tempResult == null ? "" : e.tempResult.code;
        // The customer service address is derived from the default account's email and is only
        // used by the two fallback messages.
        String serviceEmail = MailUtil.getCustomerServiceEmailByEmail(AccountStore.getDefaultAccount().getUserInfo().getEmail());
        switch (code) {
            case "pref_quot"://用户的磁盘空间上限不足或没有权限
                return "邮箱容量已满";
            case "pref_netfolder_max_file_count"://使用个人空间上传文件数量已达上限/没有权限
                return "文件上传失败，个人空间数量超过限制";
            case "pref_netfolder_max_file_size"://使用个人空间上传文件大小超过单个文件大小上限/没有权限
                return "文件上传失败，超过单个文件大小限制";
            case "pref_netfolder_quota"://使用个人空间上传文件占用的空间无法增大/没有权限
                return "文件上传失败，个人空间剩余容量不足";
            case "pref_trs_max_file_size"://使用云附件上传文件大小超过单个文件大小上限/没有权限
                return "文件上传失败，超过单个文件大小限制";
            case "pref_trs_max_file_count"://使用云附件上传文件数量超过个数上限/没有权限
                return "文件上传失败，云附件数量超过限制";
            case "pref_smtp_max_send_mail_size"://该封信体积太大，无法送达
                return "信件大小超过限制";
            case "pref_smtp_max_num_rcpts"://收件人数过多/没有权限
                return "收件人数超过限制";
            case "FA_MTA_USER_QUERTER_FROM_EXCEED"://短时间内发信过多
                return "短时间内发信过多，请稍后再试";
            case "FA_MTA_USER_TODAY_FROM_EXCEED"://今天发送邮件的数量过多
                return "您今天发送邮件数量过多，请明日再试";
            case "FA_MTA_USER_QUERTER_RCPT_EXCEED"://短时间内发送对象过多
                return "短时间发送对象过多，请稍候再试";
            case "FA_MTA_USER_TODAY_RCPT_EXCEED"://今天发送对象过多
                return "您今天发送对象过多，请明日再试";
            case "":
                return "发信失败，请联系" + serviceEmail;
            default:
                return "发信失败(" + code + ")，请联系" + serviceEmail;
        }
    }
}
