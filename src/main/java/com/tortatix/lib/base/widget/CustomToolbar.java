/*
 * Builds a toolbar from an inflated layout. The three-argument constructor reads the XML
 * attributes into fields, falling back to defaults where one is absent. It then calls init, which
 * inflates base_layout_toolbar into this view, looks up each child and applies those values. After
 * construction the public setters change the child views directly and return this, so calls can be
 * chained. The back icon and the back label both start out calling onBackPressed on the host
 * Activity. The click-listener setters replace that behaviour until the matching show method is
 * called with true again.
 */
package com.tortatix.lib.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tortatix.lib.base.R;

public class CustomToolbar extends Toolbar {

    private ImageView mNavigationBackBtn;
    private ImageView mRightImageBtn;
    private LinearLayout mRootView;
    private TextView mBackTitle;

    private int mBgResId;
    private int mTextColor;                  //  标题颜色
    private int mRightTextColor;             //  右侧文字颜色
    private int mNavigationBackColor;
    private int mNavigationBackResId;

    private int mRightImageResId;
    private boolean showNavigationBack;    //    是否显示后退按钮
    private boolean show_back_title;    //    是否显示后退？标签
    private boolean showRightImage;     //    是否显示右侧按钮
    private String title;
    private String rightText;
    private String backText;
    private TextView rightBtn;
    private TextView mRightRoundBtn;
    private View mTranslucentStatusPlaceholderView;
    private boolean bottom_line;
    private boolean text_bottom_line;
    private boolean isTranslucentStatus;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute values must be read before init runs, because init applies them to the inflated
     * views. The TypedArray is recycled as soon as reading is done.
     */
    public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);
        title = typedArray.getString(R.styleable.CustomToolbar_title);
        rightText = typedArray.getString(R.styleable.CustomToolbar_right_text);
        backText = typedArray.getString(R.styleable.CustomToolbar_back_text);
        // When an attribute is absent, the defaults given here apply. For example, the background
        // becomes transparent and the title and right text become black.
        mBgResId = typedArray.getResourceId(R.styleable.CustomToolbar_background, R.color.transparent);
        mTextColor = typedArray.getColor(R.styleable.CustomToolbar_titleColor, getResources().getColor(R.color.colorBlack));
        mRightTextColor = typedArray.getColor(R.styleable.CustomToolbar_rightTextColor, getResources().getColor(R.color.colorBlack));
        mNavigationBackColor = typedArray.getColor(R.styleable.CustomToolbar_navigationBackColor, getResources().getColor(R.color.colorWhite));

        showNavigationBack = typedArray.getBoolean(R.styleable.CustomToolbar_showNavigationBack, false);
        show_back_title = typedArray.getBoolean(R.styleable.CustomToolbar_showBackTitle, false);
        showRightImage = typedArray.getBoolean(R.styleable.CustomToolbar_showRightImage, false);
        bottom_line = typedArray.getBoolean(R.styleable.CustomToolbar_showBottomLine, false);
        // The showRightRoundButton attribute is stored in text_bottom_line, and it controls the
        // rounded right button rather than a bottom line.
        text_bottom_line = typedArray.getBoolean(R.styleable.CustomToolbar_showRightRoundButton, false);
        isTranslucentStatus = typedArray.getBoolean(R.styleable.CustomToolbar_translucentStatus, false);

        mNavigationBackResId = typedArray.getResourceId(R.styleable.CustomToolbar_navigationBackIcon, R.drawable.btn_back);
        mRightImageResId = typedArray.getResourceId(R.styleable.CustomToolbar_rightImage, R.drawable.icon);
        typedArray.recycle();
        init();
    }

    private void init() {
        // 引入布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_toolbar, this, true);

        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // toolbar, so the findViewById calls below search inside it. Each lookup assumes the id
        // exists in that layout.
        mTitleTextView = findViewById(R.id.toolbar_title_tv);
        mRightRoundBtn = findViewById(R.id.right_text_btn);
        rightBtn = findViewById(R.id.right_btn);
        rightBtn.setTextColor(mRightTextColor);
        mRootView = findViewById(R.id.toolbar_custom);
        mNavigationBackBtn = findViewById(R.id.navigation_back_btn);
        mRightImageBtn = findViewById(R.id.right_image);
        mBackTitle = findViewById(R.id.tv_left_title);
        // This call needs only mBackTitle and backText, and both are already set at this point.
        setShowBackTitle(show_back_title);

        mTranslucentStatusPlaceholderView = findViewById(R.id.placeholder_for_translucent);

        View mBottomLine = findViewById(R.id.bottom_line);
        mRootView.setBackgroundColor(mNavigationBackColor);
        // setBackgroundResource replaces the background set by the color call just before it, so
        // the final background is mBgResId, which is transparent by default.
        mRootView.setBackgroundResource(mBgResId);
        mTitleTextView.setText(title);
        mTitleTextView.setTextColor(mTextColor);
        rightBtn.setText(rightText);
        // Each flag maps to VISIBLE or GONE, so a hidden part takes no space in the row.
        if(bottom_line){
            mBottomLine.setVisibility(VISIBLE);
        } else {
            mBottomLine.setVisibility(GONE);
        }
        if(text_bottom_line){
            mRightRoundBtn.setVisibility(VISIBLE);
        } else {
            mRightRoundBtn.setVisibility(GONE);
        }
        if(isTranslucentStatus){
            mTranslucentStatusPlaceholderView.setVisibility(VISIBLE);
        } else {
            mTranslucentStatusPlaceholderView.setVisibility(GONE);
        }
        mRightImageBtn.setImageResource(mRightImageResId);
        mNavigationBackBtn.setImageResource(mNavigationBackResId);
        // The visibility and default click behaviour of the back icon and the right image are
        // applied last, through the same public setters that callers use later.
        setShowNavigationBack(showNavigationBack);
        setShowRightImage(showRightImage);
    }

    /**
     * Applies the color to the root layout's background, not to the back icon.
     */
    public void setNavigationBackColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    public CustomToolbar setShowRightImage(boolean showRightImage) {
        // This is the only show setter that records its flag; the others update the views without
        // storing the choice.
        this.showRightImage = showRightImage;
        mRightImageBtn.setVisibility(showRightImage ? VISIBLE : GONE);
        return this;
    }

    /**
     * Showing the icon also reinstalls the default click listener, replacing any listener set
     * through setNavigationBackClickListener. Hiding it leaves the current listener attached. If
     * the context is not an Activity, a click does nothing.
     */
    public CustomToolbar setShowNavigationBack(boolean showNavigationBack) {
        if (showNavigationBack) {
            mNavigationBackBtn.setVisibility(VISIBLE);
            mNavigationBackBtn.setOnClickListener(view -> {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            });

        } else {
            mNavigationBackBtn.setVisibility(GONE);
        }
        return this;
    }

    /**
     * Each time the label is shown, its text is reset to the XML back_text, so a later call with
     * true overwrites any value set through setBackTitle. Like the back icon, showing it also
     * reinstalls the onBackPressed listener.
     */
    public CustomToolbar setShowBackTitle(boolean showNavigationBack) {
        if (showNavigationBack) {
            mBackTitle.setVisibility(VISIBLE);
            mBackTitle.setText(backText);
            mBackTitle.setOnClickListener(view -> {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            });
        } else {
            mBackTitle.setVisibility(GONE);
        }
        return this;
    }

    public interface OnRightImageClickListener {
        void onClick();
    }

    /**
     * A null listener is accepted, because the wrapper checks it at click time. In that case
     * clicks do nothing, but the image still receives them.
     */
    public CustomToolbar setRightImageClickListener(final OnRightImageClickListener clickListener) {
        mRightImageBtn.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });

        return this;
    }

    private TextView mTitleTextView;

    public CustomToolbar setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
        return this;
    }

    public CustomToolbar setRootColor(int color) {
        // The int is passed to setBackgroundResource, so callers pass a resource id rather than a
        // packed color value.
        mRootView.setBackgroundResource(color);
        return this;
    }

    public CustomToolbar setRootDrawable(int color) {
        // The argument is a drawable resource id, resolved through the context's resources.
        mRootView.setBackground(getContext().getResources().getDrawable(color));
        return this;
    }

    public CustomToolbar setLeftImageColor(int color) {
        // Tints the back icon with a color filter instead of swapping its image.
        mNavigationBackBtn.setColorFilter(color);
        return this;
    }

    public CustomToolbar setRightImageColor(int color) {
        mRightImageBtn.setColorFilter(color);
        return this;
    }

    public CustomToolbar setBackTitle(String backTitle) {
        mBackTitle.setText(backTitle);
        return this;
    }

    public CustomToolbar setBackTitleColor(int color) {
        mBackTitle.setTextColor(color);
        return this;
    }

    public CustomToolbar setBackTitleOnClickListener(OnClickListener onClickListener) {
        // Replaces the default onBackPressed listener installed by setShowBackTitle(true).
        mBackTitle.setOnClickListener(onClickListener);
        return this;
    }


    public CustomToolbar setNavigationBackClickListener(OnClickListener onClickListener) {
        mNavigationBackBtn.setOnClickListener(onClickListener);
        return this;
    }

    public CustomToolbar setTitleText(CharSequence title) {
        mTitleTextView.setText(title);
        return this;
    }

    public CustomToolbar setRightBtnText(CharSequence title) {
        rightBtn.setText(title);
        return this;
    }

    public CustomToolbar setRightBtnTextColor(int colorId) {
        // The int is used as a color value and passed straight to setTextColor.
        rightBtn.setTextColor(colorId);
        return this;
    }

    public CustomToolbar setRightBtnOnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
        return this;
    }

    public CustomToolbar setRightRoundBtnOnClickListener(OnClickListener listener) {
        mRightRoundBtn.setOnClickListener(listener);
        return this;
    }

    public CustomToolbar setRightRoundBtnEnable(boolean is) {
        mRightRoundBtn.setEnabled(is);
        return this;
    }

    public CustomToolbar setRightBtnShow(boolean is) {
        // Hiding uses INVISIBLE, so the button keeps its space and the views around it do not
        // shift.
        rightBtn.setVisibility(is ? VISIBLE : INVISIBLE);
        return this;
    }

    public CustomToolbar setRightBtnEnable(boolean is) {
        rightBtn.setEnabled(is);
        // Enabling also recolors the text: base_blue when enabled, base_blue_disable when
        // disabled. This replaces any color set through setRightBtnTextColor or the rightTextColor
        // attribute.
        rightBtn.setTextColor(is ? getResources().getColor(R.color.base_blue) : getResources().getColor(R.color.base_blue_disable));
        return this;
    }


    /*
    *
    * 设置右边的图片
    * */
    public CustomToolbar setRightImageRes(int imageId) {
        mRightImageBtn.setImageResource(imageId);
        return this;
    }

    /**
     * 获取Toolbar右边的按钮
     */
    public ImageView getRightImageBtn() {
        // Returns the cached view, or looks the id up again when the field is still null.
        return mRightImageBtn == null ? findViewById(R.id.right_image) : mRightImageBtn;
    }
}
