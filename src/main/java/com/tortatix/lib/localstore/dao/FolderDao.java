/*
 * Folder DAO; LocalDBStore.updateFolders calls deleteAll then insertFolders, replacing the stored
 * folder list wholesale.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.FolderEntity;

import java.util.List;

public interface FolderDao extends BaseDao<FolderEntity> {

    List<FolderEntity> getFolderList();

    List<FolderEntity> getRealFolderList();

    void deleteAll();

    void insertFolders(List<FolderEntity> list);

}
