/*
 * Inflates or wraps the loading dialog layout and exposes its ProgressBar and label TextView as
 * final fields. inflate creates the tree and calls bind. bind looks up both children once and
 * either returns a binding with both non-null or throws naming the first missing ID.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogLoadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvLabel;

    private BaseDialogLoadingBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull TextView tvLabel) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.tvLabel = tvLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams because attachToRoot is false. Attaching happens
        // below, and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.base_dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogLoadingBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // progressBar is checked first. If it is absent, tv_label is never looked up and
        // R.id.progressBar is the name reported. ViewBindings.findChildViewById searches below
        // rootView, not rootView itself.
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tv_label;
            TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvLabel == null) {
                break missingId;
            }

            // Reached only when both children were found. The root must also be a LinearLayout for
            // this cast.
            return new BaseDialogLoadingBinding((LinearLayout) rootView, progressBar, tvLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
