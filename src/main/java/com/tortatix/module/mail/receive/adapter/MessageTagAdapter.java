/*
 * Shows mail filter tags as a horizontal row of TagView chips with single selection and reports
 * the tapped tag to a registered listener. The adapter keeps its own copy of the tag list; loading
 * a list selects only the "all" tag type, and a tap clears every tag before selecting the tapped
 * one. Red-flag and team tags can be taken out of the list or put back, and each change redraws
 * the whole row with notifyDataSetChanged.
 */
package com.tortatix.module.mail.receive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.widget.TagView;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 邮件标签列表适配器
 */
public class MessageTagAdapter extends RecyclerView.Adapter<MessageTagAdapter.VH> {

    /**
     * Owned copy of the caller's tags; never null, so item count and loops need no null guard.
     */
    private List<MessageTagBean> mTagList = new ArrayList<>();
    private OnTagItemClickListener onTagItemClickListener;
    private Context mContext;

    public MessageTagAdapter(Context context, List<MessageTagBean> tagList) {
        this.mContext = context;
        // A null list leaves the field empty here; in setTagList, null keeps the previous tags but
        // still resets their selection and redraws.
        if (tagList!=null) {
            mTagList.clear();
            mTagList.addAll(tagList);
        }
        initTagList();
    }

    public void setTagList(List<MessageTagBean> tagList) {
        if (tagList!=null) {
            mTagList.clear();
            mTagList.addAll(tagList);
        }
        initTagList();
        notifyDataSetChanged();
    }

    /**
     * Selects every tag whose type equals the "all" type and clears the rest; this mutates the
     * bean objects, which are the caller's own instances since only references are copied.
     */
    private void initTagList() {
        for (MessageTagBean tagBean : mTagList) {
            if (tagBean.getType() == EnTagType.TagAll.getId()) {
                tagBean.setSelected(true);
            } else {
                tagBean.setSelected(false);
            }
        }
    }

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        this.onTagItemClickListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TagView view = newTagTextView();
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        // The position is captured at bind time; the full redraw after each list change rebinds
        // every row, so the position handed to the listener matches the list when the tap happens.
        final MessageTagBean tagBean = mTagList.get(position);
        holder.tagView.setText(tagBean.getName());
        holder.tagView.setOnClickListener(v -> {
            // Clearing before selecting keeps exactly one tag selected; the listener runs after
            // the beans change but before the redraw.
            clearAllSelectedStatus();
            tagBean.setSelected(true);
            if (onTagItemClickListener != null) {
                onTagItemClickListener.onTagItemClicked(position, tagBean);
            }
            notifyDataSetChanged();
        });
        holder.tagView.changeStatus(tagBean.isSelected());
    }

    @Override
    public int getItemCount() {
        return mTagList == null ? 0 : mTagList.size();
    }

    /**
     * 清空标签选中
     */
    private void clearAllSelectedStatus() {
        for (MessageTagBean tagBean : mTagList) {
            tagBean.setSelected(false);
        }
    }

    /**
     * 重置邮件列表过滤标签的选中状态
     */
    public void resetFilterTagsStatus() {
        // Unlike initTagList, only the first tag of the "all" type is reselected because
        // setAllFilterTagSelected stops at the first match.
        clearAllSelectedStatus();
        //设置全部标签选中状态
        setAllFilterTagSelected(true);
        notifyDataSetChanged();
    }


    /**
     * 隐藏红旗邮件标签
     */
    public void removeRedTag() {
        // Removing through the iterator lets matches be dropped during the loop without a
        // ConcurrentModificationException; every red-flag tag goes, not just the first.
        Iterator<MessageTagBean> iterator = mTagList.iterator();
        while (iterator.hasNext()) {
            MessageTagBean tagBean = iterator.next();
            if (tagBean.getType() == EnTagType.TagRedFlag.getId()) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示红旗邮件标签
     */
    public void recoverRedTag() {
        // The red-flag tag is added back only when none is present, so repeated calls do not
        // create duplicates.
        boolean containered = false;
        for (MessageTagBean tagBean : mTagList) {
            if (tagBean.getType() == EnTagType.TagRedFlag.getId()) {
                containered = true;
                break;
            }
        }
        if (!containered) {
            MessageTagBean redFlagTag = new MessageTagBean("红旗邮件", EnTagType.TagRedFlag.getId(), null);
            // Inserted at index 2, so the list must already hold at least two tags, otherwise add
            // throws IndexOutOfBoundsException.
            mTagList.add(2, redFlagTag);
            notifyDataSetChanged();
        }
    }


    /**
     * 隐藏团队相关标签
     */
    public void removeTeamTag() {
        // Six team types are removed here, including daily and monthly tags; recoverTeamTag adds
        // back only four of them.
        Iterator<MessageTagBean> iterator = mTagList.iterator();
        while (iterator.hasNext()) {
            MessageTagBean tagBean = iterator.next();
            //日报、周报、月报、任务邮件、审批、请假
            if (tagBean.getType() == EnTagType.TagWeek.getId()
                    || tagBean.getType() == EnTagType.TagTask.getId()
                    || tagBean.getType() == EnTagType.TagApproval.getId()
                    || tagBean.getType() == EnTagType.TagVacate.getId()
                    || tagBean.getType() == EnTagType.TagDay.getId()
                    || tagBean.getType() == EnTagType.TagMonth.getId()) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示团队相关标签
     */
    public void recoverTeamTag() {
        // Team tags come back only when the default account reports team support; the list is
        // redrawn either way. Missing tags are appended at the end, each checked separately so
        // existing ones are not duplicated.
        boolean isTeamAvailable = AccountStore.getDefaultAccount().isTeamAvailable();
        if (isTeamAvailable) {
            //周报、任务邮件、审批、请假
            if (!container(EnTagType.TagWeek.getId())) {
                MessageTagBean weekTag = new MessageTagBean("周报", EnTagType.TagWeek.getId(), EnTagType.TagWeek.getName());
                mTagList.add(weekTag);
            }
            if (!container(EnTagType.TagTask.getId())) {
                MessageTagBean taskTag = new MessageTagBean("任务邮件", EnTagType.TagTask.getId(), EnTagType.TagTask.getName());
                mTagList.add(taskTag);
            }
            if (!container(EnTagType.TagApproval.getId())) {
                MessageTagBean approvalTag = new MessageTagBean("审批", EnTagType.TagApproval.getId(), EnTagType.TagApproval.getName());
                mTagList.add(approvalTag);
            }
            if (!container(EnTagType.TagVacate.getId())) {
                MessageTagBean vacateTag = new MessageTagBean("请假", EnTagType.TagVacate.getId(), EnTagType.TagVacate.getName());
                mTagList.add(vacateTag);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 判断当前列表是否包含某个邮件标签类型
     */
    private boolean container(int id) {
        // Linear scan by type id; returns on the first match.
        for (MessageTagBean tagBean : mTagList) {
            if (tagBean.getType() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置全部过滤标签选中
     */
    private void setAllFilterTagSelected(boolean selected) {
        for (MessageTagBean tagBean : mTagList) {
            if (tagBean.getType() == EnTagType.TagAll.getId()) {
                tagBean.setSelected(selected);
                break;
            }
        }
    }


    /**
     * 获取全部过滤标签索引下标
     */
    private int getAllFilterTagIndex() {
        // Index of the first "all" tag, or 0 when there is none, so a result of 0 cannot tell
        // "found at the start" from "absent".
        int index = 0;
        for (int i = 0; i < mTagList.size(); i++) {
            MessageTagBean tagBean = mTagList.get(i);
            if (tagBean.getType() == EnTagType.TagAll.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds each chip in code: 28dp high with a 12dp left margin, 12sp text, 10dp horizontal and
     * 5dp vertical padding. Selected colours are read from ChangeSkinManager when the view is
     * created, so a chip that is recycled keeps the skin colours from that moment.
     */
    private TagView newTagTextView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                SizeUtil.dip2px(mContext, 28));
        layoutParams.leftMargin = SizeUtil.dip2px(mContext, 12);

        TagView tagView = new TagView(mContext);
        tagView.setLayoutParams(layoutParams);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setSelectBackground(ChangeSkinManager.getInstance().getCurrentTTagBackgroundColor());
        tagView.setUnSelectBackground(R.drawable.tag_view_unselect_bg);
        tagView.setSelectTextColor(ChangeSkinManager.getInstance().getCommonTextColor());
        tagView.setUnselectedTextColor(Color.parseColor("#454951"));
        tagView.setGravity(Gravity.CENTER);
        int padding1 = SizeUtil.dip2px(mContext, 10);
        int padding2 = SizeUtil.dip2px(mContext, 5);
        tagView.setPadding(padding1, padding2, padding1, padding2);
        return tagView;
    }


    class VH extends RecyclerView.ViewHolder {

        private TagView tagView;

        public VH(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a TagView as the item view.
            tagView = (TagView) itemView;
        }
    }

    /**
     * Called on the main thread after the tapped tag is already marked selected.
     */
    public interface OnTagItemClickListener {
        void onTagItemClicked(int position, MessageTagBean tagBean);
    }
}
