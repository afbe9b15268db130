package com.tortatix.module.mail.main;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder drawer of the home page. It shows the flat list built by MainPresenter (section
 * labels, own accounts, the add-mailbox row, merged mailboxes, folders and the footer); a folder
 * with subfolders opens and closes in place when tapped. The current folder is highlighted.
 */
public class FolderTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SUB_FOLDER = 100;

    private List<MailFolderResult.FolderBean> mFolderList = new ArrayList<>();
    // The rows on screen: the top-level list with the subfolders of opened folders in between.
    private final List<MailFolderResult.FolderBean> mShowList = new ArrayList<>();
    private MailFolderResult.FolderBean mCurFolder;
    private MailFolderResult.FolderBean mCurParentFolder;
    private OnDrawerItemClickListener mListener;
    private String mTeamName;

    public interface OnDrawerItemClickListener {
        void onItemClick(MailFolderResult.FolderBean data, int position);
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Folders that were open stay open when the same folder comes back in a new list.
     */
    public void setFolderList(List<MailFolderResult.FolderBean> folderList) {
        List<Integer> opened = new ArrayList<>();
        collectOpened(mFolderList, opened);
        mFolderList = folderList != null ? folderList : new ArrayList<>();
        restoreOpened(mFolderList, opened);
        rebuild();
    }

    public List<MailFolderResult.FolderBean> getFolderList() {
        return mFolderList;
    }

    public void collapseFolder() {
        restoreOpened(mFolderList, new ArrayList<>());
        rebuild();
    }

    public void setCurFolder(MailFolderResult.FolderBean curFolder) {
        mCurFolder = curFolder;
    }

    /**
     * The parent of the current folder is opened, so the current folder stays in sight.
     */
    public void setCurParentFolder(MailFolderResult.FolderBean curParentFolder) {
        mCurParentFolder = curParentFolder;
        if (curParentFolder != null) {
            curParentFolder.opened = 1;
        }
        rebuild();
    }

    /**
     * The team of the account; a header row shows its name.
     */
    public void updateHeaderView(String teamName, int teamId, int role, int authStatus) {
        mTeamName = teamId != 0 ? teamName : null;
    }

    /**
     * Shows the wait box right after the draft box while failed mails of the account wait to be
     * sent again, and drops it once there are none.
     */
    public void updateWaitFolder() {
        boolean hasFailed = MessageFailStore.hasFailedMessage(WMKV.getString("kv_user_email"));
        int waitIndex = -1, draftIndex = -1;
        for (int i = 0; i < mFolderList.size(); i++) {
            int id = mFolderList.get(i).id;
            if (id == EnFolderType.WaitBox.getId()) {
                waitIndex = i;
            } else if (id == EnFolderType.Draft.getId() && draftIndex < 0) {
                draftIndex = i;
            }
        }
        if (hasFailed && waitIndex < 0 && draftIndex >= 0) {
            MailFolderResult.FolderBean waitBox = new MailFolderResult.FolderBean();
            waitBox.id = EnFolderType.WaitBox.getId();
            waitBox.name = EnFolderType.WaitBox.getName();
            waitBox.selectedResId = R.drawable.ct_draft_selected;
            waitBox.unSelectedResId = R.drawable.ct_draft_normal;
            mFolderList.add(draftIndex + 1, waitBox);
        } else if (!hasFailed && waitIndex >= 0) {
            mFolderList.remove(waitIndex);
        }
        rebuild();
    }

    private void rebuild() {
        mShowList.clear();
        addShown(mFolderList);
    }

    private void addShown(List<MailFolderResult.FolderBean> list) {
        for (MailFolderResult.FolderBean folder : list) {
            mShowList.add(folder);
            if (folder.opened == 1 && hasChildren(folder)) {
                addShown(folder.subFolderList);
            }
        }
    }

    private static boolean hasChildren(MailFolderResult.FolderBean folder) {
        return folder.subFolderList != null && !folder.subFolderList.isEmpty();
    }

    private static void collectOpened(List<MailFolderResult.FolderBean> list, List<Integer> opened) {
        for (MailFolderResult.FolderBean folder : list) {
            if (folder.opened == 1) {
                opened.add(folder.id);
            }
            if (hasChildren(folder)) {
                collectOpened(folder.subFolderList, opened);
            }
        }
    }

    private static void restoreOpened(List<MailFolderResult.FolderBean> list, List<Integer> opened) {
        for (MailFolderResult.FolderBean folder : list) {
            folder.opened = opened.contains(folder.id) ? 1 : 0;
            if (hasChildren(folder)) {
                restoreOpened(folder.subFolderList, opened);
            }
        }
    }

    private boolean isCurrent(MailFolderResult.FolderBean folder) {
        if (mCurFolder == null) {
            return false;
        }
        if (mCurFolder == folder) {
            return true;
        }
        // Account rows all carry the inbox id, so they are told apart by their address.
        return mCurFolder.itemType == folder.itemType && mCurFolder.id == folder.id
                && TextUtils.equals(mCurFolder.accountId, folder.accountId)
                && (folder.itemType != MailFolderResult.ITEM_ACCOUNT || TextUtils.equals(mCurFolder.name, folder.name));
    }

    @Override
    public int getItemCount() {
        return mShowList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MailFolderResult.FolderBean folder = mShowList.get(position);
        if (folder.itemType == MailFolderResult.ITEM_TYPE_FOLDER && folder.level > 0) {
            return VIEW_TYPE_SUB_FOLDER;
        }
        return folder.itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case MailFolderResult.ITEM_TYPE_LABEL:
                return new LabelHolder(inflater.inflate(R.layout.mail_account_list_label, parent, false));
            case MailFolderResult.ITEM_ACCOUNT:
                return new AccountHolder(inflater.inflate(R.layout.mail_tortatix_account_list_item_layout, parent, false));
            case MailFolderResult.ITEM_ADD_ACCOUNT:
                return new AddHolder(inflater.inflate(R.layout.mail_account_manager_add_vh_layout, parent, false));
            case MailFolderResult.ITEM_POP_ACCOUNT:
                return new PopHolder(inflater.inflate(R.layout.mail_account_manager_account_vh_layout, parent, false));
            case MailFolderResult.ITEM_TYPE_FOLDER:
                return new FolderHolder(inflater.inflate(R.layout.mail_expand_group_layout, parent, false));
            case VIEW_TYPE_SUB_FOLDER:
                return new FolderHolder(inflater.inflate(R.layout.mail_expand_child_layout, parent, false));
            default:
                // header, bottom layer and footer rows
                TextView spacer = new TextView(parent.getContext());
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                spacer.setPadding(padding, padding, padding, padding);
                spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SpacerHolder(spacer);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MailFolderResult.FolderBean folder = mShowList.get(position);
        boolean current = isCurrent(folder);
        holder.itemView.setSelected(current);
        if (holder instanceof LabelHolder) {
            ((LabelHolder) holder).tvLabelName.setText(folder.labelName);
        } else if (holder instanceof AccountHolder) {
            AccountHolder h = (AccountHolder) holder;
            Account account = AccountStore.getAccountByUid(folder.accountId);
            AvatarViewHelper.with(holder.itemView.getContext())
                    .level(1)
                    .nameAndEmail(account != null ? account.getUserInfo().fullName : folder.name, folder.name)
                    .networkIconFromUid(folder.accountId)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(h.avatarView);
            h.tvEmail.setText(folder.name);
            h.ivGou.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        } else if (holder instanceof AddHolder) {
            ((AddHolder) holder).tvName.setText(folder.name);
        } else if (holder instanceof PopHolder) {
            PopHolder h = (PopHolder) holder;
            AvatarViewHelper.with(holder.itemView.getContext())
                    .level(1)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(h.avatarView);
            h.tvEmail.setText(folder.name);
        } else if (holder instanceof FolderHolder) {
            FolderHolder h = (FolderHolder) holder;
            h.tvFolderName.setText(folder.name);
            int icon = current || folder == mCurParentFolder ? folder.selectedResId : folder.unSelectedResId;
            h.ivFolderIcon.setImageResource(icon != 0 ? icon : (current ? R.drawable.ct_other_selected : R.drawable.ct_other_normal));
            long unread = folder.stats != null ? folder.stats.unreadMessageCount : 0;
            h.flIconCountContainer.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            h.tvMessageCount.setText(String.valueOf(unread));
            h.tvArrow.setVisibility(hasChildren(folder) ? View.VISIBLE : View.INVISIBLE);
            h.tvArrow.setRotation(folder.opened == 1 ? 90 : 0);
        } else {
            ((TextView) holder.itemView).setText(folder.itemType == MailFolderResult.ITEM_TYPE_HEADER ? mTeamName : null);
        }
        boolean clickable = folder.itemType != MailFolderResult.ITEM_TYPE_LABEL && !(holder instanceof SpacerHolder);
        holder.itemView.setOnClickListener(clickable ? v -> onItemClick(holder.getAdapterPosition()) : null);
    }

    private void onItemClick(int position) {
        if (position < 0 || position >= mShowList.size()) {
            return;
        }
        MailFolderResult.FolderBean folder = mShowList.get(position);
        if (hasChildren(folder)) {
            folder.opened = folder.opened == 1 ? 0 : 1;
            rebuild();
            notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.onItemClick(folder, position);
        }
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        TextView tvLabelName;

        LabelHolder(View itemView) {
            super(itemView);
            tvLabelName = itemView.findViewById(R.id.tvLabelName);
        }
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView tvEmail;
        ImageView ivGou;

        AccountHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatarView);
            tvEmail = itemView.findViewById(R.id.tvEmail);
            ivGou = itemView.findViewById(R.id.ivGou);
        }
    }

    static class AddHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        AddHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    static class PopHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView tvEmail;

        PopHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            tvEmail = itemView.findViewById(R.id.tvEmail);
        }
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        ImageView ivFolderIcon;
        TextView tvFolderName;
        FrameLayout flIconCountContainer;
        TextView tvMessageCount;
        ImageView tvArrow;

        FolderHolder(View itemView) {
            super(itemView);
            ivFolderIcon = itemView.findViewById(R.id.ivFolderIcon);
            tvFolderName = itemView.findViewById(R.id.tvFolderName);
            flIconCountContainer = itemView.findViewById(R.id.flIconCountContainer);
            tvMessageCount = itemView.findViewById(R.id.tvMessageCount);
            tvArrow = itemView.findViewById(R.id.tvArrow);
        }
    }

    static class SpacerHolder extends RecyclerView.ViewHolder {
        SpacerHolder(View itemView) {
            super(itemView);
        }
    }
}
