/*
 * Serializable dialog item with a title plus an optional tag, icon, time, resource id, text colour
 * and id. Two beans count as the same item when their non-empty titles match.
 */
package com.tortatix.lib.base.dialog.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DialogBean implements Serializable {
    public String title;
    public String tag;
    public String iconUrl;
    public String time;
    public int resId;
    public String textColor;
    public int id;
    public boolean checked = true;

    public DialogBean(int id, String title, int resId) {
        this.id = id;
        this.title = title;
        this.resId = resId;
    }

    public DialogBean(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public DialogBean(String tag, String title, int resId) {
        this.tag = tag;
        this.title = title;
        this.resId = resId;
    }

    public DialogBean(String tag, String title, int resId, String textColor) {
        this.tag = tag;
        this.title = title;
        this.resId = resId;
        this.textColor = textColor;
    }

    @Override
    public boolean equals(Object item) {
        // Uses identity comparison when the other object is not a DialogBean or this title is
        // empty; super.equals(null) is false.
        if (item == null || !(item instanceof DialogBean) || TextUtils.isEmpty(this.title)) {
            return super.equals(item);

        }
        // Only titles are compared, so new DialogBean("a","Copy") equals new
        // DialogBean("b","Copy",5).
        return this.title.equals(((DialogBean) item).title);
    }

    @Override
    public int hashCode() {
        // Mirrors equals, so beans that are equal by title share a hash code.
        if (TextUtils.isEmpty(this.title)) {
            return super.hashCode();
        }
        return this.title.hashCode();
    }
}
