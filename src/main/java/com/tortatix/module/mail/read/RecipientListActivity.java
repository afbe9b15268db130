/*
 * Shows a mail task's recipients on two swipeable tabs: completed and not completed. initData
 * reads the status list from the Intent and splits it by status. initView builds one fragment per
 * part, a ViewPager adapter, and a MagicIndicator tab strip bound to the pager. Status 1 counts as
 * completed and 0 as not completed. Any other value appears in neither tab and neither title
 * count.
 */
package com.tortatix.module.mail.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.TaskStatusResult.ReceiverStatus;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.widget.CustomToolbar;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.adapter.ViewPagerAdapter;
import com.tortatix.module.mail.read.view.CompletedRecipientFragment;
import com.tortatix.module.mail.read.view.UnCompleteRecipientFragment;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * @Description: 收件人列表
 * ====================================================
 */

public class RecipientListActivity extends BaseActivity {
    /**
     * Intent extra key for the status list. The same key is reused in each fragment's argument
     * bundle.
     */
    public static final String K_RECIPIENT_LIST = "k_recipient_list";

    private CustomToolbar toolbar;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    /**
     * Parallel lists, both filled once by initTab: entry i of titles labels page i of fragments.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private CommonNavigator commonNavigator;

    private ArrayList<ReceiverStatus> mReceiverStatusList;
    /**
     * The two parts of mReceiverStatusList by status, filled by handleRecipientStatusList and
     * handed to the fragments. Both stay empty when the Intent carries no list.
     */
    private ArrayList<ReceiverStatus> mCompleteList = new ArrayList<>();
    private ArrayList<ReceiverStatus> mUnCompleteList = new ArrayList<>();

    private ViewPagerAdapter adapter;

    public static void launch(Activity activity, ArrayList<ReceiverStatus> recipientStatusList) {
        Intent intent = new Intent(activity, RecipientListActivity.class);
        intent.putParcelableArrayListExtra(K_RECIPIENT_LIST, recipientStatusList);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_recipient_list_layout;
    }

    /**
     * On each resume, re-applies the current skin's status bar colours, the toolbar title and back
     * icon colour, and the toolbar background. toolbar must already have been found by initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ChangeSkinManager.getInstance().setStatusColors(this);
        int color = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        toolbar.setTitleColor(color);
        toolbar.setLeftImageColor(color);
        int resId = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor();
        toolbar.setRootDrawable(resId);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This fills mCompleteList and mUnCompleteList, which initTab hands to the fragments, so
        // it has to run before initTab.
        mReceiverStatusList = getIntent().getParcelableArrayListExtra(K_RECIPIENT_LIST);
        handleRecipientStatusList();
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.custom_toolbar);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"));
        initTab();
    }

    private void handleRecipientStatusList() {
        if (mReceiverStatusList == null || mReceiverStatusList.isEmpty()) return;
        // Both lists are cleared first, so a repeated call does not duplicate entries.
        mCompleteList.clear();
        mUnCompleteList.clear();
        for (ReceiverStatus status : mReceiverStatusList) {
            // For statuses [1, 0, 1, 2], two go to completed and one to not completed, and the 2
            // is dropped.
            if (status.status == 1) {//已完成
                mCompleteList.add(status);
            } else if (status.status == 0) {//未完成
                mUnCompleteList.add(status);
            }
        }
    }

    private void initTab() {
        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList(K_RECIPIENT_LIST, mCompleteList);
        CompletedRecipientFragment completedRecipientFragment = new CompletedRecipientFragment();
        completedRecipientFragment.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putParcelableArrayList(K_RECIPIENT_LIST, mUnCompleteList);
        UnCompleteRecipientFragment unCompleteRecipientFragment = new UnCompleteRecipientFragment();
        unCompleteRecipientFragment.setArguments(bundle2);

        // Fragments and titles are appended in the same order, so page 0 is completed and page 1
        // is not completed.
        fragments.add(completedRecipientFragment);
        fragments.add(unCompleteRecipientFragment);

        // Counts are recomputed from the full list. For [1, 0, 1, 2] the titles read "2人已完成" and
        // "1人未完成".
        titles.add(getCount(true) + "人已完成");
        titles.add(getCount(false) + "人未完成");

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the navigator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(commonNavigatorAdapter);

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Counts statuses equal to 1 (completed) or 0 (not completed) in the full list, skipping null
     * entries. Returns 0 when no list was passed. With no null entries, the result equals the size
     * of mCompleteList or mUnCompleteList.
     */
    private int getCount(boolean isCompleteList) {
        if (mReceiverStatusList == null) {
            return 0;
        }
        int count = 0;
        for (ReceiverStatus receiverStatus : mReceiverStatusList) {
            if (isCompleteList) {
                if (receiverStatus != null && receiverStatus.status == 1) {
                    count++;
                }
            } else {
                if (receiverStatus != null && receiverStatus.status == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Makes one title view per entry in titles and a single line indicator. It reads titles when
     * called, so titles must be filled before the navigator is attached.
     */
    private CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int i) {
            // The title colour moves between the normal and selected colours as the pager scrolls,
            // and clicking a title jumps the pager to its page.
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#454951"));
            colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FF111112"));
            colorTransitionPagerTitleView.setText(titles.get(i));
            colorTransitionPagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(i));
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY keeps the line at the set 24dp width, with 1.5dp rounded ends. The line
            // uses the skin's main colour as read when the indicator is created.
            indicator.setLineWidth(SizeUtil.dip2px(context, 24));
            indicator.setRoundRadius(SizeUtil.dip2px(context, 1.5f));
            indicator.setColors(ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor());
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };
}
