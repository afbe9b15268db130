/*
 * Holds the most recent mail-selection state, the selected count and a manager-mode flag, in
 * LiveData so observers of this ViewModel receive each update that callers dispatch.
 */
package com.tortatix.module.discovery.teamwork.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TeamWorkHomeModel extends ViewModel {

    public MutableLiveData<SelectMailData> selectMailData = new MutableLiveData<>();

    /**
     * Wraps both values in a new SelectMailData on every call. setValue must run on the main
     * thread.
     */
    public void dispatchSelectMailData(int count, boolean isManagerMode) {
        SelectMailData selectMailData = new SelectMailData(count, isManagerMode);
        this.selectMailData.setValue(selectMailData);
    }

    public static class SelectMailData {
        public int selectMailCount;
        public boolean isManagerMode;

        public SelectMailData(int selectMailCount, boolean isManagerMode) {
            this.selectMailCount = selectMailCount;
            this.isManagerMode = isManagerMode;
        }
    }
}
