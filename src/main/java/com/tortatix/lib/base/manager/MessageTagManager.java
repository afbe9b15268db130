/*
 * Caches the display style of each mail tag, per account email. init turns the raw tag lists for
 * one account into MessageTagStyle objects keyed by tag key and stores them under that email in
 * dataMap. The getters then look up a style, text colour, background, display name, existence, a
 * filtered list or a team unread total. Every getter except getTagMap puts an empty map into
 * dataMap for an unknown email as a side effect. The manager is a lazily created singleton that
 * uses double-checked locking.
 */
package com.tortatix.lib.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.util.msgtag.TagIconUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按帐号email管理邮件标签样式
 */
public class MessageTagManager {

    /**
     * volatile lets a thread that sees a non-null instance also see the fully built object, which
     * double-checked locking needs.
     */
    private static volatile MessageTagManager instance;

    // 存放全部(String) 帐号email ，以及对应帐号下的tagMap
    private Map<String, Map<String, MessageTagStyle>> dataMap;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static MessageTagManager getInstance() {
        if (instance == null) {
            synchronized (MessageTagManager.class) {
                if (instance == null) {
                    instance = new MessageTagManager();
                }
            }
        }
        return instance;
    }

    private MessageTagManager() {
        dataMap = new HashMap<>();
    }

    /**
     * @param context 上下文对象
     * @param email   帐号email
     * @param datas   传入获取到的tagList
     */
    public void init(String email, Context context, List<List<Object>> datas) {
        // An existing map is cleared in place, not replaced, so a map handed out earlier by
        // getTagMap shows the new tags. If datas is null or empty, that account keeps an empty map
        // or has no entry at all.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap != null) {
            elementMap.clear();
        }

        if (datas != null && !datas.isEmpty()) {
            for (int i = 0; i < datas.size(); i++) {
                MessageTagStyle tagStyle = createStyle(context, datas.get(i));
                if (tagStyle != null) {
                    // The map for a new email is created only when at least one style has been
                    // parsed.
                    if (elementMap == null) {
                        elementMap = new HashMap<>();
                        dataMap.put(email, elementMap);
                    }
                    // When two entries share a key, the later one overwrites the earlier. A style
                    // whose index 0 was not a String has a null key and is still stored, since
                    // HashMap accepts a null key.
                    elementMap.put(tagStyle.key, tagStyle);
                }
            }
        }
    }

    /**
     * 根据tag数据创建标签样式，固定的7种tag使用预设样式，其余按颜色值生成
     *
     * @param context
     * @param data
     * @return MessageTagStyle
     */
    @SuppressWarnings("unchecked")
    private MessageTagStyle createStyle(Context context, List<Object> data) {
        // Layout read from each raw list: index 0 is the tag name, index 1 may be a map with a
        // numeric "color", and index 5 is the unread count. Numbers are expected as Double.
        if (data != null && !data.isEmpty()) {
            MessageTagStyle tagStyle = new MessageTagStyle();
            if (data.get(0) instanceof String) {
                String tagName = (String) data.get(0);

                //固定-日报
                if (EnTagType.TagDay.getName().equals(tagName)) {
                    tagStyle.text = "日报邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_day_report;
                    tagStyle.textColor = R.color.tag_day_report;
                } else if (EnTagType.TagMonth.getName().equals(tagName)) {//月报
                    tagStyle.text = "月报邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_month_report;
                    tagStyle.textColor = R.color.tag_month_report;
                } else if (EnTagType.TagWeek.getName().equals(tagName)) {//周报
                    tagStyle.text = "周报邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_weekly_report;
                    tagStyle.textColor = R.color.tag_weekly_report;
                } else if (EnTagType.TagTask.getName().equals(tagName)) {//任务
                    tagStyle.text = "任务邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_task_mail;
                    tagStyle.textColor = R.color.tag_task_mail;
                } else if (EnTagType.TagVacate.getName().equals(tagName)) {//请假
                    tagStyle.text = "请假邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_leave_approval;
                    tagStyle.textColor = R.color.tag_leave_approval;
                } else if (EnTagType.TagApproval.getName().equals(tagName)) {//审批
                    tagStyle.text = "审批邮件";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_normal_approval;
                    tagStyle.textColor = R.color.tag_normal_approval;

                } else if (EnTagType.TagJoinTeam.getName().equals(tagName)) {//加入申请
                    tagStyle.text = "加入申请";
                    tagStyle.key = tagName;
                    tagStyle.backGround = R.drawable.tag_join_group;
                    tagStyle.textColor = R.color.tag_join_group;
                } else {
                    tagStyle.text = tagName;
                    tagStyle.key = tagName;

                    // Custom tags read index 1, so a list with fewer than two elements throws
                    // IndexOutOfBoundsException. The Double colour is cut to an int index (3.0
                    // becomes 3). Without a colour, all three resource ids stay 0.
                    if (data.get(1) instanceof Map) {
                        Object colorObj = ((Map<String, Object>) data.get(1))
                                .get("color");
                        if (colorObj instanceof Double) {
                            Double colorIdx = (Double) colorObj;
                            tagStyle.textColor = TagIconUtil.Companion.getTagTextColor(context, colorIdx.intValue());
                            tagStyle.backGround = TagIconUtil.Companion.getTagBg(context, colorIdx.intValue());
                            tagStyle.circleBackground = TagIconUtil.Companion.getTagCircleBg(context, colorIdx.intValue());
                        }
                    }
                }
            }
            // Index 5 is read for every non-empty list, including fixed tags, so any list shorter
            // than six elements throws IndexOutOfBoundsException. Example: 12.0 gives an unread
            // count of 12.
            Object obj = data.get(5);
            if (obj instanceof Double) {
                Double count = (Double) obj;
                if (count != null) {
                    tagStyle.unreadCount = count.longValue();
                }
            }
            return tagStyle;
        }
        return null;
    }

    /**
     * 根据key值得到一个不可变的标签样式
     *
     * @param email
     * @param key
     * @return MessageTagStyle
     */
    public MessageTagStyle getMessageTagStyleByKey(String email, String key) {

        // An unknown email gets an empty map and a null result, and later calls for it then go to
        // the else branch.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);

        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
            return null;
        } else {
            return elementMap.get(key);
        }
    }


    /**
     * 根据标签名得到一个该邮箱下的标签样式
     *
     * @param email
     * @param tagName
     * @return MessageTagStyle
     */
    public MessageTagStyle getMessageTagStyleByName(String email,
                                                    String tagName) {

        Map<String, MessageTagStyle> elementMap = dataMap.get(email);

        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            // A null or empty name gives null. The search is a linear scan over display text, and
            // if several labels match, HashMap iteration order decides which one is returned.
            if (TextUtils.isEmpty(tagName))
                return null;

            // 循环map
            for (Map.Entry<String, MessageTagStyle> entry : elementMap
                    .entrySet()) {
                MessageTagStyle val = entry.getValue();
                if (val != null && val.text != null && val.text.equals(tagName))
                    return val;
            }
        }

        return null;
    }

    /**
     * 通过key得到一个标签文字的颜色
     *
     * @param email
     * @param key
     * @return int
     */
    public int getColorByKey(String email, String key) {
        // An unknown email or key gives 0; a style that exists but has no colour also gives its
        // stored 0.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            if (elementMap.get(key) != null)
                return elementMap.get(key).textColor;
        }
        return 0;
    }

    /**
     * 通过key得到一个标签背景
     *
     * @param email
     * @param key
     * @return int
     */
    public int getBackgroundByKey(String email, String key) {
        // The list_tag_bg_0 default applies only when the key is missing; a stored style returns
        // its own background even when that is 0.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            if (elementMap.get(key) != null)
                return elementMap.get(key).backGround;
        }
        return R.drawable.list_tag_bg_0;
    }

    /**
     * 根据key得到一个圆圈背景
     *
     * @param email
     * @param key
     * @return int
     */
    public int getCircleBackgroundByKey(String email, String key) {
        // Fixed tags never set circleBackground, so for them this returns 0, not the tag_color_0
        // default.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            if (elementMap.get(key) != null)
                return elementMap.get(key).circleBackground;
        }
        return R.drawable.tag_color_0;
    }

    /**
     * 根据key得到一个标签名称
     *
     * @param email
     * @param key
     * @return String
     */
    public String getTagNameByKey(String email, String key) {

        // Returns the display label, not the key, so a fixed tag gives its label such as 日报邮件;
        // null for an unknown email or key.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);

        if (elementMap == null) {
            elementMap = new HashMap<>();

            dataMap.put(email, elementMap);
        } else {
            if (elementMap.get(key) != null)
                return elementMap.get(key).text;
        }

        return null;
    }

    /**
     * 根据标签名查找是否存在其标签
     *
     * @param email
     * @param tagName
     * @return boolean
     */
    public boolean hasTag(String email, String tagName) {
        // Like getMessageTagStyleByName, this matches against the display label, so a raw
        // fixed-tag key will not match.
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            if (TextUtils.isEmpty(tagName))
                return false;
            if (!elementMap.isEmpty()) {
                for (MessageTagStyle element : elementMap.values())
                    if (tagName.equals(element.text))
                        return true;
            }
        }
        return false;
    }

    /**
     * 得到一个tagMap
     *
     * @param email
     * @return
     */
    public Map<String, MessageTagStyle> getTagMap(String email) {
        // Returns the live cached map, or null for an unknown email; changes made by the caller
        // change the cache.
        return dataMap.get(email);
    }

    /**
     * Builds a new list on each call, in HashMap iteration order, so the order is not stable.
     */
    public List<MessageTagStyle> getTagList(String email) {
        Map<String, MessageTagStyle> tagMap = dataMap.get(email);
        if (tagMap == null) {
            tagMap = new HashMap<>();
            dataMap.put(email, tagMap);
        }
        List<MessageTagStyle> list = new ArrayList<>();
        for (MessageTagStyle style : tagMap.values()) {
            //key为空或以':'开头的tag不返回
            if (style.key == null || style.key.startsWith(":")) continue;
            list.add(style);
        }
        return list;
    }

    /**
     * 获取团队邮件未读统计
     * @param email
     * @return size   返回个数
     */
    public long getTeamMailUnreadCount(String email) {
        // Adds the unread counts of the week, task, approval and vacate tags only; day, month and
        // join-team are left out. size is an int, so each += narrows the long sum back to int.
        // Example: week 2, task 0, vacate 3 and no approval tag give 5.
        int size = 0;
        Map<String, MessageTagStyle> elementMap = dataMap.get(email);
        if (elementMap == null) {
            elementMap = new HashMap<>();
            dataMap.put(email, elementMap);
        } else {
            MessageTagStyle weekTag = elementMap.get(EnTagType.TagWeek.getName());
            size += (weekTag != null ? weekTag.unreadCount : 0);
            MessageTagStyle taskTag = elementMap.get(EnTagType.TagTask.getName());
            size += (taskTag != null ? taskTag.unreadCount : 0);
            MessageTagStyle approvalTag = elementMap.get(EnTagType.TagApproval.getName());
            size += (approvalTag != null ? approvalTag.unreadCount : 0);
            MessageTagStyle vacateTag = elementMap.get(EnTagType.TagVacate.getName());
            size += (vacateTag != null ? vacateTag.unreadCount : 0);
        }
        return size;
    }

}
