/*
 * Displays one mail message and lets the user step to neighbouring messages. Loading runs in a
 * fixed order: getMessageInfo fetches the summary for msgId, then readMessage takes the body from
 * the local database if a cached copy parses, or else asks the server for it. Both paths end in
 * refreshView and markRead. A body fetched from the server is stored back as JSON through saveDB,
 * so a later visit can skip the network. The fields msgId, messageInfo and messageContent are
 * shared by every step, and pre and next restart the chain by replacing msgId.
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
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.event.RefreshBadgeCountEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageDecryptResult;
import com.tortatix.lib.base.model.mail.MessageFlags;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.lib.base.ui.BaseActivity;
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
import java.util.List;
import java.util.Map;

@Deprecated
public class ReadMessageThreadActivity extends BaseActivity {
    private NavigationView navigationView;
    private ConsecutiveScrollerLayout scrollContainer;
    private MessageControlView messageControlView;
    private MessageHeaderView messageHeaderView;
    private MessageAttachmentView messageAttachmentView;
    private MessageReceiptView messageReceiptView;
    private MessageRecallView messageRecallView;
    private MessageDecryptView messageDecryptView;
    private MessageBottomView messageBottomView;
    private MessageContentView messageContentView;
    private BaseWebView webView;
    /**
     * The id of the message this screen shows. pre() and next() overwrite it, and every request
     * reads it when it is built.
     */
    public String msgId;
    private RelativeLayout messageNetWorkErrorView;
    private Button mRetryButton;
    public ReadMessagePresenter readMessagePresenter;
    /**
     * Summary of the current message from the list request. Its flags are set to read locally
     * before the body loads, and again after the server confirms the read flag.
     */
    public MessageInfo messageInfo;
    /**
     * Ordered ids from the "msg_list" extra that pre, next, hasPre and hasNext walk through. It is
     * null when the extra is absent, which turns navigation off.
     */
    public List<String> messageInfoList;
    /**
     * Body of the current message, taken from the local cache or the server. refreshView and
     * saveDB both read it.
     */
    private MessageContent messageContent;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_read_message;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter receives the activity's CompositeDisposable, the same container that
        // getSubscription hands out.
        readMessagePresenter = new ReadMessagePresenter(mCompositeSubscription);
    }

    /**
     * Pushes the current body and summary into each subview. The receipt view is not refreshed
     * here, and the recall view is refreshed only through refreshRecallStatus.
     */
    public void refreshView() {
        navigationView.refreshView(messageContent, messageInfo);
        messageHeaderView.refreshView(messageContent, messageInfo);
        messageContentView.refreshView(messageContent);
        messageControlView.refreshView(messageContent, messageInfo);
        messageAttachmentView.refreshView(messageContent, messageInfo);
        messageDecryptView.refreshView(messageContent, messageInfo);
        messageBottomView.refreshView(messageContent, messageInfo);
    }

    /**
     * Recall status arrives apart from the body and goes only to the recall view.
     */
    public void refreshRecallStatus(ArrayList<RecallMailResult.RecallStatus> recallStatuses) {
        messageRecallView.refreshView(recallStatuses);
    }

    private void setWindowTitle(String title) {
        navigationView.setTitle(title);
    }

    @Override
    protected void initView() {
        navigationView = findViewById(R.id.message_nav_view);
        messageHeaderView = findViewById(R.id.message_header_view);
        scrollContainer = findViewById(R.id.scroll_view);
        messageContentView = findViewById(R.id.message_content_view);
        messageControlView = findViewById(R.id.message_control_view);
        messageAttachmentView = findViewById(R.id.message_attachment_view);
        messageReceiptView = findViewById(R.id.message_receipt_view);
        messageRecallView = findViewById(R.id.message_recall_view);
        messageDecryptView = findViewById(R.id.message_decript_view);
        messageBottomView = findViewById(R.id.message_bottom_view);
        messageNetWorkErrorView = findViewById(R.id.network_error_container);

        mRetryButton = findViewById(R.id.retry_button);
        // Retry reruns the whole load chain. getMessageInfo hides the error view before it starts.
        mRetryButton.setOnClickListener(v -> getMessageInfo());

        // The title bar stays empty while the subject in the header is on screen, and shows the
        // subject once it scrolls away, so the subject is not shown twice. Before the summary
        // arrives, messageInfo is null and the title is left unchanged.
        scrollContainer.setOnVerticalScrollChangeListener((scrollView, scrollX, scrollY, oldScrollY) -> {
            if (isVisibleLocal(messageHeaderView.getSubjectView())) {
                setWindowTitle("");
            } else if (messageInfo != null) {
                setWindowTitle(messageInfo.subject);
            }
        });

        webView = messageContentView.findViewById(R.id.webView);
        // Each progress step asks the scroller to recheck its layout, since the page changes while
        // it loads inside the stacked scroll container.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                scrollContainer.checkLayoutChange();
            }
        });

        // Must follow the webView lookup above, because setTextSize configures that view.
        setTextSize();

        // If the "id" extra is absent, msgId stays null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("id")) {
                msgId = getIntent().getStringExtra("id");
            }
            if (getIntent().hasExtra("msg_list")) {
                messageInfoList = (List<String>) getIntent().getSerializableExtra("msg_list");
            }
        }
        // Loading starts only after msgId and the id list have been read from the intent, since
        // the request is built from msgId.
        getMessageInfo();
    }

    private void setTextSize() {
        // The stored value is the WebView text zoom in percent, and it is 100 when nothing is
        // saved. For example, 150 renders text at one and a half times the normal size.
        int textZoom = WMKV.getInt("key_text_size", 100);
        webView.getSettings().setTextZoom(textZoom);
    }

    /**
     * Counts a view as visible while the bottom edge of the rectangle filled by
     * getLocalVisibleRect is above zero. The rectangle starts at all zeros, in the view's own
     * coordinates.
     */
    public static boolean isVisibleLocal(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect.bottom > 0;
    }

    public void doHandlerBackPress() {
        // Tells listeners which message was shown last, with its summary and read flag. It uses
        // the msgId that is current after any pre or next steps.
        RxBus.get().post(new RefreshMessageListEvent(EnRefreshMessageListType.ReadMessage, msgId, messageInfo));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doHandlerBackPress();
    }

    public void setTagView(int themeColor) {
        messageContentView.setTagView(themeColor);
    }

    public CompositeDisposable getSubscription() {
        return this.mCompositeSubscription;
    }

    public String getMsgId() {
        return msgId;
    }

    private void updateMessageReceiptStatus(boolean isNeedSend) {
        if (isNeedSend) {
            Map<String, Object> request = new HashMap<>();
            Map<String, String> option = new HashMap<>();
            option.put("mode", "manual");
            option.put("type", "displayed");
            request.put("id", msgId);
            request.put("dispositionInfo", option);
            showLoading();
            readMessagePresenter.sendMessageReceipt(null, request, new OnNetResultListener<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    hideLoading();
                    messageContent.setRequestReadReceipt(false);
                    saveDB(msgId, messageContent);
                }

                @Override
                public void onFailure(CustomException e) {
                    hideLoading();
                    messageNetWorkErrorView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            messageContent.requestReadReceipt = false;
            saveDB(msgId, messageContent);
        }
    }

    private void decryptMessageContent() {
        Map<String, Object> request = new HashMap<>();
        request.put("filterHeads", true);
        request.put("filterImages", false);
        request.put("filterLinks", false);
        request.put("id", msgId);
        request.put("mode", "both");
        request.put("proxyImage", false);
        request.put("password", messageDecryptView.getInputPwd());
        showLoading();
        readMessagePresenter.decryptMessageContent(null, request, new OnNetResultListener<MessageDecryptResult>() {
            @Override
            public void onSuccess(MessageDecryptResult result) {
                hideLoading();
                messageDecryptView.setVisibility(View.GONE);
                if (result == null || result.var == null) {
                    return;
                }
                messageContent.setAttachments(result.var.attachments);
                messageContent.setHtml(result.var.html);
                refreshView();

                saveDB(msgId, messageContent);
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageDecryptView.setErrorMessage(e.msg);
            }
        });
    }

    /**
     * First step of loading: asks for the summary of msgId alone, with a summary window of one. A
     * successful but empty result only hides the loading indicator and leaves the screen as it
     * was, without the error view.
     */
    private void getMessageInfo() {
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> request = new HashMap<>();
        request.put("summaryWindowSize", 1);
        request.put("returnTag", true);
        request.put("order", "receivedDate");
        request.put("desc", true);
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        // The ids go out as an Object array through toArray, while markRead sends the List itself.
        request.put("ids", ids.toArray());

        readMessagePresenter.getMessageInfo(null, request, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                if (result.isOk() && result.var != null && !result.var.isEmpty()) {
                    messageInfo = result.var.get(0);
                    readMessage();
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Second step of loading. It marks the summary read locally first, then prefers the cached
     * body. The server is asked only when no cache row exists or its JSON parses to null.
     */
    private void readMessage() {
        if (messageInfo != null) {
            MessageFlags flags = messageInfo.getFlags();
            flags.setRead(true);
            messageInfo.setFlags(flags);
        }

        MessageTextEntity messageTextEntity = LocalDBStore.getMessageContentById(msgId);
        if (messageTextEntity != null) {
            messageContent = new Gson().fromJson(messageTextEntity.getText(), MessageContent.class);
            if (messageContent != null) {
                // A cached body returns early and skips the server request, so markRead is what
                // sends the read flag in this path.
                refreshView();
                markRead();
                return;
            }
        }

        // Request for the HTML body with images and links unfiltered and markRead set.
        // returnHeaders maps each extra header name to a one-letter code, passed as given.
        Map<String, Object> request = new HashMap<>();
        request.put("id", msgId);
        request.put("mode", "html");
        request.put("filterImages", false);
        request.put("filterLinks", false);
        request.put("proxyImage", false);
        request.put("filterHeads", true);
        request.put("autoName", true);
        request.put("markRead", true);
        Map<String, String> returnHeaders = new HashMap<>();
        returnHeaders.put("Resent-From", "A");
        returnHeaders.put("Resent-Date", "D");
        returnHeaders.put("Sender", "A");
        returnHeaders.put("X-Virtual-User", "S");
        request.put("returnHeaders", returnHeaders);
        // Captures the id now, so the response is saved under the message it was requested for,
        // even if pre or next has replaced msgId before it arrives.
        final String requestId = msgId;
        readMessagePresenter.readMessage(null, request, new OnNetResultListener<MessageContentResult>() {
            @Override
            public void onSuccess(MessageContentResult result) {
                // Only an ok result replaces messageContent. After that, the view, the server read
                // flag and the cache are updated in that order. A failure shows the error view
                // instead.
                if (result.isOk()) {
                    messageContent = result.var;
                    refreshView();
                    markRead();

                    saveDB(requestId, messageContent);
                }
            }

            @Override
            public void onFailure(CustomException e) {
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Serializes the whole body to JSON with Gson under the given id. readMessage parses the same
     * text back by the same id, so both sides must keep one format.
     */
    private void saveDB(String id, MessageContent messageContent) {
        MessageTextEntity messageTextEntity = new MessageTextEntity();
        messageTextEntity.setId(id);
        messageTextEntity.setText(new Gson().toJson(messageContent));
        LocalDBStore.insertMessageContent(messageTextEntity);
    }

    /**
     * Looks up the cached list entry for msgId and parses its JSON into a summary. It returns null
     * when no row exists.
     */
    public MessageInfo findMessageInfo() {
        MessageItemEntity messageItemEntity = LocalDBStore.getMessageById(msgId);
        if (messageItemEntity != null) {
            return new Gson().fromJson(messageItemEntity.getContent(), MessageInfo.class);
        }
        return null;
    }

    /**
     * Sends a flag update that sets read to true for msgId alone. Only on success does it update
     * the local flags, redraw the header and post a RefreshBadgeCountEvent so that unread counts
     * elsewhere can refresh. Failures are ignored.
     */
    public void markRead() {
        Map<String, Object> request = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        request.put("ids", ids);
        Map<String, Map<String, Boolean>> attrs = new HashMap<>();
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("read", true);
        attrs.put("flags", flags);
        request.put("attrs", attrs);
        readMessagePresenter.updateMessageInfos(null, request, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                MessageFlags flags = messageInfo.getFlags();
                flags.setRead(true);
                messageInfo.setFlags(flags);
                messageHeaderView.refreshView(messageContent, messageInfo);
                RxBus.get().post(new RefreshBadgeCountEvent());
            }

            @Override
            public void onFailure(CustomException e) {
            }
        });
    }

    public void showMoreOptions() {
        messageBottomView.showMoreOptions();
    }

    private List<MessageInfo> convertMessageInfoList(List<MessageInfo> threadList) {
        List<MessageInfo> result = new ArrayList<>();
        for (MessageInfo info : threadList) {
            if (info.viewType == 0) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Finds the position of msgId by a linear scan and moves one step back. With ids [a, b, c] and
     * msgId b, the scan stops at index 1, so msgId becomes a and the load chain restarts. If msgId
     * is not in the list, the index ends equal to the list size, so the last id is chosen.
     */
    public void pre() {
        if (messageInfoList != null) {
            int index = 0;
            for (String infoId : messageInfoList) {
                if (infoId.equals(msgId)) {
                    break;
                }
                index += 1;
            }
            if (index > 0) {
                msgId = messageInfoList.get(index - 1);
                getMessageInfo();
            }
        }
    }

    /**
     * Uses the same scan as pre but moves one step forward. With ids [a, b, c] and msgId b, index
     * 1 is below 2, so msgId becomes c. At c the index is 2 and nothing happens, and an id missing
     * from the list gives an index equal to the size, so there is no move.
     */
    public void next() {
        if (messageInfoList != null) {
            int index = 0;
            for (String infoId : messageInfoList) {
                if (infoId.equals(msgId)) {
                    break;
                }
                index += 1;
            }
            if (index < messageInfoList.size() - 1) {
                msgId = messageInfoList.get(index + 1);
                getMessageInfo();
            }
        }
    }

    /**
     * Going back is offered unless msgId equals the first id. hasNext mirrors this against the
     * last id.
     */
    public boolean hasPre() {
        if (messageInfoList == null) {
            return false;
        }
        return !msgId.equals(messageInfoList.get(0));
    }

    public boolean hasNext() {
        if (messageInfoList == null) {
            return false;
        }
        return !msgId.equals(messageInfoList.get(messageInfoList.size() - 1));
    }

    /**
     * Sends the same summary request as getMessageInfo. On success it only replaces messageInfo
     * and redraws the header tags, leaving the body and the other subviews alone.
     */
    private void refreshTag() {
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> request = new HashMap<>();
        request.put("summaryWindowSize", 1);
        request.put("returnTag", true);
        request.put("order", "receivedDate");
        request.put("desc", true);
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        request.put("ids", ids.toArray());

        readMessagePresenter.getMessageInfo(null, request, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                if (result.isOk() && result.var != null && !result.var.isEmpty()) {
                    messageInfo = result.var.get(0);
                    if (messageInfo != null) {
                        messageHeaderView.refreshTag(messageInfo);
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this pair of request and result codes triggers the tag refresh. Other results get
        // nothing beyond the superclass call.
        if (requestCode == 110 && resultCode == 222) {
            // 刷新标签
            refreshTag();
        }
    }
}
