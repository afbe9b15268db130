package com.tortatix.lib.base.config;

import android.text.TextUtils;

import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.model.mail.MailFolderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches each mailbox's folder list in memory, keyed by the exact user email string.
 */
public class FolderConfig {

    private Map<String, List<MailFolderResult.FolderBean>> mapFolderList;

    public static FolderConfig getInstance(){
        return instance;
    }
    private static final FolderConfig instance;

    static {
        instance = new FolderConfig();
    }

    private FolderConfig(){
        mapFolderList = new HashMap<>();
    };

    /**
     * A null or empty list is ignored, so an empty list never clears folders already held.
     * Otherwise the stored list is refilled in place, and lists returned earlier reflect the new
     * folders.
     */
    public void setFolderList(String userEmail, List<MailFolderResult.FolderBean> folderList) {
        if(folderList == null || folderList.isEmpty()) {
            return;
        }
        List<MailFolderResult.FolderBean> lst = mapFolderList.get(userEmail);
        if (lst == null) {
            lst = new ArrayList<>();
            mapFolderList.put(userEmail, lst);
        }
        lst.clear();
        lst.addAll(folderList);
    }

    /**
     * Returns null when nothing was stored for this email. The list returned is the cached one,
     * not a copy.
     */
    public List<MailFolderResult.FolderBean> getFolderList(String userEmail) {
        return mapFolderList.get(userEmail);
    }

    /**
     * Always returns a new list, empty when the email is empty or no folders are held. System
     * folders are excluded by id, as are folders whose flags are missing or marked pop.
     */
    public List<MailFolderResult.FolderBean> getCustomizeFolder(String uEmail) {
        List<MailFolderResult.FolderBean> folderInfos = new ArrayList<>();

        if(TextUtils.isEmpty(uEmail)){
            return folderInfos;
        }

        List<MailFolderResult.FolderBean> lst = getFolderList(uEmail);
        if(lst == null || lst.size() <= 0){
            return folderInfos;
        }

        for (MailFolderResult.FolderBean folderInfo : lst) {

            boolean bCustomizeFolder = true;
            if (folderInfo.id == EnFolderType.InBox.getId()) {//收件箱
                bCustomizeFolder = false;
            }

            if (folderInfo.id == EnFolderType.Draft.getId()) {//草稿箱
                bCustomizeFolder = false;
            }

            if (folderInfo.id == EnFolderType.SentBox.getId()) {//已发送
                bCustomizeFolder = false;
            }

            if (folderInfo.id == EnFolderType.Virus.getId()) {//病毒
                bCustomizeFolder = false;
            }

            if (folderInfo.id == EnFolderType.Trash.getId()) {//已删除
                bCustomizeFolder = false;
            }

            if (folderInfo.id == EnFolderType.Deleted.getId()) {//彻底删除
                bCustomizeFolder = false;
            }

            if(folderInfo.flags == null || folderInfo.flags.pop){
                bCustomizeFolder = false;
            }

            if(bCustomizeFolder){
                folderInfos.add(folderInfo);
            }
        }
        return folderInfos;
    }

    /**
     * Returns the unread count of the first folder with this id that has stats. A folder with null
     * stats is skipped and the search continues. 0 stands both for an unknown mailbox or folder
     * and for a real zero.
     */
    public long getUnreadCount(String uEmail, int fid){
        List<MailFolderResult.FolderBean> list = mapFolderList.get(uEmail);
        if(list == null || list.isEmpty()){
            return 0;
        }
        for (MailFolderResult.FolderBean folderBean : list){
            if(folderBean.id == fid && folderBean.stats != null){
                return folderBean.stats.unreadMessageCount;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getUnreadCount, returning the total message count instead.
     */
    public long getTotalMessageCount(String uEmail, int fid){
        List<MailFolderResult.FolderBean> list = mapFolderList.get(uEmail);
        if(list == null || list.isEmpty()){
            return 0;
        }
        for (MailFolderResult.FolderBean folderBean : list){
            if(folderBean.id == fid && folderBean.stats != null){
                return folderBean.stats.messageCount;
            }
        }
        return 0;
    }

}
