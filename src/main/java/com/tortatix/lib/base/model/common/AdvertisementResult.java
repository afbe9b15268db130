/*
 * Response wrapper for advertisements: var holds every entry the server sent, and
 * getValidAdvertisements narrows that to entries whose time window includes now and that have a
 * banner image.
 */
package com.tortatix.lib.base.model.common;

import android.text.TextUtils;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdvertisementResult extends BaseResult{
    private List<Advertisement> var;

    public List<Advertisement> getVar() {
        return var;
    }

    public void setVar(List<Advertisement> var) {
        this.var = var;
    }

    /**
     * Builds a new list on each call and keeps the order of var; a null var, or no entry that
     * passes, yields an empty list, never null.
     */
    public List<Advertisement> getValidAdvertisements(){
        List<Advertisement> advertisements = new ArrayList<>();
        if (var != null) {
            for (Advertisement advertisement : var) {
                if (advertisement.isValidDate() && !TextUtils.isEmpty(advertisement.bannerPic)) {
                    advertisements.add(advertisement);
                }
            }
        }
        return advertisements;
    }

    public static class Advertisement {
        public String adName;
        /**
         * banner图的url链接
         */
        public String bannerPic;
        /**
         * 广告有效期。13位时间戳
         */
        public long beginTime;
        public String code;
        public long endTime;
        /**
         * H5页面的url链接
         */
        public String h5PageUrl;
        /**
         * 小程序路径
         */
        public String miniPageUrl;
        /**
         * 0代表全部，1代表个人，2代表企业
         */
        public int range;

        /**
         * Both bounds are inclusive and are compared with the current device time in milliseconds;
         * with beginTime 1000 and endTime 2000, times 1000 and 2000 pass while 2001 fails.
         */
        public boolean isValidDate() {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            return beginTime <= currentTime && endTime >= currentTime;
        }
    }

}
