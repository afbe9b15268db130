/*
 * Turns a recall response into status rows, one per recipient. The raw var has no fixed type.
 * getStatusList converts it once, when it is a LinkedTreeMap of address to numeric code, into
 * RecallStatus items and caches them in statusList. Each RecallStatus looks up its message text
 * and colour resource through getRecallMessage when it is constructed, and it can be written to
 * and read from a Parcel.
 */
package com.tortatix.lib.base.model.mail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

public class RecallMailResult  extends BaseResult{
    /**
     * Codes 10 to 13 have no constant. getRecallMessage gives such codes the same style as
     * RECALL_STATUS_ERROR.
     */
    public static final int RECALL_STATUS_NONEED             = 0;
    public static final int RECALL_STATUS_RECALLING          = 1;
    public static final int RECALL_STATUS_SUCCESS            = 2;
    public static final int RECALL_STATUS_SUCCESS2           = 3;
    public static final int RECALL_STATUS_NO_EXIST           = 4;
    public static final int RECALL_STATUS_ALREADY_READ       = 5;
    public static final int RECALL_STATUS_ALREADY_POP        = 6;
    public static final int RECALL_STATUS_ALREADY_PUSH       = 7;
    public static final int RECALL_STATUS_OUT_OF_DATE        = 8;
    public static final int RECALL_STATUS_FORBIDDEN          = 9;
    public static final int RECALL_STATUS_USER_NOT_EXIST     = 14;
    public static final int RECALL_STATUS_ERROR              = 15;

    public Object var;
    public ArrayList<RecallStatus> statusList;

    /**
     * Returns statusList if it is already set, including when it was assigned directly. A null var
     * yields a fresh empty list that is not cached, so a later call checks var again. A var that
     * is not a LinkedTreeMap caches an empty list.
     */
    public ArrayList getStatusList(){
        if(statusList!=null){
            return statusList;
        }
        if(var == null){
            return new ArrayList<>();
        }
        statusList = new ArrayList<>();
        if (var instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap)var;
            for (Object key : map.keySet()) {
                // Any value that is not a Double, Float or Integer, such as a String, keeps
                // RECALL_STATUS_ERROR (15). Floating values are truncated, so 2.0 becomes 2 and
                // 2.9 also becomes 2.
                int status = RECALL_STATUS_ERROR;
                if (map.get(key) instanceof Double) {
                    status = ((Double)map.get(key)).intValue();
                } else if (map.get(key) instanceof Float) {
                    status = ((Float)map.get(key)).intValue();
                } else if (map.get(key) instanceof Integer) {
                    status = (Integer)map.get(key);
                }
                // Each key is cast to String, so a key of any other type throws
                // ClassCastException. receiverName is left null on items built here.
                statusList.add(new RecallStatus((String)key, status));
            }
        }
        return statusList;
    }

    public static class RecallStatus implements Parcelable{
        public String receiverName;
        public String mailAddress;
        public String recallMsg;
        public int textColorRes;
        public int status;

        /**
         * recallMsg and textColorRes are derived from status once, here, and are not refreshed if
         * status changes later.
         */
        public RecallStatus(String address,int status){
            this.mailAddress = address;
            this.status = status;
            RecallStatusItemStyle style = RecallMailResult.getRecallMessage(status);
            this.recallMsg = style.message;
            this.textColorRes = style.textColorResourceId;
        }

        /**
         * Fields are read in the same order writeToParcel writes them. Both sides must change
         * together, or the fields will be read into the wrong slots.
         */
        protected RecallStatus(Parcel in) {
            receiverName = in.readString();
            mailAddress = in.readString();
            recallMsg = in.readString();
            textColorRes = in.readInt();
            status = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(receiverName);
            dest.writeString(mailAddress);
            dest.writeString(recallMsg);
            dest.writeInt(textColorRes);
            dest.writeInt(status);
        }

        public static final Creator<RecallStatus> CREATOR = new Creator<RecallStatus>() {
            @Override
            public RecallStatus createFromParcel(Parcel in) {
                return new RecallStatus(in);
            }

            @Override
            public RecallStatus[] newArray(int size) {
                return new RecallStatus[size];
            }
        };
    }

    /**
     * SUCCESS (2) and SUCCESS2 (3) share a green style. RECALL_STATUS_ERROR and any unmatched code
     * share a red error style. Each call builds a new style object.
     */
    public static RecallStatusItemStyle getRecallMessage(int status){
        switch (status) {
            case RECALL_STATUS_NONEED:
                return new RecallStatusItemStyle("邮件被退回，无需撤回",R.color.text_red);
            case RECALL_STATUS_RECALLING:
                return new RecallStatusItemStyle("邮件撤回中",R.color.colorGray);
            case RECALL_STATUS_SUCCESS:
            case RECALL_STATUS_SUCCESS2:
                return new RecallStatusItemStyle("成功撤回",R.color.colorGreen);
            case RECALL_STATUS_NO_EXIST:
                return new RecallStatusItemStyle("撤回失败，信件不存在",R.color.text_red);
            case RECALL_STATUS_ALREADY_READ:
                return new RecallStatusItemStyle("撤回失败，邮件已被对方阅读",R.color.text_red);
            case RECALL_STATUS_ALREADY_POP:
                return new RecallStatusItemStyle("撤回失败，邮件已被对方POP过",R.color.text_red);
            case RECALL_STATUS_ALREADY_PUSH:
                return new RecallStatusItemStyle("撤回失败，邮件已被对方推送出去",R.color.text_red);
            case RECALL_STATUS_OUT_OF_DATE:
                return new RecallStatusItemStyle("撤回失败，信件已过期",R.color.text_red);
            case RECALL_STATUS_FORBIDDEN:
                return new RecallStatusItemStyle("撤回失败，其它原因: 比如系统配置了禁止",R.color.text_red);
            case RECALL_STATUS_USER_NOT_EXIST:
                return new RecallStatusItemStyle("撤回失败，用户不存在",R.color.text_red);
            case RECALL_STATUS_ERROR:
                return new RecallStatusItemStyle("撤回出错",R.color.text_red);
        }
        return new RecallStatusItemStyle("撤回出错",R.color.text_red);
    }
    public static class RecallStatusItemStyle{
        public String message;
        public int textColorResourceId;

        public RecallStatusItemStyle(String mes,int textColorRes){
            this.message = mes;
            this.textColorResourceId = textColorRes;
        }
    }

    public enum Status {
        SUCCESS,
        PARTIAL_SUCCESS,
        FAIL,
        PROCESSING
    }
}
