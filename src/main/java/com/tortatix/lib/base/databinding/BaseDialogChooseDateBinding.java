/*
 * Inflates or wraps the date-choosing dialog layout and exposes a FrameLayout, a tag RecyclerView
 * and an OK TextView as final fields. inflate builds the view tree and calls bind. bind looks each
 * child up once and either returns a complete binding or throws with the name of the first missing
 * ID.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogChooseDateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final RecyclerView rvTagList;

    @NonNull
    public final TextView tvOk;

    private BaseDialogChooseDateBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout frameLayout, @NonNull RecyclerView rvTagList,
            @NonNull TextView tvOk) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.rvTagList = rvTagList;
        this.tvOk = tvOk;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogChooseDateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogChooseDateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false. When attachToParent is true, the root is added
        // afterwards with addView, so the parent must not be null in that case.
        View root = inflater.inflate(R.layout.base_dialog_choose_date, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogChooseDateBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // Checks run frameLayout, rv_tag_list, tv_ok. If only tv_ok were absent, the first two
        // lookups succeed, id is left at R.id.tv_ok, and the exception names it.
        missingId: {
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.rv_tag_list;
            // The found view is cast to RecyclerView through the local's type. A same-ID view of
            // another class throws ClassCastException rather than being reported as missing.
            RecyclerView rvTagList = ViewBindings.findChildViewById(rootView, id);
            if (rvTagList == null) {
                break missingId;
            }

            id = R.id.tv_ok;
            TextView tvOk = ViewBindings.findChildViewById(rootView, id);
            if (tvOk == null) {
                break missingId;
            }

            // Reached only after all three lookups returned non-null. The root itself must also be
            // a LinearLayout for this cast to succeed.
            return new BaseDialogChooseDateBinding((LinearLayout) rootView, frameLayout, rvTagList,
                    tvOk);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
