/*
 * Converts mail folder trees between two shapes and decorates folder lists for the drawer.
 * transformFoldersForEntity flattens nested FolderBean lists from the server into FolderEntity
 * rows in depth-first order. transformFoldersForBean rebuilds the tree from those rows by matching
 * each row's parentId to a folder id. addDrawerHeader, addFolderSelectedResource and
 * addLevelAndParentId change a bean list in place before it is shown. Every method is static and
 * keeps no state, so calls can come in any order.
 */
package com.tortatix.module.mail.backend;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.util.PreconditionUtil;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.List;

public class MailBackend {

    /**
     * 将邮件文件夹结果资源（含子文件夹）转换成FolderEntity
     *
     * @param resultList 转换后的实体添加到此列表
     */
    public static void transformFoldersForEntity(List<FolderEntity> resultList, List<MailFolderResult.FolderBean> folderList) {
        // resultList is a required output argument; converted rows are appended to it, not
        // returned.
        PreconditionUtil.checkNotNull(resultList, "entityList不能为空");
        // Null or empty input adds nothing, and this also ends the recursion at leaf folders.
        if (folderList == null || folderList.isEmpty()) {
            return;
        }
        for (MailFolderResult.FolderBean bean : folderList) {
            // Items of any other type, such as the header placeholder from addDrawerHeader, are
            // dropped together with their whole subtree, because the recursive call below runs
            // only for kept items.
            if (bean.itemType != MailFolderResult.ITEM_TYPE_FOLDER) {
                continue;
            }

            FolderEntity entity = new FolderEntity();
            entity.parentId = bean.parentId;
            entity.level = bean.level;
            entity.isFolder = bean.isFolder;
            entity.id = bean.id;
            entity.name = bean.name;
            // flags, stats and the child list are also stored as JSON strings;
            // folderEntity2folderBean parses flags and stats back, but it rebuilds children from
            // parentId links rather than from this string.
            entity.flags = bean.getFlagsJson();
            entity.keepPeriod = bean.keepPeriod;
            entity.stats = bean.getStatsJson();
            entity.children = bean.getSubFolderListJson();


            // system is 1 only when flags exist and have system set; a bean with no flags counts
            // as 0.
            if (bean.flags != null && bean.flags.system) {
                entity.system = 1;
            } else {
                entity.system = 0;
            }
            // When stats are missing, the count fields keep the entity's default values.
            if (bean.stats != null) {
                entity.messageCount = bean.stats.messageCount;
                entity.messageSize = bean.stats.messageSize;
                entity.unreadMessageCount = bean.stats.unreadMessageCount;
                entity.unreadMessageSize = bean.stats.unreadMessageSize;
                entity.threadCount = bean.stats.threadCount;
                entity.unreadThreadCount = bean.stats.unreadThreadCount;
            }
            resultList.add(entity);
            // Recursing after the add gives pre-order: a parent row always comes before its
            // descendants. For example, Inbox containing A, which contains B, yields [Inbox, A,
            // B].
            transformFoldersForEntity(resultList, bean.subFolderList);
        }
    }

    /**
     * 将邮件文件夹实体转换成FolderBean送到调用处
     *
     * @param entityList 邮件文件夹实体列表
     * @return 父文件夹为parentId的邮件文件夹列表，包括子文件夹
     */
    public static List<MailFolderResult.FolderBean> transformFoldersForBean(int parentId, List<FolderEntity> entityList) {
        // Returns a new empty list rather than null, so callers can iterate without a check.
        if (entityList == null || entityList.isEmpty()) {
            return new ArrayList<>();
        }

        List<MailFolderResult.FolderBean> resultList = new ArrayList<>();
        for (FolderEntity entity : entityList) {
            // Only rows whose parentId equals the requested parentId become top-level results;
            // each one then gets its full subtree attached.
            if (entity.parentId != parentId) {
                continue;
            }
            MailFolderResult.FolderBean mailFolder = folderEntity2folderBean(entity);
            findFolderSubFolderList(mailFolder, entityList);
            resultList.add(mailFolder);
        }

        return resultList;
    }


    /**
     * Finds children by scanning the whole entity list once for every node, so n folders cost
     * about n*n comparisons. The parentId links must form a tree, because a row that is its own
     * ancestor would recurse without end.
     */
    private static void findFolderSubFolderList(MailFolderResult.FolderBean folderBean, List<FolderEntity> entityList) {
        if (folderBean == null || entityList == null || entityList.isEmpty()) {
            return;
        }
        int folderId = folderBean.id;
        for (FolderEntity entity : entityList) {
            if (entity.parentId != folderId) {
                continue;
            }
            // The list is created lazily, so leaf folders keep whatever subFolderList the new bean
            // starts with.
            if (folderBean.subFolderList == null) {
                folderBean.subFolderList = new ArrayList<>();
            }
            MailFolderResult.FolderBean subFolder = folderEntity2folderBean(entity);
            findFolderSubFolderList(subFolder, entityList);
            folderBean.subFolderList.add(subFolder);
        }
    }

    /**
     * Copies only the id, name, tree and retention fields. isFolder, itemType and the stored count
     * columns are not carried over; the counts come back only through the parsed stats JSON.
     */
    private static MailFolderResult.FolderBean folderEntity2folderBean(FolderEntity entity) {
        PreconditionUtil.checkNotNull(entity, "entity不能为空");
        Gson gson = new Gson();
        MailFolderResult.FolderBean mailFolder = new MailFolderResult.FolderBean();
        mailFolder.parentId = entity.parentId;
        mailFolder.level = entity.level;
        mailFolder.id = entity.id;
        mailFolder.name = entity.name;
        mailFolder.keepPeriod = entity.keepPeriod;
        // Empty or null JSON is skipped. A parse failure is printed and leaves that field unset
        // instead of failing the whole conversion.
        if (!TextUtils.isEmpty(entity.flags)) {
            try {
                mailFolder.flags = gson.fromJson(entity.flags, MailFolderResult.FlagsBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(entity.stats)) {
            try {
                mailFolder.stats = gson.fromJson(entity.stats, MailFolderResult.StatsBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mailFolder;
    }

    /**
     * 在抽屉列表头部添加占位数据
     */
    public static void addDrawerHeader(List<MailFolderResult.FolderBean> resultList) {
        // Inserts at index 0 and shifts the existing items down; the placeholder has only itemType
        // set, and each call adds another one.
        PreconditionUtil.checkNotNull(resultList, "resultList不能为空");
        MailFolderResult.FolderBean folderBean = new MailFolderResult.FolderBean();
        folderBean.itemType = MailFolderResult.ITEM_TYPE_HEADER;
        resultList.add(0, folderBean);
    }


    /**
     * 给邮件文件夹添加选中未选中的图标
     */
    public static void addFolderSelectedResource(List<MailFolderResult.FolderBean> folderList) {
        // Only entries directly in folderList are matched; nested subFolderList items are not
        // visited. Ids that match none of the branches keep their current resource ids.
        PreconditionUtil.checkNotNull(folderList, "addFolderSelectedResource folderList不能为空");
        for (MailFolderResult.FolderBean folderBean : folderList) {
            if (folderBean.id == EnFolderType.RedFlag.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_red_flag_normal;
                folderBean.selectedResId = R.drawable.ct_red_flag_selected;
            } else if (folderBean.id == EnFolderType.OtherBox.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_other_normal;
                folderBean.selectedResId = R.drawable.ct_other_selected;
            } else if (folderBean.id == EnFolderType.TeamBox.getId()) {
                folderBean.selectedResId = R.drawable.ct_team_selected;
                folderBean.unSelectedResId = R.drawable.ct_team_normal;
            } else if (folderBean.id == EnFolderType.InBox.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_inbox_normal;
                folderBean.selectedResId = R.drawable.ct_inbox_selected;
            } else if (folderBean.id == EnFolderType.Draft.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_draft_normal;
                folderBean.selectedResId = R.drawable.ct_draft_selected;
            } else if (folderBean.id == EnFolderType.SentBox.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_sent_normal;
                folderBean.selectedResId = R.drawable.ct_sent_selected;
            } else if (folderBean.id == EnFolderType.WaitBox.getId()) {
                folderBean.unSelectedResId = R.drawable.ct_draft_normal;
                folderBean.selectedResId = R.drawable.ct_draft_selected;
            }
        }
    }

    //为文件夹添加parent id和level
    public static void addLevelAndParentId(List<MailFolderResult.FolderBean> allFolderList) {
        // Top-level entries keep their own level and parentId; only descendants are rewritten. For
        // example, a root with level 0 and id 5 gives its child level 1 and parentId 5, and that
        // child's own children level 2.
        if (allFolderList == null) {
            return;
        }
        for (MailFolderResult.FolderBean fileFolderBean : allFolderList) {
            handleFolderLevelAndParentId(fileFolderBean);
        }
    }

    private static void handleFolderLevelAndParentId(MailFolderResult.FolderBean fileFolderBean) {
        if (fileFolderBean == null || fileFolderBean.subFolderList == null || fileFolderBean.subFolderList.isEmpty()) {
            return;
        }
        int level = fileFolderBean.level;
        int parentId = fileFolderBean.id;
        for (MailFolderResult.FolderBean subFileFolderBean : fileFolderBean.subFolderList) {
            // Null children are skipped and their position is left as is.
            if (subFileFolderBean == null) {
                continue;
            }
            subFileFolderBean.level = level + 1;
            subFileFolderBean.parentId = parentId;
            handleFolderLevelAndParentId(subFileFolderBean);
        }
    }
}
