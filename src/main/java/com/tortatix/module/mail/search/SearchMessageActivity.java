/*
 * Mail search screen: every non-empty edit of the search text sends a search, pressing Enter also
 * records the word in a persisted recent-word list, and results fill a list with a row of filter
 * tags above it. Recent words are kept as a JSON array in WMKV under "recent_search_mail_item";
 * wordList is the in-memory copy shared with the history adapter and is rewritten on clear and
 * delete. A tag click sets mCurrentTagBean, and createFilterParam turns it into a "flags" map that
 * tag clicks, pull-to-refresh and load-more pass to presenter.searchMessage together with the
 * current text. The page number lives in the presenter: load-more increases it and refresh resets
 * it.
 */
package com.tortatix.module.mail.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.StatusBarUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextCloseForSearch;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.receive.adapter.MessageTagAdapter;
import com.tortatix.module.mail.search.adapter.RecentSearchHistoryAdapter;
import com.tortatix.module.mail.search.adapter.SearchMessageListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchMessageActivity extends BaseActivity {

  private RecyclerView recentRv, filterRecyclerView, messageRecyclerView;
  private TextView tvClear, tvCancel;
  private EditTextCloseForSearch etEditTextLayout;
  private SearchMessagePresenter presenter;
  /**
   * The same list object is passed to RecentSearchHistoryAdapter, so changing it and calling
   * notifyDataSetChanged updates the history view.
   */
  private List<String> wordList = new LinkedList<>();

  private SearchMessageListAdapter messageListAdapter;
  private LinearLayout llRecentHistoryContainer;
  private RecentSearchHistoryAdapter recentHistoryAdapter;
  private Gson gson = new Gson();
  private RelativeLayout rlClearButtonContainer;
  private SmartRefreshLayout refreshLayout;
  private MessageTagAdapter mTagAdapter;
  private List<MessageTagBean> mTagList;
  /**
   * Stays null until a tag is clicked; while it is null, createFilterParam returns no filter.
   */
  private MessageTagBean mCurrentTagBean;


  @Override
  protected int getLayoutId() {
    return R.layout.mail_activity_search_layout;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Uses etEditTextLayout, which is bound in initView.
    showKeyBoard(this, etEditTextLayout.getEditText());
  }

  @Override
  protected void initData(Bundle bundle) {
    // initView sets both adapters created here on its RecyclerViews, so it depends on this method
    // running first.
    presenter = new SearchMessagePresenter(mCompositeSubscription);
    messageListAdapter = new SearchMessageListAdapter(true);
    messageListAdapter.clearMessageList();
    recentHistoryAdapter = new RecentSearchHistoryAdapter(wordList);
  }

  @Override
  protected void initView() {
    StatusBarUtil.setStatusBarColor(this, R.color.white);
    ChangeSkinManager.getInstance().changeStatusTextColor(this);
    etEditTextLayout = findViewById(R.id.etEditTextLayout);
    tvCancel = findViewById(R.id.tvCancel);
    filterRecyclerView = findViewById(R.id.filterTagRecyclerView);
    refreshLayout = findViewById(R.id.refreshLayout);
    messageRecyclerView = findViewById(R.id.searchMessageRecyclerView);
    messageRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    // Divider of one dp converted to pixels for the current screen density.
    messageRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext,
            Color.parseColor("#f6f7f8"), DensityUtil.dip2px(mContext, 1.0F)));
    messageRecyclerView.setAdapter(messageListAdapter);

    llRecentHistoryContainer = findViewById(R.id.llRecentHistoryContainer);

    rlClearButtonContainer = findViewById(R.id.rlClearButtonContainer);

    tvClear = findViewById(R.id.tvClear);
    recentRv = findViewById(R.id.recentRecyclerView);

    recentRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

    recentRv.setAdapter(recentHistoryAdapter);

    initRecentSearchHistory();

    initMessageTag();

    initListener();

    // The text field is disabled here and in onRestart, and onWindowFocusChanged enables it again
    // whether focus is gained or lost.
    etEditTextLayout.getEditText().setEnabled(false);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    etEditTextLayout.getEditText().setEnabled(false);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    etEditTextLayout.getEditText().setEnabled(true);
  }

  /**
   * Rebuilds wordList from the stored JSON. Empty storage only hides the clear button; a parse
   * failure does the same and leaves wordList as it was. For example, a stored ["a","b"] gives
   * wordList [a, b] and shows both the history container and the clear button.
   */
  private void initRecentSearchHistory() {
    String recentHistoryMailItem = WMKV.getString("recent_search_mail_item");
    if (TextUtils.isEmpty(recentHistoryMailItem)) {
      rlClearButtonContainer.setVisibility(View.GONE);
      return;
    }
    try {
      // Gson parses into a raw LinkedList, so each JSON string becomes a String element.
      LinkedList list = new Gson().fromJson(recentHistoryMailItem, LinkedList.class);
      if (list != null && !list.isEmpty()) {
        wordList.clear();
        wordList.addAll(list);
      } else {
        wordList.clear();
      }

      recentHistoryAdapter.notifyDataSetChanged();
      if (!wordList.isEmpty()) {
        llRecentHistoryContainer.setVisibility(View.VISIBLE);
        rlClearButtonContainer.setVisibility(View.VISIBLE);
      } else {
        rlClearButtonContainer.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      rlClearButtonContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Writes the current text to storage, newest first. It reads the stored JSON again instead of
   * using wordList, so the on-screen history changes only when initRecentSearchHistory runs again.
   * Any exception leaves the stored history as it was.
   */
  private void updateRecentHistory() {
    String text = etEditTextLayout.getEditText().getText().toString();
    // Returns at once unless StringUtil.isValidBlank accepts the text.
    if (!StringUtil.isValidBlank(text)) {
      return;
    }

    llRecentHistoryContainer.setVisibility(View.GONE);
    String json = WMKV.getString("recent_search_mail_item");
    try {
      LinkedList list = gson.fromJson(json, LinkedList.class);
      if (list == null) {
        list = new LinkedList();
      }

      // A word already in the list is neither moved nor added again.
      if (list.contains(text)) {
        return;
      }

      // keep at most 6 recent search words
      if (list.size() >= 6) {
        // Dropping the oldest word before adding keeps the list at six: [f,e,d,c,b,a] plus g
        // becomes [g,f,e,d,c,b].
        list.removeLast();
      }
      list.addFirst(text);
      WMKV.setString("recent_search_mail_item", gson.toJson(list));
    } catch (Exception e) {

    }
  }

  private void initListener() {
    tvCancel.setOnClickListener(v -> finish());
    etEditTextLayout.getEditText().setOnKeyListener((v, keyCode, event) -> {

      // Only the key-up of Enter is handled and consumed; the key-down returns false. This search
      // passes no filter even when a tag is selected.
      if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
        hideKeyBoard();
        String key = etEditTextLayout.getEditText().getText().toString();
        if (StringUtil.isValidBlank(key)) {
          updateRecentHistory();
          onSearch(key, null);
        }
        return true;
      }

      return false;
    });

    etEditTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Empty text sends no request: the list shows the empty placeholder and the filter row is
        // hidden.
        if (TextUtils.isEmpty(s.toString())) {
          messageListAdapter.clearMessageList();
          messageListAdapter.addEmptyMessageInfo();
          messageListAdapter.notifyDataSetChanged();
          filterRecyclerView.setVisibility(View.GONE);
        } else {
          // Each non-empty edit searches without the tag filter, but mCurrentTagBean is kept, so a
          // later refresh or load-more applies the filter again.
          onSearch(s.toString(), null);
        }
      }
    });

    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        loadMoreData();
      }

      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
      }
    });

    messageListAdapter.setOnMessageItemClickListener((info, position) -> {
      // A draft opens in the composer, or in the weekly-report screen when isTeamReportMail is
      // true, with the message and the "msg_draft" action.
      if (info.fid == EnFolderType.Draft.getId()) {
        String route = "/mail/composeMessageActivity";
        if (info.isTeamReportMail()) {
          route = "/cooperate/cooperateWeeklyReportActivity";
        }
        ARouter.getInstance().build(route)
                .withSerializable("msg_info", info)
                .withString("msg_action", "msg_draft")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this);
      } else {
        // Any other message opens the thread reader with the ids of all real mail rows; rows of
        // another view type, such as the empty placeholder, are left out of the list.
        List<MessageInfo> messageList = messageListAdapter.getMessageList();
        List<Object> idList = new ArrayList<>();
        for (MessageInfo item : messageList) {
          if (item.viewType == SearchMessageListAdapter.TYPE_MAIL_ITEM) {
            idList.add(item.id);
          }
        }
        ARouter.getInstance().build("/mail/readThreadActivity")
                .withSerializable("id", info.id)
                .withSerializable("msg_list", (Serializable) idList)
                .navigation();
      }
    });

    messageListAdapter.setOnMessageLongClickListener((info, position) -> false);

    // Saves the cleared list, which Gson writes as an empty JSON array, so a later
    // initRecentSearchHistory finds it non-empty as text but parses it to no words.
    tvClear.setOnClickListener(v -> {
      wordList.clear();
      WMKV.setString("recent_search_mail_item", gson.toJson(wordList));
      recentHistoryAdapter.notifyDataSetChanged();
      rlClearButtonContainer.setVisibility(View.GONE);
    });

    // remove(s) drops the first equal word, and the shorter list is saved at once.
    recentHistoryAdapter.setOnDeleteListener((view, position, s) -> {
      wordList.remove(s);
      WMKV.setString("recent_search_mail_item", gson.toJson(wordList));
      if (wordList.isEmpty()) {
        rlClearButtonContainer.setVisibility(View.GONE);
      }
      recentHistoryAdapter.notifyDataSetChanged();

    });

    // Puts the word in the field and searches without the filter; the word is not added to history
    // again.
    recentHistoryAdapter.setOnItemClickListener((view, position, s) -> {
      etEditTextLayout.setEditText(s);
      llRecentHistoryContainer.setVisibility(View.GONE);
      onSearch(s, null);
    });
  }


  /**
   * The page must be advanced in the presenter before onSearch, which reads it when it sends the
   * request.
   */
  private void loadMoreData() {
    presenter.addCurrentPageSize();
    String text = etEditTextLayout.getEditText().getText().toString();
    Map<String, Object> map = createFilterParam();

    onSearch(text, map);
  }

  /**
   * Resets the presenter's page before searching with the current text and filter.
   */
  private void refreshData() {
    presenter.resetCurrentPageSize();
    String text = etEditTextLayout.getEditText().getText().toString();
    Map<String, Object> map = createFilterParam();

    onSearch(text, map);
  }

  /**
   * Sets up four fixed tags; TagAll gives no filter params, because createFilterParam falls
   * through to null for it.
   */
  private void initMessageTag() {
    mTagList = new ArrayList<>();
    mTagList.add(new MessageTagBean("全部", EnTagType.TagAll.getId(), null));
    mTagList.add(new MessageTagBean("未读邮件", EnTagType.TagUnread.getId(), null));
    mTagList.add(new MessageTagBean("红旗邮件", EnTagType.TagRedFlag.getId(), null));
    mTagList.add(new MessageTagBean("附件", EnTagType.TagExtra.getId(), null));
    mTagAdapter = new MessageTagAdapter(this, mTagList);
    filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    filterRecyclerView.setAdapter(mTagAdapter);
    mTagAdapter.setOnTagItemClickListener((position, bean) -> onTagClicked(bean));
  }

  private void onTagClicked(MessageTagBean bean) {
    mCurrentTagBean = bean;
    String text = etEditTextLayout.getEditText().getText().toString();

    Map<String, Object> map = createFilterParam();

    onSearch(text, map);
  }

  /**
   * Turns the current tag into request params, for example TagUnread into {"flags": {"read":
   * false}}. A null tag or TagAll returns null, which is the same as no filter.
   */
  private Map<String, Object> createFilterParam() {
    if (mCurrentTagBean == null) {
      return null;
    }

    Map<String, Object> params = new HashMap<>();

    if (mCurrentTagBean.getType() == EnTagType.TagUnread.getId()) {
      Map<String, Object> read = new HashMap<>(4);
      read.put("read", false);
      params.put("flags", read);
    } else if (mCurrentTagBean.getType() == EnTagType.TagRedFlag.getId()) {
      Map<String, Object> read = new HashMap<>(4);
      read.put("flagged", true);
      params.put("flags", read);

    } else if (mCurrentTagBean.getType() == EnTagType.TagExtra.getId()) {
      Map<String, Object> read = new HashMap<>(4);
      read.put("attached", true);
      params.put("flags", read);
    } else {
      return null;
    }

    return params;
  }

  /**
   * Both callbacks stop any running refresh or load-more indicator and hide the recent history.
   */
  private void onSearch(String text, Map<String, Object> filterParam) {
    presenter.searchMessage(text, filterParam, new OnNetResultListener<MessageListResult>() {
      @Override
      public void onFailure(CustomException exception) {
        llRecentHistoryContainer.setVisibility(View.GONE);
        finishRefreshLayout();
      }

      @Override
      public void onSuccess(MessageListResult result) {
        finishRefreshLayout();
        llRecentHistoryContainer.setVisibility(View.GONE);
        // A null result or a null list shows the empty placeholder but keeps the filter row
        // visible.
        if (result == null || result.var == null) {
          messageListAdapter.clearMessageList();
          messageListAdapter.addEmptyMessageInfo();
          messageListAdapter.notifyDataSetChanged();
          filterRecyclerView.setVisibility(View.VISIBLE);
          return;
        }
        llRecentHistoryContainer.setVisibility(View.GONE);
        // Results show the filter row, while an empty list hides it along with showing the
        // placeholder.
        if (result.var.size() > 0) {
          messageListAdapter.clearMessageList();
          messageListAdapter.setMessageList(result.var);
          messageListAdapter.notifyDataSetChanged();
          filterRecyclerView.setVisibility(View.VISIBLE);
        } else {
          messageListAdapter.clearMessageList();
          messageListAdapter.addEmptyMessageInfo();
          messageListAdapter.notifyDataSetChanged();
          filterRecyclerView.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Only the indicator that is running is stopped, so one method serves both refresh and
   * load-more.
   */
  private void finishRefreshLayout() {
    if (refreshLayout.isRefreshing()) {
      refreshLayout.finishRefresh();
    }
    if (refreshLayout.isLoading()) {
      refreshLayout.finishLoadMore();
    }
  }

  private boolean hasRepeatWord(String text, List<String> list) {
    if (TextUtils.isEmpty(text) || list == null || list.isEmpty()) {
      return false;
    }
    for (String word : list) {
      if (text.equals(word)) {
        return true;
      }
    }
    return false;
  }
}
