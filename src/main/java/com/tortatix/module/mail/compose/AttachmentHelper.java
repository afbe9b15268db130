/*
 * Keeps the attachment list of a compose screen, shows it in the activity's horizontal list,
 * stores it as JSON in WMKV and uploads it before sending. The list mData is shared with the
 * adapter and with every dialog, download and upload callback, which find rows by index or by
 * bean. An upload runs uploadFiles, then prepareUpload, which rejects executables and finds large
 * pictures off the main thread; it then either asks the user or compresses on its own, and runs
 * prepareUpload again. Then doUpload runs startUpload on an io thread and reports to the
 * OnUploadListener. uploadFiles must be called first because it stores that listener.
 */
package com.tortatix.module.mail.compose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tortatix.lib.base.cache.KeyConstant;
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
import com.tortatix.lib.base.permission.PermissionReason;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtil;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.LocalUploadUtils;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.adapter.AttachmentAdapter;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * mData is handed to the adapter as the same list object, so every change to it must be followed
 * by notifyDataSetChanged and by storeAttachment to keep the screen, the panel and the stored JSON
 * in step.
 */
public class AttachmentHelper {

    public static final String TAG = "AttachmentHelper";

    /**
     * Upper bound compared against sums of bean.size; it is a double, so the long sums are widened
     * to double in each comparison.
     */
    public static final double ATTACHMENT_SIZE = 5.15899392E07;

    /**
     * Keys of the sheet dialog entries; showSheetDialog builds entries with these keys and
     * switches on the same constants.
     */
    public static final String ACTION_INSERT = "action_insert";
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_PREVIEW = "action_preview";
    public static final String ACTION_DOWNLOAD = "action_download";

    /**
     * Positions in this list are the adapter positions used by the click listener, the sheet
     * dialog and the layout manager lookups.
     */
    private List<AttachmentBean> mData = new ArrayList<>();
    private AttachmentAdapter mAttachmentAdapter;
    private LinearLayoutManager attachmentManager;
    private ChooseAttachmentDialog chooseAttachmentDialog;

    /**
     * The task and timer drive the upload percentage shown while startUpload runs; uploadProgress
     * is the counter they share.
     */
    private TimerTask countDownTask;
    private Timer timer;
    private int uploadProgress = 0;

    /**
     * Set by uploadFiles; prepareUpload, zipAttachments and doUpload call it directly, so it must
     * be set before any of them runs.
     */
    private OnUploadListener onUploadListener;
    private ComposeMessageActivity activity;

    private Account mAccount = null;

    /**
     * Copied from the account once in the constructor and passed as "uid" to the picker routes.
     */
    private String uid = "";

    /**
     * account.getUserInfo() must be non-null here, and activity.attachmentsView must already exist
     * because initAttachmentView attaches the adapter to it at once.
     */
    public AttachmentHelper(ComposeMessageActivity activity, Account account) {
        this.activity = activity;
        this.mAccount = account;
        uid = account.getUserInfo().uid;
        initAttachmentView();
    }

    private void initAttachmentView() {
        mAttachmentAdapter = new AttachmentAdapter(R.layout.mail_item_attachment, mData);
        // Tapping a row that is downloading cancels the request registered under that bean and
        // clears the flag; any other tap opens the action sheet for that position.
        mAttachmentAdapter.setOnItemClickListener((adapter, view, position) -> {
            AttachmentBean bean = mData.get(position);
            if (bean.isDownloading) {
                RxApiManager.get().cancel(bean);
                bean.isDownloading = false;
            } else {
                showSheetDialog(position);
            }
        });

        // Kept in a field so download and the progress callbacks can find a row view by adapter
        // position.
        attachmentManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        activity.attachmentsView.setLayoutManager(attachmentManager);
        activity.attachmentsView.setAdapter(mAttachmentAdapter);
    }

    /**
     * 上传附件
     */
    public void showAttachDialog() {
        if (chooseAttachmentDialog == null) {
            chooseAttachmentDialog = new ChooseAttachmentDialog(activity,mAccount);
        }

        chooseAttachmentDialog = new ChooseAttachmentDialog(activity,mAccount);
        // Each key opens one picker; all picker routes are started for a result with request code
        // 400, and k_from plus the route path differ between them.
        chooseAttachmentDialog.setOnClickListener(key -> {
            switch (key) {
                case "add_file":
                    //选择本地文件
                    pickFile();
                    break;
                case "add_take":
                    //拍照
                    takePicture();
                    break;
                case "add_picture":
                    //相册选取
                    ARouter.getInstance()
                            .build("/mail/choosePhotoActivity")
                            .withInt("k_from", 21)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, 400);
                    break;
                case "add_video":
                    //选择视频
                    ARouter.getInstance()
                            .build("/mail/chooseVideoActivity")
                            .withInt("k_from", 20)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, 400);
                    break;
                case "my_space":
                    //我的空间
                    ARouter.getInstance()
                            .build("/user/mySpaceFolderActivity")
                            .withString("uid", uid)
                            .withString("k_fid", "")
                            .withString("k_fName", "个人网盘")
                            .withBoolean("k_select_flag", true)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, 400);
                    break;
                case "team_space":
                    //团队网盘
                    ARouter.getInstance()
                            .build("/user/teamSpaceFolderActivity")
                            .withString("uid", uid)
                            .withString("k_uid", chooseAttachmentDialog.getUid())
                            .withString("k_fid", "")
                            .withString("k_fName", "团队网盘")
                            .withBoolean("k_select_flag", true)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, 400);
                    break;
                // The size already chosen goes to the file center; it is the capped sum from
                // getSelectedTotalAttachmentSize, not the plain total.
                case "my_attachment":
                    //我的附件
                    long size = getSelectedTotalAttachmentSize();
                    ARouter.getInstance()
                            .build("/user/fileCenterActivity")
                            .withString("uid", uid)
                            .withInt("k_from", 18)
                            .withLong("k_attachment_size", size)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                            .navigation(activity, 400);
                    break;
                default:
                    break;
            }
        });

        chooseAttachmentDialog.setOnSelectPhotoListener(new ChooseAttachmentDialog.OnSelectPhotoListener() {
            @Override
            public void onSelected(List<AttachmentBean> fileBeans) {
                // A null list adds nothing and flags no change, but the keyboard is hidden in both
                // cases.
                if ( fileBeans!= null) {
                    //把选择的附件列表（包含本地路径和云端mid等信息）插入到当前写信附件列表里
                    addAttachment(fileBeans);
                    activity.performMailChanged();
                    activity.onAttachmentAdded();
                }
                //隐藏键盘
                activity.hideKeyBoard();
            }
        });
        chooseAttachmentDialog.showDialog();
    }

    /**
     * 打开附件操作界面
     *
     * @param position
     */
    private void showSheetDialog(int position) {
        AttachmentBean attachmentBean = mData.get(position);

        // The menu always has two entries: delete, plus download when no local copy exists or
        // preview when one does.
        boolean fileExist = AttachmentUtils.fileExist(activity, attachmentBean);

        AttachmentSheetDialog dialog = new AttachmentSheetDialog(activity);

        List<DialogBean> list = new ArrayList<>();
        list.add(new DialogBean(ACTION_DELETE, "删除", R.drawable.ic_attachment_delete));

        if (!fileExist) {
            list.add(new DialogBean(ACTION_DOWNLOAD, "下载", R.drawable.ic_attachment_download));
        } else {
            list.add(new DialogBean(ACTION_PREVIEW, "预览", R.drawable.ic_attachment_preview));
        }
        dialog.setTitle(attachmentBean.name + " (" + CommonUtil.getFormatSize(attachmentBean.size) + ")");
        dialog.setData(list);
        dialog.setOnClickListener(new AttachmentSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String key) {
                switch (key) {
                    case ACTION_DELETE:
                        dialog.dismiss();
                        // Removal runs storeAttachment first so the stored JSON and panel
                        // visibility match the list, then the adapter and the count line are
                        // refreshed.
                        mData.remove(position);
                        storeAttachment();
                        mAttachmentAdapter.notifyDataSetChanged();
                        updateAttachmentCountAndSize();
                        break;
                    case ACTION_DOWNLOAD:
                        dialog.dismiss();
                        // The flag is set before the download starts, so a second choice is
                        // ignored and a tap on the row now cancels instead of opening the sheet.
                        if (!attachmentBean.isDownloading) {
                            attachmentBean.isDownloading = true;
                            download(activity, attachmentBean, position);
                        }
                        break;
                    case ACTION_PREVIEW:
                        dialog.dismiss();
                        preview(position);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 下载附件
     */
    private void download(BaseActivity activity, AttachmentBean bean, int position) {

        // Shows the row's progress bar with corner radius 4, then hands the download to
        // AttachmentUtils with a listener bound to this bean.
        View itemView = attachmentManager.findViewByPosition(position);
        ProgressView progressView = itemView.findViewById(R.id.pv_view);
        progressView.setRound(4);
        progressView.setVisibility(View.VISIBLE);

        AttachmentUtils.download(activity, mAccount, bean, position, progressListener(bean));
    }

    /**
     * 查看附件
     */
    private void preview(int position) {
        AttachmentBean bean = mData.get(position);

        // Images open the gallery preview with only the image attachments; the mData position is
        // turned into an index within that image list.
        if (bean.contentType.contains("image")) {
            List<AttachmentBean> images = AttachmentUtils.getAttachmentBeanWithImage(mData);
            int imagePosition = AttachmentUtils.getImageCountToPosition(mData, position);

            ARouter.getInstance()
                    .build("/mail/attachPreviewActivity")
                    .withString("uid", mAccount.getUserInfo().uid)
                    .withSerializable("msg_attach_list", (Serializable) images)
                    .withSerializable("msg_attach_position", imagePosition)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation();
        } else {
            previewFile(bean);
        }
    }

    private void previewFile(AttachmentBean bean) {
        try {
            File file;
            // These two fromPage values choose the sdcard file builder; any other value uses
            // makeAttachmentBeanFile.
            if (WindowUtils.fromPage == 107 ||
                    WindowUtils.fromPage == 108) {
                file = AttachmentUtils.makeAttachmentBeanFileForSdcard(activity, bean);
            } else {
                file = AttachmentUtils.makeAttachmentBeanFile(activity, bean);
            }

            // NEW_TASK plus the file Uri and content type; any exception, including no app able to
            // show the type, ends in the toast instead of a crash.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileUtil.getUri(activity, intent, file), bean.contentType);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "系统不支持该格式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 附件下载进度监听. Each download has its own listener that holds its bean, because deleting an
     * earlier attachment moves the position the download started at. A bean deleted meanwhile has
     * index -1, for which no row view is found.
     */
    private AttachmentProgressListener progressListener(AttachmentBean bean) {
        return new AttachmentProgressListener() {
            @Override
            public void onProgress(int position, long current, long total) {

                // Long arithmetic before the cast to int; for example current 512 and total 2048
                // give 51200 / 2048 = 25.
                final int progress = (int) (100 * current / total);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only values strictly between 0 and 100 touch the row; the finish
                        // callback hides the bar instead.
                        if (progress > 0 && progress < 100) {
                            // findViewByPosition returns null for an item that is not laid out, so a
                            // row that is off screen is skipped.
                            View itemView = attachmentManager.findViewByPosition(mData.indexOf(bean));
                            if (itemView == null) {
                                return;
                            }
                            ProgressView progressView = itemView.findViewById(R.id.pv_view);
                            progressView.setProgress(progress);

                            TextView attachmentSize = itemView.findViewById(R.id.attachment_size);
                            attachmentSize.setText(CommonUtils.getFormatSize(current) + "/" + CommonUtils.getFormatSize(total));
                        }
                    }
                });
            }

            @Override
            public void onFinish(int position, boolean isOnlyOnce) {
                // The flag is cleared on the callback thread before the UI hop, so a tap that
                // comes in meanwhile no longer cancels.
                bean.isDownloading = false;
                activity.runOnUiThread(() -> hideDownloadProgressView(bean));
            }

            @Override
            public void onError(int position, boolean isOnlyOnce) {
                bean.isDownloading = false;
                // Error and cancel both remove the partial file from the cache folder before the
                // row is reset.
                deleteFile(bean);
                activity.runOnUiThread(() -> hideDownloadProgressView(bean));
            }

            @Override
            public void onCancel(int position, boolean isOnlyOnce) {
                bean.isDownloading = false;
                deleteFile(bean);
                activity.runOnUiThread(() -> hideDownloadProgressView(bean));
            }
        };
    }

    /**
     * 隐藏下载附件进度条
     * @param bean
     */
    private void hideDownloadProgressView(AttachmentBean bean) {
        // The bean's current index is used, so a row that moved still gets reset; -1 or an
        // off-screen row gives null and nothing is done.
        View itemView = attachmentManager.findViewByPosition(mData.indexOf(bean));
        if (itemView == null) {
            return;
        }
        ProgressView progressView = itemView.findViewById(R.id.pv_view);
        progressView.setVisibility(View.GONE);

        TextView attachmentSize = itemView.findViewById(R.id.attachment_size);
        // Restores the full size text that the progress callback had replaced with current/total.
        attachmentSize.setText(CommonUtils.getFormatSize(bean.size));
    }

    /**
     * 取消下载，删除缓存文件
     * @param bean
     */
    private void deleteFile(AttachmentBean bean) {
        // The cache file is named by bean.name alone inside the external cache folder, and is
        // deleted only if present.
        File temp = new File(activity.getExternalCacheDir(), bean.name);
        if (temp.exists()) {
            temp.delete();
        }
    }



    private long getOriginSize(List<AttachmentBean> largeFiles) {
        long size = 0;
        for (AttachmentBean bean : largeFiles) {
            // File.length returns 0 for a path that does not exist, so such a bean adds nothing to
            // the sum.
            File file = new File(bean.localUri);
            size += file.length();
        }
        return size;
    }

    /**
     * The labels are fixed fractions of the original bytes, not measured results; for 10,000,000
     * bytes they read 3,000,000, 5,000,000 and 8,000,000 plus the original.
     */
    public void showZipDialog(List<AttachmentBean> largeFiles) {
        long originSize = getOriginSize(largeFiles);
        List<DialogBean> list = new ArrayList<>();

        double small = originSize * 0.3d;
        String smallStr = "小 (" + CommonUtils.getFormatSize((long)small) + ")";
        list.add(new DialogBean("small", smallStr));

        double medium  = originSize * 0.5d;
        String mediumStr = "中 (" + CommonUtils.getFormatSize((long)medium) + ")";
        list.add(new DialogBean("medium", mediumStr));

        double large = originSize * 0.8d;
        String largeStr = "大 (" + CommonUtils.getFormatSize((long)large) + ")";
        list.add(new DialogBean("large", largeStr));

        String originStr = "实际大小 (" + CommonUtils.getFormatSize(originSize) + ")";
        list.add(new DialogBean("origin", originStr));


        CustomZipSheetDialog dialog = new CustomZipSheetDialog(activity);
        dialog.setData(list);
        // Each key passes the same fraction as a width ratio to zipAttachments; "origin" still
        // decodes and rewrites every file, at ratio 1.0.
        dialog.setOnClickListener(key -> {
            switch (key) {
                case "small":
                    zipAttachments(largeFiles, 0.3f);
                    break;
                case "medium":
                    zipAttachments(largeFiles, 0.5f);
                    break;
                case "large":
                    zipAttachments(largeFiles, 0.8f);
                    break;
                case "origin":
                    zipAttachments(largeFiles, 1.0f);
                    break;
            }
        });
        dialog.show();
    }

    /**
     * 压缩图片
     */
    private void zipAttachments(List<AttachmentBean> largeFiles, float ratio) {
        // The loading view stays up through compression; decoding and writing run on an io thread.
        activity.showLoading(false);

        // On success prepareUpload(false) runs again, so the list is checked for large pictures
        // once more before doUpload is reached.
        Disposable subscribe = Observable.just("")
                .map(s -> {
                    // Each picture is scaled to width times ratio, for example 4000 px at 0.5
                    // becomes 2000 px, then written to a new file whose path and length replace
                    // localUri and size.
                    for (AttachmentBean bean : largeFiles) {
                        //有损压缩
                        Bitmap bitmap = BitmapFactory.decodeFile(bean.localUri);
                        Bitmap compress = FileUtil.scaleBitmap(bitmap, (int) (bitmap.getWidth() * ratio));
                        bean.localUri = FileUtil.getFile(activity, compress).getAbsolutePath();
                        bean.size = new File(bean.localUri).length();
                        bean.compressed = true;
                        // Both bitmaps are recycled right after the write, since one loop may hold
                        // several full-size images.
                        bitmap.recycle();
                        compress.recycle();
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ok -> prepareUpload(false), throwable -> {
                    // A compression failure hides loading and reports a generic upload failure.
                    activity.hideLoading();
                    onUploadListener.onUploadFail("附件上传失败");
                });

        // Kept in the activity's composite so it can be disposed together with the activity's
        // other subscriptions.
        activity.mCompositeSubscription.add(subscribe);
    }

    /**
     * 添加附件
     * @param list
     */
    public void addAttachment(List<? extends AttachmentBean> list) {
        // New beans go at the end in the order given, then the list is stored and the panel shown
        // before the view refreshes.
        mData.addAll(list);
        storeAttachment();
        mAttachmentAdapter.notifyDataSetChanged();

        // Scrolls to the newest item unless the screen is forwarding; the empty check keeps the
        // target index from being -1.
        if (!mData.isEmpty() && !"msg_forward".equals(activity.action)) {
            activity.attachmentsView.scrollToPosition(mData.size() - 1);
        }

        updateAttachmentCountAndSize();
    }

    /**
     * 更新附件计数，大小
     */
    private void updateAttachmentCountAndSize() {
        // The line shows the count and the summed formatted size of every bean, including ones not
        // written to storage.
        long size = AttachmentUtils.getAllAttachmentBeanSize(mData);
        String str = mData.size() + "个附件 （" + CommonUtil.getFormatSize(size) + "）";
        activity.mAttachmentInfo.setText(str);
    }

    /**
     * 存储附件数据到WMKV
     */
    private void storeAttachment() {
        // Beans with addFlag set are shown but left out of the stored JSON.
        List<AttachmentUploadInfo> json = new ArrayList<>();
        for (AttachmentBean attachmentBean : mData) {
            if (!attachmentBean.addFlag) {
                AttachmentUploadInfo attachmentUploadInfo = new AttachmentUploadInfo();
                attachmentUploadInfo.name = attachmentBean.name;
                attachmentUploadInfo.displayName = attachmentBean.name;
                attachmentUploadInfo.contentType = attachmentBean.contentType;
                attachmentUploadInfo.deleted = false;
                attachmentUploadInfo.size = attachmentBean.size;
                attachmentUploadInfo.type = attachmentBean.getType();
                attachmentUploadInfo.from = attachmentBean.from;
                attachmentUploadInfo._mid = attachmentBean._mid;
                attachmentUploadInfo._part = attachmentBean._part;
                attachmentUploadInfo._enfUid = !TextUtils.isEmpty(attachmentBean._enfUid) ? attachmentBean._enfUid : "";
                // An empty id becomes 0, which the string replace below turns into null; a
                // non-numeric id would make parseInt throw.
                attachmentUploadInfo.id = TextUtils.isEmpty(attachmentBean.id) ? 0 : Integer.parseInt(attachmentBean.id);
                json.add(attachmentUploadInfo);
            }
        }
        // Gson writes int 0 as "id":0, so this text replace is what stores those entries with a
        // null id.
        String jsonStr = new Gson().toJson(json).replace("\"id\":0", "\"id\":null");
        WMKV.setString("kv_attachment_json", jsonStr);

        // Panel visibility follows the list size, and every change to the list goes through this
        // method.
        activity.mAttachmentPanel.setVisibility(mData.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 上传附件
     */
    public void uploadFiles(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;

        prepareUpload(false);
    }

    /**
     * With isZip true, large pictures are compressed at ratio 0.5 without the choice dialog.
     */
    public void uploadFiles(boolean isZip, OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;

        prepareUpload(isZip);
    }

    /**
     * 上传前准备，提示是否需要压缩大图
     */
    private void prepareUpload(boolean isZip) {
        activity.showLoading(false);
        // The executable check runs on the calling thread before any background work, and stops
        // the upload at once.
        if (AttachmentUtils.hasExeFiles(mData)) {
            activity.hideLoading();
            onUploadListener.onUploadFail("不允许添加可执行文件");
            return;
        }
        // Finding large pictures runs on an io thread; the result goes on to automatic
        // compression, to the choice dialog or straight to doUpload.
        Observable.just("")
                .map(s -> AttachmentUtils.getLargePictures(mData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(largeFiles -> {
                    if (!largeFiles.isEmpty()) {
                        //附件里有大图，弹窗提示是否压缩
                        if (isZip) {
                            zipAttachments(largeFiles, 0.5f);
                        } else {
                            activity.hideLoading();
                            showZipDialog(largeFiles);
                        }
                    } else {
                        doUpload();
                    }
                }, throwable -> {
                    activity.hideLoading();
                });
    }

    /**
     * 上传附件
     */
    private void doUpload() {
        // startUpload makes blocking network calls, so it runs on an io thread and its result is
        // handled on the main thread.
        Observable.just("")
                .map(s -> startUpload())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(processResult -> {
                    stopUploadDialog();
                    if (processResult.isOk()) {
                        activity.hideLoading();
                        // Stored again after success so the JSON carries the type, _mid and id
                        // values that uploadBean and copyFileDir set.
                        storeAttachment();
                        onUploadListener.onUploadSuccess();
                    } else {
                        activity.hideLoading();
                        onUploadListener.onUploadFail(processResult.message);
                    }
                }, throwable -> {
                    stopUploadDialog();
                    activity.hideLoading();
                    onUploadListener.onUploadFail("附件上传失败");
                });
    }

    /**
     * The progress is simulated: every 100 ms the counter rises by one, and at 99, about 9.9 s in,
     * the task cancels itself, so the label never reaches 100%.
     */
    private void showUploadDialog() {

        // A task left from an earlier upload is cancelled before the counter is reset, so two
        // tasks never share uploadProgress.
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        uploadProgress = 0;

        countDownTask = new TimerTask() {
            @Override
            public void run() {
                uploadProgress += 1;
                if (uploadProgress >= 99) {
                    activity.runOnUiThread(() -> activity.showLoading(false));
                    countDownTask.cancel();
                }
                // The timer runs on its own thread, so each label update is posted to the UI
                // thread.
                activity.runOnUiThread(() -> activity.showLoading(false, "正在上传..." + uploadProgress + "%"));
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(countDownTask, 0, 100);
    }

    protected void stopUploadDialog() {
        // A cancelled java.util.Timer cannot schedule again, so it is set to null and
        // showUploadDialog builds a new one next time.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;

            activity.runOnUiThread(() -> activity.showLoading(false));
        }
    }

    private long getSelectedInternalAttachmentSize() {
        long listTotal = 0;
        for (AttachmentBean bean : mData) {
            // Counts only stored beans of type "internal"; startUpload subtracts this sum from the
            // limit.
            if (!bean.addFlag && bean.getType().equals("internal")) {
                listTotal += bean.size;
            }
        }
        return listTotal;
    }

    private long getSelectedTotalAttachmentSize() {
        long total = 0;
        for (AttachmentBean bean : mData) {
            // A bean is added only if the total stays below the limit; a bean that would cross is
            // skipped and later smaller ones still count, e.g. 0.6, 0.6 and 0.3 of the limit give
            // 0.9.
            if (total + bean.size < AttachmentHelper.ATTACHMENT_SIZE) {
                total += bean.size;
            }
        }
        return total;
    }

    /**
     * 开始上传
     * @return
     */
    private ProcessResult startUpload() {
        ProcessResult processResult = new ProcessResult();
        // Starts as success, so a list with nothing to upload or copy returns S_OK.
        processResult.code = "S_OK";

        //先计算内部已上传附件大小是否超过限制
        long listTotal = getSelectedInternalAttachmentSize();

        // Called from the io thread; the progress timer runs until doUpload calls
        // stopUploadDialog.
        showUploadDialog();

        for (AttachmentBean bean : mData) {
            // Only local beans not yet uploaded are sent; uploadSuccess marks finished ones, so a
            // retry after a failure skips them.
            if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD && !bean.uploadSuccess) {

                UploadResult result = uploadBean(bean);

                if (result.isOk()) {
                    processResult.code = "S_OK";
                } else {
                    processResult.code = result.code;
                    processResult.message = result.message;
                    // The first failed upload stops the loop, and its code and message become the
                    // result.
                    break;
                }
            }
        }

        if (!"S_OK".equals(processResult.code)) {
            return processResult;
        }

        //已上传的本地附件大小
        long uploadTotal = 0;
        // Summed after the uploads, because uploadBean sets type "upload" or "trs" on each bean it
        // sends.
        for (AttachmentBean bean : mData) {
            if (!bean.addFlag && bean.getType().equals("upload")) {
                uploadTotal += bean.size;
            }
        }

        //计算外部网盘附件大小是否超过限制
        long trsLocalTotal = 0;
        // Network-folder beans are added in list order; once the running sum passes the room left,
        // that bean and each later one are copied to the cloud. With limit 100, internal 30 and
        // upload 20 the room is 50: sizes 40, 20 and 5 leave 40 as is and copy the other two.
        for (AttachmentBean bean : mData) {
            if (bean.addFlag || !bean.getType().equals("netfolder")) {
                continue;
            }
            trsLocalTotal += bean.size;

            if (trsLocalTotal > ATTACHMENT_SIZE - listTotal - uploadTotal) {
                if (!copyFileDir(bean)) {
                    // The first failed copy stops the loop with FA_OVERFLOW; beans copied before
                    // it keep their new type and _mid.
                    processResult.code = "FA_OVERFLOW";
                    processResult.message = "转云附件失败";
                    break;
                } else {
                    processResult.code = "S_OK";
                }
            }
        }
        return processResult;
    }

    /**
     * A non-empty fileId makes the bean a "trs" attachment with that _mid and no id; otherwise it
     * becomes "upload" with the returned numeric id. A result that is not OK leaves the bean as it
     * was.
     */
    private UploadResult uploadBean(AttachmentBean bean) {
        File file = new File(bean.localUri);
        try {
            UploadResult result = LocalUploadUtils.uploadFile(activity.composeId, file, file.getName(), FileUtil.getMimeType(bean.localUri));
            if (result.isOk()) {
                if (!TextUtils.isEmpty(result.fileId)) {
                    bean.uploadSuccess = true;
                    bean.type = "trs";
                    bean._mid = result.fileId;
                    bean.id = null;
                } else {
                    bean.uploadSuccess = true;
                    bean.type = "upload";
                    bean.id = String.valueOf(result.id);
                }
            }
            return result;

        } catch (IOException e) {
            e.printStackTrace();
            UploadResult result = new UploadResult();
            result.code = "NETWORK_ERROR";
            result.message = "网络不给力，请稍后重试";
            return result;
        }
    }

    /**
     * 转存网盘附件为云附件
     * @param bean
     * @return
     */
    public boolean copyFileDir(AttachmentBean bean) {
        // execute() blocks, so this must run off the main thread, as it does inside startUpload.
        ApiService apiService = ApiClient.INSTANCE.getApiService();
        Map<String, Object> params = new HashMap<>();
        params.put("id", bean._mid);
        params.put("uid", bean._enfUid);
        try {
            CopyFileResult result = apiService.copyFileToTrsCall(RequestBodyUtil.getBody(params)).execute().body();
            // The reply maps the old _mid to the new one; when that map is absent the call still
            // counts as success and the bean keeps its type.
            if (result.isOk()) {
                if (result.var != null) {
                    bean._mid = result.var.get(bean._mid);
                    bean.type = "trs";
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void pickFile() {
        // The chosen file comes back to the activity under REQUEST_FILE_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);//筛选，只显示可以"打开"的结果
        intent.setType("*/*");
        activity.startActivityForResult(intent, KeyConstant.Code.REQUEST_FILE_CODE);
    }

    /**
     * 拍照
     */
    public void takePicture() {
        // Only asks for camera permission through the activity's launcher; what follows is decided
        // by that launcher's result handler.
        ArrayList<PermissionReason> permissions = new ArrayList<>();
        permissions.add(new PermissionReason("android.permission.CAMERA", null, "我们需要您的授权才能访问您的相机"));

        activity.takePhotoPermissionsLauncher.launch(permissions);
    }

    /**
     * 本地文件转成AttachmentBean
     * @param picturePath
     * @return
     */
    public List<AttachmentBean> getLocalFileAttachments(File picturePath) {
        // Returns a one-item list for an existing file and null otherwise, so callers must check
        // for null before addAttachment.
        if (picturePath != null && picturePath.exists()) {
            List<AttachmentBean> pictureList = new ArrayList<>();
            AttachmentBean pictureBean = new AttachmentBean();
            pictureBean.from = AttachmentBean.FROM_LOCAL_UPLOAD;
            pictureBean.contentType = FileUtil.getMimeType(picturePath.getAbsolutePath());
            pictureBean.name = picturePath.getName();
            pictureBean.size = picturePath.length();
            pictureBean.localUri = picturePath.getAbsolutePath();
            pictureList.add(pictureBean);
            return pictureList;
        }
        return null;
    }

    private File cameraFile;

    /**
     * 拍照文件转成AttachmentBean
     * @return
     */
    public List<AttachmentBean> getCameraFileAttachments() {
        // File.length is 0 both for a missing file and for an empty capture, so either case
        // returns null.
        if (cameraFile != null && cameraFile.length() > 0) {
            List<AttachmentBean> pictureList = new ArrayList<>();
            AttachmentBean pictureBean = new AttachmentBean();
            pictureBean.from = AttachmentBean.FROM_LOCAL_UPLOAD;
            pictureBean.contentType = FileUtil.getMimeType(cameraFile.getAbsolutePath());
            pictureBean.name = cameraFile.getName();
            pictureBean.size = cameraFile.length();
            pictureBean.localUri = cameraFile.getAbsolutePath();
            pictureList.add(pictureBean);
            return pictureList;
        }
        return null;
    }

    public void setCameraFile(File file) {
        this.cameraFile = file;
    }

    /**
     * Success always arrives on the main thread; a failure comes on the main thread or, for the
     * executable check, on the thread that called uploadFiles.
     */
    public interface OnUploadListener {
        void onUploadSuccess();

        void onUploadFail(String message);
    }
}
