/*
 * Pairs a label with a ShrinkView inside a FrameLayout inflated from base_shrink_layout, and
 * forwards list updates to that child. The label comes from the ShrinkLayout_label attribute, and
 * a recipient prompt is used when that attribute is missing or empty.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;

import java.util.List;

public class ShrinkViewLayout extends FrameLayout {

    private TextView tvLabel;
    private ShrinkView shrinkView;

    /**
     * Inflates the layout with default attributes, so the setters below can be used.
     */
    public ShrinkViewLayout(Context context) {
        this(context, null);
    }

    public ShrinkViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute is read and the TypedArray recycled before inflation; with null attrs the
        // label is null and the default prompt applies.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShrinkLayout);
        String label = typedArray.getString(R.styleable.ShrinkLayout_label);
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the children, so the findViewById calls below
        // can resolve them.
        inflater.inflate(R.layout.base_shrink_layout, this);
        shrinkView = findViewById(R.id.shrinkView);
        tvLabel = findViewById(R.id.tvLabel);
        tvLabel.setText(TextUtils.isEmpty(label) ? "收件人：" : label);
    }

    public void setAddressList(List<String> addressList) {
        shrinkView.setAddressList(addressList);
    }

    public void clearList() {
        shrinkView.clearList();
    }

    public void setTvLabel(String label) {
        tvLabel.setText(label);
    }

}
