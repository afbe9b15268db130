/*
 * Shared LiveData state for the home mail screen. Observers watch the current folder, its parent,
 * its unread count, whether a team exists, and the current mail selection. The selection is always
 * published as one SelectMailData snapshot built by dispatchSelectMailData.
 */
package com.tortatix.lib.base.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;

import java.util.List;

public class HomeViewModel extends ViewModel {
    // 当前邮件列表的文件夹
    public MutableLiveData<MailFolderResult.FolderBean> curFolder = new MutableLiveData<>();

    // 当前邮件列表的父文件夹
    public MutableLiveData<MailFolderResult.FolderBean> curParentFolder = new MutableLiveData<>();

    // 当前邮件列表的文件夹的未读邮件数量
    public MutableLiveData<Long> curFolderUnreadCount = new MutableLiveData<>();

    /**
     * Replaced as a whole on each dispatch, so observers get count, mode and list together in one
     * update.
     */
    public MutableLiveData<HomeViewModel.SelectMailData> selectMailData = new MutableLiveData<>();

    public MutableLiveData<Boolean> hasTeam = new MutableLiveData<>();

    /**
     * setValue must run on the main thread. The list reference is stored as given.
     */
    public void dispatchSelectMailData(int count, boolean isManagerMode, List<MessageInfo> selectList) {
        HomeViewModel.SelectMailData selectMailData = new HomeViewModel.SelectMailData(count, isManagerMode, selectList);
        this.selectMailData.setValue(selectMailData);
    }

    /**
     * Immutable by convention only, since the fields are public and assignable.
     */
    public static class SelectMailData {
        // 选择的邮件数量
        public int selectMailCount;

        // 是否为多选模式
        public boolean isManagerMode;

        public List<MessageInfo> selectList;

        public SelectMailData(int count, boolean isManagerMode, List<MessageInfo> selectList) {
            this.selectMailCount = count;
            this.isManagerMode = isManagerMode;
            this.selectList = selectList;
        }
    }
}
