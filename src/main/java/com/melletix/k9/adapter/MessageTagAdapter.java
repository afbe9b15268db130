/*
 * RecyclerView adapter for a row of filter tags where a tap leaves exactly one tag selected. It
 * copies the given list into its own list, then marks tags of type 0 as selected and all others as
 * not. Tapping a tag clears every selection, selects the tapped tag, notifies the listener and
 * redraws every row. resetFilterTagsStatus selects the first type-0 tag again. Tag views are built
 * in code with fixed sizes and colours instead of being inflated.
 */
package com.melletix.k9.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baselib.util.SizeUtil;
import com.melletix.k9.bean.MessageTagBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.view.TagView;

import java.util.ArrayList;
import java.util.List;

public class MessageTagAdapter extends RecyclerView.Adapter<MessageTagAdapter.VH> {

    /**
     * The adapter keeps its own list, but the tag objects are shared with the caller. Selection
     * changes made here therefore show up in the caller's beans.
     */
    private List<MessageTagBean> mTagList = new ArrayList<>();
    /**
     * The holder's root view is the TagView itself, so no child lookup is needed.
     */
    class VH extends RecyclerView.ViewHolder {
        private TagView tagView;
        public VH(View itemView) {
            super(itemView);
            this.tagView = (TagView) itemView;
        }
    }

    private Context mContext;
    public  MessageTagAdapter(Context context,List<MessageTagBean> list) {
        this.mContext = context;
        // A null list leaves the contents as they are, which is empty here.
        if(list != null) {
            mTagList.clear();
            mTagList.addAll(list);
        }
        // Every type-0 tag is selected, so several can start out selected if the list holds more
        // than one.
        initTagList();
    }

    public void setTagList(List<MessageTagBean> list) {
        // A null list keeps the previous tags but still resets their selection and redraws.
        if(list != null) {
            mTagList.clear();
            mTagList.addAll(list);
        }
        initTagList();
        notifyDataSetChanged();
    }

    private void initTagList() {
        for (MessageTagBean tag : mTagList) {
            if (tag.getType() == 0) {
                tag.setSelected(true);
            } else {
                tag.setSelected(false);
            }
        }
    }

    private OnTagItemClickListener onTagItemClickListener;

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(newTagTextView());
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final MessageTagBean tag = mTagList.get(position);
        holder.tagView.setText(tag.getName());

        // The handler captures this bind's position. notifyDataSetChanged rebinds every row, which
        // replaces each handler with a fresh one.
        holder.tagView.setOnClickListener(v -> {
            // only one tag can be selected at a time
            clearAllSelectedStatus();
            tag.setSelected(true);

            if (onTagItemClickListener != null) {
                onTagItemClickListener.onTagItemClicked(position, tag);
            }
            // A full refresh is used because the previously selected tag may be in any row.
            notifyDataSetChanged();
        });
        holder.tagView.changeStatus(tag.isSelected());
    }

    @Override
    public int getItemCount() {
        return mTagList == null ? 0 : mTagList.size();
    }

    private void clearAllSelectedStatus() {
        for (MessageTagBean tag : mTagList) {
            tag.setSelected(false);
        }
    }

    public void resetFilterTagsStatus() {
        clearAllSelectedStatus();
        // Unlike initTagList, this selects only the first type-0 tag. For example, types [1,0,0]
        // end up as off, on, off.
        setAllFilterTagSelected(true);
        notifyDataSetChanged();
    }

    private void setAllFilterTagSelected(boolean selected) {
        for (MessageTagBean tag : mTagList) {
            if (tag.getType() == 0) {
                tag.setSelected(selected);
                break;
            }
        }
    }

    private int getAllFilterTagIndex() {
        for (int i = 0; i < mTagList.size(); i++) {
            if (mTagList.get(i).getType() == 0) {
                return i;
            }
        }
        return 0;
    }

    private TagView newTagTextView() {
        // Fixed 28dp height, width that wraps the text, and a 12dp gap to the left of each tag.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SizeUtil.dip2px(mContext,28));
        layoutParams.leftMargin = SizeUtil.dip2px(mContext,12);
        TagView tagView = new TagView(mContext);
        tagView.setLayoutParams(layoutParams);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setSelectBackground(R.drawable.tag_view_select_bg);
        tagView.setUnSelectBackground(R.drawable.tag_view_unselect_bg);
        tagView.setSelectTextColor(Color.parseColor("#ffffff"));
        tagView.setUnselectedTextColor(Color.parseColor("#454951"));
        tagView.setGravity(Gravity.CENTER);
        // Gives 10dp of padding on the left and right and 5dp on the top and bottom.
        int smallPadding = SizeUtil.dip2px(mContext,10);
        int bigPadding = SizeUtil.dip2px(mContext,5);
        tagView.setPadding(smallPadding, bigPadding, smallPadding, bigPadding);
        return tagView;
    }

    public interface OnTagItemClickListener {

        void onTagItemClicked(int position, MessageTagBean tag);
    }
}
