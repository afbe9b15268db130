/*
 * Displays one image given as an "image_url" extra, which may be base64 image data or a network
 * address. Network loads carry the account's cookies only when the image is on the API host. The
 * share button takes the bitmap currently shown, or decodes `imgUri` as a file path if there is
 * none, and offers a bottom dialog of share targets. The account looked up in `initData` is used
 * both for the API host check and for the cookie header.
 */
package com.tortatix.lib.base.ui.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.CustomShareDialog;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.CookieUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.ImageUtils;
import com.tortatix.lib.base.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends BaseActivity {

    private ImageView mBackView;
    private ImageView mImageView;
    private ImageView mShareView;
    private String imgUri;
    /**
     * Stays null when the intent has no "k_uid"; it is then passed to `EnvConfig` and
     * `CookieUtils` as null.
     */
    private Account mAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_photo_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imgUri = getIntent().getStringExtra("image_url");
        String uid = getIntent().getStringExtra("k_uid");
        if (!TextUtils.isEmpty(uid)) {
            mAccount = AccountStore.getAccountByUid(uid);
        }
        // The Weibo SDK is set up here, before any share action can run.
        ShareUtils.initWbSdk(this);
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.iv_back);
        mImageView = findViewById(R.id.iv_preview);
        mShareView = findViewById(R.id.share_button);

        mBackView.setOnClickListener(v -> finish());

        // Base64 data is decoded directly and never goes through Glide.
        if (ImageUtils.isBase64Image(imgUri)) {
            Bitmap bitmap = ImageUtils.decodeBase64Image(imgUri);
            mImageView.setImageBitmap(bitmap);
        } else {
            // 加载 API 主机的网络图片时带上账号的 Cookie
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            String apiHost = Uri.parse(EnvConfig.getAPIBaseURL(mAccount)).getHost();
            // The comparison ignores case, and an image address without a host never matches, so
            // cookies go only to the configured API host.
            if (apiHost != null && apiHost.equalsIgnoreCase(Uri.parse(imgUri).getHost())) {
                headers.addHeader("Cookie", CookieUtils.getCookieSet(mAccount));
            }
            GlideUrl glideUrl = new GlideUrl(imgUri, headers.build());
            Glide.with(this).load(glideUrl).into(mImageView);
        }
        mShareView.setOnClickListener(v -> {
            Drawable drawable = mImageView.getDrawable();
            // Handles both the platform `BitmapDrawable` and Glide's `GlideBitmapDrawable`; any
            // other drawable, or none, yields null here.
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                    : drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
            if (bitmap == null) {
                // The fallback treats `imgUri` as a local file path; for a URL or base64 string
                // the bitmap may stay null and is passed on as null.
                bitmap = BitmapFactory.decodeFile(imgUri);
            }
            showShareDialog(bitmap);
        });

    }

    private void showShareDialog(Bitmap bitmap) {
        List<DialogBean> shareList = new ArrayList<>();
        shareList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        shareList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        shareList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
        shareList.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        shareList.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));
        CustomShareDialog bottomDialog = new CustomShareDialog(this);
        // The listener receives the key given as each `DialogBean`'s first argument, and each key
        // is routed to its own share call.
        bottomDialog.setData(shareList).setOnItemClickListener(url -> {
            switch (url) {
                case "weixin_friends":
                    ShareUtils.shareMomentsWithBitmap(this, bitmap);
                    break;
                case "weixin":
                    ShareUtils.shareWeixinWithBitmap(this, bitmap);
                    break;
                case "weibo":
                    ShareUtils.shareWeiboWithFile(this, bitmap);
                    break;
                case "qq":
                    // QQ sharing works from a file path, so the bitmap is written to a file first;
                    // the QQ Zone case does the same and differs only in its final flag.
                    String filePath = FileUtil.saveBitmap(this, bitmap);
                    ShareUtils.shareQQImage(this, filePath, false);
                    break;
                case "qq_zone":
                    String qqZoneFilePath = FileUtil.saveBitmap(this, bitmap);
                    ShareUtils.shareQQImage(this, qqZoneFilePath, true);
                    break;
            }
            // The dialog closes after any item tap, including keys that match no case.
            bottomDialog.dismiss();
        }).show();
    }

}
