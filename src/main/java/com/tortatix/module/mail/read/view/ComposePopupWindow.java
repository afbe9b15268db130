/*
 * A popup of compose choices that dims its host activity while it is open. The constructor
 * inflates the menu layout and halves the host window's alpha, showAtLocation dims the window
 * again, and the overridden dismiss restores full alpha. Closing by an outside tap or by a menu
 * row both go through dismiss. setOnItemClickListener wires each of the six menu rows to report
 * its ComposeMenuItem to the listener and then close the popup, so the rows react to taps only
 * after it has been called.
 */
package com.tortatix.module.mail.read.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortatix.module.mail.R;

public class ComposePopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private OnItemClickListener onItemClickListener;

    public ComposePopupWindow(Context context) {
        super(context);
        this.context = context;
        // Dimming starts when the popup is created and again on each showing. Only dismiss()
        // restores it.
        setParentAlpha(0.5f);
        // Outside touches and focus let a tap outside the popup close it through dismiss, which
        // also undims the host.
        setOutsideTouchable(true);
        setFocusable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.mail_compose_entrance, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup window itself draws nothing, so only the inflated layout's own backgrounds are
        // visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setParentAlpha(0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the remaining rows close up and the wrap-content popup
     * shrinks.
     */
    public void setShowTeamMailEntry(boolean isShowTeamMailEntry) {
        if (isShowTeamMailEntry) {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.GONE);
        }
    }

    /**
     * Changes the alpha of the whole host window: 0.5 dims it and 1.0 restores it. With a context
     * that is not an Activity, nothing happens.
     */
    public void setParentAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Each row reports its item before dismiss runs, so the listener sees the choice while the
        // popup is still showing and the host is still dimmed.
        contentView.findViewById(R.id.item_compose_normal).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_NORMAL);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_note).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_NOTE);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_calendar).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_CALENDAR);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_week_report).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_WEEK_REPORT);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_task).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_TASK);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_workflow).setOnClickListener(v -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_COMMON_APPROVAL);
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        setParentAlpha(1.0f);
        super.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClickListener(ComposeMenuItem item);
    }

    public enum ComposeMenuItem {
        MENU_ITEM_NORMAL, MENU_ITEM_NOTE, MENU_ITEM_CALENDAR, MENU_ITEM_WEEK_REPORT, MENU_ITEM_TASK, MENU_ITEM_COMMON_APPROVAL
    }
}
