/*
 * Inflates or wraps the delete-folder dialog layout and exposes a container LinearLayout and a
 * cancel TextView as final fields. inflate creates the tree and calls bind. bind fetches both
 * children once and either returns a full binding or throws naming the first absent ID.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogDeleteFolderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llDeleteContainer;

    @NonNull
    public final TextView tvCancel;

    private BaseDialogDeleteFolderBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llDeleteContainer, @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.llDeleteContainer = llDeleteContainer;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogDeleteFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogDeleteFolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false. When attachToParent is true the root is added by addView
        // below, so parent must then be non-null.
        View root = inflater.inflate(R.layout.base_dialog_delete_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogDeleteFolderBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // ll_delete_container is checked before tv_cancel. If both are absent, only
        // ll_delete_container is reported, because the break leaves id at that value.
        missingId: {
            id = R.id.ll_delete_container;
            LinearLayout llDeleteContainer = ViewBindings.findChildViewById(rootView, id);
            if (llDeleteContainer == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // The root is cast to LinearLayout here, so a different root type fails even though
            // both children were found.
            return new BaseDialogDeleteFolderBinding((LinearLayout) rootView, llDeleteContainer,
                    tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
