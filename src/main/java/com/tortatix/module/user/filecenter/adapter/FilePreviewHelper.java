/*
 * Loads file thumbnails into list rows and saves files to the app's external cache. Both paths
 * branch on the same source code: 17 and 19 use the file's name, size and id, optionally with a
 * uid, and anything else uses the attachment fields and part id. Thumbnails are fetched by Glide
 * with the account's cookie, and only for small png/jpeg/jpg files. Downloads go through ApiClient
 * and report the result by toast.
 */
package com.tortatix.module.user.filecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.CookieUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.module.user.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class FilePreviewHelper {

    /**
     * Builds the download URL first, then either starts a Glide load or shows a static type icon
     * in iv_avatar.
     */
    public static void bindPreviewAvatar(Context context, BaseViewHolder helper,int from,FileCenterBean item,String UID) {

        Account account = AccountStore.getDefaultAccount();
        String mName = "";
        String mPart = "";
        String mContentType = "";
        long mSize = 0;
        String url = "";
        // 17 and 19 are network-file sources; everything else is treated as a mail attachment
        if(from == 17 || from == 19) {
            mName = item.name;
            mContentType = item.contentType;
            mSize = item.size;
            // A null or empty UID leaves the uid parameter out of the URL entirely.
            if(TextUtils.isEmpty(UID)) {
                url = EnvConfig.getAPIBaseURL(account)+"api?func=nf:getFileData&mid="+item.id+"&mode=download";
            } else {
                url = EnvConfig.getAPIBaseURL(account)+"api?func=nf:getFileData&uid="+UID+"&mid="+item.id+"&mode=download";
            }
        } else {
            mName = item.attn;
            mPart = item.partId;
            mContentType = item.attt;
            mSize = item.attsize;
            url = EnvConfig.getAPIBaseURL(account)+"api?func=mbox:getMessageData&mid="+item.id+"&part="+mPart+"&mode=download";
        }
        if(isShowPreview(mName, mSize)){
            ImageView imageView = helper.findView(R.id.iv_avatar);
            //图片预览
            int icon = FileUtil.getFileIconResID(mName, mContentType);
            // The request carries the account's cookie header. Disk caching is off, so each bind
            // fetches again, and the type icon is both the placeholder and the error image.
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Cookie", CookieUtils.getCookieSet(account)).build());
            Glide.with(context)
                    .load(glideUrl)
                    .asBitmap()
                    .error(icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(icon)
                    .centerCrop()
                    .into(imageView);
        } else {
            ImageView imageView = helper.findView(R.id.iv_avatar);
            // Cancels any Glide load still pending for this recycled view, so an earlier row's
            // image cannot land over the icon set below.
            Glide.clear(imageView);
            // Without a content type, the avatar is cleared.
            if(!TextUtils.isEmpty(mContentType)) {
                int icon = FileUtil.getFileIconResID(mName, mContentType);
                helper.setImageResource(R.id.iv_avatar, icon);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * 下载、保存图片
     */
    public static void downloadAndSavePic(final Context context, int from, FileCenterBean item, String UID, Account account) {

        if(from == 17 || from == 19) {
            downloadNormalFile(context, account, item, UID);
        } else {
            downloadAttachmentFile(context, account, item);
        }
    }

    private static void downloadAttachmentFile(final Context context, Account account, FileCenterBean item) {
        final File cacheDir = context.getExternalCacheDir();
        // The target file is named by the attachment's own name inside the external cache dir.
        final File file = new File(cacheDir, item.attn);
        // A name that resolves outside the cache dir, such as one with "..", ends the call
        // silently with no toast.
        if (!isInsideDir(cacheDir, file)) {
            return;
        }
        // An existing file with the same name counts as already saved, so nothing is downloaded.
        if (file.exists()) {
            ToastManager.getInstance(context).showToast("图片已保存成功");
            return;
        }

        String mPart = item.partId;
        String mId = item.id;
        ApiClient.createApiService(account).getMessageData(mId, mPart, "download")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onSuccess(ResponseBody body) {
                        CommonUtils.writeResponseBodyToDisk(body, file, null);
                        ToastManager.getInstance(context).showToast("图片已保存成功");
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        // Posts the failure toast to the main thread.
                        AndroidSchedulers.mainThread().scheduleDirect(() ->
                                ToastManager.getInstance(context).showToast("图片保存失败"));
                    }
                });
    }

    private static void downloadNormalFile(final Context context, Account account, FileCenterBean item, String UID) {
        final File cacheDir = context.getExternalCacheDir();
        final File file = new File(cacheDir, item.name);
        if (!isInsideDir(cacheDir, file)) {
            return;
        }
        if (file.exists()) {
            ToastManager.getInstance(context).showToast("图片已保存成功");
            return;
        }

        // Sends the same parameters as the preview URL: mid, uid only when UID is non-empty, and
        // mode=download.
        Map<String, Object> params = new HashMap<>();
        params.put("mid", item.id);
        if(!TextUtils.isEmpty(UID)) {
            params.put("uid", UID);
        }
        params.put("mode", "download");
        ApiClient.createApiService(account).getFileData(params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onSuccess(ResponseBody body) {
                        CommonUtils.writeResponseBodyToDisk(body, file, null);
                        ToastManager.getInstance(context).showToast("图片已保存成功");
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        AndroidSchedulers.mainThread().scheduleDirect(() ->
                                ToastManager.getInstance(context).showToast("图片保存失败"));
                    }
                });

    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The separator is appended
     * so that a sibling like "/cache2/x" does not match "/cache". The dir itself is rejected, and
     * a null dir falls back to the working directory. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            File base = dir != null ? dir : new File("");
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 允许预览
     * 为图片格式，小于1M
     */
    public static boolean isShowPreview(String mFileName,long mSize) {
        boolean isShow;
        // The size check is delegated to CommonUtils with a limit of 1 "M".
        if (isImage(mFileName)
                && (CommonUtils.checkFileSizeIsLimit(mSize, 1, "M"))) {
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * 是否为图片
     */
    public static boolean isImage(String fileName) {
        // The extension comes from StringUtil.getFormat and is compared exactly, so only these
        // lowercase strings pass.
        String format = StringUtil.getFormat(fileName);

        if(TextUtils.isEmpty(format)){
            return false;
        }
        if ("png".equals(format)
                || "jpeg".equals(format)
                || "jpg".equals(format)) {
            return true;
        }
        else {
            return false;
        }
    }
}
