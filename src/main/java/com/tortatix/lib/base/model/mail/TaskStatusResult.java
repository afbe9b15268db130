/*
 * Response describing one task's state. It holds the overall status and business id, the current
 * viewer's role and status, and a list of each receiver's completion state. ReceiverStatus can be
 * written to and read from a Parcel, and its only declared constructor is the Parcel one.
 */
package com.tortatix.lib.base.model.mail;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class TaskStatusResult extends BaseResult{

    public TaskStatus var;

    public static class TaskStatus{

        public static final int STATUS_NONE = 0;
        public static final int STATUS_COMPLETE = 1;

        /**
         * Starts at -1, a value that is neither STATUS_NONE (0) nor STATUS_COMPLETE (1), so it
         * stays distinguishable if it is never assigned.
         */
        public int status = -1;
        public String businessId;
        public String submitTime;
        public String deadlineTime;
        public String subject;
        public String additionalMsg;//追加任务
        public String senderName;
        public int senderUid;
        public ViewerInfo viewer;//查看者信息
        public List<ReceiverStatus> receiverStatusList;
    }

    public static class ViewerInfo{
        public boolean executor;//是否执行者
        public int status;
    }

    public static class ReceiverStatus implements Parcelable {
        public int receiverUid;
        public String receiverName;
        public String email;//邮件地址
        public int status;//任务状态
        public String finishTime;//任务完成时间

        /**
         * Reads the strings first and then the ints, unlike the field declaration order. This
         * order must match writeToParcel exactly.
         */
        protected ReceiverStatus(Parcel in) {
            receiverName = in.readString();
            email = in.readString();
            finishTime = in.readString();
            receiverUid = in.readInt();
            status = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(receiverName);
            dest.writeString(email);
            dest.writeString(finishTime);
            dest.writeInt(receiverUid);
            dest.writeInt(status);
        }

        public static final Creator<ReceiverStatus> CREATOR = new Creator<ReceiverStatus>() {
            @Override
            public ReceiverStatus createFromParcel(Parcel in) {
                return new ReceiverStatus(in);
            }

            @Override
            public ReceiverStatus[] newArray(int size) {
                return new ReceiverStatus[size];
            }
        };
    }
}
