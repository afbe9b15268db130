/*
 * Shows one image file, whose path comes from the launching Intent, with Glide, and offers sharing
 * through a dialog of five targets. initData reads the path and calls ShareUtils.initWbSdk before
 * initView wires the buttons. Tapping share decodes the file into a Bitmap and opens the dialog.
 * Each choice hands the bitmap, or for two targets a file saved from it, to ShareUtils, then the
 * dialog closes.
 */
package com.tortatix.module.mail.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortatix.lib.base.dialog.CustomShareDialog;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {

    private ImageView mBackView;
    private ImageView mImageView;
    private ImageView mShareView;

    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_attachment_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra("msg_file_path");
        ShareUtils.initWbSdk(this);
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.iv_back);
        mImageView = findViewById(R.id.iv_preview);
        mShareView = findViewById(R.id.share_button);

        mBackView.setOnClickListener(v -> finish());
        Glide.with(this).load(filePath).into(mImageView);

        mShareView.setOnClickListener(v -> {
            // The file is decoded again on every tap. BitmapFactory.decodeFile returns null when
            // the file cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            showShareDialog(bitmap);
        });
    }

    private void showShareDialog(Bitmap bitmap) {
        // Each DialogBean pairs a type key with a label and an icon. The click listener below
        // switches on that key.
        List<DialogBean> data = new ArrayList<>();
        data.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        data.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        data.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
        data.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        data.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        CustomShareDialog dialog = new CustomShareDialog(this);
        dialog.setData(data).setOnItemClickListener(type -> {
            switch (type) {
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
                    // These two targets save the bitmap through FileUtil.saveBitmap and pass its
                    // result on. The boolean is false for this target and true for the next.
                    ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), false);
                    break;
                case "qq_zone":
                    ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), true);
                    break;
            }
            // Runs after any choice, including a key that matches no case.
            dialog.dismiss();
        }).show();
    }

}
