/*
 * Builds the query map and the dialog menus for a mail list screen, from paging state (mStart,
 * mSize), the open folder mCurFolder and the selected filter mCurTagBean. createFilterFlagsParams
 * merges these into one request map; for tag, team and red-flag folders it drops the single folder
 * id and queries the list from getFidsParams instead. getFidsParams and getDiscoveryFidsParams
 * read folders from the local store and POP accounts from the account config. The menu builders
 * turn account, folder and selection state into DialogBean lists. mCurTagBean must be set before
 * createFilterFlagsParams is called.
 */
package com.tortatix.module.mail.receive;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.AccountConfig;
import com.tortatix.lib.base.config.EmailConfig;
import com.tortatix.lib.base.config.FolderConfig;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.enums.EnMessageDbAction;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.ServiceManager;
import com.tortatix.lib.base.model.common.ThreeNumber;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.PreconditionUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.receive.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件箱帮助类
 */
public class ReceiveMessageHelper {

    /**
     * Page size used as the initial value of mSize and sent as "limit".
     */
    public static final int DEFAULT_LIMIT_SIZE = 25;

    /**
     * Offset of the page being requested; together with mSize it sets "start", "limit" and
     * "summaryWindowSize".
     */
    int mStart = 0;

    int mSize = DEFAULT_LIMIT_SIZE;

    /**
     * Selected filter; read by createFilterFlagsParams, which checks that it is not null before
     * building anything.
     */
    public MessageTagBean mCurTagBean;

    /**
     * Open folder; null is treated as the inbox both for the query "fid" and for the folder left
     * out of the move menu.
     */
    public MailFolderResult.FolderBean mCurFolder;

    /**
     * Action keys carried by the mark-menu DialogBeans so the click handler can tell the entries
     * apart.
     */
    public static final String MAKE_AS_READ = "make_read";

    public static final String MAKE_AS_UNREAD = "make_unread";

    public static final String MARK_AS_TAG = "make_tag";

    public static final String MAKE_AS_FLAGED = "make_flaged";

    public static final String MAKE_AS_UNFLAGED = "make_unflaged";


    /**
     * create filter message flags params
     *
     * @return params to query message list, or null if the custom tag no longer exists
     */
    Map<String, Object> createFilterFlagsParams() {
        // Done first so a missing filter is caught before any map is built.
        PreconditionUtil.checkNotNull(mCurTagBean, "mCurTagBean == null");
        Map<String, Object> params = new HashMap<>();
        params.put("desc", true);
        // With no open folder the query targets the inbox id.
        params.put("fid", mCurFolder != null ? mCurFolder.id : EnFolderType.InBox.getId());
        params.put("start", mStart);
        params.put("limit", mSize);
        params.put("order", "receivedDate");
        params.put("returnTag", true);
        params.put("returnTotal", true);
        // Covers every item up to the end of this page, e.g. the first page gives 0 + 25 = 25 and
        // the second gives 25 + 25 = 50.
        params.put("summaryWindowSize", mStart + mSize);
        // Tag, team and red-flag folders are not real mailboxes, so the query spans every folder
        // from getFidsParams and narrows by tag instead.
        if (mCurFolder != null
                && (mCurFolder.parentId == EnFolderType.TagBox.getId()
                || mCurFolder.parentId == EnFolderType.TeamBox.getId()
                || mCurFolder.id == EnFolderType.RedFlag.getId())) {
            // Removed so the request carries only "fids" and not a single folder as well.
            params.remove("fid");
            params.put("fids", getFidsParams());
            //add tag param for special folder type
            if (mCurFolder.parentId == EnFolderType.TeamBox.getId()) {
                List<String> tags = new ArrayList<>();
                if (mCurFolder.id == EnFolderType.DayBox.getId()) {
                    tags.add(EnTagType.TagDay.getName());
                } else if (mCurFolder.id == EnFolderType.MonthBox.getId()) {
                    tags.add(EnTagType.TagMonth.getName());
                } else if (mCurFolder.id == EnFolderType.WeekBox.getId()) {
                    tags.add(EnTagType.TagWeek.getName());
                } else if (mCurFolder.id == EnFolderType.TaskBox.getId()) {
                    tags.add(EnTagType.TagTask.getName());
                } else if (mCurFolder.id == EnFolderType.ApproveBox.getId()) {
                    tags.add(EnTagType.TagApproval.getName());
                } else if (mCurFolder.id == EnFolderType.VacateBox.getId()) {
                    tags.add(EnTagType.TagVacate.getName());
                }
                // An empty tag list is never sent.
                if (!tags.isEmpty()) {
                    params.put("tag", tags);
                }
            }
            //add custom tag param
            if (mCurFolder.parentId == EnFolderType.TagBox.getId()) {
                List<String> tag = new ArrayList<>();
                if (!TextUtils.isEmpty(mCurFolder.name)) {
                    tag.add(mCurFolder.name);
                    params.put("tag", tag);
                }
            }
        }

        // The filter below is applied after the folder handling, so a branch that puts "tag"
        // replaces any tag set for the folder above; TagAll adds nothing.
        if (mCurTagBean.getType() == EnTagType.TagAll.getId()) {
            //ignore
        } else if (mCurTagBean.getType() == EnTagType.TagUnread.getId()) {
            //unread filter
            Map<String, Object> valueParams = new HashMap<>();
            // Produces the nested shape {"filter": {"flags": {"read": false}}}; the flagged and
            // attached branches use the same shape with their own key.
            valueParams.put("read", false);
            Map<String, Object> flagParams = new HashMap<>();
            flagParams.put("flags", valueParams);
            params.put("filter", flagParams);
        } else if (mCurTagBean.getType() == EnTagType.TagRedFlag.getId()) {
            //red flaged filter
            Map<String, Object> valueParams = new HashMap<>();
            valueParams.put("flagged", true);
            Map<String, Object> flagParams = new HashMap<>();
            flagParams.put("flags", valueParams);
            params.put("filter", flagParams);
        } else if (mCurTagBean.getType() == EnTagType.TagExtra.getId()) {
            //has attach filter
            Map<String, Object> valueParams = new HashMap<>();
            valueParams.put("attached", true);
            Map<String, Object> flagParams = new HashMap<>();
            flagParams.put("flags", valueParams);
            params.put("filter", flagParams);
        } else if (mCurTagBean.getType() == EnTagType.TagCustom.getId()) {
            //custom tag no longer exists
            if (!MessageTagManager.getInstance().hasTag(AccountStore.getDefaultEmail(), mCurTagBean.getName())) {
                return null;
            }
            List<String> customTags = new ArrayList<>();
            customTags.add(mCurTagBean.getName());
            // Replaces any "tag" list put above for a tag or team folder.
            params.put("tag", customTags);
        } else if (mCurTagBean.getType() == EnTagType.TagDay.getId()
                || mCurTagBean.getType() == EnTagType.TagWeek.getId()
                || mCurTagBean.getType() == EnTagType.TagMonth.getId()
                || mCurTagBean.getType() == EnTagType.TagTask.getId()
                || mCurTagBean.getType() == EnTagType.TagApproval.getId()
                || mCurTagBean.getType() == EnTagType.TagVacate.getId()) {
            //group mail filter
            List<String> fids = new ArrayList<>();
            // The tag id is sent only when it equals one of the six group tag names; a group type
            // whose id matches none of them gets no tag filter.
            if (EnTagType.TagDay.getName().equals(mCurTagBean.getId())
                    || EnTagType.TagWeek.getName().equals(mCurTagBean.getId())
                    || EnTagType.TagMonth.getName().equals(mCurTagBean.getId())
                    || EnTagType.TagTask.getName().equals(mCurTagBean.getId())
                    || EnTagType.TagApproval.getName().equals(mCurTagBean.getId())
                    || EnTagType.TagVacate.getName().equals(mCurTagBean.getId())) {
                fids.add(mCurTagBean.getId());
            }
            if (!fids.isEmpty()) {
                params.put("tag", fids);
            }
        }
        // Holds at least desc, start, limit, order, returnTag, returnTotal and summaryWindowSize,
        // plus either fid or fids.
        return params;
    }

    /**
     * @return 收件箱、已发送、自建的末级文件夹以及代收账户文件夹的 id
     */
    public List<Integer> getFidsParams() {
        // Inbox and sent are always the first two ids, whatever the local folder list holds.
        List<Integer> fids = new ArrayList<>();
        fids.add(EnFolderType.InBox.getId());
        fids.add(EnFolderType.SentBox.getId());
        //only user-created folders without children
        List<FolderEntity> folders = LocalDBStore.getFolders();
        if (folders != null && !folders.isEmpty()) {
            for (FolderEntity folder : folders) {
                // A folder is added only if it is non-system, has a positive id, does not sit
                // under the team or tag box, is not the red-flag folder and has no children.
                if (folder.system == 0) {
                    if (folder.id > 0) {
                        if (folder.parentId != EnFolderType.TeamBox.getId()
                                && folder.parentId != EnFolderType.TagBox.getId()
                                && folder.id != EnFolderType.RedFlag.getId()) {
                            if (TextUtils.isEmpty(folder.children)) {
                                fids.add(folder.id);
                            }
                        }
                    }
                }
            }
        }
        // Each POP account of the default email adds its folder id when that id is positive; null
        // entries are skipped.
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(AccountStore.getDefaultEmail());
        if (popAccountList != null && popAccountList.size() > 0) {
            for (POPAccountResult.POPAccount account : popAccountList) {
                if (account != null && account.fid > 0) {
                    fids.add(account.fid);
                }
            }
        }
        return fids;
    }

    /**
     * Same build as getFidsParams, but the virus, deleted and trash folders are also excluded from
     * the user-folder scan.
     */
    public List<Integer> getDiscoveryFidsParams() {
        List<Integer> fids = new ArrayList<>();
        fids.add(EnFolderType.InBox.getId());
        fids.add(EnFolderType.SentBox.getId());
        //only user-created folders without children
        List<FolderEntity> folders = LocalDBStore.getFolders();
        if (folders != null && !folders.isEmpty()) {
            for (FolderEntity folder : folders) {
                if (folder.system == 0) {
                    if (folder.id > 0) {
                        if (folder.parentId != EnFolderType.TeamBox.getId()
                                && folder.parentId != EnFolderType.TagBox.getId()
                                && folder.id != EnFolderType.RedFlag.getId()
                                && folder.id != EnFolderType.Virus.getId()
                                && folder.id != EnFolderType.Deleted.getId()
                                && folder.id != EnFolderType.Trash.getId()
                                ) {
                            if (TextUtils.isEmpty(folder.children)) {
                                fids.add(folder.id);
                            }
                        }
                    }
                }
            }
        }
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(AccountStore.getDefaultEmail());
        if (popAccountList != null && popAccountList.size() > 0) {
            for (POPAccountResult.POPAccount account : popAccountList) {
                if (account != null && account.fid > 0) {
                    fids.add(account.fid);
                }
            }
        }
        return fids;
    }

    /**
     * Counts only real mail rows (TYPE_MAIL_ITEM with non-null flags): x is read, y is unread, z
     * is flagged; other rows count in none of them, so x + y can be less than the list size.
     */
    private ThreeNumber getSelectedOrNotCount(List<MessageInfo> messageInfos) {
        //xyz--->readCount+unreadCount+flagCount
        ThreeNumber threeCount = new ThreeNumber();
        if (messageInfos != null && !messageInfos.isEmpty()) {
            for (MessageInfo messageInfo : messageInfos) {
                if (messageInfo != null && messageInfo.viewType == MessageListAdapter.TYPE_MAIL_ITEM && messageInfo.flags != null) {
                    if (messageInfo.flags.read) {
                        threeCount.x = threeCount.x + 1;
                    }
                    if (!messageInfo.flags.read) {
                        threeCount.y = threeCount.y + 1;
                    }
                    if (messageInfo.flags.flagged) {
                        threeCount.z = threeCount.z + 1;
                    }
                }
            }
        }
        return threeCount;
    }

    /**
     * Picks the account icon from the email domain's suffix; an empty domain or an unmatched
     * suffix keeps the default ic_88mail, while a domain ending in "email.cn" gives ic_email.
     */
    private int getInboxIconByDomain(String currentEmail) {
        int icon = R.drawable.ic_88mail;
        String domain = StringUtil.getDomainFromEmail(currentEmail);
        if (TextUtils.isEmpty(domain)) {
            return icon;
        }
        if (domain.endsWith("88.com")) {
            icon = R.drawable.ic_88mail;
        } else if (domain.endsWith("111.com")) {
            icon = R.drawable.ic_111;
        } else if (domain.endsWith("email.cn")) {
            icon = R.drawable.ic_email;
        }
        return icon;
    }

    /**
     * Returns null rather than an empty list for a null account; the list order is the account's
     * own entry, then its POP accounts, then folders.
     */
    public List<DialogBean> createMoveMenuItems(Account account) {
        if (account == null) {
            return null;
        }
        List<MailFolderResult.FolderBean> folderBeanList = FolderConfig.getInstance().getFolderList(account.getUserInfo().getEmail());
        List<DialogBean> fromList = new ArrayList<>();
        String currentEmail = account.getUserInfo().getEmail();
        List<POPAccountResult.POPAccount> popAccountList = AccountConfig.getInstance().getAccountList(currentEmail);
        //收件夹放在第一位
        fromList.add(new DialogBean(1, currentEmail, getInboxIconByDomain(currentEmail)));
        if (popAccountList != null && popAccountList.size() > 0) {
            //all pop account info
            for (POPAccountResult.POPAccount account1 : popAccountList) {
                // POP entries pass -1 as the drawable and show an image from iconUrl, falling back
                // to the default URL when the address has none.
                DialogBean dialogBean = new DialogBean(account1.fid, account1.username, -1);
                String iconUrl = EmailConfig.getInstance().getIconUrlByEmail(account1.username);
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = EmailConfig.getInstance().getDefaultIconUrl();
                }
                dialogBean.iconUrl = iconUrl;
                fromList.add(dialogBean);
            }
        }
        if (folderBeanList != null && !folderBeanList.isEmpty()) {
            // The open folder and the inbox are skipped, e.g. while viewing sent mail the sent
            // folder does not appear; the inbox is already the first entry.
            int curFid = mCurFolder == null ? EnFolderType.InBox.getId() : mCurFolder.id;
            for (MailFolderResult.FolderBean folderBean : folderBeanList) {
                if (folderBean.id != curFid && folderBean.id != EnFolderType.InBox.getId()) {
                    if (EnFolderType.Draft.getId() == folderBean.id) {
                        DialogBean item = new DialogBean(folderBean.id, folderBean.name, R.drawable.ic_draftbox);
                        fromList.add(item);
                    } else if (EnFolderType.SentBox.getId() == folderBean.id) {
                        DialogBean item = new DialogBean(folderBean.id, folderBean.name, R.drawable.ic_sent);
                        fromList.add(item);
                    } else if (EnFolderType.Deleted.getId() == folderBean.id) {
                        DialogBean item = new DialogBean(folderBean.id, folderBean.name, R.drawable.ic_delete);
                        fromList.add(item);
                    } else if (EnFolderType.Trash.getId() == folderBean.id) {
                        DialogBean item = new DialogBean(folderBean.id, folderBean.name, R.drawable.ic_trash);
                        fromList.add(item);
                    } else {
                        DialogBean item = new DialogBean(folderBean.id, folderBean.name, R.drawable.ic_contact_m);
                        fromList.add(item);
                    }
                }
            }
        } else {
            //default folder id
            DialogBean item1 = new DialogBean(EnFolderType.Draft.getId(), "草稿箱", R.drawable.ic_draftbox);
            fromList.add(item1);
            DialogBean item2 = new DialogBean(EnFolderType.SentBox.getId(), "已发送", R.drawable.ic_sent);
            fromList.add(item2);
            DialogBean item3 = new DialogBean(EnFolderType.Deleted.getId(), "已删除", R.drawable.ic_delete);
            fromList.add(item3);
            DialogBean item4 = new DialogBean(EnFolderType.Trash.getId(), "垃圾邮件", R.drawable.ic_trash);
            fromList.add(item4);
        }
        return fromList;
    }

    /**
     * Builds the mark menu from the selection's state: read options first, then flag or unflag,
     * then tag.
     */
    List<DialogBean> createMarkMessageDialogMenuItems(List<MessageInfo> selectedMessageItems) {
        ThreeNumber threeNumber = getSelectedOrNotCount(selectedMessageItems);
        int readCount = threeNumber.x;
        int unreadCount = threeNumber.y;
        int flagCount = threeNumber.z;
        // Uses the full list size, so any selected row that getSelectedOrNotCount skips prevents
        // both "all read" and "all unread" and both read options appear.
        int selectedCount = selectedMessageItems != null ? selectedMessageItems.size() : 0;
        List<DialogBean> fromList = new ArrayList<>();
        DialogBean item1;
        // Example: 3 selected and all read gives only "mark unread"; 2 read and 1 unread gives
        // both options; an empty selection gives 0 == 0 and only "mark unread".
        if (readCount == selectedCount) {
            item1 = new DialogBean(MAKE_AS_UNREAD, "标记为未读", R.drawable.menu_mark_unread);
            fromList.add(item1);
        } else if (unreadCount == selectedCount) {
            item1 = new DialogBean(MAKE_AS_READ, "标记为已读", R.drawable.menu_mark_read);
            fromList.add(item1);
        } else {
            item1 = new DialogBean(MAKE_AS_UNREAD, "标记为未读", R.drawable.menu_mark_unread);
            fromList.add(item1);
            DialogBean item2 = new DialogBean(MAKE_AS_READ, "标记为已读", R.drawable.menu_mark_read);
            fromList.add(item2);
        }
        // "Unflag" appears only when every selected item is flagged; an empty selection also hits
        // this case because 0 == 0.
        if (flagCount != selectedCount) {
            DialogBean item1234 = new DialogBean(MAKE_AS_FLAGED, "标为红旗", R.drawable.menu_mark_flag);
            fromList.add(item1234);
        } else {
            DialogBean item1234 = new DialogBean(MAKE_AS_UNFLAGED, "取消红旗", R.drawable.menu_mark_unflag);
            fromList.add(item1234);
        }
        // The tag entry is always added last, whatever the selection.
        DialogBean item2 = new DialogBean(MARK_AS_TAG, "标签", R.drawable.action_tag);
        fromList.add(item2);
        return fromList;
    }

    public void saveMessageToDB(Context context, ArrayList<String> ids) {
        // A null list is ignored; an empty list is still passed on to the mail service with the
        // SaveMessage action.
        if (ids == null) {
            return;
        }
        ServiceManager.startMailService(context, EnMessageDbAction.SaveMessage, ids);
    }

}
