/*
 * Response model for a resume list, where var holds ResumeResult entries made of nested,
 * Serializable detail classes for basic info, job expectations, layout, education, work,
 * internships, projects and activities. Only ResumeResult has behaviour. getReceivedDate formats
 * updateTime as a full timestamp string, then branches. For today it shows a period prefix plus a
 * 12-hour time from getHHMM, for yesterday a fixed label, and otherwise the date part with
 * slashes.
 */
package com.tortatix.lib.base.model.resume;

import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;

import java.io.Serializable;
import java.util.List;

public class ResumeListResult extends BaseResult {

    public List<ResumeResult> var;

    /**
     * Non-static inner class, as are all the detail classes nested in it, so creating any of them
     * in Java needs an enclosing instance.
     */
    public class ResumeResult implements Serializable {
        public String id;
        public int templateId;
        public String name;
        public String thumbnailUrl;
        public String avatarUrl;
        public String summary;
        public String honor;
        public String skill;
        public String uid;
        public int status;
        public int selected;
        /**
         * Boxed Long, so these timestamps can be null, unlike the primitive ints above.
         */
        public Long createTime;
        public Long updateTime;
        public BaseInfoDTO baseInfo;
        public ExpectJobDTO expectJob;
        public FormatInfo formatInfo;
        public BitSetDTO bitSet;
        public List<EducationExpInfo> educationExpList;
        public List<WorkInfo> works;
        public List<WorkExpInfo> workExpList;
        public List<InternExpInfo> internExpList;
        public List<ProjectExpInfo> projectExpList;
        public List<ActivityExpInfo> activityExpList;
        public List<String> selectdedModules;

        // Today: time of day with period prefix; yesterday: fixed label; otherwise the date as yyyy/MM/dd
        public String getReceivedDate() {
            // The "yyyy-MM-dd HH:mm:ss" pattern matters later: both the date fallback and getHHMM
            // split this string on its single space, and getHHMM also splits it on colons.
            String dateStr = DateTimeUtil.getTime(updateTime, "yyyy-MM-dd HH:mm:ss");
            if (DateTimeUtils.isToday(dateStr)) {
                // Return code 0 selects the first prefix and 1 the second. Any other value falls
                // through to the third prefix.
                int ampm = DateTimeUtils.isAmOrPm(dateStr);
                // The prefix supplies the period, so the time itself is 12-hour: "14:30:00"
                // becomes "2:30".
                String HHM = getHHMM(dateStr);
                if (ampm == 0) {
                    dateStr = "上午" + HHM;
                } else if (ampm == 1) {
                    dateStr = "下午" + HHM;
                } else {
                    dateStr = "晚上" + HHM;
                }

            } else if (DateTimeUtils.isYesterday(dateStr)) {
                dateStr = "昨天";
            } else {
                try {
                    // Keeps only the part before the space and swaps dashes for slashes. If
                    // anything throws, the full formatted timestamp is returned unchanged.
                    String[] receivedDateArray = dateStr.split(" ");
                    if (receivedDateArray != null && receivedDateArray.length > 0) {
                        dateStr = receivedDateArray[0].replace("-", "/");
                    }
                } catch (Exception e) {
                }
            }
            return dateStr;
        }

        // Returns the time part as 12-hour "h:mm"
        private String getHHMM(String dateFmt) {
            // Returns null when there is no input, when the string does not split into exactly two
            // space-separated parts, or when the time part has no colon.
            if (dateFmt == null) return null;

            String strDate = null;
            String[] monthsArray = dateFmt.split(" ");
            if (monthsArray != null && monthsArray.length == 2) {
                String[] times = monthsArray[1].split(":");
                if (times != null && times.length > 1) {
                    // Integer.parseInt is not guarded, so a non-numeric hour throws
                    // NumberFormatException to the caller.
                    int hour = Integer.parseInt(times[0]);
                    // Only hours above 12 are shifted: "14:05" gives "2:05", while "12:05" stays
                    // "12:05" and "00:05" gives "0:05". The parse drops a leading zero from the
                    // hour, but the minutes keep theirs.
                    if (hour > 12)
                        hour = hour - 12;
                    strDate = hour + ":" + times[1];
                }
            }
            return strDate;
        }


        public class BaseInfoDTO implements Serializable {

            public String email;
            public String gender;
            public String mobile;
            public String name;
            /**
             * Like the date fields in the other detail classes, these are boxed Longs and can be
             * null.
             */
            public Long workDay;
            public Long birthday;
            public String currentStatus;
            public String currentResidence;
        }

        public class ExpectJobDTO implements Serializable {

            public String city;
            public String position;
            public String dutyTime;
            /**
             * Salary bounds are primitive ints, so they cannot be null.
             */
            public int highSalary;
            public int lowSalary;
        }

        public class FormatInfo implements Serializable {

            public int id;
            public String name;
            public String imgUrl;
            public int premiumLevel;
            public int format;
            public String thumbnailUrl;
            public List<String> colorList;
        }

        public class BitSetDTO implements Serializable {

            public boolean empty;
        }

        public class EducationExpInfo implements Serializable {

            public String id;
            public Long startDate;
            public Long endDate;
            public String school;
            public String major;
            public String degree;
        }

        public class WorkInfo implements Serializable {

            public String id;
            public String name;
            public String url;
        }

        public class WorkExpInfo implements Serializable {

            public String id;
            public Long startDate;
            public Long endDate;
            public String companyName;
            public String department;
            public String position;
            public String workContent;
        }

        public class InternExpInfo implements Serializable {

            public String id;
            public Long startDate;
            public Long endDate;
            public String companyName;
            public String department;
            public String position;
            public String workContent;
        }

        public class ProjectExpInfo implements Serializable {

            public String id;
            public Long startDate;
            public Long endDate;
            public String name;
            public String role;
            public String projectDesc;
        }

        public class ActivityExpInfo implements Serializable {

            public String id;
            public Long startDate;
            public Long endDate;
            public String name;
            public String role;
            public String content;
        }
    }
}
