/*
 * Wraps an EditText and a close icon inflated from base_edit_text_close_layout. A single internal
 * TextWatcher forwards every text event to whichever watcher was last set through setTextWatcher.
 * Focus changes show or hide the close icon and decide whether taps on its container reach the
 * clear listener. That listener is only called here; clearing the text is left to the caller.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortatix.lib.base.R;

/**
 * 带有一个关闭图标的EditText
 */
public class EditTextClose extends FrameLayout {
    boolean isClickable =false;
    EditText editText;
    ImageView ivClose;
    TextWatcher textWatcher;

    public EditTextClose(Context context) {
        super(context);
    }

    public EditTextClose(Context context, AttributeSet attrs) {
        // Only this constructor inflates the layout and registers the listeners; the one-argument
        // constructor leaves the child fields null.
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.base_edit_text_close_layout, this);
        editText = findViewById(R.id.editText);
        ivClose = findViewById(R.id.ivClose);
        rlCloseContainer = findViewById(R.id.rlCloseContainer);
        initListener();
    }

    private View.OnClickListener onClearListener ;
    private RelativeLayout rlCloseContainer;

    public void setOnClearListener(View.OnClickListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }


    private void initListener() {
        // Taps reach onClearListener only while the text field has focus, which isClickable
        // tracks.
        rlCloseContainer.setOnClickListener(v -> {
            if(onClearListener != null && isClickable){
                onClearListener.onClick(v);
            }
        });
        // This watcher is registered once and reads the textWatcher field at each event. As a
        // result, setTextWatcher can be called at any time, and setting null stops forwarding.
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
                if(textWatcher != null){
                    textWatcher.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // On focus, the cursor moves to the end of the current text; for a 5-character value,
            // it lands at index 5. Losing focus makes the icon INVISIBLE, so the layout keeps its
            // width.
            if(hasFocus){
                isClickable = true;
                ivClose.setVisibility(VISIBLE);
                editText.setSelection(editText.getText().toString().length());
            } else {
                isClickable = false;
                ivClose.setVisibility(INVISIBLE);
            }
        });
    }

    public void setEditText(String name) {
        editText.setText(name);;
    }
}
