package com.tortatix.lib.base.dialog.adapter;

import android.content.ActivityNotFoundException;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in running text: drawn in the link colour without an underline; a tap opens the address,
 * or does nothing when no app can open it.
 */
public class MyURLSpan extends URLSpan {

    public MyURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        try {
            super.onClick(widget);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
