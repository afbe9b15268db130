/*
 * Dialog option whose equality and hashing follow its title when one is set.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import java.io.Serializable;

public class DialogBean implements Serializable{
    public String title;

    /**
     * Options start checked unless a caller clears this.
     */
    public boolean checked = true;

    public String textColor;

    public int resId;

    public String tag;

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

    public String getName(){
        return this.title;
    }

    /**
     * Falls back to identity when obj is not a DialogBean or this title is empty; otherwise two
     * beans titled "Delete" are equal even with different tags, icons or colors.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DialogBean) || TextUtils.isEmpty(title)){
            return super.equals(obj);
        } else {
            return this.title.equals(((DialogBean)obj).title);
        }
    }

    /**
     * Follows the same title rule as equals, so beans that are equal by title share a hash and a
     * HashSet keeps one per title.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(title) ? super.hashCode() : title.hashCode();
    }
}
