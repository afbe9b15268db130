/*
 * A title bar with a left icon, a centred label and a right icon, inflated from a layout into this
 * frame. The constructor reads optional XML attributes for icons, label text and icon visibility.
 * The public setters then change the cached child views at runtime.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;

public class TitleBar extends FrameLayout {

    protected ImageView ivLeft;

    protected TextView tvLabel;

    protected ImageView ivRight;

    protected RelativeLayout rlRoot;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.base_title_bar_layout, this);
        ivLeft = view.findViewById(R.id.ivLeft);
        tvLabel = view.findViewById(R.id.tvLabel);
        ivRight = view.findViewById(R.id.ivRight);
        rlRoot = view.findViewById(R.id.rl_root);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // -1 marks an icon attribute that was left unset. In that case the layout's own image is
        // kept.
        int defaultResourceId = -1;
        int resourceId;
        resourceId = typedArray.getResourceId(R.styleable.TitleBar_leftIcon, defaultResourceId);
        if (resourceId != defaultResourceId) {
            ivLeft.setImageResource(resourceId);
        }

        resourceId = typedArray.getResourceId(R.styleable.TitleBar_rightIcon, defaultResourceId);
        if (resourceId != defaultResourceId) {
            ivRight.setImageResource(resourceId);
        }

        // When the attribute is absent this is null, and the label shows no text.
        String labelText = typedArray.getString(R.styleable.TitleBar_labelText);
        tvLabel.setText(labelText);

        int defaultVisibility = View.VISIBLE;
        int visibility;
        // The integer goes straight into setVisibility, so XML values must match the View
        // constants VISIBLE, INVISIBLE or GONE. Both icons are visible by default.
        visibility = typedArray.getInt(R.styleable.TitleBar_leftVisibility, defaultVisibility);
        ivLeft.setVisibility(visibility);

        visibility = typedArray.getInt(R.styleable.TitleBar_rightVisibility, defaultVisibility);
        ivRight.setVisibility(visibility);

        // The styled attributes are recycled only after every value has been read.
        typedArray.recycle();
    }

    public void setLeftOnClickListener(View.OnClickListener listener){
        ivLeft.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener){
        ivRight.setOnClickListener(listener);
    }

    public void setLabelText(String text){
        tvLabel.setText(text);
    }

    /**
     * Takes a drawable resource id, not a drawable object, and sets it as the background of the
     * root layout.
     */
    public void setRootDrawable(int drawable){
        rlRoot.setBackground(getContext().getResources().getDrawable(drawable));
    }

    public void setRootBackColor(int color){
        rlRoot.setBackgroundColor(color);
    }

    /**
     * The colour is applied as a colour filter, so it tints the icon image without replacing it.
     */
    public void setLeftImageColor(int color){
        ivLeft.setColorFilter(color);
    }

    public void setTitleColor(int color){
        tvLabel.setTextColor(color);
    }

    public void setRightImageColor(int color){
        ivRight.setColorFilter(color);
    }
}
