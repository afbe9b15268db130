/*
 * Shows the compose screen's attachment list as rows giving each attachment's name, readable size
 * and either a Glide thumbnail for image types or an icon picked from name and content type. Each
 * row's child views are found once and kept in an ItemViewTag stored as the row's tag, so recycled
 * rows skip the lookups. The adapter keeps the caller's list reference, so the remove button
 * changes that same list and then asks the view to refresh.
 */
package com.melletix.k9.activity.compose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melletix.k9.activity.DeviceUtils;
import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.FileUtil;

import java.io.File;
import java.util.List;

public class ComposeAttachmentAdapter extends BaseAdapter {
	private List<Attachment> mAttachmentList;
	private LayoutInflater mInflater;
	private Context mContext;

	public ComposeAttachmentAdapter(Context context, List<Attachment> attachmentList) {
		this.mAttachmentList = attachmentList;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mAttachmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAttachmentList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is just the position, so ids shift after an item is removed.
		return id;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.compose_message_attachment_item, parent, false);

			viewTag = new ItemViewTag((ImageView) convertView
					.findViewById(R.id.attachment_icon), (TextView) convertView
					.findViewById(R.id.attachment_name), (TextView) convertView
					.findViewById(R.id.attachment_info), convertView.findViewById(R.id.attachment_remove));
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		Attachment currentAttachment = mAttachmentList.get(position);

		viewTag.mName.setText(currentAttachment.getName());

		viewTag.mSize.setText(FileUtil.readableFileSize(currentAttachment.getSize()));

		if (currentAttachment.isImageType()) {
			// Loads straight from the attachment's local file without writing to Glide's disk
			// cache; if decoding fails the photo icon shows instead.
			Glide
					.with(mContext)
					.load(new File(currentAttachment.getFileName()))
					.error(R.drawable.file_icon_photo)
					.fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(viewTag.mIcon);

		} else {
			int iconId = FileUtil.getFileIconResID(
					currentAttachment.getName(), currentAttachment.getContentType());
			viewTag.mIcon.setImageResource(iconId);
		}

		// The listener is set again on every bind because a recycled row still holds the one for
		// its former position; notifyDataSetChanged rebinds visible rows so the captured positions
		// stay current.
		viewTag.mRemoveButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				mAttachmentList.remove(position);
				notifyDataSetChanged();
			}
		});

		resetImageLayout(viewTag.mIcon);

		return convertView;
	}

	// Sizes the icon to a square of half the display width.
	private void resetImageLayout(ImageView imgView) {
		// Integer math then a 5 pixel margin, e.g. a 1080 wide display gives 1080 / 2 - 5 = 535.
		int windowWidth = DeviceUtils.getDisplayWidth(mContext) / 2 - 5;

		ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
		layoutParams.width = windowWidth;
		layoutParams.height = windowWidth;
		imgView.setLayoutParams(layoutParams);
		imgView.setMaxWidth(windowWidth);
		imgView.setMaxHeight(windowWidth);
	}

	/**
	 * Holds one row's child views so a recycled row can be refilled without searching its layout
	 * again.
	 */
	class ItemViewTag {
		protected TextView mName;
		protected ImageView mIcon;
		protected TextView mSize;
		protected View mRemoveButton;

		public ItemViewTag(ImageView icon, TextView name, TextView size, View btnRemove) {
			this.mName = name;
			this.mIcon = icon;
			this.mSize = size;
			this.mRemoveButton = btnRemove;
		}
	}
}
