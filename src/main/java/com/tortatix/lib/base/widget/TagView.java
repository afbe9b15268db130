/*
 * A text chip bound to a tag model, whose selected look is driven from code. setSelected stores
 * the flag, copies it into the bound MessageTagBean if there is one, and restyles through
 * changeStatus. The selected style comes from the skin manager on each call, while the unselected
 * style comes from the values given to the setters.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.MessageTagBean;

public class TagView extends AppCompatTextView {
    private int selectedBackgroundResId;
    private int unselectedBackgroundResId;
    private int selectedTextColor;
    private int unselectedTextColor;
    private MessageTagBean tagBean;
    /**
     * Flag written by setSelected and returned by getSelected, held in this field rather than read
     * from View's own selected state.
     */
    private boolean selected;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Without a bound bean only the view changes, so the bean must be set before selection for
        // the model to follow.
        if (tagBean != null) {
            tagBean.setSelected(selected);
        }
        changeStatus(selected);
    }

    public boolean getSelected(){
        return this.selected;
    }

    public MessageTagBean getTagBean() {
        return tagBean;
    }

    public void setTagBean(MessageTagBean tagBean) {
        this.tagBean = tagBean;
    }

    public void setSelectBackground(int selectedBackgroundResId) {
        this.selectedBackgroundResId = selectedBackgroundResId;
    }
    public void setUnSelectBackground(int unSelectedBackgroundResId) {
        this.unselectedBackgroundResId = unSelectedBackgroundResId;
    }
    public void setSelectTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }
    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    public void changeStatus(boolean status){
        int currentTTagBackgroundColor = ChangeSkinManager.getInstance().getCurrentTTagBackgroundColor();
        // Overwrites any value given to setSelectTextColor, so the selected text color follows the
        // current skin.
        selectedTextColor = ChangeSkinManager.getInstance().getCommonTextColor();
        if(status){
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The skin manager's value is used here as a drawable resource id.
            setBackgroundResource(currentTTagBackgroundColor);
            setTextColor(selectedTextColor);
        }else {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            setBackgroundResource(this.unselectedBackgroundResId);
            setTextColor(this.unselectedTextColor);
        }
    }
}
