/*
 * Shows a swipeable gallery of photos starting at a chosen one. launch packs a list of PhotoBean
 * and a start index into the Intent under the keys "photos" and "position". onCreate reads them
 * back through initData, gives the list to a PagerAdapter and moves the ViewPager to that index.
 * The adapter creates one ImageView per page, loads its uri with Glide using full disk caching,
 * and removes the view when the pager drops the page.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melletix.k9.mail.store.http.PhotoBean;
import com.melletix.k9.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends K9Activity {
    private ViewPager mViewPager;
    private PhotoPreviewAdapter mAdapter;
    /**
     * The adapter is given this same list, so it must be filled before setAdapter runs.
     */
    private List<PhotoBean> photoBeans = new ArrayList<>();
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // Must run before the adapter is attached and setCurrentItem is called, because both
        // depend on photoBeans and currentPosition.
        initData();
        this.mViewPager = findViewById(R.id.view_pager);
        this.mAdapter = new PhotoPreviewAdapter(this, photoBeans);
        this.mViewPager.setAdapter(mAdapter);
        this.mViewPager.setCurrentItem(currentPosition);

        initListeners();
    }

    private void initData() {
        // If the "photos" extra is missing, getSerializableExtra returns null and addAll throws
        // NullPointerException, so callers are expected to start this screen through launch.
        List<PhotoBean> list = (List<PhotoBean>) getIntent().getSerializableExtra("photos");
        photoBeans.addAll(list);

        // Without a position extra the gallery opens at the first photo.
        currentPosition = getIntent().getIntExtra("position" ,0);
    }

    public static void launch(Activity context, ArrayList<PhotoBean> photoBeans, int index) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        // The ArrayList parameter type lets the list travel through putExtra's Serializable
        // overload; initData reads it back under the same key.
        intent.putExtra("photos", photoBeans);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    private void initListeners() {
    }


    /**
     * 相册的Adapter
     */
    static class PhotoPreviewAdapter extends PagerAdapter {
        private Context context;
        private List<PhotoBean> photoBeans;

        public PhotoPreviewAdapter(Context context, List<PhotoBean> photoBeans) {
            this.context = context;
            this.photoBeans = photoBeans;
        }

        @Override
        public int getCount() {
            return photoBeans.size();
        }

        // 判断页面视图是否与instantiateItem返回的对象对应
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the ImageView itself, so plain identity comparison is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);

            // The position comes from the pager and indexes photoBeans directly, in the range 0 to
            // getCount() - 1.
            Glide.with(context).load(photoBeans.get(position).uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same ImageView that instantiateItem added and returned for this
            // position.
            container.removeView((View) object);
        }
    }
}
