/*
 * A search box that combines an EditText with a clear icon from base_edit_text_close_for_search.
 * The icon's visibility follows the text. afterTextChanged shows the icon when there is text and
 * removes it when the field is empty, then forwards the event to the watcher from setTextWatcher.
 * Tapping the icon empties the field, which runs that same path and hides the icon again.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortatix.lib.base.R;

/**
 * 带有一个关闭图标的EditText
 */
public class EditTextCloseForSearch extends FrameLayout {
    boolean isClickable =false;
    EditText editText;
    ImageView ivClose;
    TextWatcher textWatcher;

    public  EditTextCloseForSearch(Context context) {
        super(context);
    }

    public EditTextCloseForSearch(Context context, AttributeSet attrs) {
        // Only the two-argument constructor inflates the layout and wires the listeners.
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.base_edit_text_close_for_search, this);
        editText = findViewById(R.id.editText);
        ivClose = findViewById(R.id.ivClose);
        initListener();
    }

    private OnClickListener onClearListener ;
    public void setOnClearListener(OnClickListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }


    private void initListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(textWatcher != null){
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textWatcher != null){
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check runs on every edit, including edits made by setText, so both typing
                // and setEditText update the icon. GONE means the icon takes no space while the
                // field is empty.
                if(s != null && !TextUtils.isEmpty(s.toString())){
                    ivClose.setVisibility(VISIBLE);
                }else {
                    ivClose.setVisibility(GONE);
                }

                if(textWatcher != null){
                    textWatcher.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                isClickable = true;
                // Moves the cursor to the end of the text when the field gains focus.
                editText.setSelection(editText.getText().toString().length());
            } else {
                isClickable = false;
            }
        });

        ivClose.setOnClickListener(v -> {
            // Setting empty text fires the watcher above, which hides the icon and forwards the
            // change to any watcher that has been set.
            editText.setText("");
        });
    }

    public void setEditText(String name) {
        // name must be non-null, because its length places the cursor at the end; for "abc", that
        // is index 3.
        editText.setText(name);
        editText.setSelection(name.length());
    }

    public void setHintString(SpannableString hintString) {
        editText.setHint(hintString);
    }

    /**
     * Returns the inner field itself, so changes made through it act on this view directly.
     */
    public EditText getEditText() {
        return editText;
    }
}
