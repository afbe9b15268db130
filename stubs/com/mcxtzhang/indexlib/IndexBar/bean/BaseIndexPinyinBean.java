// Stand-in for SuspensionIndexBar (not served by the registry): only the members this app calls.
package com.mcxtzhang.indexlib.IndexBar.bean;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * A list item indexed by the pinyin of its target text. IndexBar.setmSourceDatas fills the pinyin
 * and the tag (its first letter A-Z, else "#"), which SuspensionDecoration shows above each group.
 */
public abstract class BaseIndexPinyinBean {
    private static Transliterator toLatin;
    private String baseIndexPinyin;
    private String baseIndexTag;

    /** The text the item is indexed by. */
    public abstract String getTarget();

    /** False when getTarget() is to be used as it is, not turned into pinyin. */
    public boolean isNeedToPinyin() {
        return true;
    }

    public boolean isShowSuspension() {
        return true;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public String getSuspensionTag() {
        return baseIndexTag;
    }

    /** Fills the pinyin (upper case, no tones or spaces) and the tag from the target. */
    public void fillIndex() {
        String target = getTarget() == null ? "" : getTarget();
        String pinyin = target;
        if (isNeedToPinyin()) {
            synchronized (BaseIndexPinyinBean.class) {
                if (toLatin == null) {
                    toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                pinyin = toLatin.transliterate(target);
            }
            pinyin = pinyin.replace(" ", "").toUpperCase(Locale.ROOT);
        }
        baseIndexPinyin = pinyin;
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        baseIndexTag = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
