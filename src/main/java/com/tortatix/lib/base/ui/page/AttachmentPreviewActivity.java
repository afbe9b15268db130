/*
 * Shows one agenda attachment passed in the launching intent and downloads it into the app's
 * external cache directory. Once the file is there, it can be opened in another app through an
 * ACTION_VIEW intent. `downloadFile` runs as soon as the view is built and again on each tap of
 * the download area until `isDownloadFinish` turns true; after that, taps open the file instead.
 * `mFile` and `isDownloadFinish` are shared between `downloadFile`, its progress callbacks and
 * `previewAttachmentFile`.
 */
package com.tortatix.lib.base.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.calendar.AgendaDetailItem;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.lib.base.widget.RoundImageView;

import java.io.File;
import java.io.IOException;

public class AttachmentPreviewActivity extends BaseActivity {

    private TextView tvBackLeft;
    private ProgressView progressView;
    private RelativeLayout rl_download_layout;
    private TextView tv_download_text; // 按钮文字
    private TextView tv_file_size; // 文件大小
    private TextView tv_file_name; // 文件名称
    private RoundImageView iv_file_type; // 附件类型
    private File mFile;
    /**
     * Set to true only once the cached file is found on disk, either before a download starts or
     * when a download finishes; it decides what a tap on the download area does.
     */
    private boolean isDownloadFinish;

    private AgendaDetailItem agendaDetailItem;

    @Override
    protected int getLayoutId() {
        return R.layout.base_attach_preview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Stays null when the extra is missing; `initView` then leaves the labels empty and
        // `downloadFile` returns at once.
        agendaDetailItem = (AgendaDetailItem) getIntent().getSerializableExtra("agendaDetailItem");
    }

    @Override
    protected void initView() {
        tvBackLeft = findViewById(R.id.tvBackLeft);
        progressView = findViewById(R.id.pv_view);
        rl_download_layout = findViewById(R.id.rl_download_layout);
        tv_download_text = findViewById(R.id.tv_download_text);
        tv_file_size = findViewById(R.id.tv_file_size);
        tv_file_name = findViewById(R.id.tv_file_name);
        iv_file_type = findViewById(R.id.iv_file_type);
        if (agendaDetailItem != null) {
            tv_file_name.setText(agendaDetailItem.imageName);
            // The byte size is divided by 1024 before the " kb" suffix is added.
            tv_file_size.setText(agendaDetailItem.imageSize / 1024 + " kb");
            iv_file_type.setImageResource(FileUtil.getFileIconResID(agendaDetailItem.imageName, agendaDetailItem.imageType));
        }

        // The same area acts as a retry button until a download has produced the file, and as an
        // open button after that.
        rl_download_layout.setOnClickListener(view -> {
            if (isDownloadFinish) {
                previewAttachmentFile();
            }else{
                downloadFile();
            }
        });

        tvBackLeft.setOnClickListener(view -> finish());
        // The download starts automatically when the page opens, so the user does not need to tap
        // first.
        downloadFile();
    }

    private void previewAttachmentFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileUtil.getUri(this, intent, mFile), agendaDetailItem.imageType);
            startActivity(intent);
        } catch (Exception e) {
            showToast("系统不支持该格式");
        }
    }


    private void downloadFile() {
        if (agendaDetailItem == null) {
            return;
        }
        mFile = new File(mContext.getExternalCacheDir(), agendaDetailItem.imageName);
        // The cache path is built from the attachment's own name, so it is checked to lie inside
        // the cache directory before anything is read or written there.
        if (!isInCacheDir(mFile)) {
            showToast("下载失败");
            return;
        }
        // A file already cached under this name is reused without downloading again, and the
        // progress bar is filled to 100.
        if (mFile.exists()) {
            isDownloadFinish = true;
            tv_download_text.setText("使用系统应用打开");
            progressView.setProgress(100);
            return;
        } else {
            tv_download_text.setText("下载文件");
        }

        AttachmentBean bean = new AttachmentBean();
        bean.url = agendaDetailItem.downloadUrl;
        bean.type = agendaDetailItem.imageType;
        bean.size = agendaDetailItem.imageSize;
        bean.name = agendaDetailItem.imageName;
        bean._mid = agendaDetailItem.imageMid;
        // `onSuccess` does nothing; completion is detected through the progress listener's
        // `onFinish`, and password or network failures arrive through `onFailure`.
        AttachmentUtils.checkFilePassword(AccountStore.getDefaultAccount(), this, bean, 0, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException exception) {
                showToast("下载失败");
            }

            @Override
            public void onSuccess(BaseResult result) {
            }
        }, new AttachmentProgressListener() {
            @Override
            public void onProgress(int position, long hasRead, long total) {
                if (total > 0) {
                    // The product is computed in long before the cast, and the `total > 0` guard
                    // above avoids dividing by zero; for example, 512 of 2048 bytes gives 51200 /
                    // 2048 = 25.
                    int progress = (int) (hasRead * 100 / total);
                    progressView.setProgress(progress);
                }
            }

            @Override
            public void onFinish(int position, boolean isContinue) {
                // The file is looked up again on disk rather than trusted from the callback;
                // `isDownloadFinish` stays false if nothing was written.
                mFile = new File(mContext.getExternalCacheDir(), agendaDetailItem.imageName);
                if (mFile.exists()) {
                    isDownloadFinish = true;
                    tv_download_text.setText("使用系统应用打开");
                }
            }

            @Override
            public void onError(int position, boolean isContinue) {
                showToast("下载失败");
            }

            @Override
            public void onCancel(int position, boolean isContinue) {
                showToast("下载失败");
            }
        });
    }

    /**
     * Compares canonical paths, so `..` segments and symlinks are resolved first, and the trailing
     * separator stops a sibling such as /x/cache2 from matching /x/cache. For example, base
     * /x/cache and name ../f give /x/f, which returns false. When there is no external cache
     * directory the check returns true, and an IOException returns false.
     */
    private boolean isInCacheDir(File file) {
        File base = mContext.getExternalCacheDir();
        if (base == null) {
            return true;
        }
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
