/*
 * Drives a RecyclerView for the mail list. Rows 0 and 1 are a search/manage header and a
 * horizontal tag-filter strip, followed by message rows or a single empty-placeholder row. Every
 * row is a MessageInfo whose viewType picks the holder and layout; the adapter itself inserts the
 * header and empty rows as blank MessageInfo objects. Checked messages are tracked both in
 * selectedIds, keyed by message id, and in each MessageInfo.selected flag; a checkbox tap toggles
 * both and asks for a partial rebind with the "checkbox" payload. isManagerMode swaps avatars for
 * checkboxes, while isSearchMode, the current folder and the current tag choose title colours,
 * summaries, empty-state art and which tags a row hides.
 */
package com.tortatix.module.mail.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tortatix.lib.base.cache.AccountStore;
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
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.receive.ReceiveMessageHelper;
import com.tortatix.module.mail.receive.adapter.MessageListAdapter;
import com.tortatix.module.mail.receive.adapter.MessageTagAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes are stored in MessageInfo.viewType and returned directly by getItemViewType;
     * the counting and selection helpers treat only TYPE_MAIL_ITEM rows as messages.
     */
    public static final int TYPE_MAIL_ITEM = 0;
    public static final int TYPE_SEARCH_ITEM = 1;
    public static final int TYPE_TAG_ITEM = 2;
    public static final int TYPE_EMPTY_VIEW = 3;

    /**
     * Set only by the helper constructor. When not in search mode, doHandleEmptyView reads the
     * helper's current folder and tag, and sets nothing on the empty row while this is null.
     */
    private ReceiveMessageHelper mReceiveMessageHelper;
    /**
     * Holds every row, including the header, tag and empty rows, so indexes here are adapter
     * positions; after construction or clearAndAddMessageList, indexes 0 and 1 are the two header
     * rows.
     */
    private List<MessageInfo> mMessageList;
    /**
     * Ids of checked messages. clearAndAddMessageList does not clear this set, so ids survive a
     * reload; both the full bind and the payload bind read it to draw checkboxes.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Stays false when the adapter is built through the helper constructor.
     */
    private boolean isSearchMode;
    /**
     * Read by isRedFlagField and addTags to decide the title colour and which tags each row hides.
     */
    private MailFolderResult.FolderBean mCurrentFolderBean;
    /**
     * Set by callers and also replaced whenever a chip in the tag strip is clicked.
     */
    private MessageTagBean mCurrentTagBean;
    private boolean isManagerMode;
    /**
     * Created by TagItemViewHolder when the tag row's holder is built, so it stays null until
     * then; every tag pass-through method checks for that.
     */
    private MessageTagAdapter mTagAdapter;

    private MessageListAdapter.OnMessageItemClickListener onMessageItemClickListener;
    private MessageListAdapter.OnMessageLongClickListener onMessageLongClickListener;
    private MessageTagAdapter.OnTagItemClickListener onTagItemClickListener;
    private MessageListAdapter.OnElementClickListener onSelectListener;
    private View.OnClickListener onManagerListener;

    /**
     * Captured in onCreateViewHolder and used by doHandleMessageItem for colours and avatars;
     * RecyclerView always creates a holder before binding it, so this is set by then.
     */
    private Context mContext;


    /**
     * Search-mode constructor: the list starts with only the two header rows and no empty row, so
     * getItemCount is 2 until data is added.
     */
    public SearchMessageListAdapter(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
        mMessageList = new ArrayList<>();
        addSearchAndFilterMessageInfo();
    }


    /**
     * Inbox-list constructor: isSearchMode stays false, so the empty row takes its art from the
     * helper's current folder and tag.
     */
    public SearchMessageListAdapter(ReceiveMessageHelper mReceiveMessageHelper) {
        mMessageList = new ArrayList<>();
        this.mReceiveMessageHelper = mReceiveMessageHelper;
        addSearchAndFilterMessageInfo();
    }


    /**
     * Returns the live set rather than a copy; anything a caller adds or removes changes which
     * rows draw as checked on the next bind.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Resets the chips and redraws the strip; does nothing before the tag row's holder has been
     * created.
     */
    public void resetFilterTagsStatus() {
        if (mTagAdapter != null) {
            mTagAdapter.resetFilterTagsStatus();
            mTagAdapter.notifyDataSetChanged();
        }

    }

    /**
     * This method and the three after it forward to the tag adapter only if it exists; unlike
     * resetFilterTagsStatus, no notifyDataSetChanged is called here.
     */
    public void removeTeamTag() {
        if (mTagAdapter != null) {
            mTagAdapter.removeTeamTag();
        }

    }

    public void recoverTeamTag() {
        if (mTagAdapter != null) {
            mTagAdapter.recoverTeamTag();
        }

    }

    public void removeRedTag() {
        if (mTagAdapter != null) {
            mTagAdapter.removeRedTag();
        }

    }

    public void recoverRedTag() {
        if (mTagAdapter != null) {
            mTagAdapter.recoverRedTag();
        }

    }

    /**
     * Sets the flag on every message row and adds its id to selectedIds or removes it, skipping
     * header and empty rows. It sends no notify, so the caller must refresh the list to redraw the
     * checkboxes.
     */
    public void setAllSelected(boolean selected) {
        if (mMessageList.isEmpty()) {
            // 当集合为空时不做任何处理
            return;
        }
        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM) {
                info.selected = selected;
                if (selected) {
                    selectedIds.add(info.id);
                } else {
                    selectedIds.remove(info.id);
                }
            }
        }
    }

    /**
     * Serialises each message row to JSON with one Gson instance, in list order. It returns null
     * when the backing list is empty, but an empty list when only header rows are present.
     */
    public ArrayList<String> getAllMessageList() {
        if (mMessageList.isEmpty()) {
            // 当集合为空时不做任何处理
            return null;
        }
        Gson gson = new Gson();
        ArrayList<String> list = new ArrayList<>();
        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM) {
                list.add(gson.toJson(info));
            }
        }
        return list;
    }

    /**
     * Counts only message rows whose id is in selectedIds, so stale ids left in the set for
     * messages no longer listed are ignored. Example: the set holds a, b and c and the list holds
     * messages a and d, giving 1.
     */
    public int getSelectCount() {
        if (mMessageList.isEmpty()) {
            // 当集合为空时不做任何处理
            return 0;
        }

        int count = 0;
        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same filter as getSelectCount, but returns the ids in list order rather than set
     * order.
     */
    public List<String> getSelectIds() {
        if (mMessageList.isEmpty()) {
            // 当集合为空时不做任何处理
            return null;
        }

        List<String> list = new ArrayList<>();
        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                list.add(info.id);
            }
        }
        return list;
    }

    /**
     * For each given id, in the order given, adds the adapter position of the first message row
     * with that id; unknown ids are skipped, so the result can be shorter than ids. Positions
     * count the header rows, so the first message after the two headers is 2. getMessagePosition
     * scans again from index 0, so each match costs two passes over the list.
     */
    public List<Integer> getSelectIndex(List<String> ids) {
        if (mMessageList.isEmpty() || ids == null || ids.isEmpty()) {
            // 当集合为空时不做任何处理
            return null;
        }

        List<Integer> list = new ArrayList<>();
        for (String id : ids) {
            for (MessageInfo info : mMessageList) {
                if (info != null && info.viewType == TYPE_MAIL_ITEM && info.id != null && info.id.equals(id)) {
                    list.add(getMessagePosition(info));
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Returns the stored MessageInfo objects themselves, so changes to them show up in this
     * adapter.
     */
    public List<MessageInfo> getSelectedMessage() {
        if (mMessageList.isEmpty()) {
            // 当集合为空时不做任何处理
            return null;
        }
        List<MessageInfo> list = new ArrayList<>();
        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Counts message rows only. Example: search, tag and three messages give getItemCount 5 but a
     * total of 3, and search, tag and empty give 0.
     */
    public int getTotalCount() {
        int size = 0;
        if (mMessageList == null || mMessageList.isEmpty()) {
            return size;
        }

        for (MessageInfo info : mMessageList) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM) {
                size++;
            }
        }
        return size;
    }

    /**
     * Matches a row of any view type by id; rows with a null id, such as the header and empty
     * rows, are skipped.
     */
    public MessageInfo getMessageById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        int size = mMessageList.size();
        for (int i = 0; i < size; i++) {
            MessageInfo info = mMessageList.get(i);
            if (info != null && info.id != null && info.id.equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first row with that id, or -1 when the list is empty, the id is
     * empty, or nothing matches.
     */
    public int getMessagePosition(String id) {
        if (mMessageList != null && !mMessageList.isEmpty() && !TextUtils.isEmpty(id)) {
            int size = mMessageList.size();
            for (int i = 0; i < size; i++) {
                MessageInfo info = mMessageList.get(i);
                if (info != null && info.id != null && info.id.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches by id only, not by identity; a messageInfo whose id is null never matches, because
     * equals(null) is false.
     */
    public int getMessagePosition(MessageInfo messageInfo) {
        if (mMessageList != null && !mMessageList.isEmpty() && messageInfo != null) {
            int size = mMessageList.size();
            for (int i = 0; i < size; i++) {
                MessageInfo info = mMessageList.get(i);
                if (info != null && info.id != null && info.id.equals(messageInfo.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Bounds-checked, so an out-of-range position yields null instead of throwing.
     */
    public MessageInfo getMessageInfoByPosition(int position) {
        if (position >= 0 && position < mMessageList.size()) {
            return mMessageList.get(position);
        }
        return null;
    }

    /**
     * Only stores the flag. Rows redraw on their next bind, so the caller has to notify for the
     * checkboxes and manage button to change.
     */
    public void setManagerMode(boolean editorMode) {
        isManagerMode = editorMode;
    }

    public void setOnMessageLongClickListener(MessageListAdapter.OnMessageLongClickListener onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setOnMessageItemClickListener(MessageListAdapter.OnMessageItemClickListener onMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener;
    }

    public void setOnTagItemClickListener(MessageTagAdapter.OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }

    public interface OnMessageLongClickListener {
        boolean onLongMessageItemClick(MessageInfo message, int position);
    }

    public interface OnMessageItemClickListener {
        void onMessageItemClick(MessageInfo message, int position);
    }

    public interface OnElementClickListener {
        void onElementClick(MessageInfo message, int position);
    }

    public void setOnSelectListener(MessageListAdapter.OnElementClickListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnManagerListener(View.OnClickListener onManagerListener) {
        this.onManagerListener = onManagerListener;
    }

    /**
     * Appends after whatever rows already exist, including header rows and any empty row. A null
     * list is ignored, and no notify is sent.
     */
    public void setMessageList(List<MessageInfo> list) {
        if (list != null) {
            mMessageList.addAll(list);
        }
    }

    /**
     * Returns the live backing list, header rows included.
     */
    public List<MessageInfo> getMessageList() {
        return mMessageList;
    }

    public int getMessageCount() {
        return mMessageList.size();
    }


    /**
     * Performs the same search as getMessagePosition(String): first row with that id, or -1.
     */
    public int getPositionByMessageId(String messageId) {
        if (mMessageList != null && !mMessageList.isEmpty() && !TextUtils.isEmpty(messageId)) {
            int size = mMessageList.size();
            for (int i = 0; i < size; i++) {
                MessageInfo info = mMessageList.get(i);
                if (info != null && info.id != null && info.id.equals(messageId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 添加空信息--当收件箱列表数据为空时显示
     */
    public void addEmptyMessageInfo() {
        // Adds a blank row with the empty view type at the end; doHandleEmptyView picks its image
        // and hint at bind time. No notify is sent.
        MessageInfo info = new MessageInfo();
        info.viewType = TYPE_EMPTY_VIEW;
        mMessageList.add(info);
    }


    /**
     * 清空数据重新添加
     */
    public void clearAndAddMessageList(List<MessageInfo> list) {
        // Clearing and re-adding the two header rows first keeps positions 0 and 1 as the search
        // and tag rows. A null or empty list leaves exactly three rows: search, tag and empty.
        // selectedIds is left untouched, and the caller must notify.
        mMessageList.clear();
        addSearchAndFilterMessageInfo();
        if (list != null && list.size() > 0) {
            mMessageList.addAll(list);
        } else {
            addEmptyMessageInfo();
        }
    }

    /**
     * 清空数据
     */
    public void clearMessageList() {
        // Removes the header rows too; until clearAndAddMessageList runs again, the helpers return
        // their empty-list results (null or 0).
        mMessageList.clear();
    }


    /**
     * Both rows are blank MessageInfo objects, with only viewType set, and their order fixes which
     * header comes first.
     */
    private void addSearchAndFilterMessageInfo() {
        MessageInfo info = new MessageInfo();
        MessageInfo info1 = new MessageInfo();
        // 添加搜索搜素Item
        info.viewType = TYPE_SEARCH_ITEM;
        // 添加标签Item
        info1.viewType = TYPE_TAG_ITEM;

        mMessageList.add(info);
        mMessageList.add(info1);
    }

    public void setCurrentTagBean(MessageTagBean currentTagBean) {
        mCurrentTagBean = currentTagBean;
    }

    public void setCurrentFolderBean(MailFolderResult.FolderBean currentFolderBean) {
        mCurrentFolderBean = currentFolderBean;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the stored MessageInfo, so a null entry at this
        // position would throw.
        return mMessageList.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored here for later binds because the context is only available once a parent is
        // handed in.
        mContext = parent.getContext();
        RecyclerView.ViewHolder mViewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than search, empty or tag, TYPE_MAIL_ITEM included, gets the message
        // layout and holder.
        if (viewType == TYPE_SEARCH_ITEM) {
            view = inflater.inflate(R.layout.mail_search_sub_list_item_search, parent, false);
            mViewHolder = new SearchItemViewHolder(view);
        } else if (viewType == TYPE_EMPTY_VIEW) {
            view = inflater.inflate(R.layout.mail_list_empty_view, parent, false);
            mViewHolder = new EmptyViewHolder(view);
        } else if (viewType == TYPE_TAG_ITEM) {
            view = inflater.inflate(R.layout.mail_filter_sub_list_item_search, parent, false);
            mViewHolder = new TagItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.mail_message_sub_list_item_search, parent, false);
            mViewHolder = new MessageListViewHolder(view);
        }

        return mViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial bind: only the first payload is read, and only the "checkbox" action redraws
        // anything; text, avatar and tags stay as they are. Any other payload string leaves the
        // row unchanged, and with no payload super calls the two-argument onBindViewHolder.
        if (payloads != null && !payloads.isEmpty()) {
            MessageInfo info = mMessageList.get(position);
            // Cast to String assumes string payloads, such as the "checkbox" payload this adapter
            // sends from the checkbox click.
            String action = (String) payloads.get(0);
            if ("checkbox".equals(action)) {
                if (holder instanceof SearchMessageListAdapter.MessageListViewHolder) {
                    SearchMessageListAdapter.MessageListViewHolder temp = (SearchMessageListAdapter.MessageListViewHolder) holder;
                    // Outside manager mode the payload changes nothing, so the avatar keeps
                    // showing.
                    if (isManagerMode) {
                        temp.avatar.setVisibility(View.GONE);
                        temp.ivSelected.setVisibility(View.VISIBLE);
                        int resId;
                        int color;
                        if (selectedIds.contains(info.id)) {
                            resId = R.drawable.checkbox_selected;
                            // A checked box is tinted with the current skin's main colour, an
                            // unchecked one with a fixed grey; doHandleMessageItem repeats these
                            // same steps, so a change must be made in both places.
                            color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                        } else {
                            resId = R.drawable.checkbox_unselected;
                            color = Color.parseColor("#BCBDC3");
                        }
                        temp.ivSelected.setImageResource(resId);
                        ChangeSkinManager.getInstance().changeImageColor(color, temp.ivSelected);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type; any holder that is not one of the three
        // special ones is cast to MessageListViewHolder.
        MessageInfo info = mMessageList.get(position);
        if (holder instanceof SearchItemViewHolder) {
            doHandleSearchItem((SearchItemViewHolder) holder, info);
        } else if (holder instanceof TagItemViewHolder) {
            doHandleTagItem((TagItemViewHolder) holder, info);
        } else if (holder instanceof EmptyViewHolder) {
            doHandleEmptyView((EmptyViewHolder) holder);
        } else {
            doHandleMessageItem((MessageListViewHolder) holder, info);
        }
    }


    private void doHandleEmptyView(EmptyViewHolder holder) {
        // Search mode always shows the keyword-search art. Otherwise the helper's current tag
        // decides, and no tag counts as TagAll, which falls through to art for the current folder.
        // With no helper or no current folder, nothing is set and the layout's own content stays.
        if (isSearchMode) {
            setEmptyViewData(holder, R.drawable.empty_keyword_search, R.string.no_mail_keyword_search);
        } else {
            if (mReceiveMessageHelper != null && mReceiveMessageHelper.mCurFolder != null) {
                int folderId = mReceiveMessageHelper.mCurFolder.id;
                // The -1 start value is always overwritten by one of the two branches below.
                int type = -1;
                if (mReceiveMessageHelper.mCurTagBean != null) {
                    type = mReceiveMessageHelper.mCurTagBean.getType();
                } else {
                    type = EnTagType.TagAll.getId();
                }

                if (type == EnTagType.TagRedFlag.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_red_flag, R.string.no_mail_red_flag);
                } else if (type == EnTagType.TagExtra.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_inbox, R.string.no_mail_attachment);
                } else if (type == EnTagType.TagUnread.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_inbox, R.string.no_mail_unread);
                } else if (type == EnTagType.TagTask.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_task_mail, R.string.no_mail_task);
                } else if (type == EnTagType.TagApproval.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_common_approval, R.string.no_mail_common_approval);
                } else if (type == EnTagType.TagVacate.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_leave_approval, R.string.no_mail_leave_approval);
                } else if (type == EnTagType.TagDay.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_day_report, R.string.no_mail_day_report);
                } else if (type == EnTagType.TagWeek.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_weekly_report, R.string.no_mail_weekly_report);
                } else if (type == EnTagType.TagMonth.getId()) {
                    setEmptyViewData(holder, R.drawable.empty_month_report, R.string.no_mail_month_report);
                } else if (type == EnTagType.TagAll.getId()) {
                    // "All" has no art of its own, so the folder being viewed picks it.
                    setEmptyViewByFolder(holder, folderId);
                } else {
                    // Tag types not listed above fall back to the inbox art.
                    setEmptyViewData(holder, R.drawable.empty_inbox, R.string.no_mail_inbox);
                }
            }

        }
    }

    private void setEmptyViewData(EmptyViewHolder holder, int resId, int resHintId) {
        holder.emptyHint.setText(resHintId);
        holder.emptyIcon.setImageResource(resId);
    }

    private void setEmptyViewByFolder(EmptyViewHolder holder, int id) {
        // Folder types without a case below, including any other folder the id maps to, show the
        // inbox art.
        EnFolderType type = EnFolderType.getFolderTypeById(id);
        switch (type) {
            case InBox:
                setEmptyViewData(holder, R.drawable.empty_inbox, R.string.no_mail_inbox);
                break;
            case Draft:
                setEmptyViewData(holder, R.drawable.empty_draft, R.string.no_mail_draft);
                break;
            case SentBox:
                setEmptyViewData(holder, R.drawable.empty_sent, R.string.no_mail_sent);
                break;
            case Trash:
                // 垃圾邮件
                setEmptyViewData(holder, R.drawable.empty_spam, R.string.no_mail_spam);
                break;
            case Deleted:
                // 已删除
                setEmptyViewData(holder, R.drawable.empty_trash, R.string.no_mail_trash);
                break;
            default:
                setEmptyViewData(holder, R.drawable.empty_inbox, R.string.no_mail_inbox);
                break;
        }

    }

    /**
     * A null row is left unbound, keeping whatever the recycled holder last showed.
     */
    private void doHandleMessageItem(MessageListViewHolder holder, MessageInfo info) {
        if (info == null) {
            return;
        }
        // Search mode always uses a dark title. Otherwise a flagged message gets a red title,
        // unless the current folder or tag is itself the red-flag view.
        if (isSearchMode) {
            // 搜索邮件模式-标题使用深色字体
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
        } else {
            // 非搜索邮件模式
            // 1.不是红旗邮件筛选
            // 2.是红旗邮件 - 特殊处理
            if (!isRedFlagField() && isRedFlagMail(info)) {
                // 红旗邮件字体特殊处理
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
            } else {
                // 非红旗邮件通过深色字体
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            }
        }
        // 设置摘要
        if (isSearchMode) {
            // Html.fromHtml renders the markup that getColorSummary returns; the other modes show
            // the plain summary.
            holder.tvPreview.setText(Html.fromHtml(info.getColorSummary()));
        } else {
            holder.tvPreview.setText(info.getSummary());
        }

        // 是否优先邮件
        holder.ivPriority.setVisibility(info.priority == 1 ? View.VISIBLE : View.GONE);
        // 延迟发送邮件
        if (info.flags != null && info.flags.scheduleDelivery) {
            holder.ivOnTime.setVisibility(View.VISIBLE);
        } else {
            holder.ivOnTime.setVisibility(View.GONE);
        }

        // Each flag view is set in both states because holders are recycled; when flags is null,
        // the attachment icon is hidden.
        holder.ivAttachment.setVisibility((info.flags != null && info.flags.attached) ? View.VISIBLE : View.GONE);

        // The unread marker also shows when flags is null, since only an explicit read flag hides
        // it.
        if (info.flags != null && info.flags.read) {
            holder.ivRead.setVisibility(View.GONE);
        } else {
            holder.ivRead.setVisibility(View.VISIBLE);
        }

        // Forwarded takes priority over replied: a message that is both shows only the forward
        // icon.
        if (info.flags != null) {
            // 回复 & 转发邮件
            if (info.flags.forwarded) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.forward_icon);
            } else {
                if (info.flags.replied) {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                    holder.ivStatus.setImageResource(R.drawable.reply_icon);
                } else {
                    holder.ivStatus.setVisibility(View.GONE);
                }
            }
        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }

        // 红旗邮件是否显示
        if (info.flags != null && info.flags.flagged) {
            holder.ivRedFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivRedFlag.setVisibility(View.GONE);
        }

        // Example: three ids in threadMessageIds show a "3" badge, while one id or a null array
        // hides it, since the badge shows only above 1.
        int threadCount = 0;
        if (info.threadMessageIds != null) {
            threadCount = info.threadMessageIds.length;
        }
        holder.tvThreadCount.setText(threadCount + "");
        holder.tvThreadCount.setVisibility(threadCount > 1 ? View.VISIBLE : View.GONE);

        holder.tvDate.setText(info.getReceivedDate());

        // The name and address come from the folder: sent rows join every recipient's name through
        // MailUtil with the first recipient's address, drafts use the first recipient, and all
        // other rows use the first sender. Both stay empty when that address array is null or
        // empty.
        String displayName = "";
        String address = "";

        if (EnFolderType.SentBox.getId() == info.fid) {
            Address[] toAddresses = info.getToAddress();
            if (toAddresses != null && toAddresses.length > 0) {
                displayName = MailUtil.getDisplayNames(toAddresses);
                address = toAddresses[0].getAddress();
            }
        } else if (EnFolderType.Draft.getId() == info.fid) {
            Address[] toAddresses = info.getToAddress();
            if (toAddresses != null && toAddresses.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(toAddresses[0]);
                address = toAddresses[0].getAddress();
            }
        } else {
            Address[] addresses = info.getFromAddress();
            if (addresses != null && addresses.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(addresses[0]);
                address = addresses[0].getAddress();
            }
        }


        // Drafts show placeholder text when there is no recipient or no subject; sent rows put a
        // prefix before the recipient names; other rows show the sender as is.
        if (info.fid == EnFolderType.Draft.getId()) {
            String title = TextUtils.isEmpty(displayName) ? "草稿: (未填写收件人)" : "草稿: " + displayName;
            holder.tvSubject.setText(title);
            title = TextUtils.isEmpty(info.subject) ? "(无主题)" : info.subject;
            holder.tvTitle.setText(title);
        } else if (info.fid == EnFolderType.SentBox.getId()) {
            holder.tvSubject.setText("致:" + displayName);
            holder.tvTitle.setText(info.subject);
        } else {
            holder.tvSubject.setText(displayName);
            holder.tvTitle.setText(info.subject);
        }

        // Manager mode hides the avatar and draws the checkbox with the same rules as the payload
        // bind.
        if (isManagerMode) {
            holder.avatar.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.VISIBLE);
            int resId;
            int color;
            if (selectedIds.contains(info.id)) {
                resId = R.drawable.checkbox_selected;
                color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            } else {
                resId = R.drawable.checkbox_unselected;
                color = Color.parseColor("#BCBDC3");
            }
            holder.ivSelected.setImageResource(resId);
            ChangeSkinManager.getInstance().changeImageColor(color, holder.ivSelected);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.ivSelected.setVisibility(View.GONE);
            // The avatar uses the name and address chosen by the folder logic above, so sent and
            // draft rows show the recipient rather than the sender.
            AvatarViewHelper.with(mContext)
                    .nameAndEmail(displayName, address)
                    .networkIconFromEmail(address)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(holder.avatar);
        }


        if (info.tag != null && info.tag.size() > 0) {
            holder.llTagContainer.setVisibility(View.VISIBLE);
            // addTags removes entries from the list it gets, so it gets a copy of the message's
            // tags.
            addTags(holder.llTagContainer, info.cloneTag());
        } else {
            holder.llTagContainer.setVisibility(View.GONE);
        }

    }


    /**
     * The manage button is hidden while in manager mode and shown otherwise; the row's MessageInfo
     * is not used.
     */
    private void doHandleSearchItem(SearchItemViewHolder holder, MessageInfo info) {
        // 设置状态为管理状态 or 搜索状态
        if (isManagerMode) {
            holder.tvManager.setVisibility(View.GONE);
        } else {
            holder.tvManager.setVisibility(View.VISIBLE);
        }
    }


    private void doHandleTagItem(TagItemViewHolder holder, MessageInfo info) {
    }

    /**
     * 判断是否是红旗邮件
     */
    private boolean isRedFlagMail(MessageInfo info) {
        // A null message or null flags counts as not flagged.
        if (info == null) {
            return false;
        }
        return info.flags != null && info.flags.flagged;
    }

    /**
     * 当前视图为红旗邮件筛选
     *
     * @return true:当前视图是红旗邮件筛选
     */
    private boolean isRedFlagField() {
        // The red-flag view is either the RedFlag folder or a current tag of type TagRedFlag.
        if (mCurrentFolderBean != null && mCurrentFolderBean.id == EnFolderType.RedFlag.getId()) {
            return true;
        }
        return mCurrentTagBean != null && EnTagType.TagRedFlag.getId() == mCurrentTagBean.getType();

    }


    private void addTags(LinearLayout container, List<String> tags) {
        // Cleared first because the container belongs to a recycled holder, and its tag views are
        // added at runtime.
        container.removeAllViews();

        if (tags == null || tags.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }

        /**
         * 移除掉默认的tag和当前筛选的tag
         */
        if (mCurrentFolderBean != null && mCurrentFolderBean.parentId == EnFolderType.TagBox.getId()) {
            if (tags.contains(mCurrentFolderBean.name)) {
                tags.remove(mCurrentFolderBean.name);
            }
        }

        // In a TeamBox subfolder, the team tag that matches the subfolder is dropped by its
        // EnTagType name, so rows do not repeat the folder being viewed.
        if (mCurrentFolderBean != null && mCurrentFolderBean.parentId == EnFolderType.TeamBox.getId()) {
            if (mCurrentFolderBean.id == EnFolderType.WeekBox.getId()) {
                tags.remove(EnTagType.TagWeek.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.MonthBox.getId()) {
                tags.remove(EnTagType.TagMonth.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.TaskBox.getId()) {
                tags.remove(EnTagType.TagTask.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.VacateBox.getId()) {
                tags.remove(EnTagType.TagVacate.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.ApproveBox.getId()) {
                tags.remove(EnTagType.TagApproval.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.DayBox.getId()) {
                tags.remove(EnTagType.TagDay.getName());
            } else if (mCurrentFolderBean.id == EnFolderType.WeekBox.getId()) {
                tags.remove(EnTagType.TagWeek.getName());
            }
        }


        container.setVisibility(View.VISIBLE);

        // 只显示前两个
        int maxCount = tags.size() > 2 ? 2 : tags.size();
        // Example: remaining tags A, B and C show only A and B. A tag with no style, or with a
        // style that has no text, adds no view, so fewer than two may appear.
        for (int i = 0; i < maxCount; i++) {
            String tag = tags.get(i);
            // The style is looked up by the default account's email together with the tag text.
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag);
            addMailTag(container, tagStyle);
        }
    }

    /**
     * Array overload: unlike the list version, it removes no tags for the current folder before
     * showing the first two.
     */
    private void addTags(LinearLayout container, String[] tags) {
        container.removeAllViews();

        if (tags == null || tags.length == 0) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);

        // 只显示前两个
        int maxCount = tags.length > 2 ? 2 : tags.length;
        for (int i = 0; i < maxCount; i++) {
            String tag = tags[i];
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag);
            addMailTag(container, tagStyle);
        }
    }

    private static void addMailTag(LinearLayout container, MessageTagStyle tagStyle) {
        // Tags with no style, or with a style that has no text, are skipped without adding a view.
        if (tagStyle == null || tagStyle.text == null) {
            return;
        }
        TextView tvTag = new TextView(container.getContext());
        tvTag.setBackgroundResource(tagStyle.backGround);
        // backGround and textColor hold resource ids, which are resolved here through the
        // container's resources.
        tvTag.setTextColor(container.getResources().getColor(tagStyle.textColor));
        tvTag.setGravity(Gravity.CENTER);
        tvTag.setText(tagStyle.text);
        tvTag.setTextSize(12);
        // Width is capped at 4 ems on a single line, and longer tag text is ellipsized at the end.
        tvTag.setMaxEms(4);
        tvTag.setMaxLines(1);
        tvTag.setEllipsize(TextUtils.TruncateAt.END);

        // Padding is 4dp horizontal and 2dp vertical, with a 6dp right margin between tags, all
        // converted to pixels by SizeUtil.dip2px.
        int hPadding = SizeUtil.dip2px(container.getContext(), 4);
        int vPadding = SizeUtil.dip2px(container.getContext(), 2);
        tvTag.setPadding(hPadding, vPadding, hPadding, vPadding);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.rightMargin = SizeUtil.dip2px(container.getContext(), 6);
        tvTag.setLayoutParams(lParams);

        container.addView(tvTag);
    }


    /**
     * Removes by adapter position, so a header position would remove that header; selectedIds is
     * not changed.
     */
    public void remove(int position) {
        mMessageList.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Holder for the search/manage header row; its click handlers are set once, when the holder is
     * created.
     */
    class SearchItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvSearch;
        TextView tvManager;

        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSearch = itemView.findViewById(R.id.tvSearch);
            tvManager = itemView.findViewById(R.id.list_manage_btn);
            initListener();
        }

        public void initListener() {

            tvSearch.setOnClickListener(v -> {
                // Opens the search screen through its ARouter path, with no extras.
                ARouter.getInstance().build("/mail/searchMessageActivity").navigation();
            });
            // The manage tap is only forwarded; switching mode is up to the listener, which then
            // calls setManagerMode.
            tvManager.setOnClickListener(v -> {
                if (onManagerListener != null) {
                    onManagerListener.onClick(v);
                }

            });
        }

    }

    /**
     * Holder for the filter strip. Each new holder builds a fresh MessageTagAdapter and replaces
     * the outer mTagAdapter with it.
     */
    class TagItemViewHolder extends RecyclerView.ViewHolder {
        private List<MessageTagBean> mTagList;
        public RecyclerView recyclerView;

        public TagItemViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.filterRecyclerView);
            initMessageTag();
        }


        private void initMessageTag() {
            mTagList = new ArrayList<>();

            // The first four filters are always present; the four team filters are added only when
            // the default account reports team support.
            mTagList.add(new MessageTagBean("全部", EnTagType.TagAll.getId(), null));
            mTagList.add(new MessageTagBean("未读邮件", EnTagType.TagUnread.getId(), null));
            mTagList.add(new MessageTagBean("红旗邮件", EnTagType.TagRedFlag.getId(), null));
            mTagList.add(new MessageTagBean("附件", EnTagType.TagExtra.getId(), null));

            if (AccountStore.getDefaultAccount().isTeamAvailable()) {
                mTagList.add(new MessageTagBean("周报", EnTagType.TagWeek.getId(), EnTagType.TagWeek.getName()));
                mTagList.add(new MessageTagBean("任务邮件", EnTagType.TagTask.getId(), EnTagType.TagTask.getName()));
                mTagList.add(new MessageTagBean("审批", EnTagType.TagApproval.getId(), EnTagType.TagApproval.getName()));
                mTagList.add(new MessageTagBean("请假", EnTagType.TagVacate.getId(), EnTagType.TagVacate.getName()));
            }

            mTagAdapter = new MessageTagAdapter(recyclerView.getContext(), mTagList);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(mTagAdapter);

            // A click stores the tag in mCurrentTagBean before calling the outer listener, so
            // isRedFlagField sees the new tag on the next bind; a null tag is ignored.
            mTagAdapter.setOnTagItemClickListener((position, tagBean) -> {
                if (tagBean == null) {
                    return;
                }
                mCurrentTagBean = tagBean;
                if (onTagItemClickListener != null) {
                    onTagItemClickListener.onTagItemClicked(position, tagBean);
                }
            });
        }


    }

    /**
     * Holder for the placeholder row; doHandleEmptyView fills its icon and hint.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyIcon;
        TextView emptyHint;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyIcon = itemView.findViewById(R.id.iv_empty_icon);
            emptyHint = itemView.findViewById(R.id.tv_empty_hint);
        }
    }


    /**
     * Holder for one message row; its view references are looked up once here and reused on every
     * bind.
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
        public ImageView ivRedFlag;
        public TextView tvTitle;
        public TextView tvPreview;
        public ImageView ivAttachment;
        public TextView tvDate;

        public MessageListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            ivSelected = itemView.findViewById(R.id.ivSelected);
            ivRead = itemView.findViewById(R.id.ivRead);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            ivPriority = itemView.findViewById(R.id.ivPriority);
            ivOnTime = itemView.findViewById(R.id.ivScheduleDelivery);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvThreadCount = itemView.findViewById(R.id.tvThreadCount);
            llTagContainer = itemView.findViewById(R.id.llTagContainer);
            ivRedFlag = itemView.findViewById(R.id.ivRedFlag);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPreview = itemView.findViewById(R.id.tvPreview);
            ivAttachment = itemView.findViewById(R.id.ivAttachment);
            tvDate = itemView.findViewById(R.id.tvDate);
            initListener();
        }

        private void initListener() {
            // A checkbox tap toggles the id in selectedIds and the selected flag separately, then
            // rebinds only the checkbox through the payload. The listener is called after both
            // updates, so getSelectCount already reflects the change.
            ivSelected.setOnClickListener(v -> {
                // NO_POSITION shows up while the layout is being updated; the tap is ignored then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final MessageInfo info = mMessageList.get(position);
                if (selectedIds.contains(info.id)) {
                    selectedIds.remove(info.id);
                } else {
                    selectedIds.add(info.id);
                }
                // This flips the flag independently of the set; setAllSelected keeps the two in
                // step.
                info.selected = !info.selected;
                notifyItemChanged(position, "checkbox");
                if (onSelectListener != null) {
                    onSelectListener.onElementClick(info, position);
                }
            });

            // A row tap hands the MessageInfo and its adapter position to the listener; without a
            // listener nothing happens.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final MessageInfo messageInfo = mMessageList.get(position);
                if (onMessageItemClickListener != null) {
                    onMessageItemClickListener.onMessageItemClick(messageInfo, position);
                }
            });
            // The listener's boolean is ignored and false is always returned, so the long press is
            // never reported as consumed.
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                final MessageInfo messageInfo = mMessageList.get(position);
                if (onMessageLongClickListener != null) {
                    onMessageLongClickListener.onLongMessageItemClick(messageInfo, position);
                }
                return false;
            });
        }
    }
}
