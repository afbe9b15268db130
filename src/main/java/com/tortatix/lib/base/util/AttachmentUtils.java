/*
 * Filters and measures attachment lists, maps attachment names to files in the external cache
 * directory, and starts downloads that stream a response body into those files. Every cache path
 * goes through resolveInDir, which keeps a name only when it resolves strictly inside the
 * directory and otherwise flattens it with toFileName. download picks a server endpoint from the
 * bean's from field. checkFilePassword first verifies a share link on a host taken from the bean's
 * URL and only then calls downloadScheduleFile. Each download subscription is added both to the
 * activity's mCompositeSubscription and to RxApiManager under the bean, and
 * CommonUtils.writeResponseBodyToDisk receives the body, target file, size, position and progress
 * listener.
 */
package com.tortatix.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

/**
 * 附件相关工具类
 */
public class AttachmentUtils {

    public static boolean hasExeFiles(List<AttachmentBean> mAttachments) {
        boolean hasExeFiles = false;

        // The suffix match is case-sensitive, so "a.EXE" is not found, and the list must not be
        // null.
        for (AttachmentBean attachment : mAttachments) {
            if (!TextUtils.isEmpty(attachment.name) && attachment.name.endsWith(".exe")) {
                hasExeFiles = true;
                break;
            }
        }

        return hasExeFiles;
    }

    public static List<AttachmentBean> getLargePictures(List<AttachmentBean> mAttachments) {
        List<AttachmentBean> largePictures = new ArrayList<>();
        List<AttachmentBean> imageList = getAttachmentBeanWithImage(mAttachments);

        for (AttachmentBean attachmentBean : imageList) {
            // Only images picked from the device that have no server id yet (empty or "0") are
            // checked, and ones already compressed are skipped.
            if (attachmentBean.from == AttachmentBean.FROM_LOCAL_UPLOAD && (TextUtils.isEmpty(attachmentBean.id) || "0".equals(attachmentBean.id))) {
                if (!attachmentBean.compressed) {
                    // Decodes the full bitmap just to read its size, and a file that cannot be
                    // decoded yields null and is left out. A side above 1920 pixels marks the
                    // image as large: 2000x1000 is added, 1920x1080 is not.
                    Bitmap bitmap = BitmapFactory.decodeFile(attachmentBean.localUri);
                    if (bitmap != null && (bitmap.getWidth() > 1920 || bitmap.getHeight() > 1920)) {
                        largePictures.add(attachmentBean);
                        bitmap.recycle();
                    }
                }
            }
        }
        return largePictures;
    }

    public static List<AttachmentBean> getAttachmentBeanWithImage(List<AttachmentBean> mAttachments) {
        List<AttachmentBean> imageList = new ArrayList<>();

        for (AttachmentBean attachmentBean : mAttachments) {
            // Any content type containing "image", such as "image/png", counts; a null or empty
            // type does not.
            if (!TextUtils.isEmpty(attachmentBean.contentType) && attachmentBean.contentType.contains("image")) {
                imageList.add(attachmentBean);
            }
        }

        return imageList;
    }

    public static List<Attachment> getAttachmentWithImage(List<Attachment> mAttachment) {
        List<Attachment> imageList = new ArrayList<>();

        for (Attachment attachment : mAttachment) {
            // Same image test as above, except that expired attachments are also left out.
            if (!TextUtils.isEmpty(attachment.contentType) && attachment.contentType.contains("image")
                && !attachment.isExpiry) {
                imageList.add(attachment);
            }
        }

        return imageList;
    }

    public static int getImageCountToPosition(List<AttachmentBean> mAttachment, int curPosition) {
        int imageCount = 0;
        // Counts images at indices 0 to curPosition - 1, which gives the item's index within an
        // image-only list. For example, types image, pdf, image with curPosition 2 give 1. Every
        // entry before curPosition needs a non-null contentType, and curPosition must not exceed
        // the list size.
        for (int i = 0; i < curPosition; i++) {
            if (mAttachment.get(i).contentType.contains("image")) {
                imageCount++;
            }
        }

        return imageCount;
    }

    public static int getImageCountToPos(List<Attachment> mAttachment, int curPosition) {
        int imageCount = 0;
        // Same count for Attachment lists, with the same preconditions.
        for (int i = 0; i < curPosition; i++) {
            if (mAttachment.get(i).contentType.contains("image")) {
                imageCount++;
            }
        }

        return imageCount;
    }

    public static File makeAttachmentBeanFile(Context context, AttachmentBean attachmentBean) {
        return resolveInDir(context.getExternalCacheDir(), attachmentBean.name);
    }

    public static File makeAttachmentBeanFileForSdcard(Context context, AttachmentBean attachmentBean) {
        FileUtils fileUtils = FileUtils.INSTANCE;
        // Builds resumeId/resumeUpdateTime/name under external storage. Only the name is flattened
        // by toFileName; the two ids are used as given.
        return fileUtils.getExternalStorageFile(attachmentBean.resumeId + File.separator + attachmentBean.resumeUpdateTime + File.separator + toFileName(attachmentBean.name));
    }

    private static File resolveInDir(File dir, String name) {
        // name must not be null, because File's constructor throws on a null child. A null dir
        // makes both the file and the check resolve against the process working directory.
        File file = new File(dir, name);
        try {
            String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
            // Appending the separator requires the file to lie strictly below dir. "a/b.txt" stays
            // at dir/a/b.txt, while "../x" escapes and "." equals dir, so both fall back to the
            // flattened name.
            if (file.getCanonicalPath().startsWith(dirPath + File.separator)) {
                return file;
            }
        } catch (IOException ignored) {
        }
        // Also reached when canonicalisation throws IOException.
        return new File(dir, toFileName(name));
    }

    private static String toFileName(String name) {
        // Replaces both slash kinds with "_" and prefixes "_" to names that would still mean a
        // directory: "../x" becomes ".._x", ".." becomes "_.." and an empty name becomes "_".
        String fileName = name == null ? "" : name.replace('/', '_').replace('\\', '_');
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "_" + fileName;
        }
        return fileName;
    }

    /**
     * 判断AttachmentBean的文件是否已在本地或缓存中
     */
    public static boolean fileExist(Context context, AttachmentBean attachmentBean) {
        // A bean with a local URI is treated as present without checking that the file still
        // exists.
        if (!TextUtils.isEmpty(attachmentBean.localUri)) {
            return true;
        }
        File file = resolveInDir(context.getExternalCacheDir(), attachmentBean.name);
        return file.exists();
    }

    public static boolean fileExist(Context context, String downLoadName) {
        File file = resolveInDir(context.getExternalCacheDir(), downLoadName);
        return file.exists();
    }

    public static long getAllAttachmentBeanSize(List<AttachmentBean> mAttachmentBean) {
        long size = 0;
        for (AttachmentBean attachmentBean : mAttachmentBean) {
            // The list must not be null; sizes are added into a long.
            size += attachmentBean.size;
        }

        return size;
    }

    public static File makeAttachmentBeanFile(Context context, Attachment attachment) {
        return resolveInDir(context.getExternalCacheDir(), attachment.filename);
    }

    public static File makeAttachmentFile(Context context, String downloadUrl) {
        // The whole download URL is used as the name, so its slashes normally become nested
        // directories under the cache dir, and it is flattened only if it would leave that dir.
        return resolveInDir(context.getExternalCacheDir(), downloadUrl);
    }

    public static boolean fileExist(Context context, Attachment attachment) {
        File file = resolveInDir(context.getExternalCacheDir(), attachment.filename);
        return file.exists();
    }

    public static long getAllAttachmentSize(List<Attachment> mAttachment) {
        long size = 0;
        for (Attachment attachment : mAttachment) {
            size += attachment.contentLength;
        }

        return size;
    }


    /**
     * 下载附件
     */
    public static void download(BaseActivity activity, Account account, AttachmentBean attachmentBean, int position, AttachmentProgressListener onAttachmentProgressListener) {
        // The target file is resolved once, before an endpoint is chosen; a bean from any other
        // source starts no download.
        File file= resolveInDir(activity.getExternalCacheDir(), attachmentBean.name);
        if (attachmentBean.from == AttachmentBean.FROM_FORWARD ||
                attachmentBean.from == AttachmentBean.FROM_DRAFT ||
                attachmentBean.from == AttachmentBean.FROM_RE_EDIT) {
            downloadForwardFile(activity, account, attachmentBean, file, position, onAttachmentProgressListener);
        } else if(attachmentBean.from == AttachmentBean.FROM_TEAM_SPACE) {
            downloadNormalFile(activity, account, attachmentBean, file, position, onAttachmentProgressListener);
        }else if (attachmentBean.from == AttachmentBean.FROM_MY_SPACE) {
            downloadNormalFile(activity, account, attachmentBean, file, position, onAttachmentProgressListener);
        }else if (attachmentBean.from == AttachmentBean.FROM_ATTACHMENTS) {
            downloadAttachmentFile(activity, account, attachmentBean, file, position, onAttachmentProgressListener);
        }
    }

    private static void downloadNormalFile(BaseActivity activity, Account account, AttachmentBean attachmentBean, File file, int position, AttachmentProgressListener onAttachmentProgressListener) {
        Map<String, Object> params = new HashMap<>();
        String mid = attachmentBean._mid;
        String enfUid = attachmentBean._enfUid;
        // mid is always sent, uid only when non-empty, and mode is fixed to download.
        params.put("mid", mid);
        if(!TextUtils.isEmpty(enfUid)) {
            params.put("uid", enfUid);
        }
        params.put("mode", "download");
        // Both observeOn and subscribeOn use the io scheduler, so the body is written to disk off
        // the main thread.
        ResultCallback<ResponseBody> subscribe  = ApiClient.createApiService(account).getFileData(params)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, attachmentBean.size, position, onAttachmentProgressListener, false);
                    }


                    @Override
                    protected void onFailure(CustomException customException) {

                    }
                });
        activity.mCompositeSubscription.add(subscribe);
        RxApiManager.get().add(attachmentBean,  subscribe);
    }

    private static void downloadForwardFile(BaseActivity activity, Account account, AttachmentBean attachmentBean, File file, int position, AttachmentProgressListener onAttachmentProgressListener) {
        String composeId = attachmentBean.composeId;
        String id = String.valueOf(attachmentBean.id);
        ResultCallback<ResponseBody> subscribe = ApiClient.createApiService(account).getComposeData(id, composeId, "download")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, attachmentBean.size, position, onAttachmentProgressListener, false);
                    }

                    @Override
                    protected void onFailure(CustomException customException) {

                    }
                });
        activity.mCompositeSubscription.add(subscribe);
        RxApiManager.get().add(attachmentBean,  subscribe);
    }

    private static void downloadAttachmentFile(BaseActivity activity, Account account, AttachmentBean attachmentBean, File file, int position, AttachmentProgressListener onAttachmentProgressListener) {
        String part = attachmentBean._part;
        long size = attachmentBean.size;
        String mid = attachmentBean._mid;
        // Fetched by _mid and _part with mode download, on the io scheduler like the other
        // downloads.
        ResultCallback<ResponseBody> subscribe = ApiClient.createApiService(account).getMessageData(mid, part, "download")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, attachmentBean.size, position, onAttachmentProgressListener, false);
                    }

                    @Override
                    protected void onFailure(CustomException customException) {

                    }
                });
        activity.mCompositeSubscription.add(subscribe);
        RxApiManager.get().add(attachmentBean,  subscribe);
    }

    public static void checkFilePassword(Account account, BaseActivity activity, AttachmentBean attachmentBean, int position, OnNetResultListener<BaseResult> listener, AttachmentProgressListener onAttachmentProgressListener) {
        try {
            Uri filterUri = Uri.parse(attachmentBean.url);
            String host = filterUri.getScheme() + "://" + filterUri.getHost() + (filterUri.getPort() != -1 ? ":" + filterUri.getPort() : "") + "/";
            // share_link, uid and password come from the query string, and absent parameters are
            // null.
            String shareLink = filterUri.getQueryParameter("share_link");
            String shareUid = filterUri.getQueryParameter("uid");
            String password = filterUri.getQueryParameter("password");
            Map<String, Object> body = new HashMap<>();
            body.put("share_link", shareLink);
            body.put("uid", shareUid);
            body.put("password", password);
            // Results are observed on the main thread here, unlike in the download calls, so
            // listener callbacks run on the UI thread.
            activity.mCompositeSubscription.add(ApiClient.createApiServiceWithHost(account, host).checkFilePassword(RequestBodyUtil.getBody(body))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new ResultCallback<BaseResult>() {
                        @Override
                        protected void onFailure(CustomException customException) {
                            if(listener != null) {
                                listener.onFailure(customException);
                            }
                        }

                        @Override
                        protected void onSuccess(BaseResult baseResult) {
                            // Only an ok result starts the download against the same host. Any
                            // other result reports a 400 failure with the generic download-failed
                            // message.
                            if (baseResult.isOk()) {
                                File file = resolveInDir(activity.getExternalCacheDir(), attachmentBean.name);
                                downloadScheduleFile(host, account, activity, attachmentBean, file, position, listener,onAttachmentProgressListener);
                            } else if (listener != null) {
                                listener.onFailure(new CustomException(String.valueOf(400), "下载附件失败"));
                            }
                        }
                    }));
        } catch (Exception e) {
            // Covers errors while parsing the URL or building the request, such as a null url.
            e.printStackTrace();
            listener.onFailure(new CustomException(String.valueOf(400), "下载附件失败"));
        }
    }

    private static void downloadScheduleFile(String host, Account account, BaseActivity activity, AttachmentBean attachmentBean, File file, int position, OnNetResultListener<BaseResult> listener, AttachmentProgressListener onAttachmentProgressListener) {
        try {
            Uri filterUri = Uri.parse(attachmentBean.url);
            String shareLink = filterUri.getQueryParameter("share_link");
            String shareUid = filterUri.getQueryParameter("uid");
            String password = filterUri.getQueryParameter("password");
            JsonObject jsonParams = new JsonObject();
            jsonParams.addProperty("uid", shareUid);
            jsonParams.addProperty("share_link", shareLink);
            jsonParams.addProperty("password", password);
            Map<String, Object> schedulerJsonParams = new HashMap<>();
            Map<String, Object> schedulerParams = new HashMap<>();
            schedulerParams.put("uid", shareUid);
            schedulerParams.put("share_link", shareLink);
            schedulerParams.put("password", password);
            schedulerJsonParams.put("data", jsonParams.toString());
            schedulerJsonParams.put("share_link", shareLink);
            schedulerJsonParams.put("password", password);

            // share_link and password must be present, because FormBody rejects null values. That
            // exception is logged and reported to the listener below. data holds the same three fields as JSON.
            FormBody form = new FormBody.Builder()
                    .add("data", jsonParams.toString())
                    .add("share_link", shareLink)
                    .add("password", password)
                    .build();
            // Runs on the io scheduler. A failed request reaches listener as the same generic 400
            // error, not the server's own exception.
            ResultCallback<ResponseBody> subscribe = ApiClient.createApiServiceWithHost(account, host).downloadScheduleFile(form)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new ResultCallback<ResponseBody>() {
                        @Override
                        protected void onSuccess(ResponseBody responseBody) {
                            CommonUtils.writeResponseBodyToDisk(responseBody, file, attachmentBean.size, position, onAttachmentProgressListener, false);
                        }

                        @Override
                        protected void onFailure(CustomException customException) {
                            listener.onFailure(new CustomException(String.valueOf(400), "下载附件失败"));
                        }
                    });
            activity.mCompositeSubscription.add(subscribe);
            RxApiManager.get().add(attachmentBean,  subscribe);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(new CustomException(String.valueOf(400), "下载附件失败"));
            }
        }
    }
}
