/*
 * Supplies one ViewPager page per AttachmentBean. If the attachment's file exists locally, the
 * page gets a draggable photo view whose tap, fade and drag-exit call back into
 * AttachPreviewActivity. Otherwise the page shows a progress layout with a file-type icon.
 * setPrimaryItem records the page the pager is showing so the activity can read it through
 * getCurrentView, and getItemPosition makes notifyDataSetChanged rebuild every page.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.widget.DragPhotoView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.AttachPreviewActivity;

import java.io.File;
import java.util.List;

/**
 * 附件预览页ViewPage适配器
 */
public class AttachPreviewAdapter extends PagerAdapter {
	
	private AttachPreviewActivity activity;
	private List<AttachmentBean> data;
    /**
     * Page last passed to setPrimaryItem; it is null until the pager first sets a primary item.
     */
    private View mCurrentView;

	public AttachPreviewAdapter(AttachPreviewActivity activity, List<AttachmentBean> data) {
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);

	}


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this as the shown page changes, so this field tracks the visible page.
        mCurrentView = (View)object;
    }

    public View getCurrentView() {
	    return mCurrentView;
    }

	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

	    Log.w("tag", "=====>instantiateItem");
        // Inflated with a null parent; the view is added to the container by hand below and
        // returned as the page key, which isViewFromObject compares by identity.
        View view = LayoutInflater.from(activity).inflate(R.layout.base_item_attach_preview, null);
        FrameLayout progressLayout = view.findViewById(R.id.progress_layout);


        AttachmentBean attachment = data.get(position);
        // Existence is checked only when the page is built, so a file that arrives later shows
        // only after notifyDataSetChanged recreates the page.
        boolean fileExist = AttachmentUtils.fileExist(activity, attachment);

        if (fileExist) {
            progressLayout.setVisibility(View.GONE);
            DragPhotoView photoView = view.findViewById(R.id.photo_view);
            photoView.setOnViewTapListener((view1, x, y) -> activity.switchOperateLayout());

            // Vertical drag is capped at 700 dp, converted to pixels for the device density.
            photoView.setMaxTranslateY(DensityUtil.dip2px(activity, 700));
            photoView.setOnAlphaUpdateListener(alpha -> activity.updateViewAlpha(alpha));

            // Dragging far enough to exit hides the photo and finishes the whole activity.
            photoView.setOnExitListener((view1, tranX, tranY, pivotX, pivotY) -> {
                photoView.setVisibility(View.GONE);
                activity.finish();
            });

            // A non-empty localUri takes priority over the file path built from the bean by
            // AttachmentUtils.
            if (!TextUtils.isEmpty(attachment.localUri)) {
                Glide.with(activity).load(attachment.localUri).into(photoView);
            } else {
                File file = AttachmentUtils.makeAttachmentBeanFile(activity, attachment);
                Glide.with(activity).load(file.getAbsolutePath()).into(photoView);
            }
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            ivIcon.setImageResource(FileUtil.getFileIconResID(attachment.name, attachment.contentType));

        }

        container.addView(view);

        return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and re-instantiate every page on
		// notifyDataSetChanged, so pages pick up changed download state.
		return POSITION_NONE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
