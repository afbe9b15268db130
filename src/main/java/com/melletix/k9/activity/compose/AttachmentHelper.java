/*
 * Runs the attachment grid of the compose screen, a two-column list backed by mData in which a
 * trailing placeholder bean acts as the add tile that opens a source chooser. Picked files enter
 * through addAttachment, which rebuilds the list, saves it as JSON in shared preferences and runs
 * a size check. Tapping an entry previews it, first fetching a remote file into the external cache
 * either as a raw file or as a zip that is then unpacked. uploadFiles runs the send-side chain:
 * reject .exe names, offer to shrink large images, then upload pending local files one at a time
 * and report through OnUploadListener.
 */
package com.melletix.k9.activity.compose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageComposeHelper;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.mail.Message.AttachmentUploadInfo;
import com.melletix.k9.mail.store.http.AttachmentBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.dialog.ChooseAttachmentDialog;
import com.melletix.k9.ui.dialog.CustomZipSheetDialog;
import com.melletix.k9.ui.dialog.DialogBean;
import com.melletix.k9.ui.filecenter.FileCenterActivity;
import com.melletix.k9.ui.filecenter.TeamFolderActivity;
import com.melletix.k9.ui.utils.CommonUtils;
import com.melletix.k9.ui.utils.DownloadProgressListener;
import com.melletix.k9.ui.utils.FileUtil;
import com.melletix.k9.ui.utils.PermissionUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentHelper {
    public static final String TAG = "AttachmentHelper";
    MessageCompose activity;
    private AttachmentAdapter mAttachmentAdapter;
    /**
     * Backing list handed to the adapter by reference, so every change must be followed by
     * notifyDataSetChanged. Counts shown to the user subtract one for the add tile.
     */
    private List<AttachmentBean> mData = new ArrayList<>();
    /**
     * Placeholder for the add cell; addAttachment removes and re-appends it so it stays after
     * newly added files.
     */
    private AttachmentBean addBean = new AttachmentBean(true);
    /**
     * Created on first use and then reused; its click listener is replaced on every
     * showAttachDialog call.
     */
    private ChooseAttachmentDialog chooseAttachmentDialog;
    /**
     * Archive for the current remote preview. checkDownload must set it before either zip download
     * runs, because those methods write to and unzip from this field rather than from a parameter.
     */
    File zipFile;
    /**
     * Set by uploadFiles; the upload chain reports to whichever listener was set most recently.
     */
    private OnUploadListener onUploadListener;


    /**
     * Builds the grid at once, so the activity's attachmentsView and attachmentCountView must
     * already exist when this runs.
     */
    public AttachmentHelper(MessageCompose activity) {
        this.activity = activity;
        initAttachmentView();
    }

    private void initAttachmentView() {
        // The adapter receives mData itself, so list edits below appear once notifyDataSetChanged
        // is called.
        mAttachmentAdapter = new AttachmentAdapter(R.layout.message_compose_attachment, mData);
        mAttachmentAdapter.addChildClickViewIds(R.id.attachment_delete);
        mAttachmentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.attachment_delete) {
                // Removes by adapter position, then refreshes the saved JSON and the counter so
                // they match the list. Example: two files plus the add tile (size 3), deleting one
                // leaves size 2 and the counter shows 1.
                mData.remove(position);
                storeAttachment();
                activity.attachmentCountView.setText(mData.size() <= 1 ? "" : String.valueOf(mData.size() - 1));
                mAttachmentAdapter.notifyDataSetChanged();
            }
        });
        mAttachmentAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The last cell is treated as the add tile and opens the chooser; any other cell is
            // previewed.
            if (position == mData.size() - 1) {
                showAttachDialog();
            } else {
                preview(position);
            }
        });
        activity.attachmentsView.setLayoutManager(new GridLayoutManager(activity, 2));
        activity.attachmentsView.setAdapter(mAttachmentAdapter);
    }

    public void showAttachDialog() {
        String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Without both storage permissions the request is fired and the method returns; the
        // chooser does not open by itself once permission is granted, so the user must tap again.
        if (!PermissionUtils.hasPermissions(activity, PERMISSIONS_STORAGE)) {
            PermissionUtils.reqPermissions(activity, PERMISSIONS_STORAGE);
            return;
        }
        if (chooseAttachmentDialog == null) {
            chooseAttachmentDialog = new ChooseAttachmentDialog(activity);
        }
        // Each option launches a picker whose callback passes the chosen beans to addAttachment.
        chooseAttachmentDialog.setOnClickListener(type -> {
            switch (type) {
                case "add_picture":
                    // Add image
                    PhotoActivity.launch(activity, list -> {
                        addAttachment(list);
                    });
                    break;
                case "add_video":
                    //Add video
                    ChooseVideoActivity.launch(activity, list -> {
                        addAttachment(list);
                    });
                    break;
                case "my_space":
                    // Open the attachment in my space
                    FileCenterActivity.launch(activity, FileCenterActivity.FROM_DROPBOX, list -> {
                        addAttachment(list);
                    });
                    break;
                case "my_attachment":
                    // Open the attachments of the email
                    FileCenterActivity.launch(activity, FileCenterActivity.FROM_ATTATCHMENT, list -> {
                        addAttachment(list);
                    });
                    break;
                case "team_space":
                    // Open Team Space
                    TeamFolderActivity.launch(activity, list -> {
                        addAttachment(list);
                    });
                    break;
            }
        });
        chooseAttachmentDialog.show();
    }

    private void preview(int position) {
        previewFile(position);
    }

    private void previewFile(int position) {
        AttachmentBean bean = mData.get(position);
        // Picks how to obtain the file from its origin: local files open in place, forwarded,
        // draft and team-space files are fetched into the cache as they are, and anything else is
        // treated as a zipped My space or message attachment.
        if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
            // Local attachment
            previewFilePath(bean.localUri, bean.contentType);
        } else if (bean.from == AttachmentBean.FROM_FORWARD || bean.from == AttachmentBean.FROM_DRAFT) {
            // Forwarded attachment
            checkForwardFile(bean);
        } else if (bean.from == AttachmentBean.FROM_TEAM_SPACE) {
            // Attachment in team space
            checkTeamFile(bean);
        } else {
            // Attachments in My space or Email attachments
            checkDownload(bean);
        }
    }

    /**
     * Opens the file with an app that handles ACTION_VIEW for the given MIME type. Any failure,
     * including no matching viewer, is caught and shown as a short toast instead of crashing.
     */
    final void previewFilePath(String localUri, String contentType) {
        try {
            File file = new File(localUri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileUtil.getUri(activity, intent, file);
            intent.setDataAndType(uri, contentType);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "系统不支持该格式", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //Resolve a file name inside the external cache directory, or null if it would lie outside it
    private File cacheFile(String name) {
        File dir = activity.getExternalCacheDir();
        File file = new File(dir.toString() + File.separator + name);
        try {
            // Comparing canonical paths resolves any ../ segments in the name; for example a name
            // of ../x resolves to the parent of the cache dir, does not start with the cache path
            // plus separator, and yields null. The trailing separator also rejects sibling
            // directories whose names merely share the prefix.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            // If the canonical path cannot be computed the name is rejected as well, and callers
            // just return without previewing.
            e.printStackTrace();
            return null;
        }
        return file;
    }

    //check if the team space attachment exists
    private void checkTeamFile(AttachmentBean bean) {
        // Cached copies are keyed by bean.name alone: an existing file with that name is opened
        // without downloading again.
        File file = cacheFile(bean.name);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            previewFilePath(file.getAbsolutePath(), bean.contentType);
        } else {
            //download team space attachment
            downloadTeamFile(bean, file);
        }
    }

    //Forward the attachment to check if the attachment already exists
    private void checkForwardFile(AttachmentBean bean) {
        // Same cache-by-name rule as team files; only the endpoint used to fetch a missing file
        // differs.
        File file = cacheFile(bean.name);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            previewFilePath(file.getAbsolutePath(), bean.contentType);
        } else {
            //Download Forward Attachment
            downloadForwardFile(bean, file);
        }
    }

    //check if the zipped attachment was already downloaded
    private void checkDownload(AttachmentBean bean) {
        // The zip is cached per message and part (from 3) or per message (from 2). zipFile is a field
        // because the download methods write into it.
        switch (bean.from) {
            // Example: _mid 42 and _part 2 give 42_2.zip, while a My space bean with _mid 42 gives
            // 42.zip, so files of that message share one archive name.
            case AttachmentBean.FROM_ATTACHMENTS:
                File partZip = cacheFile(bean._mid + "_" + bean._part + ".zip");
                if (partZip == null) {
                    return;
                }
                zipFile = partZip;
                break;
            case AttachmentBean.FROM_MY_SPACE:
                File midZip = cacheFile(bean._mid + ".zip");
                if (midZip == null) {
                    return;
                }
                zipFile = midZip;
                break;
        }
        // With the archive present, the wanted entry is unpacked into the cache file named after
        // the bean and then opened; an unzip failure is only logged and nothing opens.
        if (zipFile.exists()) {
            File file = cacheFile(bean.name);
            if (file == null) {
                return;
            }
            try {
                CommonUtils.unZipFile(zipFile, file);
                previewFilePath(file.getAbsolutePath(), bean.contentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing archive is downloaded; the download callbacks do the unzip and preview, so
            // nothing more happens here.
            switch (bean.from) {
                case AttachmentBean.FROM_ATTACHMENTS:
                    downloadAttachmentFile(bean);
                    break;
                case AttachmentBean.FROM_MY_SPACE:
                    downloadDropBoxFile(bean);
                    break;
            }
        }
    }

    //download team space attachment
    private void downloadTeamFile(AttachmentBean bean, File file) {
        String mid = bean._mid;
        String enfUid = bean._enfUid;
        // The overlay shown here is hidden again on every end of the download: finish, error,
        // cancel or request failure.
        activity.showProgress();
        // The request runs on io and the response arrives on the main thread; the progress
        // callback is left empty, so the overlay is the only sign of activity.
        ApiClient.INSTANCE.getApiService().getFileData(mid, enfUid, "download")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(responseBody -> {
            CommonUtils.writeResponseBodyToDisk(responseBody, file, bean.size, new DownloadProgressListener() {
                @Override
                public void onProgress(long contentLength, long downloadedBytes) {

                }

                @Override
                public void onFinish() {
                    activity.hideProgress();
                    // Posting with runOnUiThread gets the preview onto the main thread whichever
                    // thread writeResponseBodyToDisk finishes on.
                    activity.runOnUiThread(() -> previewFilePath(file.getAbsolutePath(), bean.contentType));
                }

                @Override
                public void onError() {
                    activity.hideProgress();
                }

                @Override
                public void onCancel() {
                    activity.hideProgress();
                }
            });
        }, throwable -> {
            activity.hideProgress();
        });
    }

    //Forward Attachment Download
    private void downloadForwardFile(AttachmentBean bean, File file) {
        String composeId = bean.composeId;
        String id = String.valueOf(bean.id);
        activity.showProgress();
        // Forwarded and draft files are fetched by the bean id and the compose id rather than by
        // message id; otherwise this mirrors downloadTeamFile.
        ApiClient.INSTANCE.getApiService().getComposeData(id, composeId, "download")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(responseBody -> {
            CommonUtils.writeResponseBodyToDisk(responseBody, file, bean.size, new DownloadProgressListener() {
                @Override
                public void onProgress(long contentLength, long downloadedBytes) {

                }

                @Override
                public void onFinish() {
                    activity.hideProgress();
                    activity.runOnUiThread(() -> previewFilePath(file.getAbsolutePath(), bean.contentType));
                }

                @Override
                public void onError() {
                    activity.hideProgress();
                }

                @Override
                public void onCancel() {
                    activity.hideProgress();
                }
            });
        }, throwable -> {
            activity.hideProgress();
        });
    }

    //Download the files packed by _mid as a zip, then unzip and preview
    private void downloadDropBoxFile(AttachmentBean bean) {
        String messageId = String.valueOf(bean._mid);
        long size = bean.size;
        activity.showProgress();
        ApiClient.INSTANCE.getApiService().packFiles(messageId, "utf8", "")
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(responseBody -> {
                    // Writes into zipFile, which checkDownload set to the <mid>.zip cache file
                    // before calling here.
                    CommonUtils.writeResponseBodyToDisk(responseBody, zipFile, bean.size, new DownloadProgressListener() {
                        @Override
                        public void onProgress(long contentLength, long downloadedBytes) {

                        }

                        @Override
                        public void onFinish() {
                            activity.hideProgress();
                            // The entry is unpacked only after the whole archive is written; if
                            // unzip throws, the preview is still attempted on whatever file
                            // exists.
                            File file = cacheFile(bean.name);
                            if (file == null) {
                                return;
                            }
                            try {
                                CommonUtils.unZipFile(zipFile, file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(() -> previewFilePath(file.getAbsolutePath(), bean.contentType));

                        }

                        @Override
                        public void onError() {
                            activity.hideProgress();
                        }

                        @Override
                        public void onCancel() {
                            activity.hideProgress();
                        }
                    });
                }, throwable -> {
                    Log.w("throwable", throwable.toString());
                    activity.runOnUiThread(() -> activity.hideProgress());
                });
    }

    //Download the message part packed as a zip, then unzip and preview
    private void downloadAttachmentFile(AttachmentBean bean) {
        activity.showProgress();
        // Message and part are joined with a slash, e.g. 42/2, so only that single part is packed.
        String ids = bean._mid + "/" + bean._part;
        long size = bean.size;
        ApiClient.INSTANCE.getApiService().packMessage(ids)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(responseBody -> {
                    // Writes into zipFile, which checkDownload set to the <mid>_<part>.zip cache
                    // file.
                    CommonUtils.writeResponseBodyToDisk(responseBody, zipFile, bean.size, new DownloadProgressListener() {
                        @Override
                        public void onProgress(long contentLength, long downloadedBytes) {

                        }

                        @Override
                        public void onFinish() {
                            activity.hideProgress();
                            File file = cacheFile(bean.name);
                            if (file == null) {
                                return;
                            }
                            try {
                                CommonUtils.unZipFile(zipFile, file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(() -> previewFilePath(file.getAbsolutePath(), bean.contentType));
                        }

                        @Override
                        public void onError() {
                            activity.hideProgress();
                        }

                        @Override
                        public void onCancel() {
                            activity.hideProgress();
                        }
                    });
                }, throwable -> {
                    Log.w("throwable", throwable.toString());
                    activity.runOnUiThread(() -> activity.hideProgress());
                });
    }

    /**
     * Sums the on-disk length of each bean's localUri; File.length() returns 0 for a missing file,
     * so such entries add nothing.
     */
    private long getOriginSize(List<AttachmentBean> list) {
        long size = 0L;
        for (AttachmentBean bean : list) {
            size += (new File(bean.localUri).length());
        }
        return size;
    }

    public void showZipDialog(List<AttachmentBean> list) {
        long originSize = getOriginSize(list);
        // Option labels are estimates made by scaling the original total by each factor. Example:
        // 10,000,000 bytes gives 500,000 for small, 3,000,000 for medium and 6,000,000 for large,
        // each formatted by getFormatSize.
        double d = originSize;
        List<DialogBean> dialogBeans = new ArrayList<>();
        double x = 0.05;
        String s = "小 (" + CommonUtils.getFormatSize((long) (d * x)) + ")";
        dialogBeans.add(new DialogBean("small", s));
        x = 0.3;
        String m = "中 (" + CommonUtils.getFormatSize((long) (d * x)) + ")";
        dialogBeans.add(new DialogBean("medium", m));
        x = 0.6;
        String l = "大 (" + CommonUtils.getFormatSize((long) (d * x)) + ")";
        dialogBeans.add(new DialogBean("large", l));
        String origin = "实际大小 (" + CommonUtils.getFormatSize(originSize) + ")";
        dialogBeans.add(new DialogBean("origin", origin));
        CustomZipSheetDialog zipSheetDialog = new CustomZipSheetDialog(activity);
        zipSheetDialog.setData(dialogBeans);
        // Each choice maps to the width factor passed to zipAttachments; origin passes 1.0, which
        // still sends every image through the scale-and-write step.
        zipSheetDialog.setOnClickListener(type -> {
            switch (type) {
                case "small":
                    //compress size 0.05
                    float f = 0.05f;
                    zipAttachments(list, f);
                    break;
                case "medium":
                    //compress size 0.3
                    f = 0.3f;
                    zipAttachments(list, f);
                    break;
                case "large":
                    //compress size 0.6
                    f = 0.6f;
                    zipAttachments(list, f);
                    break;
                case "origin":
                    //origin
                    zipAttachments(list, 1.0f);
                    break;
            }
        });
        zipSheetDialog.show();
    }

    private void zipAttachments(List<AttachmentBean> list, float f) {
        activity.showProgress();
        // Mapping a single dummy item moves the scaling loop onto an io thread, and the upload
        // then starts on the main thread.
        Disposable disposable = Observable.just("")
                .map(s -> {
                    for (AttachmentBean bean : list) {
                        Bitmap bitmap = BitmapFactory.decodeFile(bean.localUri);
                        // Only a target width is computed and handed to FileUtil.scaleBitmap.
                        // Example: a 4000-pixel-wide image at factor 0.3 asks for 1200 pixels.
                        int width = (int) (bitmap.getWidth() * f);
                        Bitmap scaledBitmap = FileUtil.scaleBitmap(bitmap, width);
                        File file = FileUtil.getFile(activity, scaledBitmap);
                        // The bean is repointed at the new file and its size updated, so later
                        // uploads and size checks use the scaled copy.
                        bean.localUri = file.getAbsolutePath();
                        bean.size = file.length();
                        bitmap.recycle();
                        scaledBitmap.recycle();
                    }
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    startUpload();
                }, throwable -> {
                    activity.hideProgress();
                    if (onUploadListener != null) {
                        onUploadListener.onUploadFail("附件上传失败");
                    }
                });
        // Registering with the activity's disposables means disposing that collection also stops a
        // scale still in progress.
        activity.disposables.add(disposable);
    }

    public void addAttachment(List<? extends AttachmentBean> list) {
        // Removing and re-adding addBean keeps it as the final element; List.remove(Object) does
        // nothing when it is absent, as on the first call, so this also inserts the tile that
        // first time. Example: [a, add] plus [b, c] becomes [a, b, c, add] and the counter shows
        // 3.
        mData.remove(addBean);
        mData.addAll(list);
        mData.add(addBean);
        storeAttachment();
        activity.attachmentCountView.setText(mData.size() <= 1 ? "" : String.valueOf(mData.size() - 1));
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole descriptor list from mData on each call and overwrites the saved JSON, so
     * the stored copy follows every add, delete and completed upload.
     */
    private void storeAttachment() {
        List<AttachmentUploadInfo> infos = new ArrayList<>();
        for (AttachmentBean bean : mData) {
            if (!bean.addFlag) {
                AttachmentUploadInfo info = new AttachmentUploadInfo();
                info.name = bean.name;
                info.displayName = bean.name;
                info.contentType = bean.contentType;
                info.deleted = false;
                info.size = bean.size;
                info.type = bean.getType();
                info._mid = bean._mid;
                info._part = bean._part;
                info._enfUid = bean._enfUid;
                info.id = bean.id;
                infos.add(info);
            }
        }
        Gson gson = new Gson();
        // Beans not yet uploaded still carry id 0; replacing that exact key and value writes null
        // instead. Example: "id":0 becomes "id":null, while "id":17 and keys such as "_mid" are
        // untouched because the match includes the opening quote.
        String toJson = gson.toJson(infos).replace("\"id\":0", "\"id\":null");
        SharedPreferencesUtils.getInstance().remove("sp_attachment_json");
        SharedPreferencesUtils.getInstance().put("sp_attachment_json", toJson);
        // Runs after each save, so the large-file check sees the same list as the JSON.
        checkBigAttachment(infos);
    }

    private void checkBigAttachment(List<AttachmentUploadInfo> infos) {
        for (AttachmentUploadInfo info : infos) {
            // 1024*1024*1024 is 1,073,741,824 bytes, which still fits in an int; each item at or
            // above it is passed to copyFileDir together with the full list.
            if (info.size >= 1024 * 1024 * 1024) {
                AttachmentUploaderKt.copyFileDir(activity, info, infos);
            }
        }
    }


    public void uploadFiles(OnUploadListener listener) {
        // The listener is stored before any check, so later callbacks from the upload chain reach
        // it.
        onUploadListener = listener;
        boolean isExe = checkExeFiles();
        // A single .exe name blocks the whole send with a toast and no listener call.
        if (isExe) {
            Toast.makeText(activity, "不允许添加可执行文件", Toast.LENGTH_SHORT).show();
            return;
        }
        checkLargeFiles();
    }

    private boolean checkExeFiles() {
        for (AttachmentBean bean : mData) {
            // Suffix match on the name, with empty or null names skipped by the isEmpty guard.
            if (!TextUtils.isEmpty(bean.name) && bean.name.endsWith(".exe")) {
                return true;
            }
        }
        return false;
    }

    private void checkLargeFiles() {
        List<AttachmentBean> list = new ArrayList<>();
        for (AttachmentBean bean : mData) {
            if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
                // Candidates are local files not yet uploaded (id 0 or below) whose full bitmap
                // decodes and is wider or taller than 1920 px; files that are not images decode to
                // null and pass through. Example: 2400x1600 is listed, 1920x1080 is not.
                if (bean.id <= 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bean.localUri);
                    if (bitmap != null) {
                        if (bitmap.getWidth() > 1920 || bitmap.getHeight() > 1920) {
                            list.add(bean);
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
        // Any listed image routes through the size dialog, whose choice later leads to
        // startUpload; otherwise the upload starts directly.
        if (!list.isEmpty()) {
            showZipDialog(list);
        } else {
            startUpload();
        }
    }

    private void startUpload() {
        boolean hasUpload = false;
        // Pending means a local bean with id 0 or below. With none, success is reported at once;
        // otherwise the first pending upload starts, the overlay is shown, and the upload
        // callbacks carry the chain from there.
        for (AttachmentBean bean : mData) {
            if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
                if (bean.id <= 0) {
                    hasUpload = true;
                }
            }
        }
        if (hasUpload) {
            uploadBeanOneByOne();
        }
        if (!hasUpload) {
            // The listener is called here without a null check, relying on uploadFiles having set
            // it.
            onUploadListener.onUploadSuccess();
        } else {
            activity.showProgress();
        }
    }

    /**
     * Starts only the first pending bean and stops; the next one is started from that upload's
     * success callback, so uploads run one after another in list order.
     */
    private void uploadBeanOneByOne() {
        for (AttachmentBean bean : mData) {
            if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
                if (bean.id <= 0) {
                    uploadBean(bean);
                    break;
                }
            }
        }
    }

    private void uploadBean(AttachmentBean attachmentBean) {
        File file = new File(attachmentBean.localUri);

        // Without a compose id nothing is sent and no callback fires.
        if (TextUtils.isEmpty(MessageComposeHelper.composeId)) {
            return;
        }

        // The file's own name and a MIME type derived from its path are sent, not bean.name or
        // bean.contentType.
        AttachmentUploaderKt.uploadFile(activity, MessageComposeHelper.composeId, file, file.getName(), FileUtil.getMimeType(attachmentBean.localUri), new AttachmentUploaderListener() {
            @Override
            public void onAttachmentUploadSuccess(int id) {
                // Storing the server id marks the bean as done for every pending check, and the
                // JSON is saved again so it holds the new id instead of null.
                attachmentBean.id = id;
                storeAttachment();
                // When nothing is left pending the listener hears success once; otherwise the next
                // pending bean starts.
                if (checkIfUploadSuccess()) {
                    if (onUploadListener != null) {
                        onUploadListener.onUploadSuccess();
                    }
                    activity.hideProgress();
                } else {
                    uploadBeanOneByOne();
                }
            }

            @Override
            public void onAttachmentUploadError(String err) {
                // An error ends the chain; remaining beans keep id 0 or below and are picked up
                // again the next time uploadFiles runs. The overlay is hidden only when a listener
                // is set.
                if (onUploadListener != null) {
                    onUploadListener.onUploadFail(err);
                    activity.hideProgress();
                }
            }
        });
    }

    /**
     * Returns false as soon as any local bean lacks a positive id; a list with no local beans
     * counts as done.
     */
    private boolean checkIfUploadSuccess() {
        boolean success = true;
        for (AttachmentBean bean : mData) {
            if (bean.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
                if (bean.id <= 0) {
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Outcome callbacks for uploadFiles: success once every local file has an id or none needed
     * one, failure with a message from the uploader or from image scaling.
     */
    public interface OnUploadListener {
        void onUploadSuccess();

        void onUploadFail(String err);
    }
}
