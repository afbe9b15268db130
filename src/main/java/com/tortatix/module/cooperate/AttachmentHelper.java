/*
 * Manages the attachment strip of a compose screen. It keeps the attachment list behind a
 * horizontal RecyclerView and adds items from pickers, the camera, the file chooser or cloud
 * folders. Each item can be deleted, downloaded or previewed. Additions and deletions call
 * storeAttachment, which writes a JSON summary to WMKV and shows or hides the panel. Sending runs
 * uploadFiles → prepareUpload, then optionally showZipDialog → zipAttachments → prepareUpload
 * again, then doUpload → startUpload on an io thread. startUpload checks the size limit, uploads
 * local files and converts cloud-drive items that exceed the remaining budget. The outcome goes to
 * the OnUploadListener.
 */
package com.tortatix.module.cooperate;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.AttachmentSheetDialog;
import com.tortatix.lib.base.dialog.ChooseAttachmentDialog;
import com.tortatix.lib.base.dialog.CustomZipSheetDialog;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.ApiService;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.filecenter.CopyFileResult;
import com.tortatix.lib.base.model.filecenter.ProcessResult;
import com.tortatix.lib.base.model.filecenter.UploadResult;
import com.tortatix.lib.base.model.mail.AttachmentUploadInfo;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtil;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.LocalUploadUtils;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.module.cooperate.adapter.AttachmentAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the activity's attachmentsView, mAttachmentInfo, mAttachmentPanel and loading helpers,
 * which the methods below read and write directly.
 */
public class AttachmentHelper {
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String ACTION_PREVIEW = "action_preview";
    public static final String ACTION_INSERT = "action_insert";
    public static final String TAG = "AttachmentHelper";
    public static final int REQ_CODE_CAMERA = 1;
    /**
     * Byte limit compared against summed bean sizes in startUpload; being a double, the long sums
     * are widened before each comparison.
     */
    public static final double ATTACHMENT_SIZE = 5.15899392E07;

    private CooperateBaseActivity activity;
    /**
     * Shared list that backs the adapter, mutated in place; positions from taps, sheets and
     * downloads all index into it, so removal shifts later positions.
     */
    private List<AttachmentBean> mData = new ArrayList<>();
    /**
     * Renders mData; every mutation below is followed by notifyDataSetChanged.
     */
    private AttachmentAdapter mAttachmentAdapter;
    private ChooseAttachmentDialog chooseAttachmentDialog;
    /**
     * Kept as a field so download code can find a row's view by adapter position.
     */
    private LinearLayoutManager attachmentManager;
    /**
     * Set by uploadFiles; the error and success callbacks of the upload chain read it.
     */
    private OnUploadListener onUploadListener;
    /**
     * Set by takePicture just before the camera launches; getCameraFileAttachments reads it when
     * the capture result arrives.
     */
    private File cameraFile;
    private Account mAccount = null;
    private String uid = "";

    public AttachmentHelper(CooperateBaseActivity activity, Account account) {
        this.activity = activity;
        this.mAccount = account;
        // account.getUserInfo() must be non-null here; the uid is cached for the route extras
        // below.
        this.uid = account.getUserInfo().uid;
        // Must run after activity is assigned, because it attaches the adapter to
        // activity.attachmentsView.
        initAttachmentView();
    }

    private void initAttachmentView() {
        mAttachmentAdapter = new AttachmentAdapter(R.layout.cooperate_mail_compose_attachment, mData);
        mAttachmentAdapter.setOnItemClickListener((adapter, view, position) -> {
            final AttachmentBean attachmentBean = mData.get(position);
            // A tap on a downloading item cancels the request registered under that bean with
            // RxApiManager instead of opening the action sheet; the flag is cleared here too so a
            // new download can start.
            if(attachmentBean.isDownloading) {
                RxApiManager.get().cancel(attachmentBean);
                attachmentBean.isDownloading = false;
            }else {
                showSheetDialog(position);
            }
        });
        attachmentManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        activity.attachmentsView.setLayoutManager(attachmentManager);
        activity.attachmentsView.setAdapter(mAttachmentAdapter);
    }

    public void showAttachDialog() {
        if (chooseAttachmentDialog == null) {
            chooseAttachmentDialog = new ChooseAttachmentDialog(activity, mAccount);
        }
        chooseAttachmentDialog = new ChooseAttachmentDialog(activity, mAccount);
        // Each route returns through the ADD_ATTACHMENT request code, so the activity's result
        // handling receives the selection; the k_from number differs per route.
        chooseAttachmentDialog.setOnClickListener(key -> {
            switch (key) {
                case "my_attachment":
                    ARouter.getInstance()
                            .build("/user/fileCenterActivity")
                            .withString("uid", uid)
                            .withInt("k_from", 18)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, CooperateBaseActivity.ADD_ATTACHMENT);
                    break;
                case "add_picture":
                    ARouter.getInstance()
                            .build("/mail/choosePhotoActivity")
                            .withInt("k_from", 21)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, CooperateBaseActivity.ADD_ATTACHMENT);
                    break;
                case "add_video":
                    ARouter.getInstance()
                            .build("/mail/chooseVideoActivity")
                            .withInt("k_from", 20)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, CooperateBaseActivity.ADD_ATTACHMENT);
                    break;
                case "add_file":
                    // File picking and camera capture use request codes 100 and 200, not
                    // ADD_ATTACHMENT, so their results arrive under separate codes.
                    pickFile();
                    break;
                case "add_take":
                    takePicture();
                    break;
                case "my_space":
                    ARouter.getInstance()
                            .build("/user/mySpaceFolderActivity")
                            .withString("uid", uid)
                            .withString("k_fid", "")
                            .withString("k_fName", "个人空间")
                            .withBoolean("k_select_flag", true)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, CooperateBaseActivity.ADD_ATTACHMENT);
                    break;
                case "team_space":
                    ARouter.getInstance()
                            .build("/user/teamSpaceFolderActivity")
                            .withString("uid", uid)
                            .withString("k_uid", chooseAttachmentDialog.getUid())
                            .withString("k_fid", "")
                            .withString("k_fName", "团队空间")
                            .withBoolean("k_select_flag", true)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, CooperateBaseActivity.ADD_ATTACHMENT);
                    break;
            }
        });

        chooseAttachmentDialog.setOnSelectPhotoListener(new ChooseAttachmentDialog.OnSelectPhotoListener() {
            @Override
            public void onSelected(List<AttachmentBean> attachmentBeans) {
                // A null selection adds nothing, but the keyboard is hidden either way.
                if (attachmentBeans != null) {
                    addAttachment(attachmentBeans);
                }
                activity.hideKeyBoard();
            }
        });

        chooseAttachmentDialog.showDialog();
    }

    private void showSheetDialog(final int position) {
        final AttachmentBean attachmentBean = mData.get(position);
        // Delete is always offered; Download is added when no local file exists, Preview when it
        // does.
        boolean exists = AttachmentUtils.fileExist(activity, attachmentBean);
        AttachmentSheetDialog dialog = new AttachmentSheetDialog(activity);
        List<DialogBean> dialogBeans = new ArrayList<>();
        dialogBeans.add(new DialogBean(ACTION_DELETE, "删除", R.drawable.ic_attachment_delete));
        if (!exists) {
            dialogBeans.add(new DialogBean(ACTION_DOWNLOAD, "下载", R.drawable.ic_attachment_download));
        } else {
            dialogBeans.add(new DialogBean(ACTION_PREVIEW, "预览", R.drawable.ic_attachment_preview));
        }

        dialog.setTitle(attachmentBean.name + " (" + CommonUtil.getFormatSize(attachmentBean.size) + ")");
        dialog.setData(dialogBeans);
        dialog.setOnClickListener(new AttachmentSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                switch (value) {
                    case ACTION_DELETE:
                        dialog.dismiss();
                        // Removes by the position captured when the sheet opened, then persists
                        // before refreshing; the summary text is recomputed over the whole
                        // remaining list.
                        mData.remove(position);
                        storeAttachment();
                        mAttachmentAdapter.notifyDataSetChanged();
                        long size = AttachmentUtils.getAllAttachmentBeanSize(mData);
                        activity.mAttachmentInfo.setText(mData.size() + "个附件 （" + CommonUtil.getFormatSize(size) + "）");
                        break;
                    case ACTION_DOWNLOAD:
                        dialog.dismiss();
                        //判断是否已经在下载了
                        if (!attachmentBean.isDownloading) {
                            attachmentBean.isDownloading = true;
                            download(activity, attachmentBean, position);
                        }
                        break;
                    case ACTION_PREVIEW:
                        dialog.dismiss();
                        preview(position);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void download(BaseActivity activity, AttachmentBean attachmentBean, int position) {
        // The row view is looked up by position and its progress view made visible with radius 4
        // before the transfer starts.
        final View view = attachmentManager.findViewByPosition(position);
        ProgressView progressView = view.findViewById(R.id.pv_view);
        progressView.setRound(4);
        progressView.setVisibility(View.VISIBLE);
        // The listener holds the bean, so progress updates locate the row by the bean's current
        // index rather than by this starting position.
        AttachmentUtils.download(activity, mAccount, attachmentBean, position, progressListener(attachmentBean));
    }


    //预览如为图片，则预览图片，否则调用外部应用打开
    private void preview(int position) {
        AttachmentBean attachmentBean = mData.get(position);
        // Any contentType containing "image" opens the gallery over only the image attachments;
        // imagePosition is the start index within that filtered list. Other types go to an
        // external viewer.
        if (attachmentBean.contentType.contains("image")) {
            List<AttachmentBean> imageList = AttachmentUtils.getAttachmentBeanWithImage(mData);
            int imagePosition = AttachmentUtils.getImageCountToPosition(mData, position);
            ARouter.getInstance()
                    .build("/mail/attachPreviewActivity")
                    .withString("uid", mAccount.getUserInfo().uid)
                    .withSerializable("msg_attach_list", (Serializable) imageList)
                    .withSerializable("msg_attach_position", imagePosition)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation();
        } else {
            previewFile(attachmentBean);
        }
    }

    private void previewFile(AttachmentBean attachmentBean) {
        try {
            // Any exception, such as no installed app handling the MIME type, ends in the toast
            // instead of propagating.
            File file = AttachmentUtils.makeAttachmentBeanFile(activity, attachmentBean);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the external viewer start from this context as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileUtil.getUri(activity, intent, file), attachmentBean.contentType);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "系统不支持该格式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 进度监听. Each download has its own listener that holds its bean, because deleting an earlier
     * attachment moves the position the download started at. A bean deleted meanwhile has index -1,
     * for which no row view is found.
     */
    private AttachmentProgressListener progressListener(AttachmentBean attachmentBean) {
        return new AttachmentProgressListener() {

            @Override
            public void onProgress(final int position, long currentSize, long totalSize) {
                // Multiplies before dividing in long arithmetic, so 3,000 of 12,000 bytes gives 25
                // rather than truncating to 0 first.
                final int progress = (int) (currentSize * 100 / totalSize);
                //下载进度变化时改变下载中
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only values 1–99 update the bar and the "current/total" size text; at
                        // 100 nothing changes here and the finish callback hides the view.
                        if (progress > 0 && progress < 100) {
                            View view = attachmentManager.findViewByPosition(mData.indexOf(attachmentBean));
                            if (view == null) {
                                return;
                            }
                            ProgressView progressView = view.findViewById(R.id.pv_view);
                            progressView.setProgress(progress);
                            TextView tvAttchmentSize=view.findViewById(R.id.attachment_size);
                            tvAttchmentSize.setText(CommonUtils.getFormatSize(currentSize)+"/"+CommonUtils.getFormatSize(totalSize));
                        }
                    }
                });
            }

            @Override
            public void onFinish(final int position, boolean success) {
                // Clears the flag whatever the success value and keeps the downloaded file.
                attachmentBean.isDownloading = false;
                activity.runOnUiThread(() -> hideDownloadProgressView(attachmentBean));

            }

            @Override
            public void onError(final int position, boolean cancel) {
                // Failure and cancellation also remove the partial file from the external cache
                // before hiding the progress view.
                attachmentBean.isDownloading = false;
                deleteFile(attachmentBean);
                activity.runOnUiThread(() -> hideDownloadProgressView(attachmentBean));
            }

            @Override
            public void onCancel(final int position, boolean cancel) {
                attachmentBean.isDownloading = false;
                deleteFile(attachmentBean);
                activity.runOnUiThread(() -> hideDownloadProgressView(attachmentBean));

            }
        };
    }

    private void hideDownloadProgressView(AttachmentBean attachmentBean) {
        // Restores the row to its idle state: progress hidden and the size text back to the bean's
        // total size.
        View view = attachmentManager.findViewByPosition(mData.indexOf(attachmentBean));
        if (view == null) {
            return;
        }
        ProgressView progressView = view.findViewById(R.id.pv_view);
        progressView.setVisibility(View.GONE);
        TextView tvAttchmentSize=view.findViewById(R.id.attachment_size);
        tvAttchmentSize.setText(CommonUtils.getFormatSize(attachmentBean.size));//下载完成后更新状态
    }

    private void deleteFile(AttachmentBean attachmentBean) {
        // Looks for the file by attachment name directly under the external cache directory and
        // deletes it only if present.
        File dir = new File(activity.getExternalCacheDir(), attachmentBean.name);
        if (dir.exists()) {
            dir.delete();
        }
    }

    /**
     * 获取所有附件集合的总大小
     */
    private long getOriginSize(List<AttachmentBean> attachments) {
        // Sums the on-disk lengths of each localUri; File.length returns 0 for a missing file, so
        // such entries add nothing.
        long originSize = 0l;
        for (AttachmentBean attachment : attachments) {
            File file = new File(attachment.localUri);
            originSize += file.length();
        }
        return originSize;
    }


    public void showZipDialog(List<AttachmentBean> attachments) {
        long originSize = getOriginSize(attachments);
        List<DialogBean> dialogBeans = new ArrayList<>();
        // Labels show estimated sizes as fractions of the original total: for 10,000,000 bytes,
        // small shows 3,000,000, medium 5,000,000, large 8,000,000. Each key passes the same
        // factor to zipAttachments.
        dialogBeans.add(new DialogBean("small", "小 (" + CommonUtils.getFormatSize((long) (originSize * 0.3)) + ")"));
        dialogBeans.add(new DialogBean("medium", "中 (" + CommonUtils.getFormatSize((long) (originSize * 0.5)) + ")"));
        dialogBeans.add(new DialogBean("large", "大 (" + CommonUtils.getFormatSize((long) (originSize * 0.8)) + ")"));
        dialogBeans.add(new DialogBean("origin", "实际大小 (" + CommonUtils.getFormatSize(originSize) + ")"));
        CustomZipSheetDialog dialog = new CustomZipSheetDialog(activity);
        dialog.setData(dialogBeans);
        dialog.setOnClickListener(key -> {
            switch (key) {
                case "small":
                    zipAttachments(attachments, 0.3f);
                    break;
                case "medium":
                    zipAttachments(attachments, 0.5f);
                    break;
                case "large":
                    zipAttachments(attachments, 0.8f);
                    break;
                case "origin":
                    zipAttachments(attachments, 1.0f);
                    break;
            }
        });
        dialog.show();
    }

    /**
     * 选择了压缩图片后，进行图片的压缩
     */
    private void zipAttachments(List<AttachmentBean> attachmentBeans, float scale) {
        activity.showLoading(false);
        // Runs on an io thread; each bean's file is decoded, scaled to width × scale and written
        // as a new cache JPEG, and the bean is repointed to it with its new size and compressed
        // set. prepareUpload then runs again with the updated beans.
        Disposable dispatchable = Observable.just("")
                .map(s -> {
                    for (AttachmentBean attachmentBean : attachmentBeans) {
                        Bitmap rawBitmap = BitmapFactory.decodeFile(attachmentBean.localUri);
                        Bitmap newBitmap = FileUtil.scaleBitmap(rawBitmap, (int) (rawBitmap.getWidth() * scale));
                        File cacheFileJpeg = FileUtil.getFile(activity, newBitmap);
                        attachmentBean.localUri = cacheFileJpeg.getAbsolutePath();
                        attachmentBean.size = cacheFileJpeg.length();
                        attachmentBean.compressed = true;
                        // Both bitmaps are recycled inside the loop so memory is freed before
                        // decoding the next picture.
                        rawBitmap.recycle();
                        newBitmap.recycle();
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    prepareUpload();
                }, throwable -> {
                    // Any decode or write failure hides the loading view and reports a generic
                    // upload failure.
                    activity.hideLoading();
                    onUploadListener.onUploadFail("附件上传失败");
                });

        // Registered with the activity's mCompositeSubscription so the work is disposed along with
        // the activity.
        activity.mCompositeSubscription.add(dispatchable);
    }


    /**
     * 添加附件
     */
    public void addAttachment(List<? extends AttachmentBean> attachmentBeans) {
        // New items go to the end; the strip scrolls to the last item unless the activity's action
        // is "msg_forward".
        mData.addAll(attachmentBeans);
        storeAttachment();//写入到缓存中
        mAttachmentAdapter.notifyDataSetChanged();
        if (!mData.isEmpty() && !"msg_forward".equals(activity.action)) {
            activity.attachmentsView.scrollToPosition(mData.size() - 1);
        }
        long size = AttachmentUtils.getAllAttachmentBeanSize(mData);
        activity.mAttachmentInfo.setText(mData.size() + "个附件 （" + CommonUtil.getFormatSize(size) + "）");
    }

    private void storeAttachment() {
        List<AttachmentUploadInfo> attachs = new ArrayList<>();
        for (AttachmentBean attachmentBean : mData) {
            // Beans with addFlag set are left out of the stored JSON.
            if (!attachmentBean.addFlag) {
                AttachmentUploadInfo info = new AttachmentUploadInfo();
                info.name = attachmentBean.name;
                info.displayName = attachmentBean.name;
                info.contentType = attachmentBean.contentType;
                info.deleted = false;
                info.size = attachmentBean.size;
                info.type = attachmentBean.getType();
                info._mid = attachmentBean._mid;
                info._part = attachmentBean._part;
                info._enfUid = !TextUtils.isEmpty(attachmentBean._enfUid) ? attachmentBean._enfUid : "";
                // Integer.parseInt throws on a non-numeric id. An empty or null id, as uploadBean
                // sets for "trs" beans, becomes 0 and is then rewritten to null below.
                info.id = TextUtils.isEmpty(attachmentBean.id) ? 0 : Integer.parseInt(attachmentBean.id);
                attachs.add(info);
            }
        }
        // The textual replace turns every "id":0 produced above into "id":null, so beans without
        // an id are stored with a null id.
        WMKV.setString("kv_attachment_json", new Gson().toJson(attachs).replace("\"id\":0", "\"id\":null"));
        // The panel is visible exactly when the list is non-empty.
        activity.mAttachmentPanel.setVisibility(mData.size() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * 回调
     */
    public interface OnUploadListener {
        /**
         * 上传失败
         */
        void onUploadFail(String msg);

        /**
         * 上传成功
         */
        void onUploadSuccess();
    }


    public void uploadFiles(OnUploadListener onUploadListener) {
        // The listener must be stored before the chain starts, because every later step reports
        // through it.
        this.onUploadListener = onUploadListener;
        prepareUpload();
    }

    private void prepareUpload() {
        activity.showLoading(false);
        // The executable check runs synchronously on the calling thread and fails before any
        // background work starts.
        if (AttachmentUtils.hasExeFiles(mData)) {
            onUploadListener.onUploadFail("不允许添加可执行文件");
            activity.hideLoading();
        } else {
            Disposable disposable = Observable.just("")
                    .map(s -> AttachmentUtils.getLargePictures(mData))//只过滤图片附件
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(largePictures -> {
                        //有大图时先选择压缩比例
                        if (!largePictures.isEmpty()) {
                            showZipDialog(largePictures);//弹出选择压缩框
                            activity.hideLoading();
                        } else {
                            doUpload();
                        }
                    }, throwable -> {
                        activity.hideLoading();
                    });
        }
    }

    private void doUpload() {
        activity.showLoading(false);
        Disposable disposable = Observable.just("")
                .map(s -> startUpload())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(processResult -> {
                    if (processResult.isOk()) {
                        activity.hideLoading();
                        //把mData中的内容转换成字串保存到"kv_attachment_json"中
                        storeAttachment();

                        onUploadListener.onUploadSuccess();
                    } else {
                        activity.hideLoading();
                        onUploadListener.onUploadFail(processResult.message);
                    }
                }, throwable -> {
                    activity.hideLoading();
                    onUploadListener.onUploadFail("附件上传失败");
                });
    }

    private ProcessResult startUpload() {
        ProcessResult result = new ProcessResult();
        // Starts as success; only a limit breach or a failed upload or copy replaces the code.
        result.code = "S_OK";

        //重新设定阀值
        long totalSize = 0l;
        for (AttachmentBean attachmentBean : mData) {
            // First pass counts only non-added beans of type "internal".
            if (!attachmentBean.addFlag && attachmentBean.getType().equals("internal")) {
                totalSize += attachmentBean.size;
            }
        }

        // Exceeding the limit fails before anything is uploaded.
        if (totalSize > ATTACHMENT_SIZE) {
            result.code = "FA_OVERFLOW";
            result.message = "邮件发送仅支持49.2MB以内大小";
            return result;
        }

        //上传本地附件
        for (AttachmentBean bean : mData) {
            // Only beans with from == 1, set by the local and camera builders below, are uploaded;
            // uploadSuccess lets a retry skip beans already sent.
            if (bean.from != 1 || bean.uploadSuccess) {
                continue;
            }
            UploadResult uploadResult = uploadBean(bean);//上传成功后在bean中记录返回的信息
            // The first failed upload returns its code and message at once; beans uploaded earlier
            // keep their success flag.
            if (!uploadResult.isOk()) {
                result.code = uploadResult.code;
                result.message = uploadResult.message;
                return result;
            } else {
                result.code = "S_OK";
            }
        }

        //重新设定阀值
        long uploadedSize = 0l;
        for (AttachmentBean attachmentBean : mData) {
            // After uploading, only beans typed "upload" (results without a fileId) are counted;
            // those switched to "trs" are not.
            if (!attachmentBean.addFlag && attachmentBean.getType().equals("upload")) {
                uploadedSize += attachmentBean.size;
            }
        }

        long netfolderSize = 0l;
        // This is the budget left for cloud-drive attachments once internal and uploaded
        // attachments are counted. With internal 20,000,000 and upload 10,000,000 bytes, netfolderBudget ≈
        // 21,589,939. Netfolder items of 15 MB and 10 MB give running sums of 15 MB, which fits,
        // and 25 MB, which does not. So only the second item is copied. Because netfolderSize only grows,
        // every netfolder item after the first overflow is copied as well.
        double netfolderBudget = ATTACHMENT_SIZE - totalSize - uploadedSize;

        //转云附件
        for (AttachmentBean attachmentBean : mData) {
            // Copy failure stops the loop with FA_OVERFLOW; beans already converted keep their new
            // "trs" type.
            if (attachmentBean.addFlag) {
                continue;
            }
            if (!attachmentBean.getType().equals("netfolder")) {//只对云盘的附件进行处理
                continue;
            }
            netfolderSize += attachmentBean.size;
            if (netfolderSize > netfolderBudget) {
                if (!copyFileDir(attachmentBean)) {
                    result.code = "FA_OVERFLOW";
                    result.message = "转云附件失败";
                    break;
                } else {
                    result.code = "S_OK";
                }
            }
        }

        return result;
    }

    //上传本地附件
    private UploadResult uploadBean(AttachmentBean bean) {
        // A non-ok result is returned unchanged and the bean is left untouched.
        File file = new File(bean.localUri);
        UploadResult uploadResult = null;
        try {
            uploadResult = LocalUploadUtils.uploadFile(activity.composeId, file, file.getName(), FileUtil.getMimeType(bean.localUri));
            if (uploadResult.isOk()) {//如果上传成功，则获取相关信息进行保存
                // With a fileId the bean becomes "trs", takes the fileId as _mid and drops its id;
                // otherwise it becomes "upload" with the server id as a string.
                if (!TextUtils.isEmpty(uploadResult.fileId)) {
                    bean.uploadSuccess = true;
                    bean.type = "trs";
                    bean._mid = uploadResult.fileId;
                    bean.id = null;
                    bean.misc = uploadResult.misc;
                } else {
                    bean.uploadSuccess = true;
                    bean.type = "upload";
                    bean.id = String.valueOf(uploadResult.id);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is turned into a NETWORK_ERROR result so startUpload can report it
            // like any other failure.
            uploadResult = new UploadResult();
            uploadResult.code = "NETWORK_ERROR";
            uploadResult.message = "网络不给力，请稍后重试";
        }
        return uploadResult;
    }

    //把云盘附件转为云附件(trs)
    public boolean copyFileDir(AttachmentBean bean) {
        ApiService api_team = ApiClient.INSTANCE.getApiService();
        // 构造参数
        Map<String, Object> params = new HashMap<>();
        params.put("id", bean._mid);
        params.put("uid", bean._enfUid);

        try {
            // Blocking Retrofit execute() call, so this must run off the main thread, as
            // startUpload does.
            CopyFileResult copyFileResult = api_team.copyFileToTrsCall(RequestBodyUtil.getBody(params)).execute().body();
            if (copyFileResult.isOk()) { //如果复制到新的地址中成功
                if (copyFileResult.var != null) {
                    // var maps old ids to new ones, so the new _mid is looked up by the old _mid;
                    // when var is null the bean keeps its id and type but true is still returned.
                    bean._mid = copyFileResult.var.get(bean._mid);//获取新地址中的文件的地址
                    bean.type = "trs";
                }
                return true;
            }
        } catch (IOException e) {
            // Only IOException is caught; it, like a non-ok result, yields false.
            e.printStackTrace();
        }
        return false;
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any openable content type is offered; the result comes back under request code 100.
        activity.startActivityForResult(intent, 100);
    }

    public void takePicture() {
        String[] perms = new String[]{Manifest.permission.CAMERA};
        // Without CAMERA permission it only requests it under REQ_CODE_CAMERA; the camera is not
        // launched in this call.
        if (!PermissionUtil.hasPermissions(activity, perms)) {
            PermissionUtil.reqPermission(activity, perms, REQ_CODE_CAMERA);
            return;
        }
        //权限已授予
        cameraFile = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpeg");
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws.
        Uri outputUri = FileProvider.getUriForFile(activity, "com.tortatix.mail.fileprovider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, 200);
    }


    /**
     * 通过选择本地文件方式添加附件再邮件中
     */
    public List<AttachmentBean> getLocalFileAttachments(File picturePath) {
        // Returns null, not an empty list, for a null or missing file; from = 1 marks the result
        // for upload in startUpload.
        if (picturePath == null || !picturePath.exists()) {
            return null;
        }
        String path = picturePath.getAbsolutePath();
        List<AttachmentBean> attachmentBeans = new ArrayList<>();

        AttachmentBean attachmentBean = new AttachmentBean();
        attachmentBean.from = 1;
        attachmentBean.contentType = FileUtil.getMimeType(path);
        attachmentBean.name = picturePath.getName();
        attachmentBean.size = picturePath.length();
        attachmentBean.localUri = path;
        attachmentBeans.add(attachmentBean);
        return attachmentBeans;
    }

    /**
     * 通过拍照方式添加附件再邮件中
     */
    public List<AttachmentBean> getCameraFileAttachments() {
        // A missing or empty capture file has length 0, so a cancelled capture yields null.
        if (cameraFile != null && cameraFile.length() > 0) {
            String path = cameraFile.getAbsolutePath();
            List<AttachmentBean> attachmentBeans = new ArrayList<>();

            AttachmentBean attachmentBean = new AttachmentBean();
            attachmentBean.from = 1;
            attachmentBean.contentType = FileUtil.getMimeType(path);
            attachmentBean.name = cameraFile.getName();
            attachmentBean.size = cameraFile.length();
            attachmentBean.localUri = path;
            attachmentBeans.add(attachmentBean);
            return attachmentBeans;
        }
        return null;
    }
}
