/*
 * Supplies the rows of a bottom action dialog from a list of DialogBean. bottom_dialog_action_item
 * is inflated only when no recycled view is passed in, and its icon and title views are cached in
 * an ItemViewTag stored as the view's tag. getView then writes each bean's title, icon resource
 * and tag into that cached holder.
 */
package com.melletix.k9.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletix.k9.ui.R;
import com.tortatix.lib.base.dialog.bean.DialogBean;

import java.util.List;

/**
 * bottomDialog的逻辑操作adapter
 *
 */
public class DialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<DialogBean> mDialogDataList;

    public DialogAdapter(Context context, List<DialogBean> dataList) {
        mDialogDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDialogDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDialogDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a bean when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        View view;
        DialogBean clickData = mDialogDataList.get(position);
        if (convertView == null) {
            //解析布局
            view = mInflater.inflate(R.layout.bottom_dialog_action_item, parent,false);
            //创建ViewHolder
            viewTag = new ItemViewTag(view.findViewById(R.id.iv_icon),
                    view.findViewById(R.id.tv_title), clickData.tag);
            //将ViewHolder绑定到view
            view.setTag(viewTag);
        } else {
            view = convertView;
            viewTag = (ItemViewTag) view.getTag();
        }
        // 设置名字、图标和动作
        viewTag.mName.setText(clickData.title);
        viewTag.mIcon.setImageResource(clickData.resId);
        // Overwritten on every bind because a reused view's holder still carries the tag of the
        // bean it was first created for.
        viewTag.mAction = clickData.tag;
        return view;
    }

    /**
     * Holds one row's icon and title views plus the action tag of the bean currently bound to that
     * row.
     */
    class ItemViewTag {
        protected TextView mName;
        protected ImageView mIcon;
        protected String mAction;

        public ItemViewTag(ImageView mIcon, TextView mName, String mAction) {
            this.mName = mName;
            this.mIcon = mIcon;
            this.mAction = mAction;
        }
    }
}
