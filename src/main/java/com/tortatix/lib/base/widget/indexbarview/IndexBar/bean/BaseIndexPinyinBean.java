package com.tortatix.lib.base.widget.indexbarview.IndexBar.bean;

import com.tortatix.lib.base.widget.indexbarview.suspension.ISuspensionInterface;

/**
 * A list item sorted and grouped by the first letter of its target text. IndexBarDataHelperImpl
 * fills in the pinyin of the target (upper case, e.g. "ZHANGSAN" for 张三) and the group letter
 * ("A".."Z", or "#" for anything else). Neither is sent anywhere: both are transient.
 */
public abstract class BaseIndexPinyinBean implements ISuspensionInterface {

    private transient String baseIndexPinyin;
    private transient String baseIndexTag;

    /**
     * The text the item is sorted by, e.g. a person's name.
     */
    public abstract String getTarget();

    /**
     * False keeps the target as it is instead of turning Chinese characters into pinyin.
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public BaseIndexPinyinBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }
}
