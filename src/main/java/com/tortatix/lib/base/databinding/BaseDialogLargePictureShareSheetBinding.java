/*
 * Inflates or wraps the large-picture share sheet and exposes an image preview, two ScrollViews, a
 * RecyclerView and a cancel TextView as final fields. The inflate overloads build the tree and
 * hand it to bind. bind resolves the five children in a fixed order and passes them to the private
 * constructor only when all were found. The first absent ID ends binding with a
 * NullPointerException carrying its resource name.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogLargePictureShareSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivPreview;

    /**
     * Bound from a separate ID than scrollView below, so the two ScrollView fields refer to
     * different views whenever those IDs sit on different elements.
     */
    @NonNull
    public final ScrollView previewScrollview;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView tvCancel;

    private BaseDialogLargePictureShareSheetBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivPreview, @NonNull ScrollView previewScrollview,
            @NonNull RecyclerView rvList, @NonNull ScrollView scrollView,
            @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.ivPreview = ivPreview;
        this.previewScrollview = previewScrollview;
        this.rvList = rvList;
        this.scrollView = scrollView;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogLargePictureShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogLargePictureShareSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false. With attachToParent true, the root is attached by
        // addView below, so parent must not be null then.
        View root = inflater.inflate(R.layout.base_dialog_large_picture_share_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogLargePictureShareSheetBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // Checks run iv_preview, preview_scrollview, rv_list, scrollView, tv_cancel. If
        // preview_scrollview and tv_cancel were both missing, only preview_scrollview is reported,
        // because the first null ends the block.
        missingId: {
            id = R.id.iv_preview;
            ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
            if (ivPreview == null) {
                break missingId;
            }

            id = R.id.preview_scrollview;
            ScrollView previewScrollview = ViewBindings.findChildViewById(rootView, id);
            if (previewScrollview == null) {
                break missingId;
            }

            id = R.id.rv_list;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.scrollView;
            // The found view is cast to ScrollView through the local's type. A view of another
            // class with this ID throws ClassCastException rather than counting as missing.
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // Reached only after all five lookups succeeded. The root must also be a LinearLayout.
            return new BaseDialogLargePictureShareSheetBinding((LinearLayout) rootView, ivPreview,
                    previewScrollview, rvList, scrollView, tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
