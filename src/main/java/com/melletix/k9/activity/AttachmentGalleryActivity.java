/*
 * Shows a list of mail attachments in a horizontal gallery with a "current/total" indicator, and
 * shares the shown image through a share dialog. actionOpenGallery hands the list and start index
 * to the activity through static fields instead of Intent extras. onCreate then builds the adapter
 * from that list and keeps currentPosition in step with the selection. The share button downloads
 * the image at currentPosition with the account's cookie and, once it is a Bitmap, opens the
 * dialog whose entries dispatch to ShareUtils.
 */
package com.melletix.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.adapter.GalleryAdapter;
import com.melletix.k9.ui.dialog.CustomShareDialog;
import com.melletix.k9.ui.dialog.DialogBean;
import com.melletix.k9.ui.utils.FileUtil;
import com.melletix.k9.ui.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentGalleryActivity extends K9Activity {

    /**
     * Set only by actionOpenGallery and read by the adapter, the indicator and the share click;
     * onCreate has no other source for the list.
     */
    private static List<AttachmentViewInfo> mAttachmentList;

    /**
     * Seeded by actionOpenGallery, overwritten on each gallery selection, and read by the share
     * click to pick which attachment to load.
     */
    static int currentPosition;

    GalleryAdapter galleryAdapter;

    public AttachmentGalleryActivity() {
    }

    /**
     * The Intent carries no extras, so both static fields must be set here before the activity's
     * onCreate runs.
     */
    public static void actionOpenGallery(Context context, List<AttachmentViewInfo> list, int position) {
        currentPosition = position;
        mAttachmentList = list;
        Intent intent = new Intent(context, AttachmentGalleryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attachment_gallery);

        final Gallery gallery = findViewById(R.id.gallery);
        final TextView indicator = findViewById(R.id.indicator);
        final View shareButton = findViewById(R.id.share_button);


        galleryAdapter = new GalleryAdapter(this, mAttachmentList);
        gallery.setAdapter(galleryAdapter);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                currentPosition = position;
                // The indicator is 1-based: position 0 in a list of 5 shows "1/5".
                indicator.setText((position + 1) + "/" + mAttachmentList.size());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // do nothing
            }
        });
        // Opens the gallery on the index passed to actionOpenGallery.
        gallery.setSelection(currentPosition);

        shareButton.setOnClickListener((v) -> {
            // The cast requires each attachment's part to be a LocalMessage, whose account
            // supplies the cookie for the request below.
            final LocalMessage part = (LocalMessage) mAttachmentList.get(currentPosition).part;
            // The Cookie header carries the account's cookie set with the image request; Glide
            // decodes the response as a Bitmap and opens the dialog only from onResourceReady, so
            // a failed load shows nothing.
            final GlideUrl glideUrl = new GlideUrl(
                    mAttachmentList.get(currentPosition).getAttachmentURL(), new LazyHeaders.Builder()
                    .addHeader("Cookie", part.getAccount().getCookieSet())
                    .build());
            Glide.with(mContext)
                 .load(glideUrl).asBitmap()
                 .into(new SimpleTarget<Bitmap>() {
                     @Override
                     public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                         showShareDialog(resource);
                     }
                 });
        });
    }

    /**
     * Each DialogBean pairs an id with a label and icon; the click handler switches on the same id
     * strings, so renaming an id here needs the matching case changed too.
     */
    final void showShareDialog(Bitmap bitmap) {
        List<DialogBean> items = new ArrayList<>();
        items.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        items.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        items.add(new DialogBean("weibo", "微博", R.drawable.ic_share_weibo));
        items.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        items.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        CustomShareDialog dialog = new CustomShareDialog(this);
        dialog
                .setData(items)
                .setOnItemClickListener((id) -> {
                    switch (id) {
                        case "weixin":
                            ShareUtils.shareWeixinWithBitmap(this, bitmap);
                            break;
                        case "weixin_friends":
                            ShareUtils.shareMomentsWithBitmap(this, bitmap);
                            break;
                        case "weibo":
                            ShareUtils.shareWeiboWithFile(this, bitmap);
                            break;
                        case "qq":
                            // These two targets take a file rather than a Bitmap, so the image is
                            // first written out by FileUtil.saveBitmap; the boolean is false here
                            // and true for "qq_zone".
                            ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), false);
                            break;
                        case "qq_zone":
                            ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), true);
                            break;
                    }
                    // Runs after any click, including an id that matches no case.
                    dialog.dismiss();
                })
               .show();
    }
}
