/*
 * Models one mail list entry as a Serializable bean with public fields, and derives display
 * strings from its raw fields. Date fields are text in the yyyy-MM-dd HH:mm:ss shape that
 * getDeliveryTime parses; they are split by hand or passed to DateTimeUtils. getReceivedDate
 * switches to getScheduleDeliveryDate whenever the attached MessageFlags marks scheduled sending,
 * so flags must be set before that call to get the scheduled form. The tag methods all read the
 * same tag list, and mergeTag rewrites it in place. equals and hashCode rest only on id and
 * viewType.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUnits;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fields are public and also have accessors, so direct field reads bypass getters that reshape
 * values, such as getSummary, getPreviewText and getReceivedDate.
 */
public class MessageInfo implements Serializable {
    public String id;
    public String from;// 发信人
    public String to;
    public List<String> tag;

    public String subject;
    public String sentDate;
    public String receivedDate;//收件时间
    public String summary;//邮件摘要
    public long fid;
    public long size;
    public int priority;
    public int backgroundColor;
    public int label0;
    public int labs;
    /**
     * Part of equals and hashCode, so two entries with the same id but different viewType count as
     * distinct, for example in a HashSet.
     */
    public int viewType = 0; // 默认值为0
    public int threadMessageCount;
    public int sndStatus;//邮件的发送状态
    /**
     * May be null; isScheduleDelivery checks for that before reading it.
     */
    public MessageFlags flags;
    public MessageCtrls ctrls;
    public String antiVirusStatus;// 邮件查毒的状态

    public String[] threadMessageIds;
    public String rootid;

    public String defer;
    public String encpwd;// 邮件密码
    public String emid;
    public String hmid;
    public String ref;
    public String memo;
    public boolean recallable;// 是否可撤回

    public List<AttachmentUploadInfo> uploadAttachmentInfo;// 待上传附件信息

    public String previewText;
    public boolean selected;

    public static enum RecipientType {
        TO, CC, BCC, X_ORIGINAL_TO, DELIVERED_TO, X_ENVELOPE_TO
    }

    /**
     * Puts a comma after every tag, the last one included: tags a and b give "a,b,". A null or
     * empty list gives an empty string.
     */
    public String printTag() {
        if (tag == null || tag.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String t : tag) {
            sb.append(t + ",");
        }
        return sb.toString();
    }

    /**
     * False when flags is null, so an entry without flags is never treated as scheduled.
     */
    public boolean isScheduleDelivery() {
        return flags != null && flags.isScheduleDelivery();
    }

    /**
     * Parses sentDate with the yyyy-MM-dd HH:mm:ss pattern; null when sentDate is null or empty,
     * otherwise whatever convertString2Date returns.
     */
    public Date getDeliveryTime() {
        if (!TextUtils.isEmpty(sentDate)) {
            return DateTimeUtil.convertString2Date(sentDate, "yyyy-MM-dd HH:mm:ss");
        }
        return null;
    }

    /**
     * Null or empty gives an empty string; otherwise trims outer whitespace and removes every \n,
     * so text on either side of an inner line break is joined with no space.
     */
    public String getPreviewText() {
        if (previewText == null || previewText.length() == 0) {
            return "";
        }
        return previewText.trim().replace("\n", "");
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getEncpwd() {
        return encpwd;
    }

    public void setEncpwd(String encpwd) {
        this.encpwd = encpwd;
    }

    public String getFrom() {
        return from;
    }
    /**
     * Null when from is null or empty; otherwise the addresses parsed from the raw text by
     * Address.parseUnencoded.
     */
    public Address[] getFromAddress() {
        if (TextUtils.isEmpty(from)){
            return null;
        }
        return Address.parseUnencoded(from);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Same rule as getFromAddress, applied to the to field.
     */
    public Address[] getToAddress() {
        if (TextUtils.isEmpty(to)){
            return null;
        }
        return Address.parseUnencoded(to);
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    /**
     * Keeps the part before the first space and turns dashes into slashes, so a value shaped like
     * yyyy-MM-dd HH:mm:ss gives yyyy/MM/dd. A null defer throws inside the try and yields an empty
     * string.
     */
    public String getDeferDate() {
        try {
            String[] arr = defer.split(" ");
            if (arr != null && arr.length > 0) {
                return arr[0].replace("-", "/");
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Raw receivedDate, unlike getReceivedDate, which returns a display label.
     */
    public String getOriginReceiveData(){
        return receivedDate;
    }

    /**
     * 上午、下午、晚上 或 昨天
     *
     * @return
     */
    public String getReceivedDate() {
        // A scheduled message shows when it will be sent, taken from sentDate, instead of a
        // received time.
        if (isScheduleDelivery()){
            return getScheduleDeliveryDate();
        }
        // Today: a period-of-day prefix chosen by isAmOrPm's index (0, 1, anything else), then a
        // 12-hour time from getHHMM, so a time of 14:30:00 shows as 2:30 after the prefix.
        if (DateTimeUtils.isToday(receivedDate)) {
            int index = DateTimeUtils.isAmOrPm(receivedDate);
            String str = getHHMM(receivedDate);
            if (index == 0) {
                return "上午" + str;
            } else if (index == 1) {
                return "下午" + str;
            } else {
                return "晚上" + str;
            }
        } else if (DateTimeUtils.isYesterday(receivedDate)) {//昨天
            return "昨天";
        } else {
            // Older dates keep only the date part with slashes, yyyy/MM/dd.
            try {
                String[] arr = receivedDate.split(" ");
                if (arr != null && arr.length > 0) {
                    return arr[0].replace("-", "/");
                }
            } catch (Exception e) {
            }
        }
        // Reached only when the split above throws; the raw value is returned then.
        return receivedDate;
    }

    /**
     * Labels a scheduled send time from sentDate against the current time. Today gives either a
     * minute count or the 24-hour HH:mm. Tomorrow and the day after get a prefix before HH:mm.
     * Other dates this year show month and day, and any other year shows yyyy/MM/dd.
     */
    public String getScheduleDeliveryDate() {
        Date date = DateTimeUtils.formatDate(sentDate);

        int difference = DateTimeUtils.getDateDiff(date, new Date(), DateTimeUnits.MINUTES);

        if (DateTimeUtils.isToday(date)) {
            // The minute form is used only when the hour difference from getDateDiff is below 1
            // and the time is still ahead of now; a time already past today shows HH:mm.
            if (DateTimeUtils.getDateDiff(date, new Date(), DateTimeUnits.HOURS) < 1 && date.after(new Date())) {
                // Values of 0 or below are shown as 1, so a send due in under a minute never reads
                // 0.
                if (difference <= 1) difference = 1;
                return difference + "分钟后";
            } else {
                return get24HHMM(sentDate);
            }
        } else if (DateTimeUtils.isTommorow(date)) {
            return "明天 " + get24HHMM(sentDate);
        } else if (DateTimeUtils.isAfterTommorrow(date)) {
            return "后天 " + get24HHMM(sentDate);
        } else if (DateTimeUtils.isThisYear(date.getTime())) {
            return DateTimeUtils.formatWithPattern(date, "MM月dd日");
        } else {
            return DateTimeUtils.formatWithPattern(date, "yyyy/MM/dd");
        }
    }

    /**
     * Type 0 builds the year-month-day text, HH:mm and a weekday name, joined by single spaces;
     * any other type returns receivedDate unchanged.
     */
    public String formatReceiveDate(int type) {
        if (type == 0) {
            String[] arr;
            String yearStr = "";
            String timeStr = "";
            String weekStr = "";
            try {
                arr = receivedDate.split(" ");
                //日期
                String dateStr = arr[0];
                String[] dateArr = dateStr.split("-");
                // Indexes 0 to 2 assume yyyy-MM-dd; fewer parts throw and leave yearStr empty.
                yearStr = dateArr[0] + "年" + dateArr[1] + "月" + dateArr[2] + "日";
                //时间
                String[] timeArr = arr[1].split(":");
                timeStr = timeArr[0] + ":" + timeArr[1];
                //星期
                String w = "";
                // dayForWeek is mapped from 1 for Monday through 7 for Sunday; any other value
                // leaves the weekday empty.
                int week = DateTimeUtils.dayForWeek(receivedDate);
                if (week == 1) {
                    w = "星期一";
                } else if (week == 2) {
                    w = "星期二";
                } else if (week == 3) {
                    w = "星期三";
                } else if (week == 4) {
                    w = "星期四";
                } else if (week == 5) {
                    w = "星期五";
                } else if (week == 6) {
                    w = "星期六";
                } else if (week == 7) {
                    w = "星期日";
                }
                weekStr = w;
            } catch (Exception e) {
                // Failures are only printed, and the parts built before the failure are kept: a
                // value without a time part still returns its date followed by two spaces.
                e.printStackTrace();
            }
            return yearStr + " " + timeStr + " " + weekStr;
        } else {
            return receivedDate;
        }
    }

    /**
     * Expects exactly one space. Returns the hour in 12-hour form without a leading zero plus the
     * minute text: 14:30:00 gives 2:30, 09:05:00 gives 9:05, and 00 stays 0. Null input or any
     * other shape gives null. A non-numeric hour throws NumberFormatException to the caller.
     */
    private String getHHMM(String time) {
        if (time == null) {
            return null;
        }
        String[] arr = time.split(" ");
        if (arr!=null&&arr.length==2){
            String[] arr1 = arr[1].split(":");
            if (arr1!=null&&arr1.length>1) {
                String h = arr1[0];
                int h1 = Integer.parseInt(h)>12? Integer.parseInt(h)-12:Integer.parseInt(h);
                return h1 + ":" + arr1[1];
            }
        }
        return null;
    }

    /**
     * Parses like getHHMM but keeps the hour text as given, so 09:05:00 gives 09:05.
     */
    private String get24HHMM(String sentDate) {
        if (sentDate == null) {
            return null;
        }
        String[] arr = sentDate.split(" ");
        if (arr!=null&&arr.length==2){
            String[] arr1 = arr[1].split(":");
            if (arr1!=null&&arr1.length>1) {
                String h = arr1[0];
                return h + ":" + arr1[1];
            }
        }
        return null;

    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getAntiVirusStatus() {
        return antiVirusStatus;
    }

    public void setAntiVirusStatus(String antiVirusStatus) {
        this.antiVirusStatus = antiVirusStatus;
    }

    public int getLabel0() {
        return label0;
    }

    public void setLabel0(int label0) {
        this.label0 = label0;
    }

    public MessageFlags getFlags() {
        return flags;
    }

    public void setFlags(MessageFlags flags) {
        this.flags = flags;
    }

    public MessageCtrls getCtrls() {
        return ctrls;
    }

    public List<AttachmentUploadInfo> getUploadAttachmentInfo() {
        return uploadAttachmentInfo;
    }

    public void setUploadAttachmentInfo(List<AttachmentUploadInfo> uploadAttachmentInfo) {
        this.uploadAttachmentInfo = uploadAttachmentInfo;
    }

    public void setCtrls(MessageCtrls ctrls) {
        this.ctrls = ctrls;
    }

    public String getEmid() {
        return emid;
    }

    public void setEmid(String emid) {
        this.emid = emid;
    }

    public String getHmid() {
        return hmid;
    }

    public void setHmid(String hmid) {
        this.hmid = hmid;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public boolean isRecallable() {
        return recallable;
    }

    public void setRecallable(boolean recallable) {
        this.recallable = recallable;
    }

    public String getRootid() {
        return rootid;
    }

    public void setRootid(String rootid) {
        this.rootid = rootid;
    }

    public int getSndStatus() {
        return sndStatus;
    }

    public void setSndStatus(int sndStatus) {
        this.sndStatus = sndStatus;
    }

    public List<String> getTag() {
        return tag;
    }

    /**
     * Shallow copy that is never null, so callers can change it without touching tag.
     */
    public List<String> cloneTag() {
        List<String> result = new ArrayList<>();
        if (tag != null) {
            result.addAll(tag);
        }
        return result;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    /**
     * Null or empty input leaves tag untouched. Into a null or empty list the input is copied as
     * is, duplicates kept. Otherwise both lists pass through a HashSet, which drops duplicates and
     * does not keep order. The existing list object is then cleared and refilled, so anyone
     * holding it sees the merged result.
     */
    public void mergeTag(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            if (this.tag == null) {
                this.tag = new ArrayList<>();
                this.tag.addAll(tags);
            } else if (this.tag.isEmpty()) {
                this.tag.addAll(tags);
            } else {
                Set<String> tempSet = new HashSet<>();
                for (String i : this.tag) {
                    tempSet.add(i);
                }
                for (String i : tags) {
                    tempSet.add(i);
                }
                this.tag.clear();
                for (String i : tempSet) {
                    this.tag.add(i);
                }
            }
        }
    }

    /**
     * True if any tag equals the day, week or month tag name. The daily, weekly and monthly checks
     * below each test one of these names, and the task and approval checks test their own names.
     */
    public boolean isTeamReportMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if ((EnTagType.TagDay.getName().equals(s))
                    || (EnTagType.TagMonth.getName().equals(s))
                    || (EnTagType.TagWeek.getName().equals(s))) {
                return true;
            }
        }
        return false;
    }

    public boolean isDailyReportMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if (EnTagType.TagDay.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWeeklyReportMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if (EnTagType.TagWeek.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMonthlyReportMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if (EnTagType.TagMonth.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTaskMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if (EnTagType.TagTask.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean isApprovalMail() {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        for (String s : tag) {
            if (EnTagType.TagApproval.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public int getThreadMessageCount() {
        return threadMessageCount;
    }

    public void setThreadMessageCount(int threadMessageCount) {
        this.threadMessageCount = threadMessageCount;
    }

    public String[] getThreadMessageIds() {
        return threadMessageIds;
    }

    public void setThreadMessageIds(String[] threadMessageIds) {
        this.threadMessageIds = threadMessageIds;
    }

    /**
     * Summary with each bold element recoloured by replaceBold; null gives an empty string. Unlike
     * getSummary, it does not trim or strip line breaks.
     */
    public String getColorSummary() {
        if (summary == null) {
            return "";
        }
        return replaceBold(summary);
    }

    /**
     * Parses the HTML with Jsoup and replaces each b element with a new b. The new b wraps a font
     * element that carries the current skin's main colour, read again for each element, and holds
     * only the old element's text, so any nested markup is flattened. The result is the whole
     * parsed document as text, Jsoup's html, head and body wrappers included.
     */
    public String replaceBold(String html){
        if (TextUtils.isEmpty(html)){
            return "";
        }
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("b");
        if (elements != null && elements.size() > 0) {
            for (Element element : elements) {
                Element e = new Element("b");
                String color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColorString();
                e.prependElement("font").attr("color",color).text(element.text());
                element.replaceWith(e);
            }
        }
        return document.toString();
    }


    /**
     * Trims and removes every \n; null gives an empty string.
     */
    public String getSummary() {
        if (summary == null) {
            return "";
        }
        return summary.trim().replace("\n", "");
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Equal when class, viewType and id match; other fields such as flags and tags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MessageInfo that = (MessageInfo) o;
        return viewType == that.viewType &&
                Objects.equals(id, that.id);
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {

        return Objects.hash(viewType, id);
    }
}
