/*
 * Builds a bottom bar of four tabs and keeps it in step with a pager of fragments. A tab click
 * marks that tab and moves the pager to its index. A swipe reaches the same tab through the
 * page-change listener. Both paths go through selectTab, which also notifies an optional listener.
 * The pager has no adapter until init supplies the fragment manager and list, whose order must
 * match MAIL, FUTURE, CONTACT and MINE at indices 0 to 3.
 */
package com.melletix.k9.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.BaseFragment;

import java.util.List;

public class CustomBottomTabWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Declaration order matches pager positions 0 to 3 as used in onPageSelected and onClick.
     */
    public enum MenuTab {
        MAIL, FUTURE, CONTACT, MINE
    }

    private FragmentManager mFragmentManager;
    private List<BaseFragment> mFragmentList;
    private TabPagerAdapter mAdapter;

    LinearLayout llMenuMail;
    LinearLayout llMenuFuture;
    LinearLayout llMenuContact;
    LinearLayout llMenuMine;
    private View tabLine;
    LinearLayout llTabContainer;
    NoAnimationViewPager viewPager;

    private OnTabItemSelectedListener onTabItemSelectedListener;

    public CustomBottomTabWidget(Context context) {
        this(context, null);
    }

    public CustomBottomTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every tab container routes its click to onClick. MAIL is marked at the end, but no listener
     * can be set yet, so no callback fires here.
     */
    public CustomBottomTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context, R.layout.widget_custom_bottom_tab, this);
        llMenuMail = rootView.findViewById(R.id.ll_menu_mail_page);
        llMenuMail.setOnClickListener(this);
        llMenuFuture = rootView.findViewById(R.id.ll_menu_future);
        llMenuFuture.setOnClickListener(this);
        llMenuContact = rootView.findViewById(R.id.ll_menu_contact);
        llMenuContact.setOnClickListener(this);
        llMenuMine = rootView.findViewById(R.id.ll_menu_mine);
        llMenuMine.setOnClickListener(this);
        tabLine = rootView.findViewById(R.id.tabLine);
        llTabContainer = rootView.findViewById(R.id.ll_tab_container);
        viewPager = rootView.findViewById(R.id.vp_tab_widget);
        // A limit of 4 keeps all four pages alive while the user moves between tabs.
        viewPager.setOffscreenPageLimit(4);
        selectTab(MenuTab.MAIL);
    }

    /**
     * Call this once after construction, because until then the pager has no adapter and tab
     * clicks change only the highlight.
     */
    public void init(FragmentManager fragmentManager, List<BaseFragment> fragmentList) {
        this.mFragmentManager = fragmentManager;
        this.mFragmentList = fragmentList;
        initViewPager();
    }

    /**
     * Hides or shows the tab row and its divider together; GONE also frees their layout space for
     * the pager.
     */
    public void showTabBar(boolean isShow) {
        if (isShow) {
            llTabContainer.setVisibility(VISIBLE);
            tabLine.setVisibility(VISIBLE);
        } else {
            llTabContainer.setVisibility(GONE);
            tabLine.setVisibility(GONE);
        }
    }

    private void initViewPager() {
        mAdapter = new TabPagerAdapter(mFragmentManager, mFragmentList);
        viewPager.setAdapter(mAdapter);
        // Keeps the highlighted tab in step with swipes; without this a swipe would move the page
        // but leave the old tab marked.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectTab(MenuTab.MAIL);
                        break;
                    case 1:
                        selectTab(MenuTab.FUTURE);
                        break;
                    case 2:
                        selectTab(MenuTab.CONTACT);
                        break;
                    case 3:
                        selectTab(MenuTab.MINE);
                        break;
                    // Any index past 3, such as a fifth fragment at position 4, highlights MAIL.
                    default:
                        selectTab(MenuTab.MAIL);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Changes only the highlight and the callback, never the pager page, so callers outside
     * onClick must move the pager themselves.
     */
    public void selectTab(MenuTab tab) {
        // Clearing first keeps exactly one of the four tabs activated.
        unCheckedAll();
        switch (tab) {
            case MAIL:
                llMenuMail.setActivated(true);
                break;
            case FUTURE:
                llMenuFuture.setActivated(true);
                break;
            case CONTACT:
                llMenuContact.setActivated(true);
                break;
            case MINE:
                llMenuMine.setActivated(true);
                break;
        }

        if (onTabItemSelectedListener != null) {
            onTabItemSelectedListener.onTabItemSelected(tab);
        }
    }

    private void unCheckedAll() {
        llMenuMail.setActivated(false);
        llMenuFuture.setActivated(false);
        llMenuContact.setActivated(false);
        llMenuMine.setActivated(false);
    }

    @Override
    public void onClick(View v) {
        // A click on MINE marks it, then setCurrentItem(3) triggers onPageSelected(3) if the page
        // changed, so the listener hears MINE twice.
        int i = v.getId();
        if (i == R.id.ll_menu_mail_page) {
            selectTab(MenuTab.MAIL);
            viewPager.setCurrentItem(0);
        } else if (i == R.id.ll_menu_future) {
            selectTab(MenuTab.FUTURE);
            viewPager.setCurrentItem(1);
        } else if (i == R.id.ll_menu_contact) {
            selectTab(MenuTab.CONTACT);
            viewPager.setCurrentItem(2);
        } else if (i == R.id.ll_menu_mine) {
            selectTab(MenuTab.MINE);
            viewPager.setCurrentItem(3);
        }
    }

    /**
     * Passing null stops callbacks, since selectTab checks for null before each notification.
     */
    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        this.onTabItemSelectedListener = listener;
    }

    public interface OnTabItemSelectedListener {
        void onTabItemSelected(MenuTab tab);
    }
}
