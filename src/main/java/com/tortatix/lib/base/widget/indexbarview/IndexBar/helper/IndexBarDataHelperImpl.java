/*
 * Prepares a list of index items for a lettered side bar: convert fills each item's pinyin from
 * its target, fillInexTag takes a one-letter tag from that pinyin, and sortSourceDatas runs both
 * in that order and then sorts the list in place. getSortedIndexDatas collects the distinct tags
 * of already tagged items into a list the caller owns. Every method returns this for chaining and
 * does nothing when given a null list.
 */
package com.tortatix.lib.base.widget.indexbarview.IndexBar.helper;

import com.tortatix.lib.base.widget.indexbarview.IndexBar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Turns the items' targets into upper-case pinyin, gives each its group letter and sorts them
 * A..Z with "#" last.
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {

    /**
     * Tag for items whose pinyin does not start with a letter A..Z; both comparators below place
     * it after every letter.
     */
    public static final String OTHER_TAG = "#";

    /**
     * One format is shared by all conversions; the constructor sets it to upper case without tone
     * marks.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public IndexBarDataHelperImpl() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceDatas) {
            String target = bean.getTarget();
            // A null target is treated as empty, so the item gets an empty pinyin and later the
            // "#" tag.
            if (target == null) {
                target = "";
            }
            // When no conversion is wanted, the target is stored as it is and is not upper-cased;
            // fillInexTag upper-cases its first character itself.
            bean.setBaseIndexPinyin(bean.isNeedToPinyin() ? toPinyin(target) : target);
        }
        return this;
    }

    private String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                // the format above is a valid combination
            }
            // A character with several readings uses the first one. A character the library gives
            // no reading for is kept and upper-cased with Locale.ROOT, so the device locale cannot
            // change it; for example "a1" becomes "A1".
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(String.valueOf(c).toUpperCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    @Override
    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceDatas) {
            String pinyin = bean.getBaseIndexPinyin();
            String tag = OTHER_TAG;
            if (pinyin != null && !pinyin.isEmpty()) {
                char first = Character.toUpperCase(pinyin.charAt(0));
                // Only A..Z makes a letter tag: "ZHANG" gives "Z", while "1ABC" or an empty string
                // gives "#".
                if (first >= 'A' && first <= 'Z') {
                    tag = String.valueOf(first);
                }
            }
            bean.setBaseIndexTag(tag);
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return this;
        }
        // Converting and tagging must come first because the comparator reads both values; convert
        // also guarantees a non-null pinyin for compareTo.
        convert(sourceDatas);
        fillInexTag(sourceDatas);
        // A "#" item sorts after every lettered item; otherwise String.compareTo on the pinyin
        // decides. For example "123" (tag "#") lands after "ZOU" even though '1' < 'Z'.
        // Collections.sort is stable, so items with equal pinyin keep their input order.
        Collections.sort(sourceDatas, (a, b) -> {
            boolean otherA = OTHER_TAG.equals(a.getBaseIndexTag());
            boolean otherB = OTHER_TAG.equals(b.getBaseIndexTag());
            if (otherA != otherB) {
                return otherA ? 1 : -1;
            }
            return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> baseIndexPinyinBeans, List<String> indexDataNoRepeat) {
        if (baseIndexPinyinBeans == null || indexDataNoRepeat == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : baseIndexPinyinBeans) {
            String tag = bean.getBaseIndexTag();
            // Entries already in the output list are kept, and each new tag is added once; items
            // with a null tag are skipped.
            if (tag != null && !indexDataNoRepeat.contains(tag)) {
                indexDataNoRepeat.add(tag);
            }
        }
        // Sorts letters in String order with "#" last; for example, tags B, #, A, B give [A, B,
        // #].
        Collections.sort(indexDataNoRepeat, (a, b) -> {
            if (a.equals(b)) {
                return 0;
            }
            if (OTHER_TAG.equals(a)) {
                return 1;
            }
            if (OTHER_TAG.equals(b)) {
                return -1;
            }
            return a.compareTo(b);
        });
        return this;
    }
}
