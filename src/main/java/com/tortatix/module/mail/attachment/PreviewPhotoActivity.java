/*
 * Pager for previewing photos, where the user checks or unchecks each one and returns the checked
 * URIs. initData wraps each incoming URI in a PhotoBean and pre-checks the photo at the start
 * index. initView wires the pager, the check box and the finish button around that shared mData
 * list. Every page change or toggle repaints the check box and recounts the finish label. The
 * finish button returns the checked URIs with RESULT_OK, and the operate bar is toggled by a
 * SwitchOperateEvent through RxBus.
 */
package com.tortatix.module.mail.attachment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.event.SwitchOperateEvent;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.PhotoBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.adapter.PreviewPhotoAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面
 */
public class PreviewPhotoActivity extends BaseActivity {

    private RelativeLayout mOperateLayout;
    private TextView mBackView;
    private TextView mCountView;
    private ImageView mCheckView;
    private TextView mFinishView;
    private ViewPager mViewPager;

    private View view;

    private PreviewPhotoAdapter mPhotoAdapter;
    /**
     * Single source of truth for check state. The adapter, the check box and the finish count all
     * read these beans.
     */
    private List<PhotoBean> mData = new ArrayList<>();

    private int currentIndex;
    private boolean showFlag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        currentIndex = getIntent().getIntExtra("msg_photo_position", 0);
        ArrayList<String> uris = getIntent().getStringArrayListExtra("msg_photo_uri_list");
        // The URI list and the start index are expected in the Intent, with the index in range.
        // With three URIs and index 1, only the second photo starts checked.
        for (String uri : uris) {
            mData.add(new PhotoBean(uri, false));
        }
        mData.get(currentIndex).isChecked = true;
    }

    @Override
    protected void initView() {
        view = findViewById(R.id.view);
        mOperateLayout = findViewById(R.id.operate_layout);
        mBackView = findViewById(R.id.tv_back);
        mCountView = findViewById(R.id.tv_count);
        mCheckView = findViewById(R.id.iv_check);
        mFinishView = findViewById(R.id.tv_finish);
        mViewPager = findViewById(R.id.view_pager);

        mBackView.setOnClickListener(v -> finish());

        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends checked URIs in input order as a Serializable list. The back view finishes
                // without setting a result here.
                intent.putExtra("msg_photo_uri", (Serializable) getCheckedUris());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the photo on the current page, then repaints through
                // switchCheckView.
                PhotoBean bean = mData.get(currentIndex);
                bean.isChecked = !bean.isChecked;
                switchCheckView(currentIndex);
            }
        });

        mPhotoAdapter = new PreviewPhotoAdapter(this, mData);
        mViewPager.setAdapter(mPhotoAdapter);
        mViewPager.setCurrentItem(currentIndex);
        // Paints the initial check state. onPageSelected does not fire for the start page.
        switchCheckView(currentIndex);
        setCountView();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setCountView();
                switchCheckView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }

    /**
     * Keeps mData order. An empty list is returned when nothing is checked.
     */
    public List<String> getCheckedUris() {
        List<String> uris = new ArrayList<>();
        for (PhotoBean bean : mData) {
            if (bean.isChecked) {
                uris.add(bean.uri);
            }
        }
        return uris;
    }

    private void setCountView() {
        mCountView.setText((currentIndex + 1) + "/" + mData.size());
    }

    private void switchCheckView(int position) {
        int mainColor;
        // A checked photo gets the skin's main color and the selected icon. An unchecked one gets
        // a fixed grey and the plain icon. The chosen color then tints the icon.
        if (mData.get(position).isChecked) {
            mainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            mCheckView.setImageResource(R.drawable.ic_file_checkbox_selected);
        } else {
            mainColor =  Color.parseColor("#BCBDC3");
            mCheckView.setImageResource(R.drawable.ic_file_checkbox);
        }
        ChangeSkinManager.getInstance().changeImageColor(mainColor, mCheckView);
        // The finish label is recounted here because every change of check state passes through
        // this method.
        setFinishView();
    }

    private void setFinishView() {
        // Counts across all pages, not only the visible one. With two of five checked, the label
        // reads "完成(2)".
        int count = 0;
        for (PhotoBean bean : mData) {
            if (bean.isChecked) {
                count++;
            }
        }
        mFinishView.setText("完成(" + count + ")");
    }

    /**
     * RxBus calls this for each SwitchOperateEvent. Each event flips the operate bar's visibility,
     * which starts visible.
     */
    @Subscribe
    public void switchOperateLayout(SwitchOperateEvent event) {
        showFlag = !showFlag;
        mOperateLayout.setVisibility(showFlag ? View.VISIBLE : View.GONE);
    }
}
