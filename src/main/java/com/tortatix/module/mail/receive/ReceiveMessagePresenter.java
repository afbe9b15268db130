/*
 * Wraps the mail server's list, search, update and folder-creation calls for the inbox screen and
 * hands each result to an OnNetResultListener. Every request runs on the RxJava io scheduler,
 * delivers its callback on the Android main thread, and adds its subscription to the
 * CompositeDisposable given at construction, so the owner disposing that container stops all
 * pending calls. updateAllMessageRead chains two requests: it first queries unread messages or
 * conversations in a folder, then sends one update marking every returned id read.
 * filterMessageByTagType chooses thread or plain listing from a stored conversation-mode setting.
 */
package com.tortatix.module.mail.receive;

import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.MessageTagListResult;
import com.tortatix.lib.base.model.mail.SearchMessageResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiveMessagePresenter {
    /**
     * Shared sink for every subscription this presenter starts; the presenter never disposes it,
     * so cancelling in-flight requests is left to the owner that passed it in.
     */
    private CompositeDisposable mCompositeSubscription;

    public ReceiveMessagePresenter(CompositeDisposable compositeSubscription) {
        this.mCompositeSubscription = compositeSubscription;
    }

    /**
     * 根据标签类别筛选邮件列表
     */
    public void filterMessageByTagType(Map<String, Object> requestMap, OnNetResultListener<MessageListResult> listener) {
        // The stored "st_conversation" flag picks the endpoint. When it is true, "mode" is written
        // into the caller's own map, so the caller sees the added key after this returns.
        boolean isConversation = WMKV.getBoolean("st_conversation");
        if (isConversation) {
            requestMap.put("mode", "listid");
            listThreads(requestMap, listener);
        } else {
            listMessages(requestMap, listener);
        }
    }

    /**
     * 获取系统邮箱标签列表
     */
    public void listTags(OnNetResultListener<MessageTagListResult> listener) {
        // Request body asks the server for statistics and thread information along with the tag
        // list.
        Map<String, Object> map = new HashMap<>();
        map.put("stats", true);
        map.put("threads", true);
        // subscribeOn(io) moves the network call off the main thread wherever it sits in the
        // chain, while observeOn(mainThread) makes both callbacks run on the UI thread, so
        // listeners may touch views directly.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().listTags(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageTagListResult>() {
                    @Override
                    protected void onSuccess(MessageTagListResult result) {
                        // The listener is optional; with null the request still runs and its
                        // result is dropped.
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }

    /**
     * 暂缓处理后的获取邮件列表
     */
    public void listMessagesForDeferHandle(String json, OnNetResultListener listener) {
        // Same endpoint as listMessages, but the body is built from a ready JSON string instead of
        // a map, so the caller is responsible for the full request format.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().listMessages(RequestBodyUtil.getBodyFromJson(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {
                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }

    /**
     * 获取邮件列表
     */
    public void listMessages(Map<String, Object> postMap, OnNetResultListener listener) {
        // Raw listener type: the result is passed through as a MessageListResult without a
        // compile-time check on the listener's generic type.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().listMessages(RequestBodyUtil.getBody(postMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {

                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }


    /**
     * 更新邮件属性（设置邮件已读已回复、未读、删除、标记、以及取消标记等）
     */
    public void updateMessageInfos(Map<String, Object> postMap, OnNetResultListener<BaseResult> listener) {
        // Which attributes change is decided entirely by the caller's map; markMessageRead below
        // shows one such body, {"attrs":{"flags":{"read":true}},"ids":[...]}.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().updateMessageInfos(RequestBodyUtil.getBody(postMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }
    
    
    /**
     * 更新邮箱所有邮件已读
     *
     * @param isConversation 是否会话模式
     */
    public void updateAllMessageRead(boolean isConversation, int rootFolderId, OnNetResultListener<BaseResult> listener) {
        // Conversation mode reads unread ids through the thread listing, which also returns the
        // ids of messages inside each thread; the other mode uses the message search. Both
        // branches end in markMessageRead.
        if (isConversation) {
            // The wrapper listener is never null, which matters because the search helpers call
            // onFailure on it without a null check when nothing is unread.
            searchConversationUnreadMessages(rootFolderId, new OnNetResultListener<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(CustomException ex) {
                    if (listener != null) {
                        listener.onFailure(ex);
                    }
                }
            });
        } else {
            searchUnreadMessage(rootFolderId, new OnNetResultListener<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(CustomException ex) {
                    if (listener != null) {
                        listener.onFailure(ex);
                    }
                }
            });
        }

    }

    /**
     * 查询会话未读邮件
     */
    private void searchConversationUnreadMessages(int rootFolderId, OnNetResultListener<BaseResult> listener) {
        // Fetches up to 10000 unread threads from index 0 of the given folder, newest first;
        // anything beyond the first 10000 is not marked read by this pass.
        Map<String, Object> map = new HashMap<>();
        map.put("order", "receivedDate");
        map.put("summaryWindowSize", 10000);
        map.put("start", 0);
        map.put("limit", 10000);
        map.put("returnTag", true);
        map.put("fid", rootFolderId);
        map.put("desc", true);
        map.put("returnTotal", true);
        // "listid" mode is the same value filterMessageByTagType sets for conversation listing; it
        // lets threadMessageIds be read from each item below.
        map.put("mode", "listid");
        // Builds the nested filter {"flags":{"read":false}} so only unread items come back.
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("read", false);
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("flags", stateMap);
        map.put("filter", filterMap);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().listThreads(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {
                    @Override
                    protected void onSuccess(MessageListResult result) {
                        // An empty or missing list is reported as a failure with the code
                        // "custom_empty_message_list" rather than as success, so the caller can
                        // tell "nothing to mark" apart from a completed update, and no update
                        // request is sent.
                        if (result.getVar() == null || result.getVar().isEmpty()) {
                            CustomException exception = new CustomException("custom_empty_message_list", "请选择信件");
                            listener.onFailure(exception);
                            return;
                        }
                        // A HashSet removes ids that appear both as a thread's own id and inside
                        // its threadMessageIds. Example: items A with threadMessageIds [A, B] and
                        // C with none give {A, B, C}, three ids sent once each; the set's order is
                        // not kept.
                        Set<String> set = new HashSet<>();
                        for (MessageInfo messageInfo : result.getVar()) {
                            set.add(messageInfo.id);
                            if (messageInfo.threadMessageIds != null && messageInfo.threadMessageIds.length > 0) {//线程邮件
                                for (String id : messageInfo.threadMessageIds) {
                                    set.add(id);
                                }
                            }
                        }
                        List<String> ids = new ArrayList<String>(set);
                        markMessageRead(ids, listener);
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }

    /**
     * 查询未读邮件
     */
    private void searchUnreadMessage(int rootFolderId, OnNetResultListener<BaseResult> listener) {
        // Unlike the conversation query, "recursive" is set, so the search covers the folder and
        // its subfolders; it also caps at 10000 results and omits "returnTotal" and "mode".
        Map<String, Object> map = new HashMap<>();
        map.put("recursive", true);
        map.put("order", "receivedDate");
        map.put("summaryWindowSize", 10000);
        map.put("start", 0);
        map.put("limit", 10000);
        map.put("returnTag", true);
        map.put("fid", rootFolderId);
        map.put("desc", true);
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("read", false);
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("flags", stateMap);
        map.put("filter", filterMap);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().searchMessagesByKey(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SearchMessageResult>() {
                    @Override
                    protected void onSuccess(SearchMessageResult result) {
                        if (result.getVar() == null || result.getVar().isEmpty()) {
                            CustomException exception = new CustomException("custom_empty_message_list", "请选择信件");
                            listener.onFailure(exception);
                            return;
                        }
                        // The search result's list is passed straight on as the id list, so its
                        // elements are message ids; there is no de-duplication on this path.
                        markMessageRead(result.getVar(), listener);
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }


    /**
     * 标记邮件已读
     */
    private void markMessageRead(List<String> ids, OnNetResultListener<BaseResult> listener) {
        // Body is {"attrs":{"flags":{"read":true}},"ids":ids}: one update call for the whole id
        // list, whose result or error goes to the listener given to updateAllMessageRead.
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("read", true);
        Map<String, Object> attrsMap = new HashMap<>();
        attrsMap.put("flags", stateMap);
        Map<String, Object> markReadMap = new HashMap<>();
        markReadMap.put("attrs", attrsMap);
        markReadMap.put("ids", ids);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().updateMessageInfos(RequestBodyUtil.getBody(markReadMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }


    /**
     * 获取会话邮件列表
     */
    public void listThreads(Map<String, Object> postMap, OnNetResultListener listener) {
        // Thread listing used both by filterMessageByTagType in conversation mode and, with its
        // own body, by searchConversationUnreadMessages.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().listThreads(RequestBodyUtil.getBody(postMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {

                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }


    /**
     * 创建用户文件夹
     */
    public void createUserFolders(String folderName, OnNetResultListener<BaseResult> listener) {
        // Sends {"items":[{"name":folderName}]}, a one-element list; the capacities passed to the
        // constructors only size the collections and do not limit them.
        List<Map<String, Object>> postList = new ArrayList<>(2);
        Map<String, Object> itemMap = new HashMap<>(4);
        itemMap.put("name", folderName);
        postList.add(itemMap);
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("items", postList);

        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().createUserFolders(RequestBodyUtil.getBody(postMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (listener != null) {
                            listener.onFailure(ex);
                        }
                    }
                }));
    }
}
