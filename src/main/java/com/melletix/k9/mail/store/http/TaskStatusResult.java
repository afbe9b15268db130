/*
 * Holds the status of one task: a code, a message and a record with sender, dates, a viewer block
 * and a list of per-receiver entries. The receiver entries implement Parcelable so they can pass
 * through an Android Parcel, and CREATOR rebuilds them. isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TaskStatusResult {

    public String code;

    public TaskStatus var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    public static class TaskStatus {
        public static final int STATUS_NONE=0;
        public static final int STATUS_COMPLETE=1;
        public String businessId;
        public String subject;
        public String submitTime;
        public String senderName;
        public int senderUid;
        public String deadlineTime;
        public String additionalMsg;
        public List<ReceiverStatus> receiverStatusList;
        public ViewerInfo viewer;
        /**
         * Starts at -1, outside both STATUS_NONE and STATUS_COMPLETE, so an unassigned status can
         * be told apart from both.
         */
        public int status=-1;
    }

    public static class ViewerInfo {
        public boolean executor;
        public int status;
    }

    public static class ReceiverStatus implements Parcelable {

        public String receiverName;
        public String email;
        public String finishTime;
        public int receiverUid;
        public int status;

        /**
         * Reads the fields in exactly the order writeToParcel writes them, three strings then two
         * ints; changing one order without the other scrambles the fields.
         */
        protected ReceiverStatus(Parcel in) {
            receiverName = in.readString();
            email = in.readString();
            finishTime = in.readString();
            receiverUid = in.readInt();
            status = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(receiverName);
            dest.writeString(email);
            dest.writeString(finishTime);
            dest.writeInt(receiverUid);
            dest.writeInt(status);
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this static field to rebuild single instances and arrays from a Parcel.
         */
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
