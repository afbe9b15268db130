/*
 * Inflates or wraps the size-selector dialog layout and exposes its one TextSizeSelector child as
 * a final field. The inflate overloads build the tree and pass it to bind. bind either returns a
 * binding whose child is present or throws, so callers never see a null tvSize.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.TextSizeSelector;

public final class BaseDialogBottomSizeSelectorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextSizeSelector tvSize;

    private BaseDialogBottomSizeSelectorBinding(@NonNull LinearLayout rootView,
                                                @NonNull TextSizeSelector tvSize) {
        this.rootView = rootView;
        this.tvSize = tvSize;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogBottomSizeSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogBottomSizeSelectorBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // The parent, when given, only shapes the root's LayoutParams. Attaching happens
        // separately below, and only when attachToParent is true, which then requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.base_dialog_bottom_size_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogBottomSizeSelectorBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // With a single child there is one failure path. If tv_size is absent, id still holds
        // R.id.tv_size when the block is left.
        missingId: {
            id = R.id.tv_size;
            TextSizeSelector tvSize = ViewBindings.findChildViewById(rootView, id);
            if (tvSize == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException instead of
            // returning.
            return new BaseDialogBottomSizeSelectorBinding((LinearLayout) rootView, tvSize);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
