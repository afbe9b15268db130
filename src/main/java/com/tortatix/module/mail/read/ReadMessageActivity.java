/*
 * Shows one mail message. initView reads the id, the list of neighbouring ids and the origin flag
 * from the Intent. getMessageInfo then fetches the summary, readMessage loads the content from the
 * local store or the server, and refreshView pushes both into the child views. The static msgId
 * holds the id that every request uses. mMsgId keeps this instance's own copy, and onResume writes
 * it back into the static. pre and next move through messageInfoList and run the same fetch chain
 * again. Fetched content is cached through saveDB as Gson JSON, and pressing back posts a
 * RefreshMessageListEvent.
 */
package com.tortatix.module.mail.read;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.RefreshBadgeCountEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageDecryptResult;
import com.tortatix.lib.base.model.mail.MessageFlags;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.widget.consecutivescroller.ConsecutiveScrollerLayout;
import com.tortatix.lib.base.widget.webview.BaseWebView;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.entity.MessageItemEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.view.MessageAttachmentView;
import com.tortatix.module.mail.read.view.MessageBottomView;
import com.tortatix.module.mail.read.view.MessageContentView;
import com.tortatix.module.mail.read.view.MessageControlView;
import com.tortatix.module.mail.read.view.MessageDecryptView;
import com.tortatix.module.mail.read.view.MessageHeaderView;
import com.tortatix.module.mail.read.view.MessageRecallView;
import com.tortatix.module.mail.read.view.MessageReceiptView;
import com.tortatix.module.mail.read.view.NavigationView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 邮件阅读界面
 */
public class ReadMessageActivity extends BaseActivity {

    private NavigationView navigationView;
    private MessageHeaderView messageHeaderView;
    private ConsecutiveScrollerLayout scrollContainer;
    private MessageContentView messageContentView;
    private MessageControlView messageControlView;
    private MessageAttachmentView messageAttachmentView;
    private MessageReceiptView messageReceiptView;
    private MessageRecallView messageRecallView;
    private MessageDecryptView messageDecryptView;
    private MessageBottomView messageBottomView;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_read_message;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initView ends by calling getMessageInfo, which dereferences readMessagePresenter, so
        // this must run before initView.
        readMessagePresenter = new ReadMessagePresenter(mCompositeSubscription);
    }

    /**
     * The content view receives only messageContent. The recall view is not refreshed here and is
     * updated only through refreshRecallStatus.
     */
    public void refreshView() {
        navigationView.refreshView(messageContent, messageInfo);
        messageHeaderView.refreshView(messageContent, messageInfo);
        messageContentView.refreshView(messageContent);
        messageControlView.refreshView(messageContent, messageInfo);
        messageAttachmentView.refreshView(messageContent, messageInfo);
        messageReceiptView.refreshView(messageContent, messageInfo);
        messageDecryptView.refreshView(messageContent, messageInfo);
        messageBottomView.refreshView(messageContent, messageInfo);
    }

    public void refreshRecallStatus(ArrayList<RecallMailResult.RecallStatus> recallStatusList) {
        messageRecallView.refreshView(recallStatusList);
    }

    private void setWindowTitle(String title) {
        navigationView.setTitle(title);
    }

    private RelativeLayout messageNetWorkErrorView;
    private Button mRetryButton;
    public MessageInfo messageInfo;
    //邮件id
    public static String msgId;
    private String mMsgId;
    /**
     * 当前邮件是否是从收件箱路由过来的
     */
    private boolean isFromReceiveList;
    public ReadMessagePresenter readMessagePresenter;
    private List<Attachment> mData = new ArrayList<>();
    private MessageContent messageContent;
    /**
     * 邮件列表,用于向上或者向下浏览邮件时使用
     */
    public List<String> messageInfoList;

    @Override
    protected void initView() {
        navigationView = findViewById(R.id.message_nav_view);
        messageHeaderView = findViewById(R.id.message_header_view);
        scrollContainer = findViewById(R.id.scroll_view);
        messageContentView = findViewById(R.id.message_content_view);
        messageControlView = findViewById(R.id.message_control_view);
        messageAttachmentView = findViewById(R.id.message_attachment_view);
        messageAttachmentView.findViewById(R.id.attachments);
        messageReceiptView = findViewById(R.id.message_receipt_view);
        messageRecallView = findViewById(R.id.message_recall_view);
        messageDecryptView = findViewById(R.id.message_decript_view);
        messageBottomView = findViewById(R.id.message_bottom_view);
        messageNetWorkErrorView = findViewById(R.id.network_error_container);
        mRetryButton = findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(v -> getMessageInfo());
        // Keeps the window title empty while the subject line is on screen and shows the subject
        // once it scrolls away. No title is set until messageInfo has loaded.
        scrollContainer.setOnVerticalScrollChangeListener((scrollView, scrollX, scrollY, oldScrollY) -> {
            if (ReadMessageActivity.isVisibleLocal(messageHeaderView.getSubjectView())) {
                //如果subjectView露出屏幕，则title为空
                setWindowTitle("");
            } else {
                if (messageInfo != null) {
                    setWindowTitle(messageInfo.subject);
                }
            }
        });
        // webView must be assigned before setTextSize, which dereferences it.
        webView = messageContentView.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Lets the scroll container re-measure as the page loads, since the WebView's
                // height keeps changing while content arrives.
                scrollContainer.checkLayoutChange();
            }
        });
        setTextSize();
        if (getIntent() != null) {
            // When there is no "id" extra, msgId keeps the value left by an earlier instance.
            if (getIntent().hasExtra("id")) {
                msgId = getIntent().getStringExtra("id");
            }
            if (getIntent().hasExtra("msg_list")) {
                messageInfoList = (List<String>) getIntent().getSerializableExtra("msg_list");
            }
            if (getIntent().hasExtra("from_receive_list")) {
                isFromReceiveList = getIntent().getBooleanExtra("from_receive_list", false);
            } else {
                isFromReceiveList = false;
            }
        }

        // Snapshot of this instance's id, used later by onResume.
        mMsgId = msgId;
        getMessageInfo();
    }

    @Subscribe
    public void showFloatWindow(FloatWindowEvent event) {
        // Event types other than the three handled here are ignored.
        switch (event.type) {
            case FloatWindowEvent.STATUS_SENDING:
                WindowUtils.addSendingWindow(this);
                break;
            case FloatWindowEvent.STATUS_SUCCESS:
                WindowUtils.addSuccessWindow(this);
                break;
            case FloatWindowEvent.STATUS_FAIL:
                WindowUtils.addFailWindow(this);
                break;
        }
    }

    private BaseWebView webView;

    private void setTextSize() {
        // Falls back to 100 when nothing is stored. A stored value of 120 makes setTextZoom render
        // the page text at 120 percent.
        int textSize = WMKV.getInt("key_text_size", 100);
        webView.getSettings().setTextZoom(textSize);
    }

    /**
     * 是否露出屏幕
     */
    public static boolean isVisibleLocal(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        // The view counts as visible when the bottom edge of its visible rectangle is below the
        // top of its own coordinates.
        if (rect.bottom > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void doHandlerBackPress() {
        //通知收件箱界面刷新
        RxBus.get().post(new RefreshMessageListEvent(EnRefreshMessageListType.ReadMessage, msgId, messageInfo));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base class has handled back, then calls finish itself as well.
        doHandlerBackPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another ReadMessageActivity opened on top may have overwritten the static id. Restoring
        // it here makes later requests target this screen's message.
        msgId = mMsgId;
    }

    /**
     * 设置标签
     */
    public void setTagView(final int position) {
        messageContentView.setTagView(position);
    }

    public CompositeDisposable getSubscription() {
        return mCompositeSubscription;
    }

    /**
     * 获取邮件id
     */
    public String getMsgId() {
        // Returns the shared static value, not this instance's mMsgId.
        return msgId;
    }

    /**
     * 获取当前的MessageInfo内容
     */
    public MessageInfo getCurrentMessageInfo() {
        return messageInfo;
    }

    /**
     * 当前邮件是否是从收件箱路由过来的
     */
    public boolean getFromReceiveList() {
        return isFromReceiveList;
    }

    /**
     * 更新已读回执状态
     *
     * @param isRead 是否需要发送已读回执。
     */
    private void updateMessageReceiptStatus(boolean isRead) {
        if (isRead) {
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> dispositionInfo = new HashMap<>();
            dispositionInfo.put("mode", "manual");
            dispositionInfo.put("type", "displayed");
            params.put("id", msgId);
            params.put("dispositionInfo", dispositionInfo);
            showLoading();
            readMessagePresenter.sendMessageReceipt(null, params, new OnNetResultListener<BaseResult>() {
                @Override
                public void onFailure(CustomException e) {
                    hideLoading();
                    messageNetWorkErrorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(BaseResult result) {
                    hideLoading();
                    //手动更新本地状态
                    messageContent.setRequestReadReceipt(false);
                    messageReceiptView.refreshView(messageContent, messageInfo);
                    //入库
                    saveDB(msgId, messageContent);
                }
            });
        } else {
            messageContent.requestReadReceipt = false;
            saveDB(msgId, messageContent);
        }
    }

    /**
     * 输入密码后解密
     */
    private void decryptMessageContent() {
        Map<String, Object> params = new HashMap<>();
        //过滤邮件head中的信息
        params.put("filterHeads", true);
        //过滤图片
        params.put("filterImages", false);
        //过滤链接
        params.put("filterLinks", false);
        //邮件id
        params.put("id", msgId);
        //邮件返回格式：both,html,text
        params.put("mode", "both");
        //是否代理图片
        params.put("proxyImage", false);
        params.put("password", messageDecryptView.getInputPwd());
        showLoading();
        readMessagePresenter.decryptMessageContent(null, params, new OnNetResultListener<MessageDecryptResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageDecryptView.setErrorMessage(e.msg);
            }

            @Override
            public void onSuccess(MessageDecryptResult result) {
                hideLoading();
                messageDecryptView.setVisibility(View.GONE);
                if (result != null && result.var != null) {
                    messageContent.setAttachments(result.var.attachments);
                    messageContent.setHtml(result.var.html);
                    refreshView();
                    //入库
                    saveDB(msgId, messageContent);
                }
            }
        });
    }

    /**
     * 获取邮件的摘要信息
     */
    private void getMessageInfo() {
        // Hides the error panel before each attempt, so the retry button's call clears a previous
        // failure.
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> params = new HashMap<>();
        //窗口数量,就是一次获取多少个邮件摘要
        params.put("summaryWindowSize", 1);
        //是否需要返回标签
        params.put("returnTag", true);
        //通过什么排序 按时间
        params.put("order", "receivedDate");
        //倒序排列
        params.put("desc", true);
        List<Object> ids = new ArrayList<>();
        ids.add(msgId);
        // Sent as an Object array here, while markRead sends its ids as a List.
        params.put("ids", ids.toArray());
        readMessagePresenter.getMessageInfo(null, params, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // A result that is not ok, or is empty, only hides loading. No error panel is
                // shown and the screen stays as it was.
                if (result.isOk()) {
                    if (result.var != null && !result.var.isEmpty()) {
                        //只取第一个
                        messageInfo = result.var.get(0);
                        //获取邮件内容
                        readMessage();
                    }
                }
            }
        });
    }

    /**
     * 获取邮件内容
     */
    private void readMessage() {
        if (messageInfo != null) {
            // Marks the summary read locally before any server call. This assumes getFlags returns
            // a non-null object.
            MessageFlags messageFlags = messageInfo.getFlags();
            messageFlags.setRead(true);
            messageInfo.setFlags(messageFlags);
        }
        //从本地查询邮件内容有没有
        MessageTextEntity messageTextEntity = LocalDBStore.getMessageContentById(msgId);
        // A cache hit with JSON that parses renders the message and returns without a network
        // call. A row whose JSON parses to null falls through to the server request.
        if (messageTextEntity != null) {
            messageContent = new Gson().fromJson(messageTextEntity.getText(), MessageContent.class);
            if (messageContent != null) {
                refreshView();
                markRead();
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", msgId);
        //邮件返回格式：both,html,text
        params.put("mode", "html");
        //过滤图片
        params.put("filterImages", false);
        //过滤链接
        params.put("filterLinks", false);
        //是否代理图片
        params.put("proxyImage", false);
        //去掉head部分
        params.put("filterHeads", true);
        //邮件内容自动填充发件人名称
        params.put("autoName", true);
        //是否自动加入已读标签
        params.put("markRead", true);
        //去掉css
        params.put("filterStylesheets", true);
        params.put("stripContentTrs", true);
        //需要返回的邮件头
        Map<String, String> messageHeaderFilterList = new HashMap<>();
        // Four header names, each paired with a one-letter value sent to the server as is.
        messageHeaderFilterList.put("Resent-From", "A");
        messageHeaderFilterList.put("Resent-Date", "D");
        messageHeaderFilterList.put("Sender", "A");
        messageHeaderFilterList.put("X-Virtual-User", "S");
        params.put("returnHeaders", messageHeaderFilterList);
        readMessagePresenter.readMessage(null, params, new OnNetResultListener<MessageContentResult>() {
            @Override
            public void onFailure(CustomException e) {
                // Loading was already hidden by getMessageInfo, so failure here only shows the
                // retry panel.
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MessageContentResult result) {
                // On success the content is rendered, marked read and cached, so the next open of
                // this id takes the local path above.
                if (result.isOk()) {
                    messageContent = result.var;

                    //更新界面
                    refreshView();
                    //标记已读
                    markRead();
                    //入库
                    saveDB(msgId, messageContent);
                }
            }
        });
    }

    /**
     * 存入数据库
     */
    private void saveDB(String id, MessageContent messageContentStr) {
        MessageTextEntity messageTextEntity = new MessageTextEntity();
        messageTextEntity.setId(id);
        messageTextEntity.setText(new Gson().toJson(messageContentStr));
        // Keyed by the message id. The stored text is the Gson JSON of the whole MessageContent,
        // which readMessage parses back.
        LocalDBStore.insertMessageContent(messageTextEntity);
    }

    /**
     * 从本地库查找邮件摘要
     */
    public MessageInfo findMessageInfo() {
        MessageInfo info = null;
        // Returns null when no local row exists for the current msgId.
        MessageItemEntity messageItemEntity = LocalDBStore.getMessageById(msgId);
        if (messageItemEntity != null) {
            info = new Gson().fromJson(messageItemEntity.getContent(), MessageInfo.class);
        }
        return info;
    }

    /**
     * 标记已读(不需要返回实体类)
     */
    public void markRead() {
        Map<String, Object> params = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        // The ids are sent as a List holding only the current message id, with the read flag
        // nested under attrs.flags.
        params.put("ids", ids);
        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        flags.put("read", true);
        attrs.put("flags", flags);
        params.put("attrs", attrs);
        readMessagePresenter.updateMessageInfos(null, params, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // Dereferences messageInfo without a null check. Both callers of markRead run only
                // after getMessageInfo has set it.
                MessageFlags messageFlags = messageInfo.getFlags();
                messageFlags.setRead(true);
                messageInfo.setFlags(messageFlags);
                messageHeaderView.refreshView(messageContent, messageInfo);
                // Posted only after the server confirms the read flag, so a failed request leaves
                // badge counts unchanged.
                RxBus.get().post(new RefreshBadgeCountEvent());
            }

            @Override
            public void onFailure(CustomException e) {
                //do nothing
            }
        });
    }

    public void showMoreOptions() {
        messageBottomView.showMoreOptions();
    }

    /**
     * 只保留viewType为0的项
     */
    private List<MessageInfo> convertMessageInfoList(List<MessageInfo> originalList) {
        List<MessageInfo> newList = new ArrayList<>();
        for (int i = 0; i < originalList.size(); i++) {
            MessageInfo messageInfo = originalList.get(i);
            if (messageInfo.viewType == 0) {
                newList.add(messageInfo);
            }
        }
        return newList;
    }

    /**
     * 上一封邮件
     */
    public void pre() {
        if (messageInfoList != null) {
            // index ends at the position of msgId, or at the list size when msgId is absent. With
            // [A,B,C] and msgId B, index is 1 and A is loaded. If msgId is absent, index is 3 and
            // C is loaded.
            int index = 0;
            Iterator<String> iterator = messageInfoList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (id.equals(msgId)) {
                    break;
                }
                ++index;
            }
            if (index > 0) {
                msgId = messageInfoList.get(index - 1);
                mMsgId = msgId;
                // Both the static and the instance id move together, so onResume restores the
                // newly shown message.
                getMessageInfo();
            }
        }
    }

    /**
     * 下一封邮件
     */
    public void next() {
        if (messageInfoList != null) {
            int index = 0;
            Iterator<String> iterator = messageInfoList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (id.equals(msgId)) {
                    break;
                }
                ++index;
            }
            // With [A,B,C] and msgId B, index is 1, which is below 2, so C is loaded. If msgId is
            // absent, index is 3 and nothing happens.
            if (index < messageInfoList.size() - 1) {
                msgId = messageInfoList.get(index + 1);
                mMsgId = msgId;
                getMessageInfo();
            }
        }
    }

    /**
     * 是否有上一封
     */
    public boolean hasPre() {
        if (messageInfoList == null) {
            return false;
        }
        // Compares by value with the first id. With [A,B,C], msgId A gives false and B gives true.
        return !msgId.equals(messageInfoList.get(0));
    }

    /**
     * 是否有下一封
     */
    public boolean hasNext() {
        if (messageInfoList == null) {
            return false;
        }
        // Compares with the last id. With [A,B,C], msgId C gives false.
        return !msgId.equals(messageInfoList.get(messageInfoList.size() - 1));
    }

    /**
     * 编辑标签 重新刷一下messageInfo
     */
    private void refreshTag() {
        // Sends the same summary query as getMessageInfo but only refreshes the header tags. It
        // does not reload the content.
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> params = new HashMap<>();
        //窗口数量,就是一次获取多少个邮件摘要
        params.put("summaryWindowSize", 1);
        //是否需要返回标签
        params.put("returnTag", true);
        //通过什么排序 按时间
        params.put("order", "receivedDate");
        //倒序排列
        params.put("desc", true);
        List<Object> ids = new ArrayList<>();
        ids.add(msgId);
        params.put("ids", ids.toArray());
        readMessagePresenter.getMessageInfo(null, params, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                if (result.isOk()) {
                    if (result.var != null && !result.var.isEmpty()) {
                        messageInfo = result.var.get(0);
                        if (messageInfo != null) {
                            messageHeaderView.refreshTag(messageInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact pair of request code and result code triggers a tag refresh. Every other
        // result is ignored here.
        if (requestCode == 110 && resultCode == 222) {
            refreshTag();
        }
    }
}
