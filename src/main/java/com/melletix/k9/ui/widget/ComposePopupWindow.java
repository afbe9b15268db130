/*
 * A popup menu of compose choices that dims the host activity's window from the moment it is
 * constructed and restores full opacity when dismissed. The constructor inflates the menu layout
 * once, and the other methods look up child views inside it. Items only respond after
 * setOnItemClickListener has been called. Each item click reports its enum value to the listener
 * and then dismisses the popup.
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

public class ComposePopupWindow extends PopupWindow {

    /**
     * Needed by setParentAlpha to reach the host window; only an Activity context is dimmed.
     */
    private Context context;

    private View    contentView;

    /**
     * Each value matches one item view, and setOnItemClickListener wires that mapping.
     */
    public enum ComposeMenuItem {
        MENU_ITEM_NORMAL, MENU_ITEM_WEEK_REPORT, MENU_ITEM_TASK, MENU_ITEM_WORKFLOW, MENU_ITEM_LEAVE
    }

    public interface OnItemClickListener {
        void onItemClickListener(ComposeMenuItem item);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * GONE, unlike INVISIBLE, removes the container from layout, so the popup shrinks instead of
     * leaving a blank gap.
     */
    public void setShowTeamMailEntry(boolean isShow) {
        if (isShow) {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.GONE);
        }
    }

    public ComposePopupWindow(Context context) {
        super(context);

        this.context = context;

        // Dimming happens at construction, not when the popup is shown, so a popup built but never
        // shown still leaves the window at half opacity until dismiss runs.
        setParentAlpha(0.5f);
        setOutsideTouchable(true);
        setFocusable(true);

        // With a null root, the layout_* attributes of the XML root are not applied.
        contentView = LayoutInflater.from(context).inflate(R.layout.compose_message_pop_item, null, false);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the host window's attributes, changes alpha, and writes them back, because the change
     * only takes effect through setAttributes; with a non-Activity context this does nothing.
     */
    public void setParentAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    /**
     * Each lambda reads the field at click time, so a later call redirects clicks to the new
     * listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

        contentView.findViewById(R.id.item_compose_normal).setOnClickListener(v -> {
            ComposePopupWindow.this.onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_NORMAL);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_week_report).setOnClickListener(v -> {
            ComposePopupWindow.this.onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_WEEK_REPORT);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_task).setOnClickListener(v -> {
            ComposePopupWindow.this.onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_TASK);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_workflow).setOnClickListener(v -> {
            ComposePopupWindow.this.onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_WORKFLOW);
            dismiss();
        });
        contentView.findViewById(R.id.item_compose_leave).setOnClickListener(v -> {
            ComposePopupWindow.this.onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_LEAVE);
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        // Restored before the base dismissal, so item clicks and other dismiss calls all undim the
        // host window.
        setParentAlpha(1.0f);
        super.dismiss();
    }
}
