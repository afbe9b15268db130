/*
 * A mail-recipient input that shows a label, a chip for each address and a trailing text field,
 * wrapping them into rows like a flow layout. Typing a separator or leaving the field turns its
 * text into a MailAddress, which addMailAddress stores in mMailAddressList and shows as a chip
 * inserted just before the last child, then reports to OnMailAddressListener. Children are told
 * apart by an Integer view tag, and each chip also carries its address and a selection flag as
 * keyed tags. Pressing Delete on an empty field selects the last chip and then removes the
 * selected one. onMeasure groups children into lines in mAllView and line heights in mLineHeight,
 * which onLayout reads, so layout relies on a preceding measure of the current children.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself on its own EditText as text watcher, key listener, touch listener and
 * focus listener, so all four callbacks below refer to that field.
 */
public class SelectMailViewTest extends ViewGroup implements TextWatcher, View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener {

    /**
     * Plain Integer view tags: FIRST marks the label, MIDDLE marks an address chip and LAST marks
     * the text field; the measuring and key-handling code branch on these values.
     */
    public static final int TYPE_ITEM_FIRST = 100;
    public static final int TYPE_ITEM_MIDDLE = 101;
    public static final int TYPE_ITEM_LAST = 102;

    private final String REGEX_EMAIL = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
    private String labelText;
    private String hint;
    private int labelTextColor;
    private int labelTextSize;
    /**
     * Horizontal gap between neighbouring views in one line, set to 4dp in the constructor.
     */
    private int cellSpace;
    /**
     * Vertical gap between lines, set to 8dp in the constructor.
     */
    private int lineSpace;

    private int mLabelHeight;
    /**
     * Exact height used when onRealMeasure first measures each child other than the text field.
     */
    private int mTagViewHeight;
    /**
     * Exact height used when onRealMeasure first measures the text field.
     */
    private int mEditTextHeight;

    private TextView labelView;
    private EditText editText;

    /**
     * Line index to the views placed on that line, rebuilt on every measure and walked by
     * onLayout; keys run from 0 without gaps, so index and key coincide.
     */
    private SparseArray<List<View>> mAllView = new SparseArray<>();
    /**
     * Line index to the height of that line's tallest view, used by onLayout to centre children
     * vertically.
     */
    private SparseArray<Integer> mLineHeight = new SparseArray<>();

    /**
     * Addresses in the order their chips were added; addMailAddress and onKey keep it in step with
     * the chip views.
     */
    private List<MailAddress> mMailAddressList = new ArrayList<>();
    private OnEmailHandleListener onEmailHandleListener;
    private OnMailAddressSelectListener onMailAddressSelectListener;
    private OnRightIconClickListener onRightIconClickListener;
    private OnMailAddressListener onMailAddressListener;

    private View.OnFocusChangeListener onFocusChangeListener;
    /**
     * External watchers registered by setTextWatcher; each receives every forwarded TextWatcher
     * callback in registration order.
     */
    private ArrayList<TextWatcher> mListeners = new ArrayList<TextWatcher>();


    public SelectMailViewTest(Context context) {
        this(context, null);
    }

    /**
     * Label text and hint come from the SelectMailView styleable attributes and are applied only
     * when onFinishInflate creates the label and field; label colour and size are fixed here.
     */
    public SelectMailViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectMailView);
        labelText = typedArray.getString(R.styleable.SelectMailView_labelText);
        hint = typedArray.getString(R.styleable.SelectMailView_hint);
        typedArray.recycle();
        cellSpace = DensityUtil.dip2px(context, 4);
        lineSpace = DensityUtil.dip2px(context, 8);
        labelTextColor = Color.parseColor("#ff00aa");
        labelTextSize = 14;

        mLabelHeight = DensityUtil.dip2px(getContext(), 28);
        mTagViewHeight = DensityUtil.dip2px(getContext(), 28);
        mEditTextHeight = DensityUtil.dip2px(context, 28);

    }

    /**
     * This listener is called after the view's own focus handling, so it sees any chip already
     * made from the field's text.
     */
    public void setFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Appends rather than replaces, so each call adds another watcher and a watcher registered
     * twice is called twice.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mListeners.add(textWatcher);
    }

    public void setOnEmailHandleListener(OnEmailHandleListener listener) {
        this.onEmailHandleListener = listener;
    }

    public void setOnRightIconClickListener(OnRightIconClickListener listener) {
        this.onRightIconClickListener = listener;
    }

    public void setOnMailAddressSelectListener(OnMailAddressSelectListener listener) {
        this.onMailAddressSelectListener = listener;
    }

    public void setOnMailAddressListener(OnMailAddressListener listener) {
        this.onMailAddressListener = listener;
    }

    /**
     * editText is created in onFinishInflate, so calling this earlier throws a
     * NullPointerException.
     */
    public String getEditTextString() {
        return editText.getText().toString();
    }

    /**
     * Empties each line's list but keeps the list objects for reuse, and drops all line heights.
     */
    private void clearAllView() {
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> lineViewList = mAllView.get(i);
            if (lineViewList != null) {
                lineViewList.clear();
            }
        }
        mLineHeight.clear();
    }

    /**
     * Creates the list for a line on first use; append is cheap here because new line indexes only
     * grow.
     */
    private List<View> getLineList(int lineIndex) {
        List<View> lineList = mAllView.get(lineIndex);
        if (lineList == null) {
            lineList = new ArrayList<>();
            mAllView.append(lineIndex, lineList);
        }
        return lineList;
    }

    private void addLineView(int lineIndex, View view) {
        List<View> lineList = getLineList(lineIndex);
        lineList.add(view);
    }

    /**
     * Recomputes every line height from mAllView, relying on line keys being 0 to size-1.
     */
    private void calcLineHeight() {
        mLineHeight.clear();
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> lineViewList = mAllView.get(i);
            mLineHeight.append(i, calcMaxHeightForLine(lineViewList));
        }
    }

    /**
     * Returns the tallest measured height in the line, or 0 for an empty line.
     */
    private int calcMaxHeightForLine(List<View> lineViewList) {
        int height = 0;
        for (int i = 0; i < lineViewList.size(); i++) {
            View child = lineViewList.get(i);
            if (height <= child.getMeasuredHeight()) {
                height = child.getMeasuredHeight();
            }
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onRealMeasure gives every child a measured size first, and the wrapping below reads
        // those sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.e("zh45", "onMeasure");
        onRealMeasure(widthMeasureSpec, heightMeasureSpec);
        clearAllView();

        int lineIndex = 0;
        // lineWidth starts with the horizontal padding; calcHeight collects the heights of
        // finished lines plus vertical padding.
        int lineWidth = getPaddingLeft() + getPaddingRight();
        int lineHeight = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int calcHeight = getPaddingTop() + getPaddingBottom();
        boolean isFirst = true;

        // The last child, the text field, is left out here and placed after the loop once the room
        // left on the last line is known.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child fits when the running width plus its width, plus a gap unless it opens the
            // line, stays within maxWidth; with maxWidth 1000, lineWidth 700, cellSpace 12 and a
            // 250 px chip, 962 fits.
            if (lineWidth + childWidth + (isFirst ? 0 : cellSpace) <= maxWidth) {
                // A LAST-tagged child reached inside the loop is counted as taking up the rest of
                // the line.
                if (((int) child.getTag()) == TYPE_ITEM_LAST) {
                    childWidth = maxWidth - lineWidth + (isFirst ? 0 : cellSpace);
                }
                lineWidth = lineWidth + childWidth + (isFirst ? 0 : cellSpace);
                addLineView(lineIndex, child);
                if (lineHeight <= childHeight) {
                    lineHeight = childHeight;
                }
            } else {
                // The child starts a new line: the finished line's height is added to calcHeight
                // and the width count restarts at the padding.
                lineWidth = getPaddingLeft() + getPaddingRight();
                calcHeight = calcHeight + lineHeight;
                if (childHeight < 0) {
                    childHeight = 0;
                }
                lineIndex++;
                // A child at least as wide as the whole width gets a line to itself; lineIndex
                // moves on twice so the next child opens a fresh line, and lineHeight is reset
                // because this height was already added.
                if (childWidth >= maxWidth) {
                    addLineView(lineIndex, child);
                    lineIndex++;
                    calcHeight = calcHeight + childHeight;
                    lineHeight = 0;
                    isFirst = true;
                    continue;
                }
                // Otherwise the child opens the new line with no leading gap.
                lineWidth = lineWidth + childWidth + (isFirst ? 0 : 0);
                addLineView(lineIndex, child);
                lineHeight = childHeight;
            }
            // Reached after every placed child except the full-width case, which skips it with
            // continue and keeps isFirst true.
            isFirst = false;
        }
        // Turns the grouped views into per-line heights before the field is placed.
        calcLineHeight();

        // Reads the last line, which exists once the loop has placed at least one child such as
        // the label.
        List<View> lastLineViewList = mAllView.get(mAllView.size() - 1);
        int lastLineSize = lastLineViewList.size();
        // Counts one cellSpace per view on the last line plus their widths and the padding; the
        // remainder is the room left for the field.
        int lastLineWidth = getPaddingLeft() + getPaddingRight() + cellSpace * lastLineSize;
        for (int i = 0; i < lastLineSize; i++) {
            View child = lastLineViewList.get(i);
            lastLineWidth = lastLineWidth + child.getMeasuredWidth();
        }
        // Example: maxWidth 1080, no padding, a 200 px label and a 300 px chip, cellSpace 12:
        // lastLineWidth is 24 + 500 = 524, leaving 556 px.
        int lastViewWidth = maxWidth - lastLineWidth;
        View lastView = getChildAt(getChildCount() - 1);
        // The field joins the last line only when at least 80dp remain; it is then measured to
        // exactly that width and 28sp tall.
        if (lastViewWidth >= DensityUtil.dip2px(getContext(), 80)) {
            // 尝试将 editText 放到最后一行
            lastView.measure(MeasureSpec.makeMeasureSpec(lastViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(SizeUtil.sp2px(getContext(), 28), MeasureSpec.EXACTLY));
            // 放到最后一行
            getLineList(mAllView.size() - 1).add(lastView);
            // The last line grows to the field's height if the field is taller, and calcHeight
            // grows by the same amount; SparseArray.append with an existing key replaces its
            // value.
            int max = mLineHeight.get(mLineHeight.size() - 1);
            int lineHeightNew = Math.max(max, lastView.getMeasuredHeight());
            if (lineHeightNew >= max) {
                calcHeight = calcHeight + (lineHeightNew - max);
                mLineHeight.append(mLineHeight.size() - 1, lineHeightNew);
            }
        } else {
            // Otherwise the field gets a new line of its own spanning the inner width, keyed one
            // past the current last line.
            lastView.measure(MeasureSpec.makeMeasureSpec(maxWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(SizeUtil.sp2px(getContext(), 28), MeasureSpec.EXACTLY));
            getLineList(mAllView.size()).add(lastView);
            calcHeight = calcHeight + lastView.getMeasuredHeight();
            mLineHeight.append(mLineHeight.size(), lastView.getMeasuredHeight());
        }

        // Adds the height of the line still open when the loop ended and one lineSpace between
        // each pair of lines.
        calcHeight = calcHeight + lineHeight + (mAllView.size() - 1) * lineSpace;
        // Width always takes the spec size, whatever its mode, and height never goes below the
        // minimum height.
        setMeasuredDimension(maxWidth, Math.max(getMinimumHeight(), calcHeight));
    }

    /**
     * Gives each child a first measure and resets both line maps; the LAST-tagged field gets a
     * provisional size here and onMeasure measures it again once its line is known.
     */
    private void onRealMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mAllView.clear();
        mLineHeight.clear();
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // The null check keeps views without an Integer tag out of the cast; they are measured
            // like chips.
            if (child.getTag() != null && ((int) child.getTag()) == TYPE_ITEM_LAST) {
                child.measure(MeasureSpec.makeMeasureSpec(21, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mEditTextHeight, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mTagViewHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Places lines top to bottom and views left to right with cellSpace between them, centring
     * each view in its line: a 60 px chip in an 84 px line starts 12 px below the line top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineStartTop = getPaddingTop();
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> lineViewList = mAllView.get(i);
            int lineHeight = mLineHeight.get(i);
            int startLeft = getPaddingLeft();
            for (int j = 0; j < lineViewList.size(); j++) {
                View child = lineViewList.get(j);
                // GONE children are skipped and take no horizontal space.
                if (child.getVisibility() != GONE) {
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int lc = (lineHeight - h) / 2;
                    int btop = lineStartTop + lc;
                    child.layout(startLeft, btop, startLeft + w, btop + h);
                    startLeft = startLeft + w + cellSpace;
                }
            }
            lineStartTop = lineStartTop + lineHeight + lineSpace;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The label is inserted at index 0 and the field at index 1, so with no inflated children
        // the label comes first and the field last, and chips are later inserted between them.
        super.onFinishInflate();
        addLabelTextView();
        addEditText();
    }

    /**
     * Puts every chip back to the unselected look, normal for valid and error for invalid
     * addresses; each child is cast to TextView, which holds for the label, chips and EditText
     * this class adds.
     */
    public void clearAllTagViewSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            Integer type = (Integer) view.getTag();
            if (type != null && type == TYPE_ITEM_MIDDLE) {
                MailAddress mailAddress = (MailAddress) view.getTag(R.id.tag_mail_address);
                if (mailAddress.isValidEmail()) {
                    view.setTextColor(Color.parseColor("#111112"));
                    view.setBackgroundResource(R.drawable.circle_shape_normal);
                } else {
                    view.setTextColor(Color.parseColor("#F56262"));
                    view.setBackgroundResource(R.drawable.circle_shape_error);
                }
                view.setTag(R.id.tag_is_select, false);
            }
        }
    }

    /**
     * Builds a chip carrying three tags: the MIDDLE kind, a false selection flag and its
     * MailAddress; a null address throws NullPointerException.
     */
    private TextView addTextView(MailAddress mailAddress) {
        if (mailAddress == null) {
            throw new NullPointerException("mail address 不能为空");
        }
        TextView view = new TextView(getContext());
        view.setTag(TYPE_ITEM_MIDDLE);
        view.setTag(R.id.tag_is_select, false);
        view.setTag(R.id.tag_mail_address, mailAddress);
        view.setText(mailAddress.getDisplayName());
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        int hpadding = DensityUtil.dip2px(getContext(), 12);
        view.setPadding(hpadding, 0, hpadding, 0);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 32)));
        if (mailAddress.isValidEmail()) {
            view.setTextColor(Color.parseColor("#111112"));
            view.setBackgroundResource(R.drawable.circle_shape_normal);
        } else {
            view.setTextColor(Color.parseColor("#F56262"));
            view.setBackgroundResource(R.drawable.circle_shape_error);
        }
        // On click the listener gets the selection state from before this click; then every chip
        // is reset, this one is marked selected and drawn in its selected look, and the keyboard
        // is opened on the field if it lacks focus.
        view.setOnClickListener(v -> {
            Boolean isSelect = (Boolean) view.getTag(R.id.tag_is_select);
            boolean result = isSelect != null ? isSelect.booleanValue() : false;

            if (onMailAddressSelectListener != null) {
                onMailAddressSelectListener.onMailAddressSelected(view, mailAddress, result);
            }

            for (int i = 0; i < getChildCount(); i++) {
                TextView textView = (TextView) getChildAt(i);
                Integer type = (Integer) textView.getTag();
                if (type != null && type == TYPE_ITEM_MIDDLE) {
                    MailAddress childMailAddress = (MailAddress) textView.getTag(R.id.tag_mail_address);
                    if (childMailAddress.isValidEmail()) {
                        textView.setTextColor(Color.parseColor("#111112"));
                        textView.setBackgroundResource(R.drawable.circle_shape_normal);
                    } else {
                        textView.setTextColor(Color.parseColor("#F56262"));
                        textView.setBackgroundResource(R.drawable.circle_shape_error);
                    }
                    textView.setTag(R.id.tag_is_select, false);
                }
            }
            view.setTag(R.id.tag_is_select, true);
            MailAddress mailAddressNew = (MailAddress) view.getTag(R.id.tag_mail_address);
            if (!mailAddressNew.isValidEmail()) {
                view.setTextColor(Color.parseColor("#ffffff"));
                view.setBackgroundResource(R.drawable.circle_shape_error_selected);
            } else {
                view.setBackgroundResource(R.drawable.circle_shape_select);
                view.setTextColor(Color.parseColor("#ffffff"));
            }
            if (!editText.hasFocus()) {
                showSoftInputFromWindow(getContext(), editText);
            }
        });
        // Inserting before the last child keeps the text field after every chip.
        addView(view, getChildCount() - 1);
        return view;
    }

    /**
     * The label gets the FIRST tag and the colour and size set in the constructor; its text may be
     * null when the attribute is absent.
     */
    private void addLabelTextView() {
        labelView = new TextView(getContext());
        labelView.setText(labelText);
        labelView.setTag(TYPE_ITEM_FIRST);
        labelView.setTextColor(labelTextColor);
        labelView.setTextSize(labelTextSize);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(labelView, 0);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The field has no background, shows the hint from the attributes and is inserted at index 1,
     * right after the label.
     */
    private void addEditText() {
        editText = new EditText(getContext());
        editText.setTag(TYPE_ITEM_LAST);
        editText.setBackground(null);
        editText.setHint(hint);
        editText.setTextSize(14);
        editText.setTextColor(Color.parseColor("#111112"));
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setPadding(0, 2, 0, 0);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 40)));

        // All four listeners are this view, which forwards text changes to external watchers and
        // handles chips, Delete and the right icon itself.
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
        editText.setOnTouchListener(this);
        editText.setOnFocusChangeListener(this);
        addView(editText, 1);
    }

    /**
     * 显示键盘
     *
     * @param context
     */
    public static void showSoftInputFromWindow(Context context, EditText editText) {
        // Makes the field focusable, requests focus and asks InputMethodManager to show the
        // keyboard for it with no flags.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Changes only the label view; the labelText field keeps the attribute value.
     */
    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }

    public void setEditTextString(String address) {
        editText.setText(address);
    }

    /**
     * Showing the icon moves the cursor to the end and sets a 24dp right compound drawable, whose
     * bounds onTouch uses for its hit test; hiding clears all compound drawables, so onTouch then
     * returns early.
     */
    public void setIconShow(boolean isShow) {
        if (isShow) {
            Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_recipient_add);
            String temp = editText.getText() == null ? "" : editText.getText().toString();
            editText.setSelection(temp.length());

            rightIcon.setBounds(0, 0, SizeUtil.dip2px(getContext(), 24), SizeUtil.dip2px(getContext(), 24));
            editText.setCompoundDrawables(null, null, rightIcon, null);
        } else {
            editText.setCompoundDrawables(null, null, null, null);
        }
        LogUtil.e("zh3344", "height=" + editText.getHeight());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Forwards the callback to each registered watcher in order, skipping null entries.
        for (int i = 0; i < mListeners.size(); i++) {
            TextWatcher watcher = mListeners.get(i);
            if (null != watcher) {
                watcher.beforeTextChanged(s, start, count, after);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same forwarding as beforeTextChanged.
        for (int i = 0; i < mListeners.size(); i++) {
            TextWatcher watcher = mListeners.get(i);
            if (null != watcher) {
                watcher.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < mListeners.size(); i++) {
            TextWatcher watcher = mListeners.get(i);
            if (null != watcher) {
                watcher.afterTextChanged(s);
            }
        }
        String str = s.toString();
        if (str == null) {
            return;
        }
        // A single character is never turned into a chip, so a lone separator stays in the field;
        // the setText("") done by addMailAddress calls this method again with empty text, which
        // matches no separator.
        if (str.length() == 1) {
            return;
        }
        if (str.endsWith(",") || str.endsWith("，") || str.endsWith(";") || str.endsWith(" ")) {
            makeTagView();
        }
    }

    /**
     * Used both when a separator is typed and when the field loses focus, so any text left behind
     * becomes a chip.
     */
    private void makeTagView() {
        String emailAddress = editText.getText().toString();
        if (TextUtils.isEmpty(emailAddress)) {
            return;
        }
        if (emailAddress.endsWith(",") || emailAddress.endsWith("，") || emailAddress.endsWith(";") || emailAddress.endsWith(" ")) {
            emailAddress = emailAddress.substring(0, emailAddress.length() - 1);
        }
        String displayName = null;
        boolean isValidEmail = false;
        // A non-null name from the listener marks the address valid and becomes the chip text;
        // otherwise the local isEmail check decides and the address itself is the text, as with
        // "x@y".
        if (onEmailHandleListener != null) {
            displayName = onEmailHandleListener.onEmailValid(emailAddress);
        }
        // If neither accepts it, as with "bob", displayName stays null and the address is added as
        // invalid.
        if (displayName != null) {
            isValidEmail = true;
        } else if (isEmail(emailAddress)) {
            isValidEmail = true;
            displayName = emailAddress;
        }
        MailAddress mailAddress = new MailAddress(displayName, emailAddress);
        mailAddress.setValidEmail(isValidEmail);
        addMailAddress(mailAddress);
    }

    /**
     * A null or empty list does nothing; each address goes through addMailAddress, so each one
     * fires its own listener calls and clears the field.
     */
    public void addMailAddressList(List<MailAddress> addressList) {
        if (addressList == null || addressList.isEmpty()) {
            return;
        }
        for (MailAddress mail : addressList) {
            addMailAddress(mail);
        }
    }

    /**
     * A null address is ignored; every accepted address ends by clearing the field's text.
     */
    public void addMailAddress(MailAddress mailAddress) {
        if (mailAddress == null) {
            return;
        }
        // Equality is by MailAddress.equals. A duplicate is moved to the end of the list, with its
        // chip, and reported as removed, then added.
        if (mMailAddressList.contains(mailAddress)) { // 如果已经存在，重新 add 一遍，通知外部
            mMailAddressList.remove(mailAddress);
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (mailAddress.equals(getChildAt(i).getTag(R.id.tag_mail_address))) {
                    removeViewAt(i);
                }
            }
            if (onMailAddressListener != null) {
                onMailAddressListener.onMailAddressRemove(mailAddress);
                onMailAddressListener.onMailAddressChanged(mMailAddressList);
            }
        }
        // An address passing the local check is marked valid, and a flag already set, as by
        // makeTagView, is kept.
        boolean isEmail = mailAddress.isValidEmail() || isEmail(mailAddress.getAddress());
        mailAddress.setValidEmail(isEmail);
        // Appended last, so list order matches chip order.
        mMailAddressList.add(mailAddress);
        boolean containsTag = containsTagView(mailAddress);
        // The old chip of a re-added duplicate was removed above, so its new chip goes to the end.
        if (!containsTag) {
            addTextView(mailAddress);
        }
        // The listener hears the add, then the change with the live list that getMailAddressList
        // also returns.
        if (onMailAddressListener != null) {
            onMailAddressListener.onMailAddressAdd(mailAddress);
            onMailAddressListener.onMailAddressChanged(mMailAddressList);
        }

        // 清除 editText 的文本信息
        editText.setText("");
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the view's state without
     * updating chips.
     */
    public List<MailAddress> getMailAddressList() {
        return mMailAddressList;
    }

    /**
     * Finds a chip whose address tag equals the given address by equals; the label and field have
     * no address tag and are skipped.
     */
    private boolean containsTagView(MailAddress mailAddress) {
        boolean flag = false;
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            if (view.getTag(R.id.tag_mail_address) != null && view.getTag(R.id.tag_mail_address).equals(mailAddress)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private int getTagCount() {
        // The count assumes the label and the field are the only children that are not chips.
        return getChildCount() - 2; // labelView + editText
    }

    /**
     * Counts MIDDLE-tagged children whose selection flag is true.
     */
    private int getSelectedTagCount() {
        int count = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer type = (Integer) child.getTag();
            if (type != null) {
                if (type == TYPE_ITEM_MIDDLE) {
                    Boolean isSelect = (Boolean) child.getTag(R.id.tag_is_select);
                    if (isSelect != null && isSelect == true) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 删除收件人
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on key-down, only when the field is empty and at least one tag exists. The
        // first Delete highlights the last tag and the next one removes it.
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN
                && editText.getText().length() == 0
                && getChildCount() > 2) {
            // 删除 tagView
            int selectedCount = getSelectedTagCount();
            // With nothing selected, the walk runs backwards from the last child, stopping before
            // index 0, and selects the first chip met, which is the last chip.
            if (selectedCount == 0) { // 没有 TagView 被选中 ,那么选中最后一个
                for (int i = getChildCount() - 1; i > 0; i--) {
                    View child = getChildAt(i);
                    Integer type = (Integer) child.getTag();
                    if (type != null) {
                        if (type == TYPE_ITEM_MIDDLE) {
                            TextView view = (TextView) child;
                            view.setTag(R.id.tag_is_select, true);
                            MailAddress mailAddress = (MailAddress) view.getTag(R.id.tag_mail_address);
                            if (!mailAddress.isValidEmail()) {
                                view.setTextColor(Color.parseColor("#ffffff"));
                                view.setBackgroundResource(R.drawable.circle_shape_error_selected);
                            } else {
                                view.setBackgroundResource(R.drawable.circle_shape_select);
                                view.setTextColor(Color.parseColor("#ffffff"));
                            }
                            break;
                        }
                    }
                }
            } else {
                int index = -1;

                // 把手动选中的删除
                View deleteView = null;
                // Removes the first selected chip in child order, from both the address list and
                // the view.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    Integer type = (Integer) child.getTag();
                    Boolean isSelect = (Boolean) child.getTag(R.id.tag_is_select);
                    if (type != null && type == TYPE_ITEM_MIDDLE && isSelect != null && isSelect == true) {
                        deleteView = child;
                        index = indexOfChild(child);
                        break;
                    }
                }
                MailAddress mailAddressRemoved;
                if (deleteView != null) {
                    mailAddressRemoved = (MailAddress) deleteView.getTag(R.id.tag_mail_address);
                    mMailAddressList.remove(mailAddressRemoved);
                    removeView(deleteView);
                } else {
                    // Without a found view, the child just before the last one and the last
                    // address in the list are removed instead.
                    removeViewAt(getChildCount() - 2);
                    mailAddressRemoved = mMailAddressList.remove(mMailAddressList.size() - 1);
                }

                if (onMailAddressListener != null) {
                    onMailAddressListener.onMailAddressRemove(mailAddressRemoved);
                    onMailAddressListener.onMailAddressChanged(mMailAddressList);
                }
            }
        }
        // Returning false lets the EditText handle the key as well.
        return false;
    }

    /**
     * 处理右侧图标点击
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right icon.
        Log.e("zh33", "action=" + event.getAction());
        Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables == null || drawables.length == 0) {
            return false;
        }
        Drawable rightDrawable = drawables[2];
        if (rightDrawable == null) {
            return false;
        }
        Rect rect = rightDrawable.getBounds();
        if (rect == null) {
            return false;
        }
        int width = rect.right - rect.left;
        // A tap counts when it ends with ACTION_UP to the right of the field width minus icon
        // width minus 20 px: a 600 px field with a 72 px icon takes x above 508.
        if ((int) event.getX() > v.getWidth() - width - 20 && event.getAction() == MotionEvent.ACTION_UP) {
            if (onRightIconClickListener != null) {
                onRightIconClickListener.onClick(editText);
            }
        }
        // Always returns false, so the field still handles the touch for cursor and focus.
        return false;
    }

    /**
     * 创建 tagView
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon shows only while the field has focus; losing focus turns any remaining text
        // into a chip before the external listener runs.
        setIconShow(hasFocus);
        if (!hasFocus) {
            makeTagView();
        }
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private boolean isEmail(String emailString) {
        if (TextUtils.isEmpty(emailString)) {
            return false;
        }
        return emailString.contains("@") && !emailString.startsWith("@") && !emailString.endsWith("@");
    }

    /**
     * A non-null return marks the address valid and is used as its display name; null leaves the
     * decision to isEmail.
     */
    public interface OnEmailHandleListener {
        public String onEmailValid(String emailAddress);
    }

    public interface OnMailAddressSelectListener {
        /**
         * selected is the chip's state before the click that triggered this call.
         */
        void onMailAddressSelected(View view, MailAddress mailAddress, boolean selected);
    }

    public interface OnMailAddressListener {
        /**
         * Receives the live address list after each add or remove.
         */
        void onMailAddressChanged(List<MailAddress> mailAddresses);

        void onMailAddressAdd(MailAddress mailAddress);

        void onMailAddressRemove(MailAddress mailAddress);
    }

    public interface OnRightIconClickListener {
        /**
         * Receives the text field that carries the icon.
         */
        void onClick(View view);
    }

}
