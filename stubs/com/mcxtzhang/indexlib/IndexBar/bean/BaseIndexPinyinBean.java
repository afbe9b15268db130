// Stand-in for SuspensionIndexBar (not served by the registry): only the members this app calls.
package com.mcxtzhang.indexlib.IndexBar.bean;

/** A list item indexed by the pinyin of its target text: the base of the older ContactBean. */
public abstract class BaseIndexPinyinBean {
    /** The text the item is indexed by. */
    public abstract String getTarget();

    /** False when getTarget() is to be used as it is, not turned into pinyin. */
    public boolean isNeedToPinyin() {
        return true;
    }

    public boolean isShowSuspension() {
        return true;
    }
}
