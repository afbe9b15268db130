/*
 * Holds one option for the list dialogs: a tag reported back on tap, a display title, an icon
 * resource id, a checked flag that starts true and an optional color string. Two beans count as
 * the same option when their titles match.
 */
package com.melletix.k9.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.example.baselib.store.UserInfoStore;
import com.melletix.k9.ui.base.ContactStore;

import java.io.Serializable;

public class DialogBean implements Serializable {

    public String tag;
    public String title;
    public int resId;
    public boolean checked = true;
    public String textColor;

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

    /**
     * Passes the title and the stored user email to ContactStore.getDisplayName, with an empty
     * string as the last argument.
     */
    public String getName() {
        return ContactStore.getDisplayName(title, UserInfoStore.getEmail(),"");
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if ((obj instanceof DialogBean) && !TextUtils.isEmpty(title)) {
            return title.equals(((DialogBean) obj).title);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(title) ? super.hashCode() : title.hashCode();
    }
}
