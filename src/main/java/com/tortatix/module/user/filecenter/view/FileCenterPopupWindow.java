/*
 * Shows a small popup with two actions, upload attachment and create folder, and dims the hosting
 * Activity's window for as long as it exists. The dimming starts in the constructor rather than
 * when the popup is shown, and dismiss restores full opacity, so every created popup should end up
 * dismissed. Clicks are wired only once setOnItemClickListener runs; each click reports its menu
 * item and then dismisses.
 */
package com.tortatix.module.user.filecenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortatix.module.user.R;

public class FileCenterPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private OnItemClickListener onItemClickListener;
    public enum FileCenterMenuItem {
        MENU_ITEM_UPLOAD_ATTACHMENT,
        MENU_ITEM_CREATE_FOLDER,
    }

    public FileCenterPopupWindow(Context context) {
        super(context);
        this.context = context;
        setParentAlpha(0.5f);
        setOutsideTouchable(true);
        setFocusable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.user_filecenter_entrance, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent, non-null background drawable, together with outside-touchable and
        // focusable, lets taps outside the popup and the back key close it.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setShowTeamMailEntry(boolean show) {
        if (show) {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.GONE);
        }
    }

    /**
     * Has no effect unless the context is an Activity, since only then is there a window whose
     * alpha can be changed.
     */
    public void setParentAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        contentView.findViewById(R.id.item_upload_attachment).setOnClickListener(v -> {
            this.onItemClickListener.onItemClickListener(FileCenterMenuItem.MENU_ITEM_UPLOAD_ATTACHMENT);
            dismiss();
        });
        contentView.findViewById(R.id.item_create_folder).setOnClickListener(v -> {
            this.onItemClickListener.onItemClickListener(FileCenterMenuItem.MENU_ITEM_CREATE_FOLDER);
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        setParentAlpha(1f);
        super.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClickListener(FileCenterMenuItem id);
    }
}
