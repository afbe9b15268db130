/*
 * Supplies a ViewPager with slogan pages built once in the constructor from two parallel arrays,
 * one drawable and one text per page; there is one page. The cached views are attached and
 * detached by position in instantiateItem and destroyItem. Each view is its own page key.
 */
package com.melletix.k9.ui.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melletix.k9.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> viewList;
    /**
     * Parallel to guideSlogan: index i of the slogans captions image i. The loop and getCount
     * follow this array, so guideSlogan needs at least as many entries or the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] guidImages = new int[]{R.drawable.guide_image_1};
    private String[] guideSlogan = new String[]{"新商业 新邮箱"};

    public ViewPagerAdapter(Context context) {
        viewList = new ArrayList<>();
        for (int i = 0; i < guidImages.length; i++) {
            viewList.add(generateGuideView(context, guidImages[i], guideSlogan[i]));
        }
    }

    private View generateGuideView(Context context, int guideImage, String slogan) {
        // A null parent defers attachment to instantiateItem.
        View view = LayoutInflater.from(context).inflate(R.layout.guide_layout, null);
        TextView tvSlogan = view.findViewById(R.id.tvSlogan);
        ImageView ivGuideImage = view.findViewById(R.id.ivGuideImage);
        ivGuideImage.setImageResource(guideImage);
        tvSlogan.setText(slogan);
        return view;
    }

    @Override
    public int getCount() {
        return guidImages.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cached view equals the passed object, since instantiateItem returns that same view.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(viewList.get(position));
        // Returning the view itself is what makes the identity check in isViewFromObject work.
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
