/*
 * Shows recipients from the intent in two tabs, completed and not completed. onCreate runs
 * initData, initView and initTab in that order. The list is split by status, the toolbar is wired,
 * then each split list goes to its fragment through arguments and the tab titles carry the counts.
 * A MagicIndicator navigator is then bound to the ViewPager. initTab reads the split lists, so it
 * must follow initData.
 */
package com.melletix.k9.ui.read.recipient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.baselib.util.SizeUtil;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.mail.store.http.TaskStatusResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.adapter.ViewPagerAdapter;
import com.melletix.k9.ui.widget.CustomToolbar;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class RecipientListActivity extends K9Activity {
    /**
     * Key for both the intent extra and the fragments' argument bundles; the fragments read the
     * same literal.
     */
    public static final String K_RECIPIENT_LIST = "k_recipient_list";
    private CustomToolbar toolbar;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private ViewPagerAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>(); //标签名
    private CommonNavigator commonNavigator;

    private ArrayList<TaskStatusResult.ReceiverStatus> mReceiverStatusList;
    private ArrayList<TaskStatusResult.ReceiverStatus> mCompleteList = new ArrayList<>();
    private ArrayList<TaskStatusResult.ReceiverStatus> mUnCompleteList = new ArrayList<>();


    /**
     * The list travels as a parcelable extra and is read back in initData.
     */
    public static void lanuch(Activity activity, ArrayList<TaskStatusResult.ReceiverStatus> recipientList) {
        Intent intent = new Intent(activity, RecipientListActivity.class);
        intent.putParcelableArrayListExtra(K_RECIPIENT_LIST, recipientList);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_recipient_list_layout);

        initData();
        initView();
        initTab();
    }

    private void initData() {

        mReceiverStatusList = getIntent().getParcelableArrayListExtra(K_RECIPIENT_LIST);

        handleRecipientStatusList();
    }

    /**
     * 把状态转换成不同的列表
     */
    private void handleRecipientStatusList() {
        // With a null or empty list both split lists stay empty, so both tabs show no rows.
        if (mReceiverStatusList == null || mReceiverStatusList.isEmpty()) {
            return;
        }

        mCompleteList.clear();
        mUnCompleteList.clear();
        for (TaskStatusResult.ReceiverStatus receiverStatus : mReceiverStatusList) {
            // Example: statuses 1, 0, 1, 2 give two completed and one uncompleted; any status
            // other than 0 or 1 lands in neither list.
            if (receiverStatus.status == 1) {
                //已完成
                mCompleteList.add(receiverStatus);
            } else if (receiverStatus.status == 0) {
                //未完成
                mUnCompleteList.add(receiverStatus);
            }
        }
    }

    private void initView() {

        toolbar = findViewById(R.id.custom_toolbar);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);

        // The navigation icon just finishes the activity.
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"));

    }

    private void initTab() {
        Bundle completedBundle = new Bundle();
        // The bundle carries mCompleteList to the fragment, so it must be filled before this runs.
        completedBundle.putParcelableArrayList(K_RECIPIENT_LIST, mCompleteList);
        CompletedRecipientFragment completedRecipientFragment = new CompletedRecipientFragment();
        completedRecipientFragment.setArguments(completedBundle);

        Bundle unCompleteBundle = new Bundle();
        unCompleteBundle.putParcelableArrayList(K_RECIPIENT_LIST, mUnCompleteList);
        UnCompleteRecipientFragment unCompleteRecipientFragment = new UnCompleteRecipientFragment();
        unCompleteRecipientFragment.setArguments(unCompleteBundle);

        // Fragment order must match title order, with index 0 completed and index 1 uncompleted,
        // because a title's position is the pager page it selects.
        fragments.add(completedRecipientFragment);
        fragments.add(unCompleteRecipientFragment);
        // Counts are recomputed from the full list rather than the split lists' sizes. Example:
        // three status-1 and two status-0 entries give titles starting 3 and 2.
        titles.add(getCount(true) + "人已完成");
        titles.add(getCount(false) + "人未完成");

        //初始化适配器
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // The adapter built above is the fragment adapter from ui.adapter, not the onboarding
        // class of the same name.
        viewPager.setAdapter(adapter);

        //设置 tab
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true); //自适应模式
        // This adapter is a field set at construction, and it reads titles, which must be filled
        // before this call.
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        //tab 和 viewpager 绑定
        ViewPagerHelper.bind(magicIndicator, viewPager);


    }

    /**
     * Counts entries with status 1 when isCompleted is true, else status 0; a null list gives 0
     * and null entries are skipped.
     */
    private int getCount(boolean isCompleted) {
        if (mReceiverStatusList == null) {
            return 0;
        }
        int count = 0;
        for (TaskStatusResult.ReceiverStatus receiverStatus : mReceiverStatusList) {
            if (isCompleted) {
                if (receiverStatus == null) {
                    continue;
                }

                if (receiverStatus.status == 1) {
                    //已完成
                    count++;
                }

            } else {
                if (receiverStatus == null) {
                    continue;
                }
                if (receiverStatus.status == 0) {
                    //未完成
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds the tab titles and underline indicator for the navigator; its count follows titles.
     */
    private CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int pos) {
            // The title color blends from normal to selected as the pager scrolls, and a click
            // jumps to the page with the same index.
            ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
            simplePagerTitleView.setNormalColor(Color.parseColor("#454951"));

            simplePagerTitleView.setSelectedColor(Color.parseColor("#FF111112"));
            simplePagerTitleView.setText(titles.get(pos));
            simplePagerTitleView.setOnClickListener(v -> {
                viewPager.setCurrentItem(pos);
            });

            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setLineWidth(SizeUtil.dip2px(context, 24));
            indicator.setRoundRadius(SizeUtil.dip2px(context, 1.5f));
            int lineColor = Color.parseColor("#5124E8");
            indicator.setColors(lineColor);
            // MODE_EXACTLY draws the set line width instead of matching the title width.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);

            return indicator;
        }
    };
}
