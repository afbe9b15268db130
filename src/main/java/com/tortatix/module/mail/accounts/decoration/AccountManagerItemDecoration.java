/*
 * Adds a 10dp gap below only the first item of a RecyclerView and leaves every other item with the
 * default offsets.
 */
package com.tortatix.module.mail.accounts.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.util.SizeUtil;

public class AccountManagerItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int count = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound report NO_POSITION, so they get no extra offset.
        if(count == RecyclerView.NO_POSITION){
            return;
        }
        if(count == 0){
            // 第一项底部留出10dp间距
            outRect.bottom = SizeUtil.dip2px(parent.getContext(), 10);
        }
    }
}
