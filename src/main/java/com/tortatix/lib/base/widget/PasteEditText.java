package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The address input of SelectMailView. A paste is announced to the OnPasteCallback before the text
 * goes in, so the text watcher can tell pasted addresses from typed ones; and it always inserts
 * plain text, so addresses copied from a mail or a web page arrive without their styling.
 */
public class PasteEditText extends AppCompatEditText {

    public interface OnPasteCallback {
        void onPaste();
    }

    private OnPasteCallback onPasteCallback;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteCallback(OnPasteCallback onPasteCallback) {
        this.onPasteCallback = onPasteCallback;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            if (onPasteCallback != null) {
                onPasteCallback.onPaste();
            }
            id = android.R.id.pasteAsPlainText;
        }
        return super.onTextContextMenuItem(id);
    }
}
