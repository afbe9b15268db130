/*
 * Supplies a ViewPager with four guide pages, each an inflated layout whose image view shows one
 * drawable from guidImages. Every page view is built once in the constructor and kept in viewList
 * by index. instantiateItem attaches the cached view for a position and returns that view as the
 * page key, and destroyItem detaches the same view, so pages are reused rather than re-inflated.
 */
package com.tortatix.module.user.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tortatix.module.user.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private Context context;
    private int[] guidImages = new int[]{
            R.drawable.ic_guide_1,
            R.drawable.ic_guide_2,
            R.drawable.ic_guide_3,
            R.drawable.ic_guide_4
    };
    private List<View> viewList;

    public GuidePagerAdapter(Context context) {
        this.context = context;
        this.viewList = new ArrayList<>();
        for (int i = 0; i < guidImages.length; i++) {
            viewList.add(this.generateGuideView(context, i));
        }
    }

    /**
     * Inflates with no parent so the view stays detached until instantiateItem adds it to the
     * pager; index must lie within guidImages.
     */
    private View generateGuideView(Context context, int index) {
        View parent = LayoutInflater.from(context).inflate(R.layout.user_guide_new_layout,
                null);
        ImageView imageView = parent.findViewById(R.id.ivGuideImage);
        imageView.setImageResource(guidImages[index]);
        return parent;
    }

    @Override
    public int getCount() {
        return guidImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            @NonNull Object object) {
        container.removeView(viewList.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }
}
