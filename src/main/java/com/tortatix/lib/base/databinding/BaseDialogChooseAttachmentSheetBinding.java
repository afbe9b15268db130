/*
 * Inflates or wraps the attachment-chooser sheet and exposes ten of its descendants as final
 * fields: three LinearLayout sections, two RecyclerViews, four TextViews and one plain View. Both
 * inflate overloads hand the new tree to bind, which resolves the children in a fixed order and
 * passes them to the private constructor. A binding is therefore only produced when all ten were
 * found. The first absent ID is named in a NullPointerException.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogChooseAttachmentSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llEntranceLayout;

    @NonNull
    public final LinearLayout llPermissionLayout;

    @NonNull
    public final LinearLayout llPhotoLayout;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final RecyclerView rvPhotoList;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvOpenPermission;

    @NonNull
    public final TextView tvPhotoCount;

    /**
     * Typed only as View, so any widget carrying this ID satisfies the lookup.
     */
    @NonNull
    public final View view;

    private BaseDialogChooseAttachmentSheetBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llEntranceLayout, @NonNull LinearLayout llPermissionLayout,
            @NonNull LinearLayout llPhotoLayout, @NonNull RecyclerView rvList,
            @NonNull RecyclerView rvPhotoList, @NonNull TextView tvCancel,
            @NonNull TextView tvConfirm, @NonNull TextView tvOpenPermission,
            @NonNull TextView tvPhotoCount, @NonNull View view) {
        this.rootView = rootView;
        this.llEntranceLayout = llEntranceLayout;
        this.llPermissionLayout = llPermissionLayout;
        this.llPhotoLayout = llPhotoLayout;
        this.rvList = rvList;
        this.rvPhotoList = rvPhotoList;
        this.tvCancel = tvCancel;
        this.tvConfirm = tvConfirm;
        this.tvOpenPermission = tvOpenPermission;
        this.tvPhotoCount = tvPhotoCount;
        this.view = view;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogChooseAttachmentSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogChooseAttachmentSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for LayoutParams only, because attachToRoot is false. Attaching, if
        // asked for, is the separate addView call, which needs a non-null parent.
        View root = inflater.inflate(R.layout.base_dialog_choose_attachment_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogChooseAttachmentSheetBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // Lookups run in the order of the assignments below, and the first null stops the search.
        // If both rv_photo_list and tv_confirm were absent, only rv_photo_list would be reported,
        // because it is checked earlier. ViewBindings.findChildViewById searches the descendants
        // of rootView, not rootView itself.
        missingId: {
            id = R.id.ll_entrance_layout;
            LinearLayout llEntranceLayout = ViewBindings.findChildViewById(rootView, id);
            if (llEntranceLayout == null) {
                break missingId;
            }

            id = R.id.ll_permission_layout;
            LinearLayout llPermissionLayout = ViewBindings.findChildViewById(rootView, id);
            if (llPermissionLayout == null) {
                break missingId;
            }

            id = R.id.ll_photo_layout;
            LinearLayout llPhotoLayout = ViewBindings.findChildViewById(rootView, id);
            if (llPhotoLayout == null) {
                break missingId;
            }

            id = R.id.rv_list;
            // The local's declared type is the type the found view is cast to. A view with this ID
            // but of another class throws ClassCastException instead of taking the null branch.
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.rv_photo_list;
            RecyclerView rvPhotoList = ViewBindings.findChildViewById(rootView, id);
            if (rvPhotoList == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_confirm;
            TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
            if (tvConfirm == null) {
                break missingId;
            }

            id = R.id.tv_open_permission;
            TextView tvOpenPermission = ViewBindings.findChildViewById(rootView, id);
            if (tvOpenPermission == null) {
                break missingId;
            }

            id = R.id.tv_photo_count;
            TextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPhotoCount == null) {
                break missingId;
            }

            // Last lookup. Reaching the return below means none of the ten breaks were taken.
            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a tree with another root type fails here, after
            // every child check has passed.
            return new BaseDialogChooseAttachmentSheetBinding((LinearLayout) rootView,
                    llEntranceLayout, llPermissionLayout, llPhotoLayout, rvList, rvPhotoList,
                    tvCancel, tvConfirm, tvOpenPermission, tvPhotoCount, view);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
