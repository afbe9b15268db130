/*
 * Supplies a ViewPager with four onboarding pages, each an inflated layout showing one drawable
 * from a fixed array. Every page view is built once in the constructor and cached in a list. The
 * pager's instantiateItem and destroyItem then only attach and detach those same views by
 * position. The view itself serves as the page key matched in isViewFromObject.
 */
package com.melletix.k9.ui.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melletix.k9.ui.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * One prebuilt view per entry of guidImages, kept in the same order, so its size equals
     * getCount.
     */
    private List<View> viewList;
    private Context context;
    /**
     * The order of this array fixes the page order, and each entry adds one page.
     */
    private int[] guidImages = new int[]{
            R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3, R.drawable.ic_guide_4
    };

    public GuidePagerAdapter(Context context) {
        this.context = context;
        viewList = new ArrayList<>();
        for (int i = 0; i < guidImages.length; i++) {
            viewList.add(generateGuideView(context, i));
        }
    }

    private View generateGuideView(Context context, int index) {
        // Inflated with a null parent so the view is not attached yet; the pager attaches it later
        // in instantiateItem.
        View view = LayoutInflater.from(context).inflate(R.layout.guide_new_layout, null);
        ImageView ivGuideImage = view.findViewById(R.id.ivGuideImage);
        ivGuideImage.setImageResource(guidImages[index]);
        return view;
    }

    @Override
    public int getCount() {
        return guidImages.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the cached view rather than the passed object; the two are the same because
        // instantiateItem returns the view itself.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(viewList.get(position));
        // Returning the view as the key is what lets isViewFromObject use a plain identity check.
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
