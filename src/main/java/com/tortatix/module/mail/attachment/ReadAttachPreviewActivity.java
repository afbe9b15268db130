/*
 * Shows a message's attachments as a swipeable full-screen image pager with a position counter and
 * buttons to save, forward or share the current image. When a page is selected, any download still
 * running for the previous page is cancelled and its partial file deleted; then the new page's
 * file is fetched into the external cache if it is missing. Downloads go through either a plain
 * message-data request or a download-code check followed by a separate fetch, and each one reports
 * to an AttachmentProgressListener. A save-all mode walks every attachment in order, downloading
 * any that are missing, saving each to the album, and advancing a shared index until the list is
 * finished. Pausing or destroying the screen aborts that walk and cancels all tracked requests.
 */
package com.tortatix.module.mail.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ImageUtils;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.AttachmentShareDialog;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.model.mail.CheckTrsDownloadCodeResult;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.permission.RequestPermissionWrapper;
import com.tortatix.lib.base.permission.RequestPermissionWrapperKt;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.FileUtils;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.lib.base.widget.FixMultiViewPager;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.adapter.ReadAttachPreviewAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The list passed in the intent backs the adapter, the counter, downloads and saves, so every
 * index used here must be a valid position in mData.
 */
public class ReadAttachPreviewActivity extends BaseActivity {

    private TextView mBackView;
    private TextView mCountView;
    private FixMultiViewPager mViewPager;

    private ReadAttachPreviewAdapter mAdapter;
    /**
     * Whether the operate bar is visible; it starts visible and is flipped by switchOperateLayout.
     */
    private boolean showFlag = true;

    private List<Attachment> mData;
    private int currentIndex;
    private String messageId = "";
    /**
     * Index of the attachment whose preview download is running, or -1 when there is none; it is
     * set when a download starts and reset on finish, error, cancel or failure.
     */
    private int mDownloadingPosition = -1;

    private RelativeLayout mOperateLayout;
    private LinearLayout mSaveLayout;
    private LinearLayout mForwardLayout;
    private LinearLayout mShareLayout;

    private ReadAttachPreviewPresenter readAttachPreviewPresenter;

    /**
     * Created with the activity itself, so it is ready before any save or share callback asks for
     * storage or album access.
     */
    private final RequestPermissionWrapper requestPermissionWrapper = RequestPermissionWrapperKt.addRequestPermissionWrapper(this);

    private AttachmentShareDialog dialog;

    /**
     * Set once a save-all run starts and stored under "k_is_save_all" when the user leaves with
     * back.
     */
    private boolean isSaveAll;
    /**
     * Percentage step per attachment in save-all, using integer division: with 3 attachments it is
     * 100 / 3 = 33, so the loading text shows 33%, 66% and 99%.
     */
    private int process;

    /**
     * Adjusts the window for full-screen layout, then returns the layout id for this screen.
     */
    @Override
    protected int getLayoutId() {
        initFullScreen();
        return R.layout.activity_read_attach_preview;
    }

    private void initFullScreen() {
        //内容延伸到状态栏及刘海区域
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above, lets content draw into the short-edge display cutout.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        // Lays content out behind the status bar while keeping the insets stable as bars show or
        // hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Reads the attachment list, the starting page and the message id from the intent; the message
     * id is needed later for download requests and forward beans.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mData = (List<Attachment>) getIntent().getSerializableExtra("msg_attach_list");
        currentIndex = getIntent().getIntExtra("msg_attach_position", 0);
        messageId = getIntent().getStringExtra("msg_message_id");
        ShareUtils.initWbSdk(this);
    }

    /**
     * Saves the save-all flag and returns result code 333 to the caller before closing.
     */
    @Override
    public void onBackPressed() {
        WMKV.setBoolean("k_is_save_all", isSaveAll);
        setResult(333);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initView() {
        mOperateLayout = findViewById(R.id.operate_layout);
        mBackView = findViewById(R.id.tv_back);
        mCountView = findViewById(R.id.tv_count);
        mViewPager = findViewById(R.id.view_pager);
        mSaveLayout = findViewById(R.id.ll_save_btn);
        mForwardLayout = findViewById(R.id.ll_forward_btn);
        mShareLayout = findViewById(R.id.ll_share_btn);

        mBackView.setOnClickListener(v -> onBackPressed());

        mSaveLayout.setOnClickListener(v -> savePicture());
        mForwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForward(currentIndex);
            }
        });
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });

        // The presenter shares the activity's composite subscription, so its requests are tracked
        // with the ones made here.
        readAttachPreviewPresenter = new ReadAttachPreviewPresenter(mCompositeSubscription, mContext);
        mAdapter = new ReadAttachPreviewAdapter(this, mData);
        mViewPager.setAdapter(mAdapter);
        // Jumps to the page that was tapped before the listener is attached, so this initial jump
        // does not trigger the cancel-and-download logic below.
        mViewPager.setCurrentItem(currentIndex);
        setCountView();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On a page change, the counter is updated and any preview download still running for
            // another page is cancelled by its attachment key, its partial file deleted, and the
            // pages redrawn.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setCountView();
                if (mDownloadingPosition > -1) {
                    RxApiManager.get().cancel(mData.get(mDownloadingPosition));
                    deleteFile(mDownloadingPosition);
                    mAdapter.notifyDataSetChanged();
                }
                // A Handler created on the main thread runs the download check for the new page
                // 100 ms later.
                new Handler().postDelayed(() -> {
                    checkDownload(position);
                }, 100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Saves only if the current file is already cached; otherwise it shows a wait message, starts
     * the download, and the user has to save again after it finishes.
     */
    private void saveOnePicture() {
        Attachment attachment = mData.get(currentIndex);
        if (!AttachmentUtils.fileExist(this, attachment)) {
            runOnUiThread(() -> {
                showToast("正在努力下载中,请稍候...");
            });
            checkDownload(currentIndex);
            return;
        }
        File file = AttachmentUtils.makeAttachmentBeanFile(this, attachment);
        // The callback gives a long-press haptic once the album copy is done; its null return
        // satisfies a Kotlin-style function type.
        requestPermissionWrapper.savePhoto2Album(file.getAbsolutePath(), destinationUri -> {
            mSaveLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            return null;
        });
    }

    /**
     * Integer addition runs before string joining, so index 0 of 5 attachments reads "1/5".
     */
    private void setCountView() {
        mCountView.setText(currentIndex + 1 + "/" + mData.size());
    }

    /**
     * Called from outside the activity to show or hide the operate bar.
     */
    public void switchOperateLayout() {
        showFlag = !showFlag;
        mOperateLayout.setVisibility(showFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a 0–255 alpha to 0–1 for the overlay views, so 128 gives about 0.50.
     */
    public void updateViewAlpha(int alpha) {
        float f = alpha / 255f;
        mBackView.setAlpha(f);
        mCountView.setAlpha(f);
        mForwardLayout.setAlpha(f);
        mShareLayout.setAlpha(f);
    }

    /**
     * Uses the adapter's current page view for the progress widgets, so position should be the
     * page on screen; a cached file just hides the progress layout.
     */
    private void checkDownload(int position) {
        View view = mAdapter.getCurrentView();
        FrameLayout progressLayout = view.findViewById(R.id.progress_layout);
        Attachment attachment = mData.get(position);
        if (AttachmentUtils.fileExist(this, attachment)) {
            progressLayout.setVisibility(View.GONE);
        } else {
            ProgressView progressView = view.findViewById(R.id.pv_view);
            progressView.setProgress(0);
            progressView.setRound(10);
            // Cancels every tracked request before this one starts, so only one preview download
            // runs at a time.
            RxApiManager.get().cancelAll();
            if (attachment.isTrsAttachment) {
                //先检查下载码是否有效
                checkTrsDownloadCode(position, attachment);
            } else {
                downloadFile(position, attachment);
            }
        }
    }

    /**
     * Marks the page as downloading, then fetches the file only if the download-code check
     * succeeds; on failure it removes any partial file, hides the progress and clears the marker.
     */
    private void checkTrsDownloadCode(int position, Attachment attachment) {
        mDownloadingPosition = position;
        readAttachPreviewPresenter.checkTrsDownloadCode(attachment, new OnNetResultListener<CheckTrsDownloadCodeResult>() {
            @Override
            public void onSuccess(CheckTrsDownloadCodeResult checkTrsDownloadCodeResult) {
                downloadTrsFile(attachment, position);
            }

            @Override
            public void onFailure(CustomException e) {
                deleteFile(position);
                runOnUiThread(() -> {
                    hideDownloadProgressView();
                });
                mDownloadingPosition = -1;
            }
        });
    }

    /**
     * The target path is built from the cache directory and the attachment's name, and progress
     * goes to progressListener just like a plain download.
     */
    private void downloadTrsFile(Attachment attachment, int position) {
        File cacheDir = mContext.getExternalCacheDir();
        File file = new File(cacheDir, attachment.getFileName());
        readAttachPreviewPresenter.downloadTrsFile(attachment, new OnNetResultListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // A name that resolves outside the cache directory is never written; the body is
                // closed and the attempt goes down the normal error path.
                if (!isInsideDir(cacheDir, file)) {
                    responseBody.close();
                    progressListener.onError(position, false);
                    return;
                }
                CommonUtils.writeResponseBodyToDisk(responseBody, file, attachment.contentLength, position, progressListener, false);
            }

            @Override
            public void onFailure(CustomException e) {
                deleteFile(position);
                runOnUiThread(() -> {
                    hideDownloadProgressView();
                });
                RxApiManager.get().cancel(attachment);
                mDownloadingPosition = -1;
            }
        });
    }

    /**
     * Receives writeResponseBodyToDisk callbacks for the on-screen preview; each UI change is
     * posted to the main thread because the callbacks may arrive on an IO thread.
     */
    private AttachmentProgressListener progressListener = new AttachmentProgressListener() {

        @Override
        public void onProgress(int percent, long progress, long total) {
            // Percent uses long math before the cast: 512 of 2048 bytes gives 512 * 100 / 2048 =
            // 25.
            int currentProgress = (int) (progress * 100 / total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only values from 1 to 99 are drawn; the start is already reset to 0 and
                    // onFinish hides the widget.
                    if (currentProgress > 0 && currentProgress < 100) {
                        View view = mAdapter.getCurrentView();
                        ProgressView progressView = view.findViewById(R.id.pv_view);
                        progressView.setProgress(currentProgress);
                    }
                }
            });
        }

        // Redraws the pages so the now-cached image can load, hides the progress and clears the
        // downloading marker.
        @Override
        public void onFinish(int position, boolean isAll) {
            runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });
        }

        // Error and cancel both delete the partial file, so a later fileExist check will trigger a
        // fresh download rather than accept a truncated image.
        @Override
        public void onError(int position, boolean isAll) {
            runOnUiThread(() -> {
                deleteFile(position);
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });
        }

        @Override
        public void onCancel(int position, boolean isAll) {
            runOnUiThread(() -> {
                deleteFile(position);
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });
        }
    };

    /**
     * Requests the attachment part from the message-data API with the "download" action; both
     * subscription and observation use the IO scheduler, so the callbacks run off the main thread.
     */
    private void downloadFile(int position, Attachment attachment) {
        mDownloadingPosition = position;
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir, attachment.getFileName());
        Disposable disposable = ApiClient.INSTANCE.getApiService().getMessageData(messageId, String.valueOf(attachment.id), "download")
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        Log.w("tag", "====>onFailure");
                        mData.get(position).isDownloading = false;
                        deleteFile(position);
                        runOnUiThread(() -> {
                            hideDownloadProgressView();
                        });
                        RxApiManager.get().cancel(attachment);
                        mDownloadingPosition = -1;
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        if (!isInsideDir(cacheDir, file)) {
                            responseBody.close();
                            progressListener.onError(position, false);
                            return;
                        }
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, attachment.contentLength, position, progressListener, false);
                    }
                });
        // The disposable is tracked both in the composite subscription and in RxApiManager under
        // the attachment, so onPageSelected can cancel this one download by its key.
        mCompositeSubscription.add(disposable);
        RxApiManager.get().add(attachment, disposable);
    }

    /**
     * Always hides the progress of the page now on screen, whatever position the download belonged
     * to.
     */
    private void hideDownloadProgressView() {
        View view = mAdapter.getCurrentView();
        FrameLayout progressLayout = view.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the cached file for a position, but only when it exists and lies inside the external
     * cache directory.
     */
    private void deleteFile(int position) {
        Attachment attachment = mData.get(position);
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir, attachment.filename);
        if (isInsideDir(cacheDir, file) && file.exists()) {
            file.delete();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test; any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // A null directory falls back to the empty path, which resolves against the working
            // directory.
            File base = dir != null ? dir : new File("");
            String basePath = base.getCanonicalPath();
            // The trailing separator stops sibling names from matching: with base "/cache/", the
            // file "/cache2/a" is rejected, while "/cache/a" passes.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // For example, "/cache/../x" becomes "/x", which does not start with "/cache/" and is
            // rejected.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Wraps the single attachment at position in a one-element list of AttachmentBean, tagged with
     * the message id and part id so the compose screen can attach it from the message.
     */
    public List<AttachmentBean> getSelectedList(int position) {
        List<AttachmentBean> selectList = new ArrayList<>();
        Attachment attachment = mData.get(position);
        AttachmentBean bean = new AttachmentBean();
        bean.name = attachment.filename;
        bean.contentType = attachment.contentType;
        bean.size = attachment.estimateSize;
        bean._mid = messageId;
        bean._part = String.valueOf(attachment.id);
        bean.from = AttachmentBean.FROM_ATTACHMENTS;
        selectList.add(bean);
        return selectList;
    }

    /**
     * Opens the compose screen through the router with the attachment as the forwarded item and a
     * bottom-to-top transition.
     */
    private void onForward(int position) {
        List<AttachmentBean> selectList = getSelectedList(position);
        if (!selectList.isEmpty()) {
            ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withSerializable("msg_forward_attachment", (Serializable) selectList).navigation();
        }
    }

    /**
     * Decodes the current cached image once up front; every share target, print and the system
     * share use this same bitmap.
     */
    public void onShare() {
        Bitmap bitmap = BitmapFactory.decodeFile(AttachmentUtils.makeAttachmentBeanFile(ReadAttachPreviewActivity.this, mData.get(currentIndex)).getAbsolutePath());
        List<DialogBean> list = new ArrayList<>();
        list.add(new DialogBean("weixin", "微信", com.tortatix.lib.base.R.drawable.ic_share_weixin));
        list.add(new DialogBean("weixin_friends", "朋友圈", com.tortatix.lib.base.R.drawable.ic_share_moments));
        list.add(new DialogBean("weibo", "新浪微博", com.tortatix.lib.base.R.drawable.ic_share_weibo));
        list.add(new DialogBean("qq", "QQ好友", com.tortatix.lib.base.R.drawable.ic_share_qq));
        list.add(new DialogBean("qq_zone", "QQ空间", com.tortatix.lib.base.R.drawable.ic_share_qzone));

        // A fresh dialog is created on each call, so the isShowing check runs against the new
        // instance.
        dialog = new AttachmentShareDialog(this);
        if (dialog.isShowing()) {
            return;
        }
        dialog.setData(list);
        // The type keys match the ids given to the DialogBeans above; two targets get the bitmap
        // saved to a file first, and the last two differ only by the final flag. Any pick
        // dismisses the dialog on the main thread.
        dialog.setOnItemClickListener(type -> {
            switch (type) {
                case "weixin":
                    ShareUtils.shareWeixinWithBitmap(getApplicationContext(), bitmap);
                    break;
                case "weixin_friends":
                    ShareUtils.shareMomentsWithBitmap(getApplicationContext(), bitmap);
                    break;
                case "weibo":
                    ShareUtils.shareWeiboWithFile(ReadAttachPreviewActivity.this, bitmap);
                    break;
                case "qq":
                    ShareUtils.shareQQImage(ReadAttachPreviewActivity.this, FileUtil.saveBitmap(getApplicationContext(), bitmap), false);
                    break;
                case "qq_zone":
                    ShareUtils.shareQQImage(ReadAttachPreviewActivity.this, FileUtil.saveBitmap(getApplicationContext(), bitmap), true);
                    break;
            }

            runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
        });
        dialog.setOnForwardListener(v -> onForward(currentIndex));
        dialog.setOnSaveListener(v -> saveOnePicture());
        dialog.setOnPrintListener(v -> ShareUtils.shareBitmapWithSystem(ReadAttachPreviewActivity.this, bitmap));
        // Save-all asks for write permission first when FileUtils says it is needed; otherwise it
        // starts at once.
        dialog.setOnSaveAllListener(v -> {
            if (FileUtils.isNeedWritePermission()) {
                requestPermissionWrapper.requestPermission(RequestPermissionWrapper.getWRITE_PERMISSION(), new RequestPermissionWrapper.PermissionGrantedCallBack() {
                    @Override
                    public void onRequestPermissionGranted() {
                        dealSaveAllPicture();
                    }
                });
            } else {
                dealSaveAllPicture();
            }
        });
        dialog.show();
    }

    /**
     * Copies the current cached file to the album, then gives haptic feedback and closes the share
     * dialog if one was opened; any exception thrown while starting is only logged.
     */
    private void savePicture() {
        try {
            File file = AttachmentUtils.makeAttachmentBeanFile(ReadAttachPreviewActivity.this, mData.get(currentIndex));
            requestPermissionWrapper.savePhoto2Album(file.getAbsolutePath(), destinationUri -> {
                mSaveLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                runOnUiThread(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the percentage step and the 0% loading text, then runs saveAllPicture on a new
     * background thread once write permission is granted.
     */
    private void dealSaveAllPicture() {
        isSaveAll = true;
        process = 100 / mData.size();
        showLoading(false, "正在保存图片...0%");

        try {
            requestPermissionWrapper.requestPermission(RequestPermissionWrapper.getWRITE_PERMISSION(), new RequestPermissionWrapper.PermissionGrantedCallBack() {
                @Override
                public void onRequestPermissionGranted() {
                    new Thread(() -> saveAllPicture()).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            currentDownloadIndex = 0;
            RxApiManager.get().cancelAll();
        }
    }

    /**
     * Leaving the screen, like pausing it below, hides loading, resets the save-all index and
     * cancels all tracked requests, so a running save-all stops and would start again from the
     * first item.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        currentDownloadIndex = 0;
        RxApiManager.get().cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        currentDownloadIndex = 0;
        RxApiManager.get().cancelAll();
    }

    /**
     * Position of the next item in save-all; onFinish callbacks and the recursion advance it, and
     * every failure path resets it to 0.
     */
    private int currentDownloadIndex = 0;

    /**
     * Each call handles one item: a cached file is decoded, saved and followed at once by a
     * recursive call, while a missing file is downloaded and the run resumes from saveAllListener
     * once it has been saved.
     */
    private void saveAllPicture() {
        // Stops once the index reaches the list size, so with 4 attachments the run ends when
        // currentDownloadIndex is 4.
        if((currentDownloadIndex + 1) > mData.size()) {
            runOnUiThread(() -> {
                hideLoading();
                showToast("全部保存完成");
            });
            RxApiManager.get().cancelAll();
            currentDownloadIndex = 0;
            mSaveLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            return;
        }
        // Shows the percentage for the item about to be handled, for example (1 + 1) * 33 = 66%
        // for the second of three.
        runOnUiThread(() -> showLoading(false, "正在保存图片..." + (currentDownloadIndex + 1) * process + "%"));
        Attachment attachment = mData.get(currentDownloadIndex);
        if (!AttachmentUtils.fileExist(this, attachment)) {
            if (attachment.isTrsAttachment) {
                //先检查下载码是否有效
                dealTrsAttachment(attachment, currentDownloadIndex);
            } else {
                downloadPicture(attachment);
            }
        } else {
            // Cached files are decoded through getImageBitmap, which may return a half-scale image
            // when memory is short.
            Bitmap bitmap = getImageBitmap(AttachmentUtils.makeAttachmentBeanFile(this, attachment));
            ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG, true);
            currentDownloadIndex++;
            saveAllPicture();
        }
    }

    /**
     * Decodes the file at full size, retrying at a reduced sample size if that runs out of memory;
     * returns null if both attempts fail.
     */
    private Bitmap getImageBitmap(File imageFile) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves the width and height, so the decode needs about a
                // quarter of the pixels.
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception | OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * In save-all, a download-code check that fails aborts the whole run instead of skipping the
     * item.
     */
    private void dealTrsAttachment(Attachment attachment, int position) {
        readAttachPreviewPresenter.checkTrsDownloadCode(attachment, new OnNetResultListener<CheckTrsDownloadCodeResult>() {
            @Override
            public void onSuccess(CheckTrsDownloadCodeResult checkTrsDownloadCodeResult) {
                saveDownloadTrsFile(attachment, position);
            }

            @Override
            public void onFailure(CustomException e) {
                runOnUiThread(() -> {
                    hideLoading();
                });
                RxApiManager.get().cancelAll();
                currentDownloadIndex = 0;
            }
        });
    }

    /**
     * The currentIndex parameter here hides the field of the same name; it is the save-all
     * position, passed on so onFinish saves the right item.
     */
    private void saveDownloadTrsFile(Attachment attachment, int currentIndex) {
        File cacheDir = mContext.getExternalCacheDir();
        File file = new File(cacheDir, attachment.getFileName());
        readAttachPreviewPresenter.downloadTrsFile(attachment, new OnNetResultListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                if (!isInsideDir(cacheDir, file)) {
                    responseBody.close();
                    saveAllListener.onError(currentIndex, false);
                    return;
                }
                CommonUtils.writeResponseBodyToDisk(responseBody, file, attachment.contentLength, currentIndex, saveAllListener, false);
            }

            @Override
            public void onFailure(CustomException e) {
                runOnUiThread(() -> {
                    hideLoading();
                });
                RxApiManager.get().cancelAll();
                currentDownloadIndex = 0;
            }
        });
    }

    /**
     * Same request as downloadFile, but it reports to saveAllListener, and any failure ends the
     * whole save-all run.
     */
    private void downloadPicture(Attachment attachment) {
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir, attachment.getFileName());
        Disposable disposable = ApiClient.INSTANCE.getApiService().getMessageData(messageId, String.valueOf(attachment.id), "download")
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<ResponseBody>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        runOnUiThread(() -> {
                            hideLoading();
                        });
                        RxApiManager.get().cancelAll();
                        currentDownloadIndex = 0;
                    }

                    @Override
                    protected void onSuccess(ResponseBody responseBody) {
                        if (!isInsideDir(cacheDir, file)) {
                            responseBody.close();
                            // Reads the shared index rather than a parameter; this is the same
                            // index saveAllPicture used to choose this attachment.
                            saveAllListener.onError(currentDownloadIndex, false);
                            return;
                        }
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, attachment.contentLength, currentDownloadIndex, saveAllListener, false);
                    }
                });
        mCompositeSubscription.add(disposable);
        RxApiManager.get().add(attachment, disposable);
    }

    /**
     * Drives the save-all sequence; it ignores byte progress and only reacts to each file's end
     * state.
     */
    private AttachmentProgressListener saveAllListener = new AttachmentProgressListener() {

        @Override
        public void onProgress(int percent, long progress, long total) {
        }

        // Once the file is written, it is copied to the album, and only inside that callback does
        // the index advance and the next item begin, so items are handled one after another.
        @Override
        public void onFinish(int position, boolean isAll) {
            File file = AttachmentUtils.makeAttachmentBeanFile(ReadAttachPreviewActivity.this, mData.get(position));
            requestPermissionWrapper.savePhoto2Album(file.getAbsolutePath(),
                                                     destinationUri -> {
                                                         currentDownloadIndex++;
                                                         saveAllPicture();
                                                         return null;
                                                     });
        }

        // An error or cancel on any item ends the whole run: the index returns to 0, requests are
        // cancelled and the loading view is hidden.
        @Override
        public void onError(int position, boolean isAll) {
            runOnUiThread(() -> {
                currentDownloadIndex = 0;
                RxApiManager.get().cancelAll();
                hideLoading();
            });
        }

        @Override
        public void onCancel(int position, boolean isAll) {
            runOnUiThread(() -> {
                currentDownloadIndex = 0;
                RxApiManager.get().cancelAll();
                hideLoading();
            });
        }
    };
}
