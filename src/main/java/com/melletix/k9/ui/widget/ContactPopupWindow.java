/*
 * A popup offering to add a contact or invite someone, which dims the host activity's window while
 * it exists. Both item click handlers are wired in the constructor. Each handler launches an
 * activity using the stored context and then dismisses the popup, which restores full opacity.
 */
package com.melletix.k9.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melletix.k9.ui.R;
import com.melletix.k9.ui.contacts.ContactEditActivity;
import com.melletix.k9.ui.contacts.InviteActivity;

public class ContactPopupWindow extends PopupWindow {

    /**
     * Serves both as the window to dim, when it is an Activity, and as the launch context for the
     * opened screens.
     */
    private Context context;

    public ContactPopupWindow(Context context) {
        super(context);

        this.context = context;

        // Half opacity is applied at construction; dismiss returns it to 1.0.
        setParentAlpha(0.5f);
        setOutsideTouchable(true);
        setFocusable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.window_contact, null, false);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setListeners(contentView);
    }

    @Override
    public void dismiss() {
        setParentAlpha(1.0f);
        super.dismiss();
    }

    /**
     * Writes the modified attributes back, since changing lp alone does not update the window.
     */
    public void setParentAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public void setListeners(View contentView) {
        // Opens the contact editor in its create action, then closes the popup.
        contentView.findViewById(R.id.ll_add_person).setOnClickListener(view -> {
            ContactEditActivity.go(context, ContactEditActivity.ACTION_CREATE, null, "");
            dismiss();
        });

        contentView.findViewById(R.id.ll_invite_person).setOnClickListener(view -> {
            InviteActivity.launch(context);
            dismiss();
        });
    }
}
