/*
 * Popup listing team-work compose choices. While it is shown, the host Activity's window is dimmed
 * to half alpha, and dismiss restores full alpha. The caller hides or shows the team mail
 * container and registers a listener; each of the three wired items reports a ComposeMenuItem and
 * then closes the popup.
 */
package com.tortatix.module.discovery.teamwork.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortatix.module.discovery.R;

public class ComposePopupWindow extends PopupWindow {

    private Context context;
    private View contentView;
    private OnItemClickListener onItemClickListener;

    public ComposePopupWindow(Context context) {
        super(context);
        this.context = context;

        // 设置透明度
        setParentAlpha(0.5f);
        // 设置点击外部时能够消失
        setOutsideTouchable(true);
        // 设置获取焦点
        setFocusable(true);
        // Inflated with no parent, so the size comes from the WRAP_CONTENT width and height set
        // below.
        contentView = LayoutInflater.from(context).inflate(R.layout.discovery_compose_entrance, null, false);
        setContentView(contentView);

        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置背景透明
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The dim is set again on every show because dismiss resets the alpha to 1.
        setParentAlpha(0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    // 是否显示企业邮
    public void setShowTeamMailEntry(boolean show) {
        // GONE also removes the container's space from the wrap-content layout.
        if (show) {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.team_compose_container).setVisibility(View.GONE);
        }
    }

    // 设置透明度
    public void setParentAlpha(float alpha) {
        // Only an Activity context has a window to dim; with any other context the alpha stays
        // unchanged.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                    .getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    /**
     * The item click handlers are attached only here, so the items do nothing until this is
     * called. Each click forwards its constant and then dismisses, which restores the alpha.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // 周报
        contentView.findViewById(R.id.item_compose_week_report).setOnClickListener(view -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_WEEK_REPORT);
            dismiss();
        });
        // 任务
        contentView.findViewById(R.id.item_compose_task).setOnClickListener(view -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_TASK);
            dismiss();
        });
        // 审批(流程)
        contentView.findViewById(R.id.item_compose_workflow).setOnClickListener(view -> {
            onItemClickListener.onItemClickListener(ComposeMenuItem.MENU_ITEM_COMMON_APPROVAL);
            dismiss();
        });
    }

    public interface OnItemClickListener {
        void onItemClickListener(ComposeMenuItem item);
    }

    /**
     * This popup reports only WEEK_REPORT, TASK and COMMON_APPROVAL.
     */
    public enum ComposeMenuItem {
        MENU_ITEM_NORMAL,
        MENU_ITEM_NOTE,
        MENU_ITEM_CALENDAR,
        MENU_ITEM_WEEK_REPORT,
        MENU_ITEM_TASK,
        MENU_ITEM_COMMON_APPROVAL,
    }

    @Override
    public void dismiss() {
        // The alpha is restored first so the host window is undimmed however the popup closes,
        // whether by an item click or a touch outside.
        setParentAlpha(1f);
        super.dismiss();
    }
}
