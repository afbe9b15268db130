/*
 * Search response that lists message summaries, with helpers that shape fields for display.
 * MessageBodyBean cleans up the summary and parses from/to into Address arrays. It renders
 * receivedDate as a time of day for today, "昨天" for yesterday, and otherwise as the date part with
 * dashes turned into slashes. FlagsBean holds the message's boolean flags.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;

import java.util.List;

public class SearchMessageBodyResult {

    public String code;
    public String message;
    public List<MessageBodyBean> var;

    public boolean isOk(){
        return "S_OK".equals(code);
    }

    public static class MessageBodyBean {

        public String rootid;
        public String id;
        public String hmid;
        public int fid;
        public String subject;
        public String from;
        public String to;
        public String receivedDate;
        public String sentDate;
        public int size;
        public List<String> tag;
        public String summary;
        public int priority;
        public int backgroundColor;
        public int label0;
        public String antiVirusStatus;
        public FlagsBean flags;

        /**
         * Returns "" for null. Otherwise it trims first and then removes every "\n", so " a\nb \n"
         * becomes "ab". Carriage returns are kept.
         */
        public String getSummary() {
            if(summary == null){
                return "";
            }
            return summary.trim().replace("\n","");
        }

        /**
         * Returns null, not an empty array, when from is null or empty.
         */
        public Address[] getFromAddress() {
            if(TextUtils.isEmpty(from)){
                return null;
            }
            return Address.parseUnencoded(from);
        }

        public Address[] getToAddress() {
            if(TextUtils.isEmpty(to)){
                return null;
            }
            return Address.parseUnencoded(to);
        }

        /**
         * The today and yesterday checks are made by DateTimeUtils. For today, an isAmOrPm result
         * of 0 adds the "上午" prefix and any other value adds "下午", so a time part of 14:30:05
         * becomes "下午14:30".
         */
        public String getReceivedDate() {

            if(DateTimeUtils.isToday(receivedDate)){
                int amOrPm = DateTimeUtils.isAmOrPm(receivedDate);
                String date = getHHMM(receivedDate);
                if(amOrPm==0){
                    date = "上午"+date;
                }else{
                    date = "下午"+date;
                }
                return date;
            }else if(DateTimeUtils.isYesterday(receivedDate)){
              return "昨天";
            }else{
               // Keeps only the text before the first space, with every '-' replaced by '/'.
               String[] dates = receivedDate.split(" ");
               if(dates!=null && dates.length >0){
                   return dates[0].replace("-","/");
               }
            }
            return receivedDate;
        }

        /**
         * 截取时分  hh:mm
         */
        private String getHHMM(String date){
            // Needs exactly one space separating date and time. It keeps the first two ':' parts
            // of the time, so "d 09:05:33" gives "09:05". Any other shape returns null.
            if(date==null) return null;
            String[] date1 = date.split(" ");
            if(date1!=null && date1.length==2){
                String[] dateTime2 = date1[1].split(":");
                if(dateTime2!=null && dateTime2.length>1){
                    return dateTime2[0]+":"+dateTime2[1];
                }
            }
            return null;
        }

        public static class FlagsBean {

            public boolean deleted;
            public boolean replied;
            public boolean forwarded;
            public boolean read;
            public boolean top;
            public boolean vip;
            public boolean system;
            public boolean autodel;
            public boolean attached;
            public boolean inlineAttached;
            public boolean linkAttached;
            public boolean locked;
            public boolean popRead;
            public boolean rcptSucceed;
            public boolean rcptFailed;
            public boolean rcptQueued;
            public boolean rcptRead;
            public boolean signed;
            public boolean encrypted;
            public boolean deferHandle;
            public boolean fax;
            public boolean voice;
            public boolean draft;
            public boolean flagged;
        }
    }
}
