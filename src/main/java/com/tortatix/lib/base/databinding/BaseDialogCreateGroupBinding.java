/*
 * Inflates or wraps the create-group dialog layout and exposes seven of its descendants as final
 * fields: a divider View, an EditText, three TextViews and two Buttons. The inflate overloads
 * produce the tree and pass it to bind. bind resolves the children in a fixed order and hands them
 * to the private constructor only when every one was found. Any absent child stops binding with a
 * NullPointerException that names its ID.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogCreateGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View columnLine;

    @NonNull
    public final EditText etReportContent;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button negtive;

    @NonNull
    public final Button positive;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvErrorTip;

    /**
     * Private, so bind's null checks are the only way in and every public field is non-null once
     * the object exists.
     */
    private BaseDialogCreateGroupBinding(@NonNull LinearLayout rootView, @NonNull View columnLine,
            @NonNull EditText etReportContent, @NonNull TextView message, @NonNull Button negtive,
            @NonNull Button positive, @NonNull TextView title, @NonNull TextView tvErrorTip) {
        this.rootView = rootView;
        this.columnLine = columnLine;
        this.etReportContent = etReportContent;
        this.message = message;
        this.negtive = negtive;
        this.positive = positive;
        this.title = title;
        this.tvErrorTip = tvErrorTip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDialogCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseDialogCreateGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams because attachToRoot is false. Attaching happens
        // below with addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.base_dialog_create_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseDialogCreateGroupBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its ID.
        int id;
        // Lookups follow the assignment order and the first null wins. With column_line present
        // but et_report_content absent, id stays at R.id.et_report_content and that name is
        // thrown, even if later children are also missing.
        missingId: {
            id = R.id.column_line;
            View columnLine = ViewBindings.findChildViewById(rootView, id);
            if (columnLine == null) {
                break missingId;
            }

            id = R.id.et_report_content;
            EditText etReportContent = ViewBindings.findChildViewById(rootView, id);
            if (etReportContent == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.negtive;
            // The Button type comes from the local's declaration. A view with this ID that is not
            // a Button throws ClassCastException instead of reaching the null check.
            Button negtive = ViewBindings.findChildViewById(rootView, id);
            if (negtive == null) {
                break missingId;
            }

            id = R.id.positive;
            Button positive = ViewBindings.findChildViewById(rootView, id);
            if (positive == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tv_error_tip;
            TextView tvErrorTip = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorTip == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeeded. The root must also be a LinearLayout
            // or this cast throws.
            return new BaseDialogCreateGroupBinding((LinearLayout) rootView, columnLine,
                    etReportContent, message, negtive, positive, title, tvErrorTip);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
