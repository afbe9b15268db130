/*
 * Shows a list of strings on one line as comma-separated text that, when not every entry fits,
 * ends with a suffix giving how many entries were left out. setAddressList copies the list and
 * onSizeChanged reacts to width changes, and both run calcWidth, which measures candidate strings
 * with a private TextPaint set to the same size and color as the view's own text. The single line
 * with middle ellipsis then shortens whatever string calcWidth picks.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class ShrinkView extends AppCompatTextView {

    private int textSize = 16;
    private int textColor = Color.parseColor("#111112");
    private TextPaint mTextPaint;
    private List<String> addressList;

    public ShrinkView(Context context) {
        this(context, null);
    }

    public ShrinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint must match the view's text size so that breakText measures the same widths
        // that will be drawn.
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(sp2px(textSize));

        addressList = new ArrayList<>();
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(textColor);
        setTextSize(textSize);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    public void clearList() {
        addressList.clear();
        addressList.addAll(addressList);
        setText("");
    }

    public void setAddressList(List<String> addressList) {
        if (addressList == null) {
            return;
        }
        this.addressList.clear();
        this.addressList.addAll(addressList);
        calcWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            calcWidth();
        }
    }

    protected void calcWidth() {
        if (addressList.isEmpty()) {
            return;
        }
        // Before the first layout getWidth() is 0, so this can be negative; breakText then fits no
        // characters, and the text is worked out again once onSizeChanged reports the real width.
        int allowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        String text;
        float[] widths = new float[]{0};
        if (addressList.size() == 1) {
            text = addressList.get(0);
        } else {
            StringBuilder builder = new StringBuilder();
            String displayText = "";
            // Append addresses until the text no longer fits in the available width
            for (int i = 0; i < addressList.size(); i++) {
                builder.append(addressList.get(i)).append(",");
                // With entries A, B, C the candidates are "A," plus a suffix counting 2, then
                // "A,B," plus a suffix counting 1, then "A,B,C" with its trailing comma dropped.
                int nextCount = (addressList.size() - i - 1);
                if (nextCount == 0) {
                    displayText = builder.substring(0, builder.length() - 1);
                } else {
                    displayText = builder.toString() + "及其他" + nextCount + "人";
                }
                // breakText returns how many characters fit in allowWidth; the first candidate
                // that falls short stops the loop and is the one shown.
                if (mTextPaint.breakText(displayText, 0,
                        displayText.length(), true, allowWidth, widths) != displayText.length()) {
                    break;
                }
            }
            text = displayText;
        }
        setText(text);
    }

    /***
     * sp 转换为 px
     */
    private float sp2px(float sp) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }


}
