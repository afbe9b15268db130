/*
 * Holds display fields for a message waiting to be sent and turns its timestamp string into a
 * short label: a period word and clock time for today, a word for yesterday, and otherwise the
 * date with slashes.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;

public class WaitSendDisplayBean {
    public String subject;
    public String email;
    public String name;
    public String pro;
    public String time;

    /**
     * The time field must parse as a long; any exception in the first block, including a parse
     * failure, returns an empty string. If isAmOrPm returns 1 for a 14:05 string, the result is
     * 下午2:05.
     */
    public String formatTime(){
        String dateStr = "";
        try {
            dateStr = DateTimeUtil.getTime(Long.parseLong(time));
            if (DateTimeUtils.isToday(dateStr)) {
                // 0 上午，1 下午，其余为晚上
                int i = DateTimeUtils.isAmOrPm(dateStr);
                String HHmm = getHHMM(dateStr);
                if (i == 0) {
                    return "上午" + HHmm;
                } else if (i == 1) {
                    return "下午" + HHmm;
                } else {
                    return "晚上" + HHmm;
                }
            } else if (DateTimeUtils.isYesterday(dateStr)) {
                return "昨天";
            }

        } catch (Exception e) {
            return "";

        }
        // Older dates keep only the text before the first space, with dashes replaced by slashes.
        try{
            String[] split = dateStr.split(" ");
            if(split!=null && split.length>0){
                dateStr = split[0];
                dateStr = dateStr.replace("-", "/");
            }
        }catch (Exception e){
            return dateStr;
        }
        return dateStr;
    }


    /**
     * Expects exactly one space between the date and time parts; hours above 12 drop by 12, so
     * 14:05 gives 2:05, while 09:05 gives 9:05 because the leading zero is lost in parsing. Any
     * other shape returns null.
     */
    private String getHHMM(String dateStr) {
        if (dateStr == null)
            return null;
        String[] split = dateStr.split(" ");
        if (split != null && split.length == 2) {
            String time = split[1];
            String[] split1 = time.split(":");
            if (split1 != null && split1.length > 1) {
                String hh = split1[0];
                int ihh = Integer.parseInt(hh);
                if (ihh > 12) {
                    ihh -= 12;
                }
                return ihh + ":" + split1[1];
            }
        }
        return null;
    }

}
