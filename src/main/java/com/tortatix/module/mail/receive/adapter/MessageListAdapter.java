/*
 * Backs a RecyclerView of mail with one list of MessageInfo rows, where each row's viewType picks
 * one of four layouts: a search and manage header, an unread-filter tag bar, a mail item, or an
 * empty-state placeholder. Callers load rows through addMessageList or clearAndAddMessageList,
 * which rebuild the list but keep an existing tag row, and add or drop header rows with the
 * recover and remove methods. Several mutators, such as addMessageList and removeSearchAndFilter,
 * do not notify the RecyclerView, so the caller must. Manager-mode selection lives in selectedIds,
 * which the checkbox click handler, the "checkbox" partial rebind and the selection queries all
 * share. Binding reads folder and tag state from fields set through setters and from the
 * ReceiveMessageHelper given to the constructor, and it forwards clicks to listeners the caller
 * sets.
 */
package com.tortatix.module.mail.receive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.widget.span.RadiusBackgroundSpan;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.receive.ReceiveMessageHelper;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Positions in mMessageList are the adapter positions, so header rows at the front shift every
 * mail row's position.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants stored on MessageInfo.viewType and returned unchanged by
     * getItemViewType; onCreateViewHolder inflates the mail layout for any value other than 1, 2
     * or 3.
     */
    public static final int TYPE_MAIL_ITEM = 0;
    public static final int TYPE_SEARCH_ITEM = 1;
    public static final int TYPE_TAG_ITEM = 2;
    public static final int TYPE_EMPTY_VIEW = 3;

    /**
     * Backing list for every row type; its order is the on-screen order, with the search header
     * normally at index 0 and the tag bar after it.
     */
    private List<MessageInfo> mMessageList;

    /**
     * Passed as the parameter map to both analytics event uploads made from the header holders.
     */
    Map<String,String> map = new HashMap<>();

    /**
     * Captured in onCreateViewHolder and used by the bind and tag-bar code, so it is only set once
     * the first holder has been created.
     */
    private Context mContext;

    /**
     * When true, mail rows show a checkbox in place of the avatar and the search header hides its
     * manage button; it only takes effect on the next bind.
     */
    private boolean isManagerMode;

    /**
     * Ids of checked mail rows; the counting and lookup methods intersect it with the current
     * list, so ids whose rows are gone are ignored rather than counted.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Ids whose rows are given the skin's selected-item background, but only while isDelete()
     * holds.
     */
    private List<String> deleteIds = new ArrayList<>();
    /**
     * Maps message id to folder id for the caller; maintained only through the setters below and
     * never read while binding.
     */
    private HashMap<String, Long> selectedIdMap = new HashMap<>();

    private OnMessageLongClickListener onMessageLongClickListener;
    private OnMessageItemClickListener onMessageItemClickListener;
    private OnElementClickListener onSelectListener;
    private View.OnClickListener onManagerListener;
    private View.OnClickListener onUnreadListener;
    private View.OnClickListener onBackAllMailListener;
    private View.OnClickListener onMaskAllReadListener;
    /**
     * Tag and folder set through setters, used for red-flag title color, tag-chip filtering and
     * defer display; these are separate from the helper's mCurTagBean and mCurFolder, which drive
     * the empty view and the tag bar.
     */
    private MessageTagBean mCurrentTagBean;
    private MailFolderResult.FolderBean mCurrentFolderBean;

    /**
     * Null when the no-argument constructor is used; the empty view and the tag bar then bind
     * nothing, and recoverSearchAndFilter never adds a tag row.
     */
    private ReceiveMessageHelper mReceiveMessageHelper;

    /**
     * Both constructors start the list with a single search header row at index 0.
     */
    public MessageListAdapter() {
        mMessageList = new ArrayList<>();
        addSearchAndFilterMessageInfo();
    }

    public MessageListAdapter(ReceiveMessageHelper receiveMessageHelper) {
        this.mReceiveMessageHelper = receiveMessageHelper;
        mMessageList = new ArrayList<>();
        addSearchAndFilterMessageInfo();
    }

    /**
     * 返回消息列表中是否包含某个消息，-1：不包含，>=0:返回该邮件在列表中的位置
     */
    public int contain(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }

        for (int i = 0; i < mMessageList.size(); i++) {
            MessageInfo message = mMessageList.get(i);
            if (id.equals(message.id)) {
                if (message.viewType == TYPE_MAIL_ITEM)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live set, so changes the caller makes show up in the next bind and in the
     * selection queries.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Reinserts the search header at index 0 only if none exists. It then restores the tag bar
     * only when the helper's current tag is All or Unread. Adding the search row is not notified
     * here, but recoverTagItem notifies when it inserts.
     */
    public void recoverSearchAndFilter() {
        boolean hasSearchItem = false;
        for (MessageInfo messageInfo : mMessageList) {
            if (messageInfo.viewType == TYPE_SEARCH_ITEM) {
                hasSearchItem = true;
                break;
            }
        }
        if (!hasSearchItem) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.viewType = TYPE_SEARCH_ITEM;
            mMessageList.add(0, messageInfo);
        }

        if(mReceiveMessageHelper != null && mReceiveMessageHelper.mCurTagBean != null) {
            if(mReceiveMessageHelper.mCurTagBean.getType() == EnTagType.TagAll.getId() ||
                    mReceiveMessageHelper.mCurTagBean.getType() == EnTagType.TagUnread.getId()) {
                recoverTagItem();
            }
        }
    }

    /**
     * Uses the iterator's remove so that rows can be dropped while walking the list; removes every
     * search and tag row, and the caller must notify.
     */
    public void removeSearchAndFilter() {
        Iterator<MessageInfo> iterator = mMessageList.iterator();
        while (iterator.hasNext()) {
            MessageInfo messageInfo = iterator.next();
            if (messageInfo.viewType == TYPE_SEARCH_ITEM || messageInfo.viewType == TYPE_TAG_ITEM) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the first tag row and notifies. The break right after the removal is needed because
     * continuing a for-each loop after removing from the list would throw
     * ConcurrentModificationException.
     */
    public void removeTagItem() {
        for (MessageInfo messageInfo : mMessageList) {
            if (messageInfo.viewType == TYPE_TAG_ITEM) {
                mMessageList.remove(messageInfo);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Places a missing tag bar directly after the search header, or at index 0 when there is none.
     * For example, [search, A] becomes [search, tag, A], and [A] becomes [tag, A]. The scan stops
     * early once both header kinds have been seen.
     */
    public void recoverTagItem() {
        boolean hasTagItem = false;
        boolean hasSearchItem = false;
        for (MessageInfo messageInfo : mMessageList) {
            if (messageInfo.viewType == TYPE_TAG_ITEM) {
                hasTagItem = true;
            } else if (messageInfo.viewType == TYPE_SEARCH_ITEM) {
                hasSearchItem = true;
            }

            if (hasTagItem && hasSearchItem) {
                break;
            }
        }
        if (!hasTagItem) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.viewType = TYPE_TAG_ITEM;
            if(hasSearchItem) {
                mMessageList.add(1, messageInfo);
            } else {
                mMessageList.add(0, messageInfo);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A second call with the same message id overwrites the stored folder id.
     */
    public void setSelectedFoldId(long folderId, String id) {
        selectedIdMap.put(id, folderId);
    }

    public void removeId(String id) {
        selectedIdMap.remove(id);
    }

    public void clearSelectedFoldId() {
        selectedIdMap.clear();
    }

    public HashMap<String, Long> getSelectedIdMap() {
        return selectedIdMap;
    }

    public void clearDeleteIds() {
        if (deleteIds != null) {
            deleteIds.clear();
        }
    }

    /**
     * A null or empty list leaves the previous ids in place, so clearDeleteIds is the only way to
     * empty them.
     */
    public void setDeleteIds(List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            deleteIds.clear();
            deleteIds.addAll(ids);
        }
    }

    /**
     * Touches only mail rows, keeping each row's selected flag and selectedIds in step; it does
     * not notify, so the caller must rebind to show the checkboxes.
     */
    public void setAllSelected(boolean isSelected) {
        if (mMessageList.isEmpty()) {
            return;
        }

        for (MessageInfo message : mMessageList) {
            if (message != null && message.viewType == TYPE_MAIL_ITEM) {
                message.selected = isSelected;
                if (isSelected) {
                    selectedIds.add(message.id);
                } else {
                    selectedIds.remove(message.id);
                }
            }
        }
    }

    public void clearSelectedIds() {
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    /**
     * Serializes each mail row to a JSON string with Gson. It returns null only when the backing
     * list is completely empty; a list holding only header rows yields an empty list.
     */
    public ArrayList<String> getAllMessageList() {
        if (mMessageList.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();
        ArrayList<String> allMessageList = new ArrayList<>();
        for (MessageInfo message : mMessageList) {
            if (message != null && message.viewType == TYPE_MAIL_ITEM) {
                allMessageList.add(gson.toJson(message));
            }
        }
        return allMessageList;
    }

    /**
     * Counts mail rows whose id is in selectedIds, so the result can be smaller than
     * selectedIds.size() when some selected ids no longer have a row.
     */
    public int getSelectCount() {
        if (mMessageList.isEmpty()) {
            return 0;
        }

        int selectCount = 0;
        for (MessageInfo message : mMessageList) {
            if (message != null && message.viewType == TYPE_MAIL_ITEM && selectedIds.contains(message.id)) {
                selectCount++;
            }
        }

        return selectCount;
    }

    /**
     * 获取选中的id
     */
    public List<String> getSelectIds() {
        if (mMessageList.isEmpty()) {
            return null;
        }

        boolean showConversation = WMKV.getBoolean("st_conversation", true);
        List<String> ids = new ArrayList<>();
        for (MessageInfo message : mMessageList) {
            if (message != null && message.viewType == TYPE_MAIL_ITEM && selectedIds.contains(message.id)) {
                if (showConversation && message.threadMessageIds != null && message.threadMessageIds.length > 0) {
                    for (String id : message.threadMessageIds) {
                        ids.add(id);
                    }
                } else {
                    ids.add(message.id);
                }
            }
        }

        return ids;
    }

    /**
     * Returns positions in the order of the given ids, one for each id that matches a mail row.
     * Ids with no match are skipped, so the result can be shorter than the input. The position
     * comes from getMessagePosition(MessageInfo), which returns the first row of any type with
     * that id.
     */
    public List<Integer> getSelectIndex(List<String> ids) {
        if(mMessageList.isEmpty() || ids == null || ids.isEmpty()) {
            return null;
        }
        List<Integer> indexList = new ArrayList<>();
        for(String value : ids) {
            for(MessageInfo message : mMessageList) {
                if (message != null && message.viewType == TYPE_MAIL_ITEM) {
                    if(message.id != null && message.id.equals(value)) {
                        indexList.add(getMessagePosition(message));
                        break;
                    }
                }
            }
        }
        return indexList;
    }

    /**
     * 获取未读过的邮件
     */
    public List<MessageInfo> getUnreadMessages() {
        if (this.mMessageList == null && mMessageList.isEmpty()) {
            return new ArrayList<>();
        }

        List<MessageInfo> messageInfos = new ArrayList<>();
        for (MessageInfo message : mMessageList) {
            if (message.viewType == TYPE_MAIL_ITEM) {
                if (message.flags != null && !message.flags.read) {
                    messageInfos.add(message);
                }
            }
        }
        return messageInfos;
    }

    /**
     * 获取选中的邮件数据
     */
    public List<MessageInfo> getSelectedMessage() {
        if (mMessageList.isEmpty()) {
            return null;
        }

        List<MessageInfo> selectedMessages = new ArrayList<>();
        for (MessageInfo message : mMessageList) {
            if (message != null && message.viewType == TYPE_MAIL_ITEM && selectedIds.contains(message.id)) {
                selectedMessages.add(message);
            }
        }

        return selectedMessages;
    }

    /**
     * Counts only mail rows, unlike getItemCount and getMessageCount, which include header and
     * empty rows. For example, [search, tag, A, B] gives 2 here and 4 there.
     */
    public int getTotalCount() {
        int totalCount = 0;
        if (mMessageList != null && !mMessageList.isEmpty()) {
            for (MessageInfo message : mMessageList) {
                if (message != null && message.viewType == TYPE_MAIL_ITEM) {
                    totalCount++;
                }
            }
        }
        return totalCount;
    }


    /**
     * Matches rows of any view type, unlike contain, which only accepts mail rows.
     */
    public MessageInfo getMessageById(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }

        for (int i = 0; i < mMessageList.size(); i++) {
            MessageInfo messageInfo = mMessageList.get(i);
            if(messageInfo != null && messageInfo.id != null && messageInfo.id.equals(messageId)) {
                return messageInfo;
            }
        }

        return null;
    }

    /**
     * Same linear search as getPositionByMessageId: the first row of any type with an equal id, or
     * -1.
     */
    public int getMessagePosition(String messageId) {
        if (mMessageList == null || mMessageList.isEmpty()) {
            return -1;
        }

        if (TextUtils.isEmpty(messageId)) {
            return -1;
        }

        for (int i = 0; i < mMessageList.size(); i++) {
            MessageInfo messageInfo = mMessageList.get(i);
            if(messageInfo != null && messageInfo.id != null && messageInfo.id.equals(messageId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares by id rather than by reference, so a different MessageInfo object with the same id
     * still finds the row.
     */
    public int getMessagePosition(MessageInfo messageInfo) {
        if (mMessageList == null || mMessageList.isEmpty()) {
            return -1;
        }

        if (messageInfo == null) {
            return -1;
        }

        for (int i = 0; i < mMessageList.size(); i++) {
            MessageInfo message = mMessageList.get(i);
            if(message != null && message.id != null && message.id.equals(messageInfo.id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Out-of-range positions, including -1 from the lookups above, yield null instead of throwing.
     */
    public MessageInfo getMessageInfoByPosition(int position) {
        if (position >= 0 && position < mMessageList.size()) {
            return mMessageList.get(position);
        }
        return null;
    }

    /**
     * Does not notify; the caller must refresh the list for the checkboxes and the manage button
     * to switch.
     */
    public void setManagerMode(boolean isManagerMode) {
        this.isManagerMode = isManagerMode;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setOnMessageItemClickListener(OnMessageItemClickListener onMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener;
    }

    public void setOnSelectListener(OnElementClickListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnManagerListener(View.OnClickListener onManagerListener) {
        this.onManagerListener = onManagerListener;
    }

    public void setOnUnreadListener(View.OnClickListener onUnreadListener) {
        this.onUnreadListener = onUnreadListener;
    }

    public void setOnBackAllMailListener(View.OnClickListener onBackAllMailListener) {
        this.onBackAllMailListener = onBackAllMailListener;
    }

    public void setOnMaskAllReadListener(View.OnClickListener onMaskAllReadListener) {
        this.onMaskAllReadListener = onMaskAllReadListener;
    }

    /**
     * Appends to the current rows rather than replacing them, so existing headers and mail rows
     * stay.
     */
    public void setMessageList(List<MessageInfo> messageList) {
        if (messageList != null) {
            this.mMessageList.addAll(messageList);
        }
    }

    /**
     * Returns the live backing list, so changes made through it bypass the adapter's
     * notifications.
     */
    public List<MessageInfo> getMessageList() {
        return mMessageList;
    }

    public int getMessageCount() {
        return mMessageList.size();
    }

    public int getPositionByMessageId(String messageId) {
        if (mMessageList == null || mMessageList.isEmpty()) {
            return -1;
        }

        if (TextUtils.isEmpty(messageId)) {
            return -1;
        }

        for (int i = 0; i < mMessageList.size(); i++) {
            MessageInfo messageInfo = mMessageList.get(i);
            if (messageInfo != null && messageInfo.id != null && messageInfo.id.equals(messageId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Drops every row except an existing tag bar, so the search header is not kept. For example,
     * [search, tag, A] with input [B, C] becomes [tag, B, C]; a null or empty input gives [tag,
     * empty]. The caller must notify.
     */
    public void addMessageList(List<MessageInfo> messageList) {

        clearMessageListIgnoreTagItem();

        if (messageList != null && messageList.size() > 0) {
            mMessageList.addAll(messageList);
        } else {
            addEmptyMessageInfo();
        }
    }

    /**
     * Same as addMessageList but puts a fresh search header at index 0, ahead of the kept tag bar.
     * For example, [search, tag, A] with [B, C] becomes [search, tag, B, C].
     */
    public void clearAndAddMessageList(List<MessageInfo> messageList) {
        clearMessageListIgnoreTagItem();
        addSearchAndFilterMessageInfo();
        if (messageList != null && messageList.size() > 0) {
            mMessageList.addAll(messageList);
        } else {
            addEmptyMessageInfo();
        }
    }


    /**
     * Keeps only the first tag row it finds, so the list afterwards holds at most one row.
     */
    public void clearMessageListIgnoreTagItem() {
        MessageInfo tagMessageInfo = null;
        for(MessageInfo messageInfo : mMessageList) {
            if(messageInfo.viewType == TYPE_TAG_ITEM) {
                tagMessageInfo = messageInfo;
                break;
            }
        }
        mMessageList.clear();
        if(tagMessageInfo != null) {
            mMessageList.add(tagMessageInfo);
        }
    }

    /**
     * Inserts at index 0 without checking for an existing header; recoverSearchAndFilter is the
     * variant that checks first.
     */
    private void addSearchAndFilterMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.viewType = TYPE_SEARCH_ITEM;
        mMessageList.add(0, messageInfo);
    }

    /**
     * Appended at the end, so when the input is empty it follows any header rows.
     */
    public void addEmptyMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.viewType = TYPE_EMPTY_VIEW;
        mMessageList.add(messageInfo);
    }

    public void setCurrentTagBean(MessageTagBean tagBean) {
        mCurrentTagBean = tagBean;
    }

    public void setCurrentFolderBean(MailFolderResult.FolderBean folderBean) {
        mCurrentFolderBean = folderBean;
    }

    @Override
    public int getItemViewType(int position) {
        return mMessageList.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Refreshed on every holder creation from the parent's context, and later used by the bind
        // code for resources and colors.
        mContext = parent.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_SEARCH_ITEM) {
            View view = layoutInflater.inflate(R.layout.mail_search_sub_list_item, parent, false);
            holder = new SearchItemViewHolder(view);
        } else if (viewType == TYPE_EMPTY_VIEW) {
            View view = layoutInflater.inflate(R.layout.mail_list_empty_view, parent, false);
            holder = new EmptyViewHolder(view);
        } else if (viewType == TYPE_TAG_ITEM) {
            View view = layoutInflater.inflate(R.layout.mail_filter_sub_list_item, parent, false);
            holder = new TagItemViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.mail_message_sub_list_item, parent, false);
            holder = new MessageListViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            MessageInfo messageInfo = mMessageList.get(position);
            String payload = (String) payloads.get(0);

            if ("checkbox".equals(payload)) {
                if (holder instanceof MessageListViewHolder) {
                    MessageListViewHolder mailHolder = (MessageListViewHolder) holder;
                    if (isManagerMode) {
                        mailHolder.avatar.setVisibility(View.GONE);
                        mailHolder.ivSelected.setVisibility(View.VISIBLE);
                        int resCheckImage;
                        int color;
                        if (selectedIds.contains(messageInfo.id)) {
                            resCheckImage = R.drawable.checkbox_selected;
                            color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                        } else {
                            resCheckImage = R.drawable.checkbox_unselected;
                            // Fixed tint for an unchecked box, while a checked box takes the
                            // current skin's main color.
                            color = Color.parseColor("#BCBDC3");
                        }
                        mailHolder.ivSelected.setImageResource(resCheckImage);
                        ChangeSkinManager.getInstance().changeImageColor(color, mailHolder.ivSelected);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo messageInfo = mMessageList.get(position);

        if (holder instanceof SearchItemViewHolder) {
            doHandleSearchItem((SearchItemViewHolder) holder, messageInfo);
        } else if (holder instanceof TagItemViewHolder) {
            doHandleTagItem((TagItemViewHolder) holder, messageInfo);
        } else if (holder instanceof EmptyViewHolder) {
            doHandleEmptyView((EmptyViewHolder) holder);
        } else {
            doHandleMessageItem((MessageListViewHolder) holder, messageInfo);
        }
    }

    /**
     * Picks the empty-state icon and text from the helper's current tag type, treating a missing
     * tag as All. All falls through to a choice by folder, and unknown tag types get the inbox
     * resources. With no helper or no current folder it returns and leaves the layout's default
     * content.
     */
    private void doHandleEmptyView(EmptyViewHolder emptyViewHolder) {
        if (mReceiveMessageHelper == null||mReceiveMessageHelper.mCurFolder == null){
            return;
        }
        int folderId = mReceiveMessageHelper.mCurFolder.id;
        int tagType;
        if(mReceiveMessageHelper.mCurTagBean != null) {
            tagType = mReceiveMessageHelper.mCurTagBean.getType();
        } else {
            tagType = EnTagType.TagAll.getId();
        }

        if(tagType == EnTagType.TagRedFlag.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_red_flag, R.string.no_mail_red_flag);
        } else if(tagType == EnTagType.TagExtra.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_inbox, R.string.no_mail_attachment);
        } else if(tagType == EnTagType.TagUnread.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_inbox, R.string.no_mail_unread);
        } else if(tagType == EnTagType.TagTask.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_task_mail, R.string.no_mail_task);
        } else if(tagType == EnTagType.TagApproval.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_common_approval, R.string.no_mail_common_approval);
        } else if(tagType == EnTagType.TagVacate.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_leave_approval, R.string.no_mail_leave_approval);
        } else if(tagType == EnTagType.TagDay.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_day_report, R.string.no_mail_day_report);
        } else if(tagType == EnTagType.TagWeek.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_weekly_report, R.string.no_mail_weekly_report);
        } else if(tagType == EnTagType.TagMonth.getId()) {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_month_report, R.string.no_mail_month_report);
        } else if(tagType == EnTagType.TagAll.getId()) {
            setEmptyViewByFolder(emptyViewHolder, folderId);
        } else {
            setEmptyViewData(emptyViewHolder, R.drawable.empty_inbox, R.string.no_mail_inbox);
        }

    }

    private void setEmptyViewData(EmptyViewHolder emptyViewHolder, int resId, int stringId) {
        emptyViewHolder.emptyHint.setText(stringId);
        emptyViewHolder.emptyIcon.setImageResource(resId);
    }

    /**
     * Maps the folder id to an icon and text pair: Trash uses the spam resources, Deleted uses the
     * trash resources, and any other folder uses the inbox ones.
     */
    private void setEmptyViewByFolder(EmptyViewHolder emptyViewHolder, int folderId) {
        EnFolderType enFolderType = EnFolderType.getFolderTypeById(folderId);
        switch (enFolderType) {
            case InBox:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_inbox, R.string.no_mail_inbox);
                break;
            case Draft:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_draft, R.string.no_mail_draft);
                break;
            case SentBox:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_sent, R.string.no_mail_sent);
                break;
            case Trash:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_spam, R.string.no_mail_spam);
                break;
            case Deleted:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_trash, R.string.no_mail_trash);
                break;
            default:
                setEmptyViewData(emptyViewHolder, R.drawable.empty_inbox, R.string.no_mail_inbox);
                break;
        }
    }
    /**
     * True only when the adapter's current folder is the inbox; it gates the deleteIds highlight
     * in doHandleMessageItem.
     */
    private boolean isDelete() {
        return mCurrentFolderBean != null && mCurrentFolderBean.id == EnFolderType.InBox.getId();
    }

    /**
     * Fully rebinds a mail row from its MessageInfo. Every view is set on both branches because
     * holders are recycled, and a value left over from an earlier row would otherwise show
     * through. Read state, flags, folder and manager mode together decide colors, icons, texts and
     * the avatar or checkbox.
     */
    private void doHandleMessageItem(final MessageListViewHolder holder, MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        if (isDelete() && deleteIds != null && deleteIds.contains(messageInfo.id)) {
            int color = ChangeSkinManager.getInstance().getCurrentItemSelectBackgroundColor();
            holder.llItem.setBackground(mContext.getResources().getDrawable(color));
        } else {
            holder.llItem.setBackground(mContext.getResources().getDrawable(R.drawable.recycler_item_selector));
        }

        // Sets the final background color. Manager mode is always plain. Outside the defer folder,
        // a deferred mail whose defer time in seconds falls before DateTimeUtil.getEndTime() gets
        // the tinted color. Both times are divided by 1000 so they compare in seconds, and the
        // defer string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern.
        if (isManagerMode) {
            holder.llItem.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (mCurrentFolderBean != null && (mCurrentFolderBean.id != EnFolderType.DeferHandle.getId())
                && messageInfo.viewType == TYPE_MAIL_ITEM
                && (messageInfo.flags != null && messageInfo.flags.deferHandle)) {
            long endTime = DateTimeUtil.getEndTime() / 1000;
            Date deferDate = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss");
            long srcDeferTime = deferDate.getTime() / 1000;
            if (srcDeferTime < endTime) {
                holder.llItem.setBackgroundColor(Color.parseColor("#195124e8"));
            } else {
                holder.llItem.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            holder.llItem.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // A flagged mail gets a red title unless the current folder or tag is already the red-flag
        // view, where titles keep the read or unread colors.
        boolean isRedFlagField = false;
        if (!isRedFlagField() && isRedFlagMail(messageInfo)) {
            isRedFlagField = true;
        }
        if (isRedFlagField) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
        }

        // atMe
        if (messageInfo.ctrls != null && messageInfo.ctrls.hasAtMe(AccountStore.getDefaultEmail())) {
            String summary = "@我" + messageInfo.getSummary();
            if (isRead(messageInfo)) {
                holder.tvPreview.setText(summary);
            } else {
                SpannableString spannableString = new SpannableString(summary);
                int colorValue = Color.parseColor("#FFEE07");
                int radius = 12;
                spannableString.setSpan(new RadiusBackgroundSpan(colorValue, radius), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tvPreview.setText(spannableString);
            }
        } else {
            holder.tvPreview.setText(messageInfo.getSummary());
        }

        // The priority icon shows only for priority value 1.
        holder.ivPriority.setVisibility(messageInfo.priority == 1 ? View.VISIBLE : View.GONE);

        // The scheduled-delivery icon appears only on drafts, that is mail whose fid is the Draft
        // folder, that also carry the scheduleDelivery flag.
        if (messageInfo.flags != null && messageInfo.flags.scheduleDelivery
                && messageInfo.fid == EnFolderType.Draft.getId()) {
            holder.ivOnTime.setVisibility(View.VISIBLE);
        } else {
            holder.ivOnTime.setVisibility(View.GONE);
        }

        if (messageInfo.flags != null && messageInfo.flags.attached) {
            holder.ivAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.ivAttachment.setVisibility(View.GONE);
        }

        if (isRead(messageInfo)) {
            holder.ivRead.setVisibility(View.GONE);
        } else {
            holder.ivRead.setVisibility(View.VISIBLE);
        }

        // Forwarded takes precedence over replied when both flags are set, and only one status
        // icon is shown.
        if (messageInfo.flags != null) {
            if (messageInfo.flags.forwarded) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.forward_icon);
            } else if (messageInfo.flags.replied) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.reply_icon);
            } else {
                holder.ivStatus.setVisibility(View.GONE);
            }
        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }

        if (messageInfo.flags != null) {
            if (messageInfo.flags.flagged) {
                holder.ivRedFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivRedFlag.setVisibility(View.GONE);
            }
        } else {
            holder.ivRedFlag.setVisibility(View.GONE);
        }

        // The count text is always set but shown only for more than one thread message; null
        // thread ids count as 0. For example, 3 ids show "3", while 1 id hides the badge.
        int threadCount = messageInfo.threadMessageIds != null ? messageInfo.threadMessageIds.length : 0;
        holder.tvThreadCount.setText("" + threadCount);
        holder.tvThreadCount.setVisibility(threadCount > 1 ? View.VISIBLE : View.GONE);
        if (isRead(messageInfo)) {
            holder.tvThreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
        } else {
            holder.tvThreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray));
        }

        // Outside the defer folder, a deferred mail shows its defer date with an overdue suffix if
        // the defer time is before DateTimeUtil.getStartTime(), its received date if the defer
        // time is after getEndTime(), and its defer date with the handle suffix otherwise. Inside
        // the defer folder, every row shows the defer date with the handle suffix.
        if (mCurrentFolderBean != null && (mCurrentFolderBean.id != EnFolderType.DeferHandle.getId())
                && messageInfo.viewType == TYPE_MAIL_ITEM
                && (messageInfo.flags != null && messageInfo.flags.deferHandle)) {
            Date deferDate = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss");
            long srcDeferTime = deferDate.getTime() / 1000;
            long startTime = DateTimeUtil.getStartTime() / 1000;
            long endTime = DateTimeUtil.getEndTime() / 1000;
            if (srcDeferTime < startTime) {
                holder.tvDate.setText(messageInfo.getDeferDate() + "/过期未处理");
            } else if (srcDeferTime > endTime) {
                holder.tvDate.setText(messageInfo.getReceivedDate());
            } else {
                holder.tvDate.setText(messageInfo.getDeferDate() + "/处理");
            }
        } else if (mCurrentFolderBean != null && mCurrentFolderBean.id == EnFolderType.DeferHandle.getId()) {
            holder.tvDate.setText(messageInfo.getDeferDate() + "/处理");
        } else {
            holder.tvDate.setText(messageInfo.getReceivedDate());
        }

        if (isRead(messageInfo)) {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            holder.tvDate.getPaint().setFakeBoldText(false);
        } else {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            holder.tvDate.getPaint().setFakeBoldText(true);
        }

        // Sent mail names all recipients through getDisplayNames but takes the avatar address from
        // the first recipient. Drafts use the first recipient only, and all other folders use the
        // first sender. Both strings stay empty when the address array is null or empty.
        String displayName = "";
        String address = "";
        if(EnFolderType.SentBox.getId() == messageInfo.fid) {
            Address[] toAddress = messageInfo.getToAddress();
            if (toAddress != null && toAddress.length > 0) {
                displayName = MailUtil.getDisplayNames(toAddress);
                address = toAddress[0].getAddress();
            }
        } else if(EnFolderType.Draft.getId() == messageInfo.fid) {
            Address[] toAddress = messageInfo.getToAddress();
            if (toAddress != null && toAddress.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(toAddress[0]);
                address = toAddress[0].getAddress();
            }
        } else {
            Address[] fromAddress = messageInfo.getFromAddress();
            if (fromAddress != null && fromAddress.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(fromAddress[0]);
                address = fromAddress[0].getAddress();
            }
        }

        // Unread mail gets bold, dark subject and title text and read mail gets light, normal
        // text. The title color is changed here only when it is not red, so the red set earlier
        // survives.
        if (isRead(messageInfo)) {
            holder.tvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            holder.tvSubject.getPaint().setFakeBoldText(false);
            holder.tvTitle.getPaint().setFakeBoldText(false);
            if(!isRedFlagField) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            }

        } else {
            holder.tvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            holder.tvSubject.getPaint().setFakeBoldText(true);
            holder.tvTitle.getPaint().setFakeBoldText(true);
            if(!isRedFlagField) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            }
        }

        // Drafts show a draft prefix with the recipient names, or a placeholder when no recipient
        // is set, and a placeholder title when the subject is empty. Sent mail prefixes the
        // recipient names, and other mail shows the sender name.
        if (messageInfo.fid == EnFolderType.Draft.getId()) {
            String emptyDraftSubject = TextUtils.isEmpty(displayName) ? "草稿: (未填写收件人)" : "草稿: " + displayName;
            holder.tvSubject.setText(emptyDraftSubject);
            String emptyDraftTitle = TextUtils.isEmpty(messageInfo.subject) ? "(无主题)" : messageInfo.subject;
            holder.tvTitle.setText(emptyDraftTitle);
        } else if(messageInfo.fid == EnFolderType.SentBox.getId()) {
            holder.tvSubject.setText("致:" + displayName);
            holder.tvTitle.setText(messageInfo.subject);
        } else {
            holder.tvSubject.setText(displayName);
            holder.tvTitle.setText(messageInfo.subject);
        }

        // manage mode
        if (isManagerMode) {
            holder.avatar.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.VISIBLE);
            int resCheckImage;
            int color;
            if (selectedIds.contains(messageInfo.id)) {
                resCheckImage = R.drawable.checkbox_selected;
                color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            } else {
                resCheckImage = R.drawable.checkbox_unselected;
                color = Color.parseColor("#BCBDC3");
            }
            holder.ivSelected.setImageResource(resCheckImage);
            ChangeSkinManager.getInstance().changeImageColor(color, holder.ivSelected);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.ivSelected.setVisibility(View.GONE);
            AvatarViewHelper.with(mContext)
                    .nameAndEmail(displayName, address)
                    .networkIconFromEmail(address)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(holder.avatar);
        }

        // The tag container is shown only when the message has tags; addTags may still hide it
        // again when the list it receives is empty.
        if(messageInfo.tag != null && messageInfo.tag.size() > 0) {
            holder.llTagContainer.setVisibility(View.VISIBLE);
            addTags(holder.llTagContainer, messageInfo.cloneTag());
        } else {
            holder.llTagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null message or null flags count as unread, so such rows get the unread dot and bold
     * styling.
     */
    private boolean isRead(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return false;
        }

        if (messageInfo.flags == null) {
            return false;
        }

        return messageInfo.flags.read;
    }

    /**
     * The search header only toggles its manage button, hiding it in manager mode.
     */
    private void doHandleSearchItem(SearchItemViewHolder searchHolder, MessageInfo messageInfo) {
        if (isManagerMode) {
            searchHolder.tvManager.setVisibility(View.GONE);
        } else {
            searchHolder.tvManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the unread count last stored by setChangeUnreadCount. With the All tag, the all-mail
     * button and divider are hidden and the count has a plain style; with the Unread tag, both are
     * shown and the count is highlighted in the skin color. Other tag types leave the holder's
     * views as they were last drawn, and a missing helper, tag or folder skips the bind entirely.
     */
    private void doHandleTagItem(TagItemViewHolder tagItemViewHolder, MessageInfo messageInfo) {
        if(mReceiveMessageHelper == null||mReceiveMessageHelper.mCurTagBean == null || mReceiveMessageHelper.mCurFolder == null) {
            return;
        }
        MailFolderResult.FolderBean folderBean = mReceiveMessageHelper.mCurFolder;
        long unReadCount = mChangeUnReadCount;
        MessageTagBean messageTagBean = mReceiveMessageHelper.mCurTagBean;
        if(messageTagBean.getType() == EnTagType.TagAll.getId()) {
            tagItemViewHolder.tvAllMail.setVisibility(View.GONE);
            tagItemViewHolder.vOne.setVisibility(View.GONE);
            tagItemViewHolder.tvUnreadCount.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLightGray));
            tagItemViewHolder.tvUnreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            tagItemViewHolder.tvUnreadCount.getPaint().setFakeBoldText(false);
            tagItemViewHolder.tvUnreadCount.setText(unReadCount + "封未读");

        } else if(messageTagBean.getType() == EnTagType.TagUnread.getId()) {
            tagItemViewHolder.tvAllMail.setVisibility(View.VISIBLE);
            tagItemViewHolder.vOne.setVisibility(View.VISIBLE);
            tagItemViewHolder.tvUnreadCount.setBackgroundResource(R.drawable.bg_unread_count);
            int color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            tagItemViewHolder.tvUnreadCount.setTextColor(color);
            tagItemViewHolder.tvUnreadCount.getPaint().setFakeBoldText(true);
            tagItemViewHolder.tvUnreadCount.setText(unReadCount + "封未读");
        }
    }


    /**
     * A message counts as red-flagged only when its flags exist and flagged is set.
     */
    private boolean isRedFlagMail(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return false;
        }

        return messageInfo.flags != null && messageInfo.flags.flagged;
    }

    /**
     * True when the adapter's current folder is the RedFlag folder or its current tag is
     * TagRedFlag.
     */
    private boolean isRedFlagField() {
        if (mCurrentFolderBean != null && mCurrentFolderBean.id == EnFolderType.RedFlag.getId()) {
            return true;
        }

        return (mCurrentTagBean != null && EnTagType.TagRedFlag.getId() == mCurrentTagBean.getType());
    }

    /**
     * 添加标签
     */
    private void addTags(LinearLayout mailListTagContainer, List<String> tags) {
        mailListTagContainer.removeAllViews();

        if (tags == null || tags.size() == 0) {
            mailListTagContainer.setVisibility(View.GONE);
            return;
        }

        if(mCurrentFolderBean != null &&
                mCurrentFolderBean.parentId == EnFolderType.TagBox.getId() && tags.contains(mCurrentFolderBean.name)) {
            tags.remove(mCurrentFolderBean.name);
        }

        if(mCurrentFolderBean != null &&
                mCurrentFolderBean.parentId == EnFolderType.TeamBox.getId()) {
            if(mCurrentFolderBean.id == EnFolderType.WeekBox.getId()) {
                tags.remove(EnTagType.TagWeek.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.MonthBox.getId()) {
                tags.remove(EnTagType.TagMonth.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.TaskBox.getId()) {
                tags.remove(EnTagType.TagTask.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.VacateBox.getId()) {
                tags.remove(EnTagType.TagVacate.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.ApproveBox.getId()) {
                tags.remove(EnTagType.TagApproval.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.DayBox.getId()) {
                tags.remove(EnTagType.TagDay.getName());
            } else if(mCurrentFolderBean.id == EnFolderType.WeekBox.getId()) {
                tags.remove(EnTagType.TagWeek.getName());
            }
        }

        mailListTagContainer.setVisibility(View.VISIBLE);
        // 最多添加两个标签
        int tagCount = tags.size() > 2 ? 2 : tags.size();
        for (int i = 0; i < tagCount; i++) {
            String key = tags.get(i);
            // Styles are looked up per default account email; a key without a style, or a style
            // without text, adds no chip, so fewer than two chips can appear.
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), key);
            addMailTag(mailListTagContainer, tagStyle);
        }
    }

    /**
     * Array overload with the same two-chip limit, but without the folder-based tag filtering.
     */
    private void addTags(LinearLayout mailListTagContainer, String[] tags) {
        mailListTagContainer.removeAllViews();

        if (tags == null || tags.length == 0) {
            mailListTagContainer.setVisibility(View.GONE);
            return;
        }
        mailListTagContainer.setVisibility(View.VISIBLE);
        // 最多添加两个标签
        int tagCount = tags.length > 2 ? 2 : tags.length;
        for (int i = 0; i < tagCount; i++) {
            String key = tags[i];
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), key);
            addMailTag(mailListTagContainer, tagStyle);
        }
    }


    /**
     * Builds one tag chip: 12sp text limited to four ems on a single line with an end ellipsis,
     * 4dp by 2dp padding and a 6dp right margin; it adds nothing when the style or its text is
     * null.
     */
    private static void addMailTag(LinearLayout container, MessageTagStyle messageTagStyle) {
        if (messageTagStyle != null && messageTagStyle.text != null) {
            Context context = container.getContext();
            TextView textView = new TextView(context);
            textView.setBackgroundResource(messageTagStyle.backGround);
            textView.setTextColor(container.getResources().getColor(messageTagStyle.textColor));
            textView.setGravity(Gravity.CENTER);
            textView.setText(messageTagStyle.text);
            textView.setTextSize(12);
            textView.setMaxEms(4);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            int px4 = SizeUtil.dip2px(context, 4f);
            int px2 = SizeUtil.dip2px(context, 2f);
            textView.setPadding(px4, px2, px4, px2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = SizeUtil.dip2px(context, 6f);
            textView.setLayoutParams(layoutParams);
            container.addView(textView);
        }
    }

    /**
     * Holds the views of a mail row. ivOnTime is bound to the ivScheduleDelivery id and llItem to
     * the item id.
     */
    class MessageListViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;
        public ImageView ivSelected;
        public ImageView ivRead;
        public ImageView ivStatus;
        public ImageView ivPriority;
        public ImageView ivOnTime;
        public TextView tvSubject;
        public TextView tvThreadCount;
        public LinearLayout llTagContainer;
        public ImageView ivAttachment;
        public TextView tvDate;
        public LinearLayout llItem;
        public ImageView ivRedFlag;
        public TextView tvTitle;
        public TextView tvPreview;

        public MessageListViewHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.avatar);
            ivSelected = view.findViewById(R.id.ivSelected);
            ivRead = view.findViewById(R.id.ivRead);
            ivStatus = view.findViewById(R.id.ivStatus);
            ivPriority = view.findViewById(R.id.ivPriority);
            ivOnTime = view.findViewById(R.id.ivScheduleDelivery);
            tvSubject = view.findViewById(R.id.tvSubject);
            tvThreadCount = view.findViewById(R.id.tvThreadCount);
            llTagContainer = view.findViewById(R.id.llTagContainer);
            ivRedFlag = view.findViewById(R.id.ivRedFlag);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvPreview = view.findViewById(R.id.tvPreview);
            ivAttachment = view.findViewById(R.id.ivAttachment);
            tvDate = view.findViewById(R.id.tvDate);
            llItem = view.findViewById(R.id.item);

            initListener();
        }

        /**
         * Each handler reads the row's current adapter position and ignores clicks while that
         * position is NO_POSITION, so a row that is being removed or moved does not act on a stale
         * index.
         */
        private void initListener() {
            ivSelected.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Toggles both selectedIds and the row's selected flag, then notifies with the
                // "checkbox" payload so that only the checkbox is redrawn, and finally reports the
                // change to onSelectListener.
                MessageInfo messageInfo = mMessageList.get(position);
                if (selectedIds.contains(messageInfo.id)) {
                    selectedIds.remove(messageInfo.id);
                } else {
                    selectedIds.add(messageInfo.id);
                }
                messageInfo.selected = !messageInfo.selected;
                notifyItemChanged(position, "checkbox");
                if (onSelectListener != null) {
                    onSelectListener.onElementClick(messageInfo, position);
                }
            });

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                MessageInfo messageInfo = mMessageList.get(position);
                if (onMessageItemClickListener != null) {
                    onMessageItemClickListener.onMessageItemClick(messageInfo, position);
                }
            });

            // For a valid position this returns true, and so consumes the long press, whatever the
            // listener returns or even when none is set.
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                MessageInfo messageInfo = mMessageList.get(position);
                if (onMessageLongClickListener != null) {
                    onMessageLongClickListener.onLongMessageItemClick(messageInfo, position);
                }
                return true;
            });
        }
    }

    /**
     * Search header holder: the search text opens the "/mail/searchMessageActivity" route through
     * ARouter, and the manage button logs an analytics event and forwards the click only when a
     * manager listener is set.
     */
    class SearchItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvSearch;
        TextView tvManager;

        public SearchItemViewHolder(View view) {
            super(view);

            tvSearch = view.findViewById(R.id.tvSearch);
            tvManager = view.findViewById(R.id.list_manage_btn);

            initListener();
        }

        public void initListener() {
            tvSearch.setOnClickListener(v -> {
                ARouter.getInstance()
                        .build("/mail/searchMessageActivity").navigation();
            });

            tvManager.setOnClickListener(v -> {
                if (onManagerListener != null) {
                    DfgaPlatform.getInstance().uploadEvent("mail_manage_click",map,2);
                    onManagerListener.onClick(v);
                }

            });
        }
    }

    /**
     * Tag bar holder. Its handlers switch their own views at once before calling the outer
     * listeners; the next doHandleTagItem bind redraws them from the helper's current tag.
     */
    class TagItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvAllMail;
        View vOne;
        TextView tvUnreadCount;
        View vTwo;
        TextView tvMarkRead;

        public TagItemViewHolder(View view) {
            super(view);

            tvAllMail = view.findViewById(R.id.tvAllEmail);
            vOne = view.findViewById(R.id.vOne);
            tvUnreadCount = view.findViewById(R.id.tvUnreadCount);
            vTwo = view.findViewById(R.id.vTwo);
            tvMarkRead = view.findViewById(R.id.tvMarkRead);

            initListener();
        }

        private void initListener() {
            tvAllMail.setOnClickListener(v -> {
                tvAllMail.setVisibility(View.GONE);
                vOne.setVisibility(View.GONE);
                unreadSelected(false);
                if (onBackAllMailListener != null) {
                    onBackAllMailListener.onClick(v);
                }
            });

            // Switches between the unread-filter state and the all-mail state, using the
            // visibility of the all-mail button as the current state, and calls onUnreadListener
            // in both directions.
            tvUnreadCount.setOnClickListener(v -> {
                if (tvAllMail.getVisibility() == View.VISIBLE) {
                    tvAllMail.setVisibility(View.GONE);
                    vOne.setVisibility(View.GONE);
                    unreadSelected(false);
                } else {
                    tvAllMail.setVisibility(View.VISIBLE);
                    vOne.setVisibility(View.VISIBLE);
                    unreadSelected(true);
                }

                if (onUnreadListener != null) {
                    onUnreadListener.onClick(v);
                }
            });

            // The mark-all-read event is uploaded only when a listener is set, together with
            // forwarding the click.
            tvMarkRead.setOnClickListener(v -> {
                if (onMaskAllReadListener != null) {
                    DfgaPlatform.getInstance().uploadEvent("mail_markall_click",map,2);
                    onMaskAllReadListener.onClick(v);
                }
            });
        }

        /**
         * The selected style matches the Unread branch of doHandleTagItem. The unselected style
         * clears the background, whereas doHandleTagItem gives the All state a light gray
         * background.
         */
        private void unreadSelected(boolean isSelected) {
            if (isSelected) {
                tvUnreadCount.setBackgroundResource(R.drawable.bg_unread_count);
                int color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                tvUnreadCount.setTextColor(color);
                tvUnreadCount.getPaint().setFakeBoldText(true);
            } else {
                tvUnreadCount.setBackground(null);
                tvUnreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
                tvUnreadCount.getPaint().setFakeBoldText(false);
            }
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyIcon;
        TextView emptyHint;

        public EmptyViewHolder(View view) {
            super(view);
            emptyIcon = view.findViewById(R.id.iv_empty_icon);
            emptyHint = view.findViewById(R.id.tv_empty_hint);
        }
    }

    /**
     * Removes by index and notifies just that position; the index must be within the list, or
     * List.remove throws.
     */
    public void remove(int mPosition) {
        mMessageList.remove(mPosition);
        notifyItemRemoved(mPosition);
    }

    // 更新邮件未读数
    private long mChangeUnReadCount;

    /**
     * Stores the count and rebinds only the first tag row; with no tag row, the value is just kept
     * for the next time a tag bar binds.
     */
    public void setChangeUnreadCount(long unreadCount) {
        this.mChangeUnReadCount = unreadCount;
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).viewType == TYPE_TAG_ITEM) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes only mail rows whose id is in the set, leaving header and empty rows; the caller
     * must notify.
     */
    public void removeByIds(Set<String> ids) {
        Iterator<MessageInfo> iterator = mMessageList.iterator();
        while (iterator.hasNext()) {
            MessageInfo messageInfo = iterator.next();
            if(messageInfo.viewType == TYPE_MAIL_ITEM) {
                if(ids.contains(messageInfo.id)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The boolean result is not used by the adapter, which consumes the long press itself.
     */
    public interface OnMessageLongClickListener {
        boolean onLongMessageItemClick(MessageInfo messageInfo, int position);
    }

    public interface OnMessageItemClickListener {
        void onMessageItemClick(MessageInfo messageInfo, int position);
    }

    /**
     * Called after the checkbox has already toggled selection and queued the "checkbox" rebind.
     */
    public interface OnElementClickListener {
        void onElementClick(MessageInfo messageInfo, int position);
    }
}
