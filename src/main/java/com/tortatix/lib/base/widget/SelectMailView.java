/*
 * Lays out a label, a row of recipient tags and a text field as wrapping lines, and turns typed
 * text into mail-address tags. Children keep a fixed order: the label at index 0, address tags in
 * the middle, and the PasteEditText last, and each child's plain tag (TYPE_ITEM_FIRST, _MIDDLE or
 * _LAST) marks its role. Typing a separator or leaving the field runs makeTagView, which builds a
 * MailAddress and hands it to addMailAddress; that method appends it to mMailAddressList and
 * inserts its tag view just before the field. onMeasure packs visible children into lines stored
 * in mAllView and mLineHeight, and onLayout reads those same structures, so layout depends on a
 * preceding measure. The field's key, touch and focus events drive tag selection, deletion and the
 * right-icon callback.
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
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the TextWatcher and the key, touch and focus listener of the field it creates, since
 * addEditText registers this view for all four, so every callback below concerns that field.
 */
public class SelectMailView extends ViewGroup implements TextWatcher, View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * Maps each line number to the views placed on it, rebuilt in each onMeasure and read by
     * onLayout. clearAllView empties the lists but keeps the keys, so lines from an earlier,
     * longer pass remain as empty lists.
     */
    private SparseArray<List<View>> mAllView = new SparseArray<>(); //第N行的view
    /**
     * Maps each line number to the tallest measured child on that line; an empty line gets 0.
     */
    private SparseArray<Integer> mLineHeight = new SparseArray<>();// 第N行的高度
    /**
     * Holds the addresses in the order their tags appear, since both are appended at the end;
     * getMailAddressList hands out this same list.
     */
    private List<MailAddress> mMailAddressList = new ArrayList<MailAddress>();
    /**
     * Every watcher added through setTextWatcher; each one receives all three callbacks from the
     * field before afterTextChanged checks for a separator.
     */
    private ArrayList<TextWatcher> mListeners = new ArrayList<>();
    private View.OnFocusChangeListener onFocusChangeListener;

    private int labelTextSize;
    private int labelTextColor;
    /**
     * Pixel gaps between lines and between children on a line, set in the two-argument constructor
     * and used by both onMeasure and onLayout.
     */
    private int verticalSpace;
    private int horizontalSpace;

    private String labelText;
    private String hint;

    private TextView labelView;
    private PasteEditText editText;

    /**
     * Values of each child's plain tag: the label, each address tag and the field. Code that walks
     * the children uses TYPE_ITEM_MIDDLE to pick out address tags.
     */
    public static final int TYPE_ITEM_FIRST = 100;
    public static final int TYPE_ITEM_MIDDLE = 101;
    public static final int TYPE_ITEM_LAST = 102;

    private OnEmailHandleListener onEmailHandleListener; //处理邮箱的监听器，比如要添加别名，在外部添加
    private OnMailAddressSelectListener onMailAddressSelectListener;
    private OnMailAddressListener onMailAddressListener;
    private OnRightIconClickListener onRightIconClickListener;
    private final String REGEX_EMAIL = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

    public SelectMailView(Context context) {
        this(context, null);
        // A view built in code is not inflated, so onFinishInflate never runs; the label and the
        // EditText are added here instead.
        addLabelTextView();
        addEditText();
    }

    /**
     * Inflation uses this constructor, and it adds no children; onFinishInflate adds the label and
     * the field. labelTextSize is later passed to setTextSize(int), which reads it as sp.
     */
    public SelectMailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectMailView);
        labelText = attributes.getString(R.styleable.SelectMailView_labelText);
        hint = attributes.getString(R.styleable.SelectMailView_hint);
        attributes.recycle();
        horizontalSpace = DensityUtil.dip2px(context, 4);
        verticalSpace = DensityUtil.dip2px(context, 8);
        labelTextColor = Color.parseColor("#767A7F");
        labelTextSize = 16;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener l) {
        onFocusChangeListener = l;
    }

    /**
     * Adds rather than replaces: every watcher registered here is called in registration order,
     * and none can be removed.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mListeners.add(textWatcher);
    }

    public void setOnEmailHandleListener(OnEmailHandleListener onEmailHandleListener) {
        this.onEmailHandleListener = onEmailHandleListener;
    }

    public void setOnRightIconClickListener(OnRightIconClickListener onRightIconClickListener) {
        this.onRightIconClickListener = onRightIconClickListener;
    }

    public void setOnMailAddressSelectListener(OnMailAddressSelectListener onMailAddressSelectListener) {
        this.onMailAddressSelectListener = onMailAddressSelectListener;
    }

    public void setOnMailAddressListener(OnMailAddressListener onMailAddressListener) {
        this.onMailAddressListener = onMailAddressListener;
    }

    /**
     * 获取输入框中的文本
     *
     * @return
     */
    public String getEditTextString() {
        return editText.getText().toString();
    }

    /**
     * 设置文本输入框是否可见
     *
     * @param visibility
     */
    public void setEditTextVisibility(int visibility) {
        // With GONE the field drops out of measuring and line building, so getLastLineView finds
        // no line to stretch.
        editText.setVisibility(visibility);
    }

    /**
     * 清除所有的view
     */
    private void clearAllView() {
        // Empties the line lists in place instead of clearing mAllView, so getLineList reuses them
        // on the next pass; mLineHeight is wiped and later rebuilt by calcLineHeight.
        for (int i = 0; i < mAllView.size(); i++) {
            List<View> list = mAllView.get(i);
            if (list != null) {
                list.clear();
            }
        }
        mLineHeight.clear();
    }

    /**
     * Returns the list for a line, creating and registering it on first use; lines are requested
     * in rising order, which suits SparseArray.append.
     */
    private List<View> getLineList(int lineNo) {
        List<View> list = mAllView.get(lineNo);
        if (list == null) {
            list = new ArrayList<View>();
            mAllView.append(lineNo, list);
        }

        return list;
    }

    private void addLineView(int lineNo, View child) {
        getLineList(lineNo).add(child);
    }

    /**
     * 计算每一行的高度
     */
    private void calcLineHeight() {
        // Writes one entry for each key in mAllView, including emptied lines, which get height 0
        // and so add nothing to the measured height.
        mLineHeight.clear();
        for (int i = 0; i < mAllView.size(); i++) {
            mLineHeight.append(i, calcMaxHeightForLine(mAllView.get(i)));
        }
    }

    /**
     * 计算行中的最大高度
     *
     * @param viewList
     * @return
     */
    private int calcMaxHeightForLine(List<View> viewList) {
        // Returns 0 for an empty list. Example: measured heights 48, 63 and 40 give 63.
        int maxHeight = 0;
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            if (maxHeight <= view.getMeasuredHeight()) {
                maxHeight = view.getMeasuredHeight();
            }
        }

        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because the line breaking below reads their measured
        // widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        clearAllView();
        // horizontalSpace is added because each child, even the first on a line, is charged a
        // leading gap below. Example: width 300, no padding and gap 4 give 304; children of 100 px
        // cost 104, 208, then 312, so the third starts a new line, just as 100+4+100+4+100 = 308
        // exceeds 300.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) + horizontalSpace - getPaddingLeft() - getPaddingRight();
        int viewWidth = 0;
        int lineNo = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            viewWidth += horizontalSpace + childWidth;
            // On overflow the child opens the next line, and viewWidth restarts with that child's
            // own cost.
            if (viewWidth > maxWidth) {
                lineNo += 1;
                addLineView(lineNo, child);
                if (childWidth >= maxWidth) { //childWidth大于viewWidth,单个占一行
                    // The second increment leaves the wide child alone on its line, and viewWidth
                    // 0 makes the next child begin the line after it.
                    lineNo += 1;
                    viewWidth = 0;
                } else {
                    viewWidth = horizontalSpace + childWidth;
                }
            } else {
                addLineView(lineNo, child); //正常刚刚好
            }

        }

        List<View> viewList = null;
        //重新处理最后一行，让edittext填充满整行
        if (null != (viewList = getLastLineView())) {
            // Only the field's line is adjusted. When the field is alone there it is remeasured to
            // the content width, maxWidth minus the gap added earlier (304 - 4 = 300), or to its
            // own width minus the gap if that is larger.
            if (viewList.size() == 1) { //单独占满一行
                View editTextView = viewList.get(0);
                editTextView.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(editTextView.getMeasuredWidth(), maxWidth) - horizontalSpace, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(editTextView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else if (viewList.size() > 1) { //在一行中
                // Sums each child's width plus one gap; the trailing gap offsets the one added to
                // maxWidth. Example: maxWidth 304 with label 60, tag 100 and field 70 gives 242,
                // so the field grows by 62 to 132, filling 60+4+100+4+132 = 300.
                int width = 0;
                for (int i = 0; i < viewList.size(); i++) {
                    width += viewList.get(i).getMeasuredWidth() + horizontalSpace;
                }
                View editTextView = viewList.get(viewList.size() - 1);
                // When the line is already full the field keeps its measured width.
                if (maxWidth > width) {
                    editTextView.measure(
                            MeasureSpec.makeMeasureSpec(editTextView.getMeasuredWidth() + (maxWidth - width), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(editTextView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }

        // Line heights are taken after the stretch, which keeps each child's measured height
        // unchanged.
        calcLineHeight();
        // The width is always the spec size, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only non-empty lines count toward the vertical gaps. Example: padding 10 at top and
        // bottom, two lines of 60 px and a 20 px gap give 10+10+20+60+60 = 160.
        int height = getPaddingTop() + getPaddingBottom() + (getLineCount() - 1) * verticalSpace;
        for (int i = 0; i < mLineHeight.size(); i++) {
            height += mLineHeight.get(i);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count < 3) { //只有label和输入框时按默认方式测量
            super.measureChildren(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (i != 1 || !(child instanceof TextView)) { //不是第二个控件或不是TextView的话直接按照正常逻辑测量
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec); //重新测量获取宽度
            //剩余宽度
            int first_item_width = getChildAt(0).getMeasuredWidth();
            int this_item_width = child.getMeasuredWidth();
            // Example: parent 300, label 80, no padding and gap 4 leave 216, so a 250 px tag is
            // remeasured to exactly 216 and its single line is cut with an ellipsis.
            int remain_width = parentWidth - first_item_width - getPaddingLeft() - getPaddingRight() - horizontalSpace; // space item's margin
            if (this_item_width > remain_width) {
                this_item_width = remain_width;
            }

            // update measuredWidth of item
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(this_item_width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int u, int r, int b) {
        // 设置一个定位游标
        int topY = getPaddingTop();
        // 设置每一行的位置
        for (int lineNo = 0; lineNo < mAllView.size(); lineNo++) {
            // 当前行的view
            List<View> lineViews = mAllView.get(lineNo);
            // 当前行的高度
            int lineHeight = mLineHeight.get(lineNo);
            // 坐标初始化
            int left = getPaddingLeft();
            for (int i = 0; i < lineViews.size(); i++) {
                View child = lineViews.get(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // Centres each child vertically in its line. Example: line height 63 and child
                // height 48 give an offset of 7 by integer division.
                int top = topY + (lineHeight - height) / 2;
                int right = left + width;
                int bottom = top + height;
                child.layout(left, top, right, bottom);
                // The next child starts one horizontalSpace after this one, matching the gap
                // counted in onMeasure.
                left = right + horizontalSpace;
            }
            // Every line in mAllView, even an empty one, moves topY down by its height plus
            // verticalSpace.
            topY = topY + lineHeight + verticalSpace;
        }
    }

    /**
     * 获得TagLayout的行数，目前计算的方式还可以优化
     *
     * @return
     */
    private int getLineCount() {
        // Counts only non-empty lines, because lines emptied by clearAllView stay in mAllView.
        int count = 0;
        for (int i = 0; i < mAllView.size(); i++) {
            // 当前行的view
            List<View> lineViews = mAllView.get(i);
            if (lineViews.size() > 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * 获得最后一行的view,目前计算的方式可以优化
     *
     * @return
     */
    private List<View> getLastLineView() {
        // Scans from the first line and returns the first non-empty line that ends with an
        // EditText. Only the field is one, so this is the line that holds it; when the field is
        // GONE it is on no line and null is returned.
        for (int i = 0; i < mAllView.size(); i++) {
            // 当前行的view
            List<View> lineViews = mAllView.get(i);
            if (lineViews.size() > 0) {
                View child = lineViews.get(lineViews.size() - 1);
                if (child instanceof EditText) {
                    return lineViews;
                }
            }
        }

        return null;
    }

    @Override
    protected void onFinishInflate() {
        // The label goes in at index 0 and the field at index 1; with no XML children the field is
        // therefore the last child, which addTextView relies on.
        super.onFinishInflate();
        //add label view
        addLabelTextView();

        // add editText
        addEditText();
    }

    /**
     * 清空选中标记
     */
    public void clearAllTagViewSelected() {
        // Casts every child to TextView, which the label, tags and field all are. Only address
        // tags are restyled, with normal or error colours according to the address's validity, and
        // their selected flag is reset to false.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tagView = (TextView) getChildAt(i);
            Integer tag = (Integer) tagView.getTag();
            if (tag == null) {
                continue;
            }

            if (tag == TYPE_ITEM_MIDDLE) {
                if (((MailAddress) tagView.getTag(R.id.tag_mail_address)).isValidEmail()) {
                    tagView.setTextColor(Color.parseColor("#111112"));
                    tagView.setBackgroundResource(ChangeSkinManager.getInstance().getComposeNormalBackgroundColor());
                } else {
                    tagView.setTextColor(Color.parseColor("#F56262"));
                    tagView.setBackgroundResource(R.drawable.circle_shape_error);
                }

                tagView.setTag(R.id.tag_is_select, false);
            }
        }
    }

    /**
     * add a tag view
     */
    private TextView addTextView(final MailAddress address) {
        if (address == null) {
            throw new NullPointerException("mail address 不能为空");
        }

        // The view keeps the same MailAddress object that addMailAddress put in mMailAddressList,
        // so updateCurrentNameAndEmail can change both at once.
        final TextView tagView = new TextView(getContext());
        tagView.setTag(TYPE_ITEM_MIDDLE);
        tagView.setTag(R.id.tag_is_select, false);
        tagView.setTag(R.id.tag_mail_address, address);
        tagView.setText(address.getDisplayName());
        tagView.setTextSize(16);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setMaxLines(1);
        tagView.setGravity(Gravity.CENTER);
        int dp12 = DensityUtil.dip2px(getContext(), 12);
        tagView.setPadding(dp12, 0, dp12, 0);
        // Fixed 24dp height with content width; measureChildren may narrow the first tag, and
        // maxLines 1 with END ellipsizing trims its text.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 24));
        tagView.setLayoutParams(params);
        if (address.isValidEmail()) {
            tagView.setTextColor(Color.parseColor("#111112"));
            tagView.setBackgroundResource(ChangeSkinManager.getInstance().getComposeNormalBackgroundColor());
        } else {
            tagView.setTextColor(Color.parseColor("#F56262"));
            tagView.setBackgroundResource(R.drawable.circle_shape_error);
        }

        // A tap makes this the only selected tag; the listener is told whether it was already
        // selected before the tap.
        tagView.setOnClickListener(v -> {
            boolean isSelected = false;
            Boolean flag = (Boolean) tagView.getTag(R.id.tag_is_select);
            if (flag != null && flag) {
                isSelected = true;
            }

            if (onMailAddressSelectListener != null) {
                onMailAddressSelectListener.onMailAddressSelected(tagView, address, isSelected);
            }

            // Focusing the field can fire onFocusChange, which clears every selection; doing it
            // before this tag is marked keeps the new selection.
            showSoftInputFromWindow(editText.getContext(), editText);

            LogUtil.e("zh44", "选中了");

            // Deselects and restyles every address tag, so that only this tag is marked below.
            for (int i = 0; i < getChildCount(); i++) {
                TextView child = (TextView) getChildAt(i);
                Integer tag = (Integer) child.getTag();
                if (tag == null) {
                    continue;
                }

                if (tag == TYPE_ITEM_MIDDLE) {
                    if (((MailAddress) child.getTag(R.id.tag_mail_address)).isValidEmail()) {
                        child.setTextColor(Color.parseColor("#111112"));
                        child.setBackgroundResource(ChangeSkinManager.getInstance().getComposeNormalBackgroundColor());
                    } else {
                        child.setTextColor(Color.parseColor("#F56262"));
                        child.setBackgroundResource(R.drawable.circle_shape_error);
                    }

                    child.setTag(R.id.tag_is_select, false);
                }
            }

            tagView.setTag(R.id.tag_is_select, true);
            if (!((MailAddress) tagView.getTag(R.id.tag_mail_address)).isValidEmail()) {
                tagView.setTextColor(Color.parseColor("#ffffff"));
                tagView.setBackgroundResource(R.drawable.circle_shape_error_selected);
            } else {
                tagView.setBackgroundResource((ChangeSkinManager.getInstance().getComposeSelectBackgroundColor()));
                tagView.setTextColor(Color.parseColor("#ffffff"));
            }

            // A second request covers the case where the first one did not leave the field
            // focused.
            if (!editText.hasFocus()) {
                showSoftInputFromWindow(getContext(), editText);
            }
        });

        int count = getChildCount();
        // Inserting at count - 1 places the tag just before the field, the last child, so tags
        // stay in add order. Example: label, a, field (3 children) puts the new tag at index 2,
        // giving label, a, new, field.
        addView(tagView, count - 1);

        return tagView;
    }


    /**
     * add a label view
     */
    private void addLabelTextView() {
        labelView = new TextView(getContext());
        labelView.setText(labelText);
        labelView.setTag(TYPE_ITEM_FIRST);
        labelView.setTextColor(labelTextColor);
        labelView.setTextSize(labelTextSize);
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setMinHeight(DensityUtil.dip2px(getContext(), 24));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelView.setLayoutParams(params);
        // Index 0 keeps the label first; measureChildren reads it as getChildAt(0) to size the
        // first tag.
        addView(labelView, 0);
    }

    public PasteEditText getEditText() {
        return editText;
    }

    /**
     * add a edit text view
     */
    private void addEditText() {
        // The field is created once, and this view registers itself as its text watcher and its
        // key, touch and focus listener.
        editText = new PasteEditText(getContext());
        editText.setTag(TYPE_ITEM_LAST);
        editText.setBackground(null);
        editText.setHint(hint);
        editText.setTextSize(16);
        editText.setTextColor(Color.parseColor("#111112"));
        editText.setSingleLine();
        editText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setPadding(0, 1, 0, 0);
        editText.setCompoundDrawablePadding(4);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 24));
        editText.setLayoutParams(params);
        editText.setMinWidth(DensityUtil.dip2px(getContext(), 70));
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
        editText.setOnTouchListener(this);
        editText.setOnFocusChangeListener(this);
        // Added right after the label at index 1; address tags are later inserted before it.
        addView(editText, 1);
    }

    /**
     * Makes the field focusable and focused, then asks the input method to show the keyboard for
     * it; the focus request comes first, because showSoftInput acts on the focused view.
     */
    public static void showSoftInputFromWindow(Context context, final EditText editText) {
        //让 view获取焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void setLabelText(String labelText) {
        this.labelView.setText(labelText);
    }

    /**
     * Text that ends with a separator here runs the same tag-making path as typing it, since
     * afterTextChanged fires for setText.
     */
    public void setEditTextString(String text) {
        editText.setText(text);
    }

    public void setIconShow(boolean focus) {
        // On focus the cursor moves to the end and the add icon becomes the right compound
        // drawable that onTouch treats as a button. On losing focus the icon is removed and the
        // field is hidden until made visible again, for example through setEditTextVisibility.
        if (focus) {
            Drawable img_search = ContextCompat.getDrawable(getContext(), R.drawable.ic_recipient_add);
            String textContent = (editText.getText() == null) ? "" : editText.getText().toString();
            editText.setSelection(textContent.length());
            img_search.setBounds(0, 0, SizeUtil.dip2px(getContext(), 24), SizeUtil.dip2px(getContext(), 24));//必须设置图片大小，否则不显示
            editText.setCompoundDrawables(null, null, img_search, null);
            editText.requestFocus();
        } else {
            editText.setCompoundDrawables(null, null, null, null);
            editText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Forwards to every registered watcher and skips null entries.
        for (TextWatcher textWatcher : mListeners) {
            if (textWatcher != null) {
                textWatcher.beforeTextChanged(s, start, count, after);
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        for (TextWatcher textWatcher : mListeners) {
            if (textWatcher != null) {
                textWatcher.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        for (TextWatcher textWatcher : mListeners) {
            if (textWatcher != null) {
                textWatcher.afterTextChanged(editable);
            }
        }

        String text = editable.toString();
        // A one-character text never becomes a tag, so a lone separator typed into an empty field
        // stays as text. The setText("") in addMailAddress re-enters here with an empty string,
        // which ends in no separator and so stops.
        if (text == null || text.length() == 1) {
            return;
        }

        if (text.endsWith(",") || text.endsWith("，") || text.endsWith(";") || text.endsWith(" ")) {
            makeTagView();
        }
    }

    /**
     * 根据输入框中的内容生成TagView
     */
    private void makeTagView() {
        // Runs on a separator and when the field loses focus; an empty field produces no tag.
        String inputText = editText.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            return;
        }

        // Without a trailing separator, as when focus is lost, the address is the text trimmed and
        // with all spaces removed.
        String emailAddress = inputText.trim().replace(" ", "");
        String name = null;
        boolean isValidEmail = false;
        if (inputText.endsWith(",") || inputText.endsWith("，") || inputText.endsWith(";") || inputText.endsWith(" ")) {
            emailAddress = inputText.substring(0, inputText.length() - 1);
        }

        // The handler, when set, decides first: a non-null return becomes the name and marks the
        // address valid. Otherwise isEmail decides and the address doubles as the name; if both
        // fail the name stays null, so "bob " makes an error-styled tag for "bob".
        if (onEmailHandleListener != null && (name = onEmailHandleListener.onEmailValid(emailAddress)) != null) {
            isValidEmail = true;
        } else if (isEmail(emailAddress)) {
            name = emailAddress;
            isValidEmail = true;
        }

        MailAddress mailAddress = new MailAddress(name, emailAddress);
        // addMailAddress keeps this flag, so an address the handler accepts stays valid.
        mailAddress.setValidEmail(isValidEmail);

        addMailAddress(mailAddress);
    }

    /**
     * 添加一个集合
     *
     * @param mailAddresses
     */
    public void addMailAddressList(List<MailAddress> mailAddresses) {
        // Null or empty input is ignored; each entry goes through addMailAddress, so duplicates
        // move to the end and the field is cleared each time.
        if (mailAddresses == null || mailAddresses.isEmpty()) {
            return;
        }

        for (MailAddress address : mailAddresses) {
            addMailAddress(address);
        }
    }

    /**
     * 添加一个MailAddress,如果已经存在了,那么删掉,重新添加,为的是让最大保留顺序
     *
     * @param mailAddress
     */
    public void addMailAddress(MailAddress mailAddress) {
        if (mailAddress == null) {
            return;
        }

        // 已经存在了 删除,连同它的 tag view,重新添加到最后
        if (mMailAddressList.contains(mailAddress)) {
            mMailAddressList.remove(mailAddress);
            // Walks the children backwards, so removing one does not shift the indices still to be
            // checked; every view that holds an equal address is removed.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (mailAddress.equals(getChildAt(i).getTag(R.id.tag_mail_address))) {
                    removeViewAt(i);
                }
            }
            // Listeners see a remove and the shortened list before the add below.
            if (onMailAddressListener != null) {
                onMailAddressListener.onMailAddressRemove(mailAddress);
                onMailAddressListener.onMailAddressChanged(mMailAddressList);
            }
        }

        // A flag that is already true is kept; otherwise isEmail decides from the address string.
        mailAddress.setValidEmail(mailAddress.isValidEmail() || isEmail(mailAddress.getAddress()));
        mMailAddressList.add(mailAddress);

        // After the duplicate removal above no equal tag remains, so a fresh view is created just
        // before the field.
        if (!containsTagView(mailAddress)) {
            addTextView(mailAddress);
        }

        if (onMailAddressListener != null) {
            onMailAddressListener.onMailAddressAdd(mailAddress);
            onMailAddressListener.onMailAddressChanged(mMailAddressList);
        }

        // Clearing the field fires every text watcher again, external ones included, with empty
        // text.
        editText.setText("");
    }

    public List<MailAddress> getMailAddressList() {
        // Returns the live list this view changes, not a copy.
        return mMailAddressList;
    }

    /**
     * 判断中的tagView中是否包含输入的MailAddress
     *
     * @param mailAddress
     * @return
     */
    private boolean containsTagView(MailAddress mailAddress) {
        // Compares with equals against the MailAddress each view stores; the label and the field
        // store none and are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tagView = (TextView) getChildAt(i);
            if (tagView.getTag(R.id.tag_mail_address) != null && tagView.getTag(R.id.tag_mail_address).equals(mailAddress)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取tag个数
     */
    private int getTagCount() {
        // Counts every child except two, the label and the field.
        return getChildCount() - 2;
    }

    /**
     * 得到被选择的tag个数
     *
     * @return
     */
    private int getSelectedTagCount() {
        // Counts address tags whose selected flag is true; tags with no flag are skipped.
        int count = getChildCount();
        int selectedCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Integer tag = (Integer) child.getTag();
            if (tag == null) {
                continue;
            }

            if (tag == TYPE_ITEM_MIDDLE) {
                Boolean isSelected = (Boolean) child.getTag(R.id.tag_is_select);
                if (isSelected == null) {
                    continue;
                }

                if (isSelected) {
                    selectedCount++;
                }
            }
        }

        return selectedCount;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down on an empty field counts. The first DEL with no tag selected selects the
        // last tag, and the next DEL removes the first selected tag. Returning false lets the
        // editText still handle the key.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && editText.getText().length() == 0) {
            if (getChildCount() > 2) { //label + EditText
                // 没有选中的tagView时,选中最后一个tagView
                if (getSelectedTagCount() == 0) {
                    // 从后往前查找最后一个tagView
                    for (int i = getChildCount() - 1; i > 0; i--) {
                        // Walking down to index 1 skips the label, and the field's tag is
                        // TYPE_ITEM_LAST, so the first match is the last address tag.
                        View child = getChildAt(i);
                        Integer tag = (Integer) child.getTag();
                        if (tag == null) {
                            continue;
                        }

                        if (tag == TYPE_ITEM_MIDDLE) {
                            TextView tagView = (TextView) child;
                            tagView.setTag(R.id.tag_is_select, true);
                            if (!((MailAddress) tagView.getTag(R.id.tag_mail_address)).isValidEmail()) {
                                tagView.setTextColor(Color.parseColor("#ffffff"));
                                tagView.setBackgroundResource(R.drawable.circle_shape_error_selected);
                            } else {
                                tagView.setBackgroundResource(ChangeSkinManager.getInstance().getComposeSelectBackgroundColor());
                                tagView.setTextColor((Color.parseColor("#ffffff")));
                            }

                            break;
                        }
                    }
                } else {
                    // 有选中的tagView时,删除第一个选中的tagView
                    View tagView = null;
                    int position = -1;
                    // Finds the first selected address tag in child order and keeps its child
                    // index for the sync step below.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        Integer tag = (Integer) child.getTag();
                        Boolean isSelected = (Boolean) child.getTag(R.id.tag_is_select);
                        if (tag != null && tag == TYPE_ITEM_MIDDLE && isSelected != null && isSelected) {
                            tagView = child;
                            position = indexOfChild(tagView);
                            break;
                        }
                    }

                    if (tagView != null) {
                        MailAddress mailAddress = (MailAddress) tagView.getTag(R.id.tag_mail_address);
                        // The address leaves the list by equals and the tag leaves the view;
                        // listeners then get null arguments instead of the address and the list.
                        mMailAddressList.remove(mailAddress);

                        removeView(tagView);

                        if (onMailAddressListener != null) {
                            onMailAddressListener.onMailAddressRemove(null);
                            onMailAddressListener.onMailAddressChanged(null);
                        }
                    } else {
                        // 默认删除TagView中的最后一个
                        removeViewAt(getChildCount() - 2);
                        mMailAddressList.remove(mMailAddressList.size() - 1);

                        if (onMailAddressListener != null) {
                            onMailAddressListener.onMailAddressRemove(null);
                            onMailAddressListener.onMailAddressChanged(null);
                        }
                    }

                    //前端显示和实际mailAddressList中顺序保持一致
                    if (!mMailAddressList.isEmpty() && onMailAddressListener != null) {
                        // Runs only when the list still holds more entries than there are tag
                        // views; it then drops list entry position - 1, the list index of that
                        // child when the label is child 0, and reports it with the updated list.
                        // Example: a tag removed from child index 2 drops list index 1.
                        if (position > 1 && position <= mMailAddressList.size() && mMailAddressList.size() > getTagCount()) {
                            MailAddress rem = mMailAddressList.remove(position - 1);
                            onMailAddressListener.onMailAddressRemove(rem);
                            onMailAddressListener.onMailAddressChanged(mMailAddressList);
                        }
                    }
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e("zh33", "action=" + event.getAction());
        // Index 2 is the right drawable, which is present only after setIconShow(true); with no
        // right drawable the touch is ignored.
        final Drawable[] compoundDrawables = editText.getCompoundDrawables(); //返回的顺序是leftDrawable, topDrawable, rightDrawable, bottomDrawable
        if (compoundDrawables == null || compoundDrawables.length == 0) {
            return false;
        }

        final Drawable drawable = compoundDrawables[2];
        if (drawable == null) {
            return false;
        }

        final Rect bounds = drawable.getBounds();
        if (bounds == null) {
            return false;
        }

        final int widthDrawable = bounds.right - bounds.left;
        final int x = (int) event.getX();
        // A release within the icon's width plus 20 px of the right edge counts as a tap. Example:
        // width 300 and an icon 72 px wide accept x > 208. Returning false keeps the field's own
        // touch handling.
        if (x > (v.getWidth() - widthDrawable - 20)
                && event.getAction() == MotionEvent.ACTION_UP) {
            if (onRightIconClickListener != null) {
                onRightIconClickListener.onClick(editText);
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the icon; losing focus removes it and hides the field.
        setIconShow(hasFocus);

        // Leaving the field turns any pending text into a tag; entering it clears all tag
        // selections.
        if (!hasFocus) {
            makeTagView();
        } else {
            clearAllTagViewSelected();
        }

        // The external listener runs after this view's own focus handling.
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Receives the tapped tag, its address and whether it was selected before the tap.
     */
    public interface OnMailAddressSelectListener {
        void onMailAddressSelected(View view, MailAddress mailAddress, boolean isSelected);
    }

    /**
     * Add and remove calls arrive together with onMailAddressChanged; after a DEL removal both get
     * null instead of the address and list.
     */
    public interface OnMailAddressListener {
        /**
         * 如果添加/删除了邮箱地址 会被回调通知
         *
         * @param mailAddresses
         */
        void onMailAddressChanged(List<MailAddress> mailAddresses);

        void onMailAddressAdd(MailAddress mailAddress);

        void onMailAddressRemove(MailAddress mailAddress);
    }

    /**
     * Returns a display name to accept the address as valid, or null to fall back to isEmail.
     */
    public interface OnEmailHandleListener {
        String onEmailValid(String emailAddress);
    }

    /**
     * Called with the field when its right icon is tapped.
     */
    public interface OnRightIconClickListener {
        void onClick(View view);
    }

    private boolean isEmail(String text) {
        // Checks only that the text is non-empty, contains "@" and neither starts nor ends with
        // it. Example: "a@b" passes, while "@b" and "ab" fail.
        return !TextUtils.isEmpty(text) && text.contains("@") && !text.startsWith("@") && !text.endsWith("@");
    }

    public void updateCurrentNameAndEmail(String name, String email) {
        // Changes the first child whose selected flag is true, and only address tags carry that
        // flag. The MailAddress is edited in place, so the entry in mMailAddressList changes too,
        // and the tag then shows the email instead of the display name.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (textView == null) {
                continue;
            }

            Boolean isSelected = (Boolean) textView.getTag(R.id.tag_is_select);

            if (isSelected != null && isSelected) {
                MailAddress mailAddress = ((MailAddress) textView.getTag(R.id.tag_mail_address));
                mailAddress.setName(name);
                mailAddress.setAddress(email);
                mailAddress.setValidEmail(isEmail(email));

                ((TextView) textView).setText(email);

                break;
            }
        }
    }
}
