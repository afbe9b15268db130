/*
 * A bottom bar of four tappable tab areas, each with an icon, plus a small badge view, all
 * inflated from one layout. A tap goes through onClick to selectTab. selectTab clears the
 * activated state on all four areas, activates the tapped one and reports the tab to the listener.
 * onClick then stores the tab in selectedMenuTab and recolors the icons only if the tab changed.
 * changeIconColor reads selectedMenuTab, so when the host sets the tab from code, setCurrentTab
 * has to run before it.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;

public class TabBar extends FrameLayout implements View.OnClickListener {

    private LinearLayout llMenuMail;
    private LinearLayout llMenuFuture;
    private LinearLayout llMenuContact;
    private LinearLayout llMenuMine;
    private ImageView mIvMenuMail;
    private ImageView mIvMenuFuture;
    private ImageView mIvMenuContact;
    private ImageView mIvMenuMine;
    private TextView mLabelView;
    private OnTabItemSelectedListener onTabItemSelectedListener;
    /**
     * Tab whose icon carries the theme color. It is null until setCurrentTab or a tap sets it, and
     * changeIconColor treats null the same as MINE.
     */
    private MenuTab selectedMenuTab;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children to the bar, so the
        // lookups below search this view's own children.
        View mView = LayoutInflater.from(context).inflate(R.layout.base_tab_bar_layout, this);
        llMenuMail = mView.findViewById(R.id.ll_menu_mail_page);
        llMenuFuture = mView.findViewById(R.id.ll_menu_future);
        llMenuContact = mView.findViewById(R.id.ll_menu_contact);
        llMenuMine = mView.findViewById(R.id.ll_menu_mine);
        mIvMenuMail = mView.findViewById(R.id.iv_menu_mail);
        mIvMenuFuture = mView.findViewById(R.id.iv_menu_future);
        mIvMenuContact = mView.findViewById(R.id.iv_menu_contact);
        mIvMenuMine = mView.findViewById(R.id.iv_menu_mine);
        mLabelView = mView.findViewById(R.id.tv_label_circle);
        // All four areas share this view's onClick, which tells them apart by view id.
        llMenuMail.setOnClickListener(this);
        llMenuFuture.setOnClickListener(this);
        llMenuContact.setOnClickListener(this);
        llMenuMine.setOnClickListener(this);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the badge keeps its layout space and the other
     * children do not shift.
     */
    public void showLabel(boolean isShow){
        if(isShow){
            mLabelView.setVisibility(View.VISIBLE);
        }else {
            mLabelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only records the tab. Activated states and icon colors stay as they are until selectTab or
     * changeIconColor runs.
     */
    public void setCurrentTab(MenuTab menuTab){
        this.selectedMenuTab = menuTab;
    }

    /**
     * 改变图标颜色
     */
    public void changeIconColor(){
        // The theme color is read on every call, so calling again after a skin change repaints the
        // selected icon in the new color. Example: with FUTURE selected, the future icon takes the
        // theme color and the other three take the fixed color.
        int currentSkinThemeMainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        int color = Color.parseColor("#111112");
        if (selectedMenuTab == MenuTab.MAIL) {
            ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, mIvMenuMail);
            ChangeSkinManager.getInstance().changeImageColor(color, mIvMenuFuture, mIvMenuContact, mIvMenuMine);
        }
        else if(selectedMenuTab == MenuTab.FUTURE) {
            ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, mIvMenuFuture);
            ChangeSkinManager.getInstance().changeImageColor(color, mIvMenuMail, mIvMenuContact, mIvMenuMine);
        }
        else if(selectedMenuTab == MenuTab.DISCOVERY) {
            ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, mIvMenuContact);
            ChangeSkinManager.getInstance().changeImageColor(color, mIvMenuMail, mIvMenuFuture, mIvMenuMine);
        }else {
            ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, mIvMenuMine);
            ChangeSkinManager.getInstance().changeImageColor(color, mIvMenuMail, mIvMenuFuture, mIvMenuContact);
        }
    }

    @Override
    public void onClick(View view) {
        // selectTab runs on every tap, so the listener is told even when the tapped tab is already
        // selected.
        int vId = view.getId();
        if(vId == R.id.ll_menu_mail_page){
            selectTab(MenuTab.MAIL);
            // selectTab does not touch selectedMenuTab, so this compares against the tab selected
            // before the tap. Re-tapping mail or future gives haptic feedback even when the system
            // setting turns it off, while tapping a new tab recolors the icons.
            if(selectedMenuTab == MenuTab.MAIL){
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }else {
                selectedMenuTab = MenuTab.MAIL;
                changeIconColor();
            }
        }else if(vId == R.id.ll_menu_future){
            selectTab(MenuTab.FUTURE);
            if(selectedMenuTab == MenuTab.FUTURE){
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }else {
                selectedMenuTab = MenuTab.FUTURE;
                changeIconColor();
            }
        }else if(vId == R.id.ll_menu_contact){
            selectTab(MenuTab.DISCOVERY);
            // Re-tapping discovery or mine does nothing beyond what selectTab already did.
            if(selectedMenuTab != MenuTab.DISCOVERY){
                selectedMenuTab = MenuTab.DISCOVERY;
                changeIconColor();
            }
        }else if(vId == R.id.ll_menu_mine){
            selectTab(MenuTab.MINE);
            if(selectedMenuTab != MenuTab.MINE){
                selectedMenuTab = MenuTab.MINE;
                changeIconColor();
            }
        }
    }

    /**
     * Public so the host can pick a tab from code. It sets only the activated state and fires the
     * listener, leaving selectedMenuTab and the icon colors unchanged.
     */
    public void selectTab(MenuTab menuTab) {
        // Clearing first keeps exactly one area activated.
        unCheckedAll();
        switch (menuTab){
            case MAIL:
                llMenuMail.setActivated(true);
                break;
            case FUTURE:
                llMenuFuture.setActivated(true);
                break;
            case DISCOVERY:
                llMenuContact.setActivated(true);
                break;
            case MINE:
                llMenuMine.setActivated(true);
                break;
            default:
                break;
        }

        if(onTabItemSelectedListener != null){
            onTabItemSelectedListener.onTabItemSelected(menuTab);
        }
    }

    private void unCheckedAll() {
        llMenuMail.setActivated(false);
        llMenuFuture.setActivated(false);
        llMenuContact.setActivated(false);
        llMenuMine.setActivated(false);
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener onTabItemSelectedListener){
        this.onTabItemSelectedListener = onTabItemSelectedListener;
    }

    /**
     * Called from selectTab with the chosen tab, for taps and for calls from code alike.
     */
    public interface OnTabItemSelectedListener{
        void onTabItemSelected(MenuTab menuTab);
    }

    public enum MenuTab {
        MAIL,
        FUTURE,
        DISCOVERY,
        MINE,
    }
}
