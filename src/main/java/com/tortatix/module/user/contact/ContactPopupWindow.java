/*
 * Shows a popup with two actions, adding a contact and inviting a user. It dims the hosting
 * activity's window to half opacity as soon as the popup is built, and dismiss puts the opacity
 * back. Each action starts its screen and then dismisses the popup, which also undoes the dimming.
 */
package com.tortatix.module.user.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;

public class ContactPopupWindow extends PopupWindow {

    private Context context;

    public ContactPopupWindow(Context context) {
        super(context);
        this.context = context;
        // The dimming happens at construction time, before the popup is shown.
        setParentAlpha(0.5f);
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.base_window_contact, null, false);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setListeners(view);
    }

    @Override
    public void dismiss() {
        // Restores full opacity before the popup closes. Every dismiss call that reaches this
        // override undoes the dimming set in the constructor.
        setParentAlpha(1.0f);
        super.dismiss();
    }

    public void setParentAlpha(float alpha) {
        // Does nothing unless the context is an Activity, because only an Activity has a window
        // whose alpha can be changed.
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public void setListeners(View contentView){
        contentView.findViewById(R.id.ll_add_person).setOnClickListener(view -> {
            NewContactEditActivity.go(context,1,null,"","");
            dismiss();
        });
        contentView.findViewById(R.id.ll_invite_person).setOnClickListener(view -> {
            // Passes the uid of the default account's user info to the invite screen.
            InviteActivity.launch(context,AccountStore.getDefaultAccount().getUserInfo().uid);
            dismiss();
        });
    }
}
