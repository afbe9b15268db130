/*
 * Lays out a label, a wrapping row of address chips and a trailing EditText, and turns typed text
 * into chips backed by MailAddress entries. Text typed in the EditText is passed on to registered
 * watchers. A trailing comma, full-width comma, semicolon or space, or loss of focus, sends the
 * text through makeTagView to addMailAddress, which keeps mMailAddressList and the chip children
 * in the same order and notifies OnMailAddressListener. The code expects the label first, chips in
 * between and the EditText as the last child. onMeasure fills the per-line maps mAllView and
 * mLineHeight and onLayout only reads them, so layout relies on the measure pass before it.
 */
package com.melletix.k9.view;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.baselib.util.SizeUtil;
import com.melletix.k9.ui.R;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own TextWatcher, key, touch and focus listener for the EditText it creates, so all
 * input handling lives in the overridden callbacks below.
 */
public class SelectMailView extends ViewGroup implements TextWatcher, View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener {

    private final String REGEX_EMAIL = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

    /**
     * Integer role tags set with setTag for the label, each chip and the EditText. onMeasure casts
     * the tag of every child other than the last to int, so any child placed there needs one of
     * these tags.
     */
    public static final int TYPE_ITEM_FIRST = 100;
    public static final int TYPE_ITEM_MIDDLE = 101;
    public static final int TYPE_ITEM_LAST = 102;

    /**
     * Maps a line number to the views placed on that line; it is rebuilt on each measure pass and
     * read by onLayout.
     */
    private SparseArray<List<View>> mAllView;
    /**
     * Maps a line number to that line's height in pixels, taken from the tallest view on it;
     * onLayout centres each view vertically within this height.
     */
    private SparseArray<Integer> mLineHeight;
    /**
     * Holds the entries in the same order as their chips; deletion by key in onKey relies on this
     * matching order.
     */
    private List<MailAddress> mMailAddressList;
    /**
     * Holds the watchers added through setTextWatcher; each EditText text callback is passed on to
     * all of them, skipping null entries.
     */
    private ArrayList<TextWatcher> mListeners;
    /**
     * Horizontal gap in pixels between neighbouring views on a line; lineSpace is the vertical gap
     * between lines.
     */
    private int cellSpace;
    private int lineSpace;
    private TextView labelView;
    private String labelText;
    private EditText editText;
    private String hint;
    private int labelTextColor;
    private int labelTextSize;

    private OnFocusChangeListener onFocusChangeListener;
    private OnEmailHandleListener onEmailHandleListener;
    private OnRightIconClickListener onRightIconClickListener;
    private OnMailAddressSelectListener onMailAddressSelectListener;
    private OnMailAddressListener onMailAddressListener;

    public SelectMailView(Context context) {
        // Delegates with null attributes, so no XML values are read for the label or hint.
        this(context, null);
        // A view built in code is not inflated, so onFinishInflate never runs; the label and the
        // EditText are added here instead.
        addLabelTextView();
        addEditText();
    }

    public SelectMailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAllView = new SparseArray<>();
        mLineHeight = new SparseArray<>();
        mMailAddressList = new ArrayList<>();
        mListeners = new ArrayList<>();
        // labelText and hint must be read here, before onFinishInflate or the context-only
        // constructor builds the label and EditText from them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectMailView);
        labelText = typedArray.getString(R.styleable.SelectMailView_labelText);
        hint = typedArray.getString(R.styleable.SelectMailView_hint);
        typedArray.recycle();

        // 4 dp and 6 dp are converted to pixels for the current density.
        cellSpace = SizeUtil.dip2px(context, 4);
        lineSpace = SizeUtil.dip2px(context, 6);
        labelTextColor = Color.parseColor("#6F7680");
        // Passed to TextView.setTextSize, which treats the number as scaled pixels.
        labelTextSize = 14;

    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        onFocusChangeListener = listener;
    }

    /**
     * Adds rather than replaces, so repeated calls accumulate watchers; nothing removes them.
     */
    public void setTextWatcher(TextWatcher watcher) {
        mListeners.add(watcher);
    }

    public void setOnEmailHandleListener(OnEmailHandleListener listener) {
        onEmailHandleListener = listener;
    }

    public void setOnRightIconClickListener(OnRightIconClickListener listener) {
        onRightIconClickListener = listener;
    }

    public void setOnMailAddressSelectListener(OnMailAddressSelectListener listener) {
        this.onMailAddressSelectListener = listener;
    }

    public void setOnMailAddressListener(OnMailAddressListener listener) {
        onMailAddressListener = listener;
    }

    public String getEditTextString() {
        return editText.getText().toString();
    }

    /**
     * Looks lines up by key i for i below the array size, which reaches every line only while line
     * numbers run from 0 without gaps.
     */
    private void clearAllView() {
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> list = mAllView.get(i);
            if (list != null) {
                list.clear();
            }
        }
        mLineHeight.clear();
    }

    /**
     * Returns the list for a line, creating and registering an empty one on first use; append is
     * the cheap path when the key is above all existing keys.
     */
    private List<View> getLineList(int line) {
        List<View> list = mAllView.get(line);
        if (list == null) {
            list = new ArrayList<>();
            mAllView.append(line, list);
        }
        return list;
    }

    private void addLineView(int line, View view) {
        List<View> list = getLineList(line);
        list.add(view);
    }

    /**
     * Recomputes each line's height from its current views, so it has to run after all children
     * except the EditText are assigned to lines.
     */
    private void calcLineHeight() {
        mLineHeight.clear();
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> list = mAllView.get(i);
            mLineHeight.append(i, calcMaxHeightForLine(list));
        }
    }

    /**
     * Returns the tallest measured height in the list; an empty list gives 0.
     */
    private int calcMaxHeightForLine(List<View> list) {
        int maxHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            if (maxHeight <= list.get(i).getMeasuredHeight()) {
                maxHeight = list.get(i).getMeasuredHeight();
            }
        }
        return maxHeight;
    }


    /**
     * Works in two passes: onRealMeasure sizes every child except the EditText, then the loop
     * wraps those children into lines. The EditText is then sized to fill the width left on the
     * last line, or a new line of its own when less than 80 dp remains. The measured width is the
     * spec size whatever its mode; the height is the padding plus the line heights and the gaps
     * between lines.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //测量
        onRealMeasure(widthMeasureSpec, heightMeasureSpec);

        clearAllView();
        //确定自己的宽高
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        //用于折行
        int curWidth = 0, curHeight = 0;
        //当前行号
        int curLine = 0;
        //记录当前高度
        int maxHeight = 0;
        boolean isFistLine = true;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Both counters start with the padding, so the width test compares the full line, padding
        // included, against selfWidth.
        curWidth = paddingLeft + paddingRight;
        curHeight = paddingTop + paddingBottom;

        // The last child, expected to be the EditText, is left out here and placed after the loop.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);

            //子控件的尺寸
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            LogUtil.e("zh565", "h=" + height);
            //测量自己，对子控件折行显示
            //当前行加入该控件后不超过本身
            if (curWidth + (isFistLine ? 0 : cellSpace) + width <= selfWidth) {
                if (((int) child.getTag()) == TYPE_ITEM_LAST) {
                    width = selfWidth - curWidth + (isFistLine ? 0 : cellSpace);
                }
                curWidth += width + (isFistLine ? 0 : cellSpace);
                addLineView(curLine, child);

                if (maxHeight <= height) {
                    maxHeight = height;
                }
                isFistLine = false;
            } else {//超过当前宽度，折行
                curWidth = paddingLeft + paddingRight;
                // The finished line's tallest view is added to the running height; the last line's
                // height is added after the loop.
                curHeight += maxHeight;
                if (height < 0) {
                    height = 0;
                }
                curLine++;
                isFistLine = true;
                //如果该控件的宽度超过父控件宽度则单独占一行
                if (width >= selfWidth) {
                    addLineView(curLine, child);
                    maxHeight = height;
                    curLine++;
                    isFistLine = true;
                } else {
                    curWidth += width + (isFistLine ? 0 : cellSpace);
                    addLineView(curLine, child);
                    isFistLine = false;
                    maxHeight = height;
                }
            }

        }

        // Heights are taken before the EditText joins a line and are adjusted below.
        calcLineHeight();
        //对最后的editText控件进行测量
        List<View> lastList = mAllView.get(mAllView.size() - 1);
        int lastWidth = paddingLeft + paddingRight;
        int count = lastList.size();
        // Counts one cellSpace per view already on the line, covering the gaps between them plus
        // the gap before the EditText. Example: selfWidth 1000, no padding, cellSpace 10 and views
        // of 500 and 200 give lastWidth 20+700=720, leaving 280.
        lastWidth += cellSpace * count;
        for (int i = 0; i < count; i++) {
            View view = lastList.get(i);
            lastWidth += view.getMeasuredWidth();
        }
        //减去cellspace，剩余宽度
        int left = selfWidth - lastWidth;
        View view = getChildAt(getChildCount() - 1);
        // At density 2 the threshold is 160 px, so the 280 px in the example keeps the EditText on
        // the last line at exactly 280 px wide.
        if (left >= SizeUtil.dip2px(getContext(), 80)) {//剩余宽度足够就放在最后一行
            //测量editText
            int measureWidth = MeasureSpec.makeMeasureSpec(left, MeasureSpec.EXACTLY);
            // The parent's height spec is passed through unchanged, so this view does not apply
            // the EditText's 40 dp layout height here.
            view.measure(measureWidth, heightMeasureSpec);

            List<View> l = getLineList(mAllView.size() - 1);
            l.add(view);
            int size = mLineHeight.get(mLineHeight.size() - 1);
            // maxY is never below size, so the branch below runs on every such pass. It raises the
            // running height by the amount the EditText is taller than the line, and
            // SparseArray.append with an existing key overwrites that line's height.
            int maxY = Math.max(Math.max(size, view.getMeasuredHeight()), mLineHeight.get(mLineHeight.size() - 1));
            if (maxY >= size) {//最后一行的高度有所改变，则整个View的高度需要增加
                curHeight += maxY - size;
                mLineHeight.append(mLineHeight.size() - 1, maxY);
            }
        } else {//剩余宽度不够了,就指定新的一行
            //通过计算的重新指定宽度,要去除左右边距
            int widthMeasure = MeasureSpec.makeMeasureSpec(selfWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            view.measure(widthMeasure, heightMeasureSpec);
            getLineList(mAllView.size()).add(view);
            //如果折行了
            curHeight += view.getMeasuredHeight();
            mLineHeight.append(mLineHeight.size(), view.getMeasuredHeight());
        }
        // Adds the last wrapped line's height and one lineSpace for each gap between lines, now
        // counting the EditText's line if one was added.
        curHeight += maxHeight + (mAllView.size() - 1) * lineSpace;
        setMeasuredDimension(selfWidth, Math.max(getMinimumHeight(), curHeight));
    }

    /**
     * Measures every child not tagged TYPE_ITEM_LAST with an exact 24 dp height and a width of at
     * most the inner width; untagged children are measured too. It also empties mAllView, so the
     * line lists are rebuilt from scratch on each pass.
     */
    private void onRealMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mAllView.clear();
        mLineHeight.clear();
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int cellHeight = SizeUtil.dip2px(getContext(), 24);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getTag() == null || (int) view.getTag() != TYPE_ITEM_LAST) {
                int wSpec = MeasureSpec.makeMeasureSpec(selfWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
                int wHeight = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
                view.measure(wSpec, wHeight);
            }
        }
    }

    /**
     * Places the views from mAllView and mLineHeight left to right, starting at the left padding
     * and advancing by each width plus cellSpace. It then moves down by the line height plus
     * lineSpace; the l, t, r and b arguments are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> list = mAllView.get(i);
            //该行的行高
            int lineHeight = mLineHeight.get(i);
            //指定横坐标
            int x = paddingLeft;
            for (int j = 0; j < list.size(); j++) {
                View child = list.get(j);
                int cl = 0, cr = 0, cb = 0, ct = 0;
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                //子控件在该行内垂直居中
                cl = x;
                cr = cl + width;
                // Centres the view vertically within the line: a 24 px chip on a 40 px line gets
                // an offset of 8.
                ct = paddingTop + ((lineHeight - height) / 2);
                cb = ct + height;

                //布局该子控件
                child.layout(cl, ct, cr, cb);
                //指定横坐标
                x += width + cellSpace;
            }
            paddingTop += lineHeight + lineSpace;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label goes to index 0 and the EditText to index 1, so chips added later sit between
        // them. labelView and editText exist only after this runs (or the context-only
        // constructor), and the public setters depend on them.
        addLabelTextView();
        addEditText();
    }

    /**
     * Builds a chip for one entry and inserts it just before the last child, so chips keep the
     * order in which they were added. It sets three tags: the TYPE_ITEM_MIDDLE role, a selected
     * flag starting false, and the MailAddress itself, which containsTagView, addMailAddress and
     * onKey match against. A null entry is rejected with NullPointerException.
     */
    private TextView addTextView(MailAddress mailAddress) {
        if (mailAddress == null) {
            throw new NullPointerException("mail address 不能为空");
        }
        TextView textView = new TextView(getContext());
        textView.setTag(TYPE_ITEM_MIDDLE);
        textView.setTag(R.id.tag_is_select, false);
        textView.setTag(R.id.tag_mail_address, mailAddress);
        textView.setText(mailAddress.address);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        int paddingH = SizeUtil.dip2px(getContext(), 12);
        int paddingV = 0;
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                SizeUtil.dip2px(getContext(), 24));
        textView.setLayoutParams(layoutParams);
        // Entries that were not accepted get the error background and text colour.
        if (mailAddress.validEmail) {
            textView.setTextColor(Color.parseColor("#111112"));
            textView.setBackgroundResource(R.drawable.circle_shape_normal);
        } else {
            textView.setTextColor(Color.parseColor("#F56262"));
            textView.setBackgroundResource(R.drawable.circle_shape_error);
        }

        // A tap on a chip that is already selected only reports it to OnMailAddressSelectListener.
        // Otherwise every chip is reset to its unselected style, this one gets the selected style,
        // and the EditText is focused with the keyboard shown. onKey is attached to the EditText,
        // so the EditText must hold focus for the delete key that removes this chip to reach it.
        textView.setOnClickListener(view -> {
            Boolean isSelect = (Boolean) textView.getTag(R.id.tag_is_select);
            if (isSelect != null && isSelect) {
                if (onMailAddressSelectListener != null) {
                    onMailAddressSelectListener.onMailAddressSelected(textView, mailAddress);
                }
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    // Casts every child to TextView; the label and the EditText both are
                    // TextViews, so the cast holds for the children this class creates.
                    TextView child = (TextView) getChildAt(i);
                    Integer tag = (Integer) child.getTag();
                    if (tag != null && tag == TYPE_ITEM_MIDDLE) {
                        MailAddress address = (MailAddress) child.getTag(R.id.tag_mail_address);
                        if (address.validEmail) {
                            child.setTextColor(Color.parseColor("#111112"));
                            child.setBackgroundResource(R.drawable.circle_shape_normal);
                        } else {
                            child.setTextColor(Color.parseColor("#F56262"));
                            child.setBackgroundResource(R.drawable.circle_shape_error);
                        }
                        child.setTag(R.id.tag_is_select, false);
                    }
                }
                textView.setTag(R.id.tag_is_select, true);
                if (!((MailAddress) textView.getTag(R.id.tag_mail_address)).isValidEmail()) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundResource(R.drawable.circle_shape_error_selected);
                } else {
                    textView.setBackgroundResource(R.drawable.circle_shape_select);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                }

                if (!editText.hasFocus()) {
                    showSoftInputFromWindow(getContext(), editText);
                }
            }
        });
        // Index getChildCount() - 1 is just before the EditText.
        addView(textView, getChildCount() - 1);
        return textView;
    }

    private void addLabelTextView() {
        labelView = new TextView(getContext());
        labelView.setText(labelText);
        labelView.setTag(TYPE_ITEM_FIRST);
        labelView.setTextColor(labelTextColor);
        labelView.setTextSize(labelTextSize);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelView.setLayoutParams(layoutParams);
        addView(labelView, 0);
    }

    /**
     * Creates the input field that reports text, key, touch and focus events to this view. It is
     * tagged TYPE_ITEM_LAST so that onRealMeasure skips it and onMeasure sizes it from the
     * leftover width.
     */
    private void addEditText() {
        editText = new EditText(getContext());
        editText.setTag(TYPE_ITEM_LAST);
        editText.setBackground(null);
        editText.setHint(hint);
        editText.setTextSize(14);
        editText.setTextColor(Color.parseColor("#111112"));
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // These padding values are raw pixels, not dp.
        editText.setPadding(0, 6, 0, 0);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                SizeUtil.dip2px(getContext(), 40));
        editText.setLayoutParams(layoutParams);
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
        editText.setOnTouchListener(this);
        editText.setOnFocusChangeListener(this);

        addView(editText, 1);
    }

    /**
     * Focus is requested before the input method is asked to show, because showSoftInput acts on
     * the focused view.
     */
    public static void showSoftInputFromWindow(@NonNull Context context, @NonNull EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    public void setEditTextString(String text) {
        editText.setText(text);
    }

    /**
     * 设置添加按钮是否显示
     *
     * @param show
     */
    public void setIconShow(boolean show) {
        // Shows or hides the right-hand compound drawable that onTouch treats as a button; when
        // showing it, the cursor is also moved to the end of the text.
        if (show) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_recipient_add);
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            String text = editText.getText() == null ? "" : editText.getText().toString();
            editText.setSelection(text.length());
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The three TextWatcher callbacks pass every change on to the watchers from setTextWatcher;
     * afterTextChanged then checks for a separator.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        for (TextWatcher watcher : mListeners) {
            if (watcher != null) {
                watcher.beforeTextChanged(s, start, count, after);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        for (TextWatcher watcher : mListeners) {
            if (watcher != null) {
                watcher.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        for (TextWatcher watcher : mListeners) {
            if (watcher != null) {
                watcher.afterTextChanged(editable);
            }
        }

        String content = editable.toString();
        if (content == null || content.length() == 1) {
            return;
        }
        if (content.endsWith(",") || content.endsWith("，") || content.endsWith(";") || content.endsWith(" ")) {
            makeTagView();
        }
    }

    /**
     * 生成标签View
     */
    private void makeTagView() {
        // 如果输入的内容是邮箱 先校验
        // 如果不是邮箱 用户通过外部回调
        String text = editText.getText().toString();
        // Empty text returns at once, which covers losing focus with nothing typed.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.endsWith(",") || text.endsWith("，") || text.endsWith(";") || text.endsWith(" ")) {
            text = text.substring(0, text.length() - 1);
        }

        String name = null;
        boolean isEmail = false;
        // A non-null name from the external handler marks the text as accepted even if it fails
        // isEmail. addMailAddress keeps this flag.
        if (onEmailHandleListener != null) {
            name = onEmailHandleListener.onEmailValid(text);
        }
        // Without a name from the handler, the text is checked by isEmail. If that check fails
        // too, the entry is still added with a null name and validEmail false, so 'bob' becomes an
        // error-styled chip.
        if (name == null) {
            if (isEmail(text)) {
                isEmail = true;
                name = text;
                // 符合邮箱规则 生成view
            }
        } else {
            isEmail = true;
        }

        MailAddress address = new MailAddress(name, text);
        address.setValidEmail(isEmail);
        addMailAddress(address);
    }

    /**
     * Null or empty lists are ignored; each entry goes through addMailAddress, so each one fires
     * the listener and clears the EditText.
     */
    public void addMailAddressList(List<MailAddress> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (MailAddress address : list) {
            addMailAddress(address);
        }
    }

    /**
     * A null entry is ignored. Entries are matched by address only, so adding an address that is
     * already present, even under another name, first removes the old entry and chip (firing
     * remove and changed) and then adds the new one (firing add and changed).
     */
    public void addMailAddress(MailAddress address) {
        if (address == null) {
            return;
        }


        if (this.mMailAddressList.contains(address)) {
            this.mMailAddressList.remove(address);
            // Iterates backwards so that removing a child does not shift the indices still to be
            // visited.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                Object tag = getChildAt(i).getTag(R.id.tag_mail_address);
                if (tag != null && tag.equals(address)) {
                    removeViewAt(i);
                }
            }

            if (onMailAddressListener != null) {
                onMailAddressListener.onMailAddressRemove(address);
                onMailAddressListener.onMailAddressChanged(this.mMailAddressList);
            }
        }

        // An entry already marked valid, for example through makeTagView's handler, stays valid;
        // otherwise isEmail decides.
        address.setValidEmail(address.isValidEmail() || isEmail(address.address));
        mMailAddressList.add(address);
        // A chip is created only if no existing chip carries an equal address. The old chip of a
        // re-added entry was removed above, so its new chip goes to the end.
        if (!containsTagView(address)) {
            addTextView(address);
        }

        if (onMailAddressListener != null) {
            onMailAddressListener.onMailAddressAdd(address);
            onMailAddressListener.onMailAddressChanged(this.mMailAddressList);
        }
        // Clears the input after every add, including those made through addMailAddressList.
        editText.setText("");
    }

    /**
     * Returns the internal list itself; changes made through it do not update the chips.
     */
    public List<MailAddress> getMailAddressList() {
        return mMailAddressList;
    }

    /**
     * Looks for a child whose MailAddress tag equals the entry, comparing addresses only; every
     * child is cast to TextView.
     */
    private boolean containsTagView(MailAddress address) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            if (child.getTag(R.id.tag_mail_address) != null && child.getTag(R.id.tag_mail_address).equals(address)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Runs on a delete key press while the EditText is empty. With more than two children at
        // least one chip exists. The selected chip is removed if there is one; otherwise the chip
        // just before the EditText and the last list entry are removed.
        if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && editText.getText().length() == 0) {
            if (getChildCount() > 2) {
                View selectView = null;
                int selectIndex = -1;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    Integer tag = (Integer) child.getTag();
                    Boolean isSelect = (Boolean) child.getTag(R.id.tag_is_select);
                    if (tag != null && tag == TYPE_ITEM_MIDDLE) {
                        if (isSelect != null && isSelect) {
                            selectIndex = indexOfChild(child);
                            selectView = child;
                            break;
                        }
                    }
                }
                MailAddress mail;
                if (selectView != null) {
                    MailAddress address = (MailAddress) selectView.getTag(R.id.tag_mail_address);
                    mMailAddressList.remove(address);
                    removeView(selectView);
                    mail = address;
                }else{
                    // Without a selection, the chip just before the EditText and the last list
                    // entry are removed together; they match because chips and list keep the same
                    // order.
                    removeViewAt(getChildCount() - 2);
                    mail = mMailAddressList.remove(mMailAddressList.size() - 1);
                }

                if (onMailAddressListener != null && mail != null) {
                    onMailAddressListener.onMailAddressRemove(mail);
                    onMailAddressListener.onMailAddressChanged(mMailAddressList);
                }
            }
        }

        // Returning false lets the EditText handle the key as well.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.e("zh33", "action=" + event.getAction());
        //ACTION_UP
        Drawable[] drawables = editText.getCompoundDrawables();
        // getCompoundDrawables returns the drawables in the order left, top, right, bottom, so
        // index 2 is the icon set by setIconShow; without that icon the touch is ignored.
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
        int rightDrawableWidth = rect.right - rect.left;

        // The tap area is the icon width plus 20 px, measured from the right edge. Example: a
        // width of 600 and a 48 px icon give x above 532. Only ACTION_UP fires the listener, and
        // false is returned so the EditText still handles the touch.
        if ((int) event.getX() > (view.getWidth() - rightDrawableWidth - 20)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (onRightIconClickListener != null) {
                    onRightIconClickListener.onClick(editText);
                }
            }
        }
        return false;
    }

    /**
     * 右侧图标点击事件监听器
     */
    public interface OnRightIconClickListener {
        void onClick(View view);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The add icon shows while the EditText has focus; on losing focus, any pending text
        // becomes a chip before the external listener is told.
        setIconShow(hasFocus);
        if (!hasFocus) {
            makeTagView();
        }
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * 判断字符串邮箱是否合法
     *
     * @param email 输入的email地址
     * @return boolean
     */
    private boolean isEmail(String email) {
        // A loose check: the text must be non-empty, with an @ that is neither first nor last.
        // 'a@b' passes; '@b' and 'a@' fail.
        if (TextUtils.isEmpty(email)) return false;
        if (!email.contains("@")
                || email.startsWith("@")
                || email.endsWith("@")) {
            return false;
        }
        return true;
    }

    /**
     * Returning a non-null name accepts the text as a valid entry with that name; returning null
     * falls back to isEmail.
     */
    public interface OnEmailHandleListener {
        String onEmailValid(String str);
    }

    public interface OnMailAddressSelectListener {
        void onMailAddressSelected(View view, MailAddress address);
    }

    /**
     * For a re-added address the calls come in the order remove, changed, add, changed; deletion
     * by key fires remove and then changed.
     */
    public interface OnMailAddressListener {
        void onMailAddressAdd(MailAddress address);

        void onMailAddressRemove(MailAddress address);

        void onMailAddressChanged(List<MailAddress> list);
    }

    /**
     * One recipient entry. validEmail decides the chip style and is not set by the constructor, so
     * it starts false.
     */
    public static class MailAddress {
        private String name;
        private String address;
        private boolean validEmail;


        public MailAddress(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean isValidEmail() {
            return validEmail;
        }

        public void setValidEmail(boolean validEmail) {
            this.validEmail = validEmail;
        }

        /**
         * Equality and hash use only the address, so name and validEmail play no part in duplicate
         * detection, list removal or chip lookup.
         */
        @Override
        public boolean equals(Object o) {
            MailAddress that = (MailAddress) o;
            return Objects.equals(address, that.address);
        }

        @Override
        public int hashCode() {
            return Objects.hash(address);
        }

        @Override
        public String toString() {
            return "MailAddress{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", validEmail=" + validEmail +
                    '}';
        }
    }
}
