/*
 * A title bar for a web page screen, with back, close and right icons around a label. It is
 * inflated from its own layout into this frame. Unlike TitleBar it reads no XML attributes, so the
 * icons and text come from the layout until the setters change them.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;

public class WebViewTitleBar extends FrameLayout {

    protected ImageView ivBack;

    protected ImageView ivClose;

    protected TextView tvLabel;

    protected ImageView ivRight;

    protected RelativeLayout mRlRoot;

    public WebViewTitleBar(Context context) {
        this(context, null);
    }

    public WebViewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this frame as the parent attaches the layout directly. The lookups below
        // then search within it.
        View view = LayoutInflater.from(context).inflate(R.layout.base_webview_title_bar_layout, this);
        ivBack = view.findViewById(R.id.ivBack);
        ivClose = view.findViewById(R.id.ivClose);
        tvLabel = view.findViewById(R.id.tvLabel);
        ivRight = view.findViewById(R.id.ivRight);
        mRlRoot = view.findViewById(R.id.rl_root);
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setLabelText(String text) {
        tvLabel.setText(text);
    }

    /**
     * The "left" image here is the back icon, which is tinted through a colour filter.
     */
    public void setLeftImageColor(int color) {
        ivBack.setColorFilter(color);
    }

    public void setCloseImageColor(int color) {
        ivClose.setColorFilter(color);
    }

    public void setRightImageColor(int color) {
        ivRight.setColorFilter(color);
    }

    /**
     * Expects a drawable resource id and sets that drawable as the background of the root layout.
     */
    public void setRootDrawable(int drawable) {
        mRlRoot.setBackground(getContext().getResources().getDrawable(drawable));
    }

    public void setTitleColor(int color) {
        tvLabel.setTextColor(color);
    }
}
