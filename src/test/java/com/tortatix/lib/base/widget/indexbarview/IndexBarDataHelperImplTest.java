/*
 * Runs IndexBarDataHelperImpl on plain ContactBean objects, without any Android runtime.
 * sortSourceDatas reorders the list in place and fills each bean's pinyin and tag.
 * getSortedIndexDatas then appends one tag per group, in list order, to the given list.
 */
package com.tortatix.lib.base.widget.indexbarview;

import static org.junit.Assert.assertEquals;

import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.helper.IndexBarDataHelperImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contacts are grouped by the first letter of their name's pinyin, sorted A..Z with the rest ("#")
 * last; the pinyin is what the contact search matches against.
 */
public class IndexBarDataHelperImplTest {

    @Test
    public void sortsByPinyinWithOthersLast() {
        ContactBean zhang = new ContactBean("张三", "zs@mail.example");
        ContactBean alice = new ContactBean("alice", "alice@mail.example");
        ContactBean li = new ContactBean("李四", "ls@mail.example");
        // The contact has a null name and only an address that starts with digits.
        ContactBean digits = new ContactBean(null, "123@mail.example");
        List<ContactBean> contacts = new ArrayList<>(Arrays.asList(zhang, digits, alice, li));

        IndexBarDataHelperImpl helper = new IndexBarDataHelperImpl();
        helper.sortSourceDatas(contacts);

        // 李四 comes before 张三 because L sorts before Z, and the null-named contact goes last under
        // "#".
        assertEquals(Arrays.asList(alice, li, zhang, digits), contacts);
        assertEquals("ZHANGSAN", zhang.getBaseIndexPinyin());
        assertEquals("Z", zhang.getSuspensionTag());
        assertEquals("A", alice.getSuspensionTag());
        assertEquals("#", digits.getSuspensionTag());

        List<String> index = new ArrayList<>();
        helper.getSortedIndexDatas(contacts, index);
        assertEquals(Arrays.asList("A", "L", "Z", "#"), index);
    }
}
