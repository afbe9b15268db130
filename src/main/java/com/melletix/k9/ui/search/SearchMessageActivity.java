/*
 * Runs a two-stage server search as the user types, then shows the results and lets the user
 * narrow them with tag chips. Each non-empty text change first asks the server for matching
 * message ids. A non-empty id list then fetches full message details into mBodyBeanList and the
 * adapter. Tag chips filter that full list locally, and mShownList points at whatever the adapter
 * currently shows. Clicking a row opens it and records its position, and the @Subscribe
 * next/previous handlers step that position through mShownList, posting no-next or no-previous
 * events at either end.
 */
package com.melletix.k9.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melletix.k9.Account;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.adapter.MessageTagAdapter;
import com.melletix.k9.bean.MessageTagBean;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.store.http.SearchMessageBodyResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.event.MessageNoNextEvent;
import com.melletix.k9.ui.event.MessageNoPreEvent;
import com.melletix.k9.ui.event.MessageOpenNextEvent;
import com.melletix.k9.ui.event.MessageOpenPreEvent;
import com.melletix.k9.ui.utils.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.heytap.mcssdk.utils.LogUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMessageActivity extends K9Activity {

    private EditText etContent;
    private Button btnCancel;
    private RecyclerView messageRecyclerView;
    private RecyclerView tagRecyclerView;
    private MessageTagAdapter mTagAdapter;
    private SearchMessageAdapter mMessageAdapter;
    private List<MessageTagBean> mTagList;
    /**
     * Full result set from the latest detail fetch. It is cleared and refilled in place, never
     * reassigned, so mShownList can always be reset to this same object.
     */
    private List<SearchMessageBodyResult.MessageBodyBean> mBodyBeanList = new ArrayList<>();
    /**
     * Sent as both limit and summaryWindowSize of the id search, so each query asks for at most 20
     * ids.
     */
    private int mCurrentPageSize = 20;
    private RelativeLayout emptyLayoutView;
    /**
     * Rows the adapter currently shows, either mBodyBeanList or a tag-filtered list.
     */
    private List<SearchMessageBodyResult.MessageBodyBean> mShownList = mBodyBeanList;
    /**
     * Holds the latest request of either stage. Disposing it when new text arrives cancels an
     * in-flight id search or detail fetch, so an older response cannot overwrite newer results.
     */
    private Disposable mSearchDisposable;
    /**
     * Index of the message last opened from the list. The next/previous handlers step it through
     * mShownList.
     */
    private int currentSelectPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_layout);
        initView();
        initEvent();
        initMessageTag();
    }

    private void initView() {
        etContent = findViewById(R.id.etContent);
        btnCancel = findViewById(R.id.btnCancel);
        tagRecyclerView = findViewById(R.id.tagRecyclerList);
        messageRecyclerView = findViewById(R.id.messageRecyclerList);
        emptyLayoutView = findViewById(R.id.layout_empty);
        // The adapter copies the list it is given, which is empty here. Rows arrive later through
        // addData.
        mMessageAdapter = new SearchMessageAdapter(this, mBodyBeanList);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, Color.parseColor("#f6f7f8"), DensityUtil.dip2px(this, 1)));
        messageRecyclerView.setAdapter(mMessageAdapter);
    }

    private void initEvent() {
        btnCancel.setOnClickListener(v -> finish());
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves non-empty text starts a new search. Clearing the field only
                // hides the tags, list and empty view, and the previous results stay in memory.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    doSearch(s.toString());
                } else {
                    tagRecyclerView.setVisibility(View.GONE);
                    messageRecyclerView.setVisibility(View.GONE);
                    emptyLayoutView.setVisibility(View.GONE);
                }
            }
        });
        // The keyboard search key just hides the keyboard, because searching already happens on
        // each text change.
        etContent.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(etContent);
                return true;
            }
            return false;
        });
        mMessageAdapter.setOnItemClickListener((position, body) -> {
            LogUtil.e("zh23", "id=" + body.id);
            currentSelectPosition = position;
            // fid is turned into a string so it can be compared with the drafts folder id. Drafts
            // open in the editor, and every other message opens in the viewer.
            if (Account.FolderType.DRAFTS.id.equals(body.fid + "")) {
                MessageActions.actionEditDraft(this, body.id);
            } else {
                MessageActions.actionOpenMessage(this, body.id);
            }
            checkLastOrFirstMessage();
        });
    }

    /**
     * Lets the opened message know it has no neighbour on one side. With 5 rows, position 2
     * returns at once, position 0 posts MessageNoPreEvent and position 4 posts MessageNoNextEvent.
     * With a single row, position 0 satisfies the first branch, so only MessageNoPreEvent is
     * posted. The post happens 500 ms after the open call.
     */
    private void checkLastOrFirstMessage() {
        if (currentSelectPosition > 0 && currentSelectPosition < mMessageAdapter.getItemCount() - 1) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (currentSelectPosition == 0) {
                RxBus.get().post(new MessageNoPreEvent());
            } else if (currentSelectPosition == mMessageAdapter.getItemCount() - 1) {
                RxBus.get().post(new MessageNoNextEvent());
            }
        }, 500L);
    }

    /**
     * 处理打开下一封邮件事件
     *
     * @param event 点击下一封邮件按钮时触发
     */
    @Subscribe
    public void openNextMessage(MessageOpenNextEvent event) {
        // Bounds come from mShownList, so navigation follows the filtered rows the user sees. For
        // example, with size 5 and position 4, MessageNoNextEvent is posted and the position stays
        // at 4.
        if (currentSelectPosition >= mShownList.size() - 1) {
            RxBus.get().post(new MessageNoNextEvent());
            return;
        }
        // The position is advanced before the message opens, so a following event continues from
        // the newly opened row.
        currentSelectPosition += 1;
        MessageActions.actionOpenMessage(this, mShownList.get(currentSelectPosition).id);
    }

    /**
     * 处理打开上一封邮件事件
     *
     * @param event 点击上一封邮件按钮时触发
     */
    @Subscribe
    public void openPreMessage(MessageOpenPreEvent event) {
        // At the first row this posts MessageNoPreEvent and leaves the position unchanged;
        // otherwise it steps back one row and opens that message.
        if (currentSelectPosition < 1) {
            RxBus.get().post(new MessageNoPreEvent());
            return;
        }
        currentSelectPosition -= 1;
        MessageActions.actionOpenMessage(this, mShownList.get(currentSelectPosition).id);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * getFilterDataByType reads these type codes: 0 keeps all rows, 1 unread, 2 flagged, 3 with
     * attachments.
     */
    private void initMessageTag() {
        mTagList = new ArrayList<>();
        mTagList.add(new MessageTagBean("全部", 0));
        mTagList.add(new MessageTagBean("未读邮件", 1));
        mTagList.add(new MessageTagBean("红旗邮件", 2));
        mTagList.add(new MessageTagBean("附件", 3));
        mTagAdapter = new MessageTagAdapter(this, mTagList);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagRecyclerView.setAdapter(mTagAdapter);
        mTagAdapter.setOnTagItemClickListener((position, bean) -> onTagClicked(bean));
    }

    /**
     * Filtering always starts from the full mBodyBeanList, so switching tags never narrows an
     * already filtered list. The adapter gets the filtered copy, and mShownList is pointed at it
     * so next and previous follow the visible order.
     */
    private void onTagClicked(MessageTagBean bean) {
        List<SearchMessageBodyResult.MessageBodyBean> list = getFilterDataByType(bean.getType());

        if (list.isEmpty()) {
            messageRecyclerView.setVisibility(View.GONE);
            emptyLayoutView.setVisibility(View.VISIBLE);
        } else {
            messageRecyclerView.setVisibility(View.VISIBLE);
            emptyLayoutView.setVisibility(View.GONE);
        }
        mMessageAdapter.addData(list);
        mShownList = list;
    }

    /**
     * For example, three results with read flags false, true and false under type 1 give two rows.
     * A type outside 0 to 3 matches no branch and returns an empty list.
     */
    private List<SearchMessageBodyResult.MessageBodyBean> getFilterDataByType(int type) {
        List<SearchMessageBodyResult.MessageBodyBean> list = new ArrayList<>();
        if (mBodyBeanList == null || mBodyBeanList.isEmpty()) {
            return list;
        }
        for (int i = 0; i < mBodyBeanList.size(); i++) {
            SearchMessageBodyResult.MessageBodyBean bean = mBodyBeanList.get(i);

            if (type == 1 && !bean.flags.read) { //未读
                list.add(bean);
            } else if (type == 2 && bean.flags.flagged) { //红旗
                list.add(bean);
            } else if (type == 3 && bean.flags.attached) { //附件
                list.add(bean);
            } else if (type == 0) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * First stage. An ok response with a non-empty id list moves on to getMessageInfos. An ok
     * response with an empty list, or a response that is not ok, clears the data and shows the
     * empty view. An error clears the data and hides only the tags.
     */
    private void doSearch(String pattern) {
        if (TextUtils.isEmpty(pattern)) return;
        if (mSearchDisposable != null) {
            mSearchDisposable.dispose();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("recursive", true);
        map.put("order", "receivedDate");
        map.put("summaryWindowSize", mCurrentPageSize);
        map.put("pattern", pattern);
        map.put("limit", mCurrentPageSize);
        map.put("returnTag", true);
        map.put("fid", 0);
        map.put("desc", true);
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
        // both callbacks change views.
        Disposable subscribe = ApiClient.INSTANCE.getApiService().searchMessagesByKey(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(messageIdBeans -> {
                    if (messageIdBeans.isOk() && messageIdBeans.getVar() != null && !messageIdBeans.getVar().isEmpty()) {
                        getMessageInfos(pattern, messageIdBeans.getVar());
                        // The list is made visible before the details arrive, so until
                        // getMessageInfos replaces them the adapter still shows the previous rows.
                        messageRecyclerView.setVisibility(View.VISIBLE);
                        emptyLayoutView.setVisibility(View.GONE);
                    } else {
                        clearData();
                        tagRecyclerView.setVisibility(View.GONE);
                        messageRecyclerView.setVisibility(View.GONE);
                        emptyLayoutView.setVisibility(View.VISIBLE);
                    }
                }, e -> {
                    clearData();
                    tagRecyclerView.setVisibility(View.GONE);
                });
        mSearchDisposable = subscribe;
        // Also added to the inherited disposables collection.
        disposables.add(subscribe);
    }

    /**
     * Second stage. It requests details for exactly these ids, with summaryWindowSize set to the
     * id count. On success it refills mBodyBeanList, pushes it to the adapter and resets
     * mShownList to the full list, which drops any tag filter.
     */
    private void getMessageInfos(String pattern, List<String> ids) {
        if (TextUtils.isEmpty(pattern)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("pattern", pattern);
        map.put("summaryWindowSize", ids.size());
        map.put("order", "receivedDate");
        map.put("returnTag", true);
        map.put("desc", true);
        map.put("ids", ids);
        Disposable subscribe = ApiClient.INSTANCE.getApiService().getMessageInfos(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(messageBodyBeans -> {
                    if (messageBodyBeans.isOk() && messageBodyBeans.var != null) {
                        mBodyBeanList.clear();
                        mBodyBeanList.addAll(messageBodyBeans.var);
                        mMessageAdapter.addData(mBodyBeanList);
                        mMessageAdapter.notifyDataSetChanged();
                        mShownList = mBodyBeanList;
                        // An ok response whose var is empty lands here. The tag chips become
                        // visible only when at least one row is shown.
                        if (mMessageAdapter.getItemCount() <= 0) {
                            clearData();
                            tagRecyclerView.setVisibility(View.GONE);
                            messageRecyclerView.setVisibility(View.GONE);
                            emptyLayoutView.setVisibility(View.VISIBLE);
                        } else {
                            tagRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearData();
                        tagRecyclerView.setVisibility(View.GONE);
                        messageRecyclerView.setVisibility(View.GONE);
                        emptyLayoutView.setVisibility(View.VISIBLE);
                    }
                }, e -> {
                    clearData();
                    tagRecyclerView.setVisibility(View.GONE);
                    messageRecyclerView.setVisibility(View.GONE);
                    emptyLayoutView.setVisibility(View.VISIBLE);
                });
        // Replaces the id-search disposable, which has already emitted, so new input now cancels
        // this fetch instead.
        mSearchDisposable = subscribe;
        disposables.add(subscribe);
    }

    /**
     * mShownList is reset together with both lists, so navigation never indexes a filtered list
     * that no longer matches the adapter.
     */
    private void clearData() {
        mBodyBeanList.clear();
        mMessageAdapter.clearData();
        mShownList = mBodyBeanList;
    }
}
