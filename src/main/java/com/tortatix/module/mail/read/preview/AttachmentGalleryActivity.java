/*
 * Shows one mail attachment full screen and lets the user share it as an image. Callers start it
 * through actionOpenGallery, which puts the attachment id in the intent; initView reads it back
 * and builds the same download URL as the gallery list, using the stored session id,
 * ReadMessageActivity's static message id and the session cookie as a header. Tapping share loads
 * that URL again as a Bitmap and, once Glide delivers it, opens a dialog whose entries each route
 * the bitmap to one ShareUtils call.
 */
package com.tortatix.module.mail.read.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.CustomShareDialog;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.CookieUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadMessageActivity;

import java.util.ArrayList;
import java.util.List;

public class AttachmentGalleryActivity extends BaseActivity {

    private ImageView mBackView;
    private ImageView mImageView;
    private ImageView mShareButton;

    /**
     * Part id of the attachment to show; 0 when the intent lacks the "id" extra.
     */
    private int attachmentId;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_attachment_gallery;
    }

    @Override
    protected void initData(Bundle bundle) {
        ShareUtils.initWbSdk(this);
    }

    @Override
    protected void initView() {
        // Read under the same "id" key that actionOpenGallery writes; the two must stay in step.
        attachmentId = getIntent().getIntExtra("id", 0);

        mBackView = findViewById(R.id.iv_back);

        mImageView = findViewById(R.id.iv_preview);

        mShareButton = findViewById(R.id.share_button);

        mBackView.setOnClickListener(v -> finish());

        // url, sid and cookie are computed once here and captured by the share listener, so a
        // later tap reuses these values rather than rereading them.
        String sid = WMKV.getString("Coremail.sid", "");
        String url = EnvConfig.getAPIBaseURL() + "api?func=mbox:getMessageData&sid=" + sid + "&mid="
                + ReadMessageActivity.msgId + "&part=" + attachmentId + "&mode=download";
        String cookie = CookieUtils.getCookieSet(null);

        Glide.with(AttachmentGalleryActivity.this)
                .load(new GlideUrl(url, new LazyHeaders.Builder().addHeader("Cookie", cookie).build()))
                .into(mImageView);

        // Each tap starts a new request whose target is not bound to a view; showShareDialog runs
        // only from onResourceReady, so no dialog opens if the load fails.
        mShareButton.setOnClickListener(v -> Glide.with(AttachmentGalleryActivity.this)
                .load(new GlideUrl(url, new LazyHeaders.Builder().addHeader("Cookie", cookie).build()))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showShareDialog(resource);
                    }
                }));
    }

    /**
     * Callers pass the attachment id, which travels as the int extra "id".
     */
    public static void actionOpenGallery(Context context, int attachmentId) {
        Intent intent = new Intent(context, AttachmentGalleryActivity.class);
        intent.putExtra("id", attachmentId);
        context.startActivity(intent);
    }

    /**
     * Lists the five share entries in display order; each DialogBean key must match a case in the
     * switch below, or tapping it only closes the dialog.
     */
    private void showShareDialog(Bitmap resource) {

        List<DialogBean> beanList = new ArrayList<>();
        beanList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        beanList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        beanList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
        beanList.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        beanList.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        final CustomShareDialog dialog = new CustomShareDialog(this);

        dialog.setData(beanList)
                .setOnItemClickListener((String name) -> {
                    switch (name) {
                        case "weixin":
                            ShareUtils.shareWeixinWithBitmap(AttachmentGalleryActivity.this, resource);
                            break;
                        case "weixin_friends":
                            ShareUtils.shareMomentsWithBitmap(AttachmentGalleryActivity.this, resource);
                            break;
                        case "weibo":
                            ShareUtils.shareWeiboWithFile(AttachmentGalleryActivity.this, resource);
                            break;
                        case "qq":
                            // The "qq" and "qq_zone" entries first write the bitmap to a file
                            // through FileUtil.saveBitmap and pass its result; the last argument
                            // is false for "qq" and true for "qq_zone".
                            ShareUtils.shareQQImage(AttachmentGalleryActivity.this,
                                    FileUtil.saveBitmap(AttachmentGalleryActivity.this, resource), false);
                            break;
                        case "qq_zone":
                            ShareUtils.shareQQImage(AttachmentGalleryActivity.this,
                                    FileUtil.saveBitmap(AttachmentGalleryActivity.this, resource), true);
                            break;
                        default:
                            break;
                    }

                    // Reached after any tapped entry, matched or not, so the dialog closes once a
                    // choice is made.
                    dialog.dismiss();
                }).show();
    }
}
