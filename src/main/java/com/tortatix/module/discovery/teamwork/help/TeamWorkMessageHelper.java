/*
 * Builds the menu entries and folder-id lists used by the team-work message screens.
 * createMoveMenuItems puts together move targets in a fixed order: the account's own address, then
 * its POP accounts, then folders from FolderConfig. It leaves out the folder held in mCurFolder,
 * which the caller sets beforehand. The two getFidsParams overloads collect folder ids from the
 * local database plus POP folder ids; they differ only in which account's POP list they read.
 * createMarkMessageDialogMenuItems counts read, unread and flagged messages through
 * getSelectedOrNotCount and uses those counts to choose which mark actions to offer.
 */
package com.tortatix.module.discovery.teamwork.help;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.AccountConfig;
import com.tortatix.lib.base.config.EmailConfig;
import com.tortatix.lib.base.config.FolderConfig;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.model.common.ThreeNumber;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.module.discovery.R;

import java.util.ArrayList;
import java.util.List;

public class TeamWorkMessageHelper {

    /**
     * Folder the list is currently showing; it is read by createMoveMenuItems so that moving into
     * the same folder is not offered, and null is treated as id 1.
     */
    public MailFolderResult.FolderBean mCurFolder;
    /**
     * Action keys stored in the DialogBean entries of the mark dialog; the code handling a tapped
     * entry compares against these strings, so changing a value changes that contract.
     */
    public static final String MAKE_AS_UNREAD = "make_unread";
    public static final String MAKE_AS_READ = "make_read";
    public static final String MAKE_AS_FLAGED = "make_flaged";
    public static final String MAKE_AS_UNFLAGED = "make_unflaged";
    public static final String MARK_AS_TAG = "make_tag";

    /**
     * 创建移动邮件的目标菜单项
     */
    public List<DialogBean> createMoveMenuItems(Account account) {
        // A null account yields null rather than an empty list, so callers must check for null
        // before showing the menu.
        if (account == null) {
            return null;
        }
        List<MailFolderResult.FolderBean> mailFolders =
                FolderConfig.getInstance().getFolderList(account.getUserInfo().getEmail());
        List<DialogBean> menuItems = new ArrayList<>();
        String defaultEmail = account.getUserInfo().getEmail();
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(defaultEmail);
        // The first entry is always the account's own address with menu id 1 and a local drawable
        // chosen by domain suffix.
        menuItems.add(new DialogBean(1, defaultEmail, getInboxIconByDomain(defaultEmail)));
        if (popAccountList != null && popAccountList.size() > 0) {
            for (POPAccountResult.POPAccount popAccount : popAccountList) {
                // POP entries use the POP folder id as the menu id and -1 as the drawable, because
                // their icon comes from a URL; when no URL is known for the address, the default
                // icon URL is used instead.
                DialogBean dialogBean = new DialogBean(popAccount.fid, popAccount.username, -1);
                String iconUrl = EmailConfig.getInstance().getIconUrlByEmail(popAccount.username);
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = EmailConfig.getInstance().getDefaultIconUrl();
                }
                dialogBean.iconUrl = iconUrl;
                menuItems.add(dialogBean);
            }
        }
        // When the config has no folders, four fixed system folders with built-in labels are
        // offered. This fallback skips the current-folder filter, so the current folder can appear
        // among the four.
        if (mailFolders != null && !mailFolders.isEmpty()) {
            int mCurFolderId;
            // Example: with mCurFolder null the id is 1, which the loop skips anyway, so only id 1
            // and Virus are dropped; if the current folder is Draft, Draft is dropped as well.
            if (mCurFolder == null) {
                mCurFolderId = 1;
            } else {
                mCurFolderId = mCurFolder.id;
            }
            for (MailFolderResult.FolderBean mailFolder : mailFolders) {
                if (mailFolder.id == mCurFolderId
                        || mailFolder.id == 1
                        || mailFolder.id == EnFolderType.Virus.getId()) {
                    continue;
                }
                // Known system folders get their own icon; any other folder falls through to the
                // generic drawable.
                if (EnFolderType.Draft.getId() == mailFolder.id) {
                    menuItems.add(new DialogBean(mailFolder.id, mailFolder.name, R.drawable.ic_draftbox));
                } else if (EnFolderType.SentBox.getId() == mailFolder.id) {
                    menuItems.add(new DialogBean(mailFolder.id, mailFolder.name, R.drawable.ic_sent));
                } else if (EnFolderType.Deleted.getId() == mailFolder.id) {
                    menuItems.add(new DialogBean(mailFolder.id, mailFolder.name, R.drawable.ic_delete));
                } else if (EnFolderType.Trash.getId() == mailFolder.id) {
                    menuItems.add(new DialogBean(mailFolder.id, mailFolder.name, R.drawable.ic_trash));
                } else {
                    menuItems.add(new DialogBean(mailFolder.id, mailFolder.name, R.drawable.ic_contact_m));
                }
            }
        } else {
            menuItems.add(new DialogBean(EnFolderType.Draft.getId(), "草稿箱", R.drawable.ic_draftbox));
            menuItems.add(new DialogBean(EnFolderType.SentBox.getId(), "已发送", R.drawable.ic_sent));
            menuItems.add(new DialogBean(EnFolderType.Deleted.getId(), "已删除", R.drawable.ic_delete));
            menuItems.add(new DialogBean(EnFolderType.Trash.getId(), "垃圾邮件", R.drawable.ic_trash));
        }
        return menuItems;
    }

    /**
     * Picks the inbox drawable by suffix match on the domain; an empty domain and an unmatched
     * domain both get the same drawable as the first branch.
     */
    private int getInboxIconByDomain(String email) {
        String domain = StringUtil.getDomainFromEmail(email);
        if (TextUtils.isEmpty(domain)) {
            return R.drawable.ic_88mail;
        }
        if (domain.endsWith("88.com")) {
            return R.drawable.ic_88mail;
        } else if (domain.endsWith("111.com")) {
            return R.drawable.ic_111;
        } else if (domain.endsWith("email.cn")) {
            return R.drawable.ic_email;
        }
        return R.drawable.ic_88mail;
    }

    /**
     * Folder ids to query for the default account. Inbox and SentBox are always first, followed by
     * qualifying local folders, then the fids of POP accounts found under AccountStore's default
     * email.
     */
    public List<Integer> getFidsParams() {
        List<Integer> defaultFids = new ArrayList<>();
        defaultFids.add(EnFolderType.InBox.getId());
        defaultFids.add(EnFolderType.SentBox.getId());
        List<FolderEntity> userFolders = LocalDBStore.getFolders();
        if (userFolders != null && !userFolders.isEmpty()) {
            for (FolderEntity folder : userFolders) {
                // Keeps only non-system folders with a positive id that are not under the team or
                // tag parent, are not red-flag, virus, deleted or trash, and have no children, so
                // only leaf user folders are added.
                if (folder.system == 0
                        && folder.id > 0
                        && folder.parentId != EnFolderType.TeamBox.getId()
                        && folder.parentId != EnFolderType.TagBox.getId()
                        && folder.id != EnFolderType.RedFlag.getId()
                        && folder.id != EnFolderType.Virus.getId()
                        && folder.id != EnFolderType.Deleted.getId()
                        && folder.id != EnFolderType.Trash.getId()
                        && TextUtils.isEmpty(folder.children)) {
                    defaultFids.add(folder.getId());
                }
            }
        }
        String defaultEmail = AccountStore.getDefaultEmail();
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(defaultEmail);
        if (popAccountList != null && popAccountList.size() > 0) {
            for (POPAccountResult.POPAccount popAccount : popAccountList) {
                // Null POP entries and those with a fid of zero or below are skipped, so only real
                // folder ids reach the list.
                if (popAccount != null && popAccount.fid > 0) {
                    defaultFids.add(popAccount.fid);
                }
            }
        }
        return defaultFids;
    }

    /**
     * Same as the no-argument version, except that POP fids come from the given account id instead
     * of the stored default email. The local folder list is the same either way.
     */
    public List<Integer> getFidsParams(String accoutId) {
        List<Integer> defaultFids = new ArrayList<>();
        defaultFids.add(EnFolderType.InBox.getId());
        defaultFids.add(EnFolderType.SentBox.getId());
        List<FolderEntity> userFolders = LocalDBStore.getFolders();
        if (userFolders != null && !userFolders.isEmpty()) {
            for (FolderEntity folder : userFolders) {
                if (folder.system == 0
                        && folder.id > 0
                        && folder.parentId != EnFolderType.TeamBox.getId()
                        && folder.parentId != EnFolderType.TagBox.getId()
                        && folder.id != EnFolderType.RedFlag.getId()
                        && folder.id != EnFolderType.Virus.getId()
                        && folder.id != EnFolderType.Deleted.getId()
                        && folder.id != EnFolderType.Trash.getId()
                        && TextUtils.isEmpty(folder.children)) {
                    defaultFids.add(folder.getId());
                }
            }
        }
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(accoutId);
        if (popAccountList != null && popAccountList.size() > 0) {
            for (POPAccountResult.POPAccount popAccount : popAccountList) {
                if (popAccount != null && popAccount.fid > 0) {
                    defaultFids.add(popAccount.fid);
                }
            }
        }
        return defaultFids;
    }

    /**
     * 邮件列表page展示的标记对话框
     */
    public List<DialogBean> createMarkMessageDialogMenuItems(List<MessageInfo> messages) {
        // Here x counts read messages, y counts unread messages and z counts flagged messages.
        ThreeNumber numbers = getSelectedOrNotCount(messages);
        int selectedCount = numbers.x;
        int notSelectedCount = numbers.y;
        int selectedFlagCount = numbers.z;
        int allItemCount = messages != null ? messages.size() : 0;
        List<DialogBean> dialogList = new ArrayList<>();
        // Example: with 3 messages all read, only "mark unread" is offered; with all unread, only
        // "mark read"; with a mix, both are offered. An empty list gives 0 == 0, so only "mark
        // unread" appears.
        if (selectedCount == allItemCount) {
            dialogList.add(new DialogBean(MAKE_AS_UNREAD, "标记为未读", R.drawable.menu_mark_unread));
        } else if (notSelectedCount == allItemCount) {
            dialogList.add(new DialogBean(MAKE_AS_READ, "标记为已读", R.drawable.menu_mark_read));
        } else {
            dialogList.add(new DialogBean(MAKE_AS_UNREAD, "标记为未读", R.drawable.menu_mark_unread));
            dialogList.add(new DialogBean(MAKE_AS_READ, "标记为已读", R.drawable.menu_mark_read));
        }
        // "Remove flag" is offered only when every message is flagged; otherwise "flag" is
        // offered. The tag entry is always added last.
        if (selectedFlagCount != allItemCount) {
            dialogList.add(new DialogBean(MAKE_AS_FLAGED, "标为红旗", R.drawable.menu_mark_flag));
        } else {
            dialogList.add(new DialogBean(MAKE_AS_UNFLAGED, "取消红旗", R.drawable.menu_mark_unflag));
        }
        dialogList.add(new DialogBean(MARK_AS_TAG, "标签", R.drawable.action_tag));
        return dialogList;
    }

    /**
     * 统计已读、未读和红旗邮件的数量
     */
    private ThreeNumber getSelectedOrNotCount(List<MessageInfo> list) {
        ThreeNumber number = new ThreeNumber();
        if (list != null && !list.isEmpty()) {
            for (MessageInfo item : list) {
                // Only non-null items with viewType 0 and non-null flags are counted. Among those
                // items, each one adds to exactly one of x or y.
                if (item != null
                        && item.viewType == 0
                        && item.flags != null) {
                    if (item.flags.read) {
                        number.x++;
                    }
                    if (!item.flags.read) {
                        number.y++;
                    }
                    if (item.flags.flagged) {
                        number.z++;
                    }
                }
            }
        }
        return number;
    }
}
