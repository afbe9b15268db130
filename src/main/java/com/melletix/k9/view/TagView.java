/*
 * A text view that draws itself in one of two looks, selected or unselected, keeps its selection
 * in its own field and copies it into the attached bean when one is set. Colors and background
 * resources must be set through the setters before changeStatus or setSelected is called, because
 * unset values are 0.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melletix.k9.bean.MessageTagBean;

public class TagView extends AppCompatTextView {

    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedBackgroundResId;
    private int unselectedBackgroundResId;

    private boolean selected;

    /**
     * Optional; setSelected copies into it only when it is non-null.
     */
    private MessageTagBean tagBean;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides View.setSelected without calling super, so the view's built-in selected and
     * drawable state stay unchanged; getSelected reads the field instead.
     */
    @Override
    public void setSelected(boolean select) {
        selected = select;
        if (tagBean != null) {
            tagBean.setSelected(select);
        }
        changeStatus(select);
    }

    public boolean getSelected() {
        return selected;
    }

    public MessageTagBean getTagBean() {
        return tagBean;
    }

    public void setTagBean(MessageTagBean tagBean) {
        this.tagBean = tagBean;
    }

    public void setSelectBackground(int selectedBg) {
        selectedBackgroundResId = selectedBg;
    }

    public void setUnSelectBackground(int unSelectedBg) {
        unselectedBackgroundResId = unSelectedBg;
    }

    public void setSelectTextColor(int selectTextColor) {
        selectedTextColor = selectTextColor;
    }

    public void setUnselectedTextColor(int unSelectTextColor) {
        this.unselectedTextColor = unSelectTextColor;
    }

    /**
     * Applies the stored look for the given state; a resource id of 0 clears the background, and a
     * color of 0 is fully transparent.
     */
    public void changeStatus(boolean isSelect) {
        if (isSelect) {
            setBackgroundResource(selectedBackgroundResId);
            setTextColor(selectedTextColor);
        } else {
            setBackgroundResource(unselectedBackgroundResId);
            setTextColor(unselectedTextColor);
        }
    }

}
