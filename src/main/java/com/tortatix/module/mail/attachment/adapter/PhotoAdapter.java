/*
 * Binds photo picker cells. Ordinary items load their uri through Glide, centre-cropped with full
 * disk caching, and show a tinted check icon plus a mask when checked. An item with cameraFlag
 * skips that binding and shows the camera entry layout.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.PhotoBean;
import com.tortatix.module.mail.R;

import java.util.List;

public class PhotoAdapter extends BaseQuickAdapter<PhotoBean, BaseViewHolder> {

	public PhotoAdapter(int layoutResId, List<PhotoBean> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, PhotoBean item) {

		if (!item.cameraFlag) {
			ImageView iv = holder.findView(R.id.iv_photo);
			Glide.with(getContext()).load(item.uri).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(iv);
            holder.setImageResource(R.id.iv_check, item.isChecked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
            // The mask is hidden for unchecked items and shown for checked ones.
            holder.setGone(R.id.view_mask, !item.isChecked);

            ImageView ivCheck = holder.getView(R.id.iv_check);
            int drawableColor = (item.isChecked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
            ChangeSkinManager.getInstance().changeImageColor(drawableColor, ivCheck);
		}

		// Set on every bind so a recycled cell switches the camera layout on or off to match its
		// current item.
		holder.setVisible(R.id.ll_camera, item.cameraFlag);
	}
}
