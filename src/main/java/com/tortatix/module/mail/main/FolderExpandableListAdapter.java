/*
 * Supplies a two-level folder tree to an ExpandableListView: each FolderBean in mFolderList is a
 * group, and the entries of its subFolderList are that group's children. Counts, items and ids are
 * all read straight from this list. The group and child views set only the folder name, and they
 * cache their subviews in a holder kept as the view's tag. setFolderList swaps the list without
 * calling notifyDataSetChanged.
 */
package com.tortatix.module.mail.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.module.mail.R;

import java.util.List;

public class FolderExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * May be null; the group count, group lookup and group id treat null as an empty tree.
     */
    private List<MailFolderResult.FolderBean> mFolderList;

    public FolderExpandableListAdapter(List<MailFolderResult.FolderBean> folderList) {
        this.mFolderList = folderList;
    }

    public void setFolderList(List<MailFolderResult.FolderBean> mFolderList) {
        this.mFolderList = mFolderList;
    }

    @Override
    public int getGroupCount() {
        return mFolderList != null ? mFolderList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A folder whose subFolderList is null counts as having no children, so it shows no child
        // rows.
        List<MailFolderResult.FolderBean> children = mFolderList.get(groupPosition).subFolderList;
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFolderList != null ? mFolderList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<MailFolderResult.FolderBean> children = mFolderList.get(groupPosition).subFolderList;
        return children != null ? children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the folders' own id fields, in line with hasStableIds returning true; a
        // null list yields 0.
        return mFolderList != null ? mFolderList.get(groupPosition).id : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        List<MailFolderResult.FolderBean> children = mFolderList.get(groupPosition).subFolderList;
        // A group without a child list yields -1 instead of a folder id.
        return children != null ? children.get(childPosition).id : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder gholder;
        // The five subviews are inflated and looked up only when no recycled view is supplied; a
        // recycled view already carries its GroupViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_expand_group_layout, parent, false);
            gholder = new GroupViewHolder();
            gholder.ivFolderIcon = convertView.findViewById(R.id.ivFolderIcon);
            gholder.tvFolderName = convertView.findViewById(R.id.tvFolderName);
            gholder.flIconCountContainer = convertView.findViewById(R.id.flIconCountContainer);
            gholder.tvMessageCount = convertView.findViewById(R.id.tvMessageCount);
            gholder.tvArrow = convertView.findViewById(R.id.tvArrow);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }

        // Only the folder name is bound for each position.
        MailFolderResult.FolderBean group = mFolderList.get(groupPosition);
        gholder.tvFolderName.setText(group.name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder cholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_expand_child_layout, parent, false);
            cholder = new ChildViewHolder();
            cholder.ivFolderIcon = convertView.findViewById(R.id.ivFolderIcon);
            cholder.tvFolderName = convertView.findViewById(R.id.tvFolderName);
            cholder.flIconCountContainer = convertView.findViewById(R.id.flIconCountContainer);
            cholder.tvMessageCount = convertView.findViewById(R.id.tvMessageCount);
            cholder.tvArrow = convertView.findViewById(R.id.tvArrow);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }

        // A null child list leaves the recycled row's name text unchanged.
        List<MailFolderResult.FolderBean> children = mFolderList.get(groupPosition).subFolderList;
        if (children != null) {
            MailFolderResult.FolderBean child = children.get(childPosition);
            cholder.tvFolderName.setText(child.name);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's subviews so that a recycled group view needs no further findViewById calls;
     * ChildViewHolder below holds the same fields for the child layout.
     */
    class GroupViewHolder {
        ImageView ivFolderIcon;
        TextView tvFolderName;
        FrameLayout flIconCountContainer;
        TextView tvMessageCount;
        ImageView tvArrow;
    }

    class ChildViewHolder {
        ImageView ivFolderIcon;
        TextView tvFolderName;
        FrameLayout flIconCountContainer;
        TextView tvMessageCount;
        ImageView tvArrow;
    }
}
