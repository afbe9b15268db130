/*
 * Inflates or wraps the delete-group dialog layout and exposes the same two fields as
 * BaseDialogDeleteFolderBinding, a container LinearLayout and a cancel TextView, but from
 * base_dialog_delete_group. inflate passes the new tree to bind. bind returns a binding only when
 * both children are present and otherwise throws with the missing ID's name.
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

public final class BaseDialogDeleteGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llDeleteContainer;

    @NonNull
    public final TextView tvCancel;

    private BaseDialogDeleteGroupBinding(@NonNull LinearLayout rootView,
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
    public static BaseDialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogDeleteGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so a given parent only shapes the root's LayoutParams. The
        // addView below attaches it, and that requires a non-null parent.
        View root = inflater.inflate(R.layout.base_dialog_delete_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogDeleteGroupBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // Order matters for the message. With ll_delete_container found and tv_cancel absent, id
        // holds R.id.tv_cancel at the break and that resource name is thrown.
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

            // Reached only when both lookups returned non-null. The root must also be a
            // LinearLayout for this cast.
            return new BaseDialogDeleteGroupBinding((LinearLayout) rootView, llDeleteContainer,
                    tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
