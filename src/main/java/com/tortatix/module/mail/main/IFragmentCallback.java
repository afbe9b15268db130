/*
 * Tells a listener that the folder list for the given mailId has changed, passing the new list.
 */
package com.tortatix.module.mail.main;

import com.tortatix.lib.base.model.mail.MailFolderResult;

import java.util.List;

public interface IFragmentCallback {
    void onFolderDataChanged(int mailId, List<MailFolderResult.FolderBean> folderList);
}
