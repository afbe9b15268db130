/*
 * Full-screen pager that previews a list of mail attachments passed in the launching Intent,
 * showing "n/total" and downloading the shown attachment when it is not yet present. initData
 * reads the list, start index and account, and initView builds the pager. On each page switch, a
 * running download is cancelled and its file deleted, then checkDownload runs 100 ms later.
 * mDownloadingPosition is the shared marker of the attachment being fetched. The progress listener
 * draws progress on the adapter's current view, and on finish, error or cancel it hides the
 * overlay and resets the marker to -1.
 */
package com.tortatix.module.mail.attachment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.adapter.AttachPreviewAdapter;

import java.io.File;
import java.util.List;

public class AttachPreviewActivity extends BaseActivity {

    private RelativeLayout mOperateLayout;
    private TextView mBackView;
    private TextView mCountView;
    private ViewPager mViewPager;

    private AttachPreviewAdapter mAdapter;
    private List<AttachmentBean> mData;

    private int currentIndex;
    private boolean showFlag = true;
    /**
     * -1 means no download is running. Otherwise it is the index into mData of the attachment
     * being downloaded.
     */
    private int mDownloadingPosition = -1;

    /**
     * Account passed to AttachmentUtils.download. It is chosen in initData from the uid extra, or
     * the default account is used.
     */
    public Account account;
    public String uid = "";

    @Override
    protected int getLayoutId() {
        // Applies the full-screen window flags as a side effect of supplying the layout id.
        initFullScreen();
        return R.layout.activity_attach_preview;
    }

    private void initFullScreen() {
        WindowManager.LayoutParams attribute = getWindow().getAttributes();
        // From Android P on, content may extend into a display cutout along the short edges. On
        // older versions only the system UI flags below apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attribute.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attribute);
        }
        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets the layout draw behind the status bar, and LAYOUT_STABLE keeps
        // the insets steady when bars change.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list and the start index come from the launching Intent. The index defaults to 0.
        mData = (List<AttachmentBean>) getIntent().getSerializableExtra("msg_attach_list");
        currentIndex = getIntent().getIntExtra("msg_attach_position", 0);

        // Only a present, non-empty uid selects a specific account. Otherwise uid keeps its
        // initial value and the branch below picks the default account.
        if (getIntent().hasExtra("uid") && !TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            uid = getIntent().getStringExtra("uid");
            account = AccountStore.getAccountByUid(uid);
        }

        if (TextUtils.isEmpty(uid)) {
            // 采用默认账户
            account = AccountStore.getDefaultAccount();
        }
    }

    @Override
    protected void initView() {
        mOperateLayout = findViewById(R.id.operate_layout);
        mBackView = findViewById(R.id.tv_back);
        mCountView = findViewById(R.id.tv_count);
        mViewPager = findViewById(R.id.view_pager);

        mBackView.setOnClickListener(v -> finish());

        // The adapter is constructed with the same mData list that the listener and the download
        // callbacks index by position.
        mAdapter = new AttachPreviewAdapter(this, mData);
        mViewPager.setAdapter(mAdapter);
        // The listener is added after the start page is set, so the initial page does not pass
        // through onPageSelected or checkDownload.
        mViewPager.setCurrentItem(currentIndex);
        setCountView();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setCountView();
                // When the page changes during a download, the request registered for that
                // attachment is cancelled and its file deleted, and the pages are refreshed.
                if (mDownloadingPosition > -1) {
                    RxApiManager.get().cancel(mData.get(mDownloadingPosition));
                    deleteFile(mDownloadingPosition);
                    mAdapter.notifyDataSetChanged();
                }
                // A Handler created here posts to this thread's looper. checkDownload reads the
                // adapter's current view 100 ms later, not during the selection callback.
                new Handler().postDelayed(() -> checkDownload(position), 100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setCountView() {
        // Shows a 1-based position: index 2 of 5 attachments reads "3/5".
        mCountView.setText((currentIndex + 1) + "/" + mData.size());
    }

    /**
     * Each call flips the operate bar between visible and gone. The bar starts visible.
     */
    public void switchOperateLayout() {
        showFlag = !showFlag;
        mOperateLayout.setVisibility(showFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * Works on the adapter's current view and the attachment at position. An existing file only
     * hides the overlay. A missing one gets a fresh overlay showing its type icon and 0 progress,
     * then a download starts.
     */
    private void checkDownload(int position) {
        View currentView = mAdapter.getCurrentView();
        FrameLayout progressLayout = currentView.findViewById(R.id.progress_layout);
        AttachmentBean attachment = mData.get(position);
        if (AttachmentUtils.fileExist(this, attachment)) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);

            ImageView iconView = currentView.findViewById(R.id.iv_icon);
            ProgressView progressView = currentView.findViewById(R.id.pv_view);
            iconView.setImageResource(FileUtil.getFileIconResID(attachment.name, attachment.contentType));
            progressView.setProgress(0);
            progressView.setRound(10);

            // 先取消掉所有的下载
            RxApiManager.get().cancelAll();
            // 再下载当前附件
            mDownloadingPosition = position;
            // progressListener receives this position back in each callback.
            AttachmentUtils.download(this, account, attachment, position, progressListener);
        }
    }

    /**
     * Shared by every download started in checkDownload. Each callback switches to the UI thread
     * before touching views or mDownloadingPosition.
     */
    private AttachmentProgressListener progressListener = new AttachmentProgressListener() {
        @Override
        public void onProgress(final int position, long readLen, long countLen) {
            // The multiplication is done in long, so large files do not overflow: 512 of 2048
            // bytes gives 51200 / 2048 = 25.
            final int progress = (int) (readLen * 100 / countLen);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only values strictly between 0 and 100 are drawn. The 0 state is set by
                    // checkDownload, and completion is handled by onFinish hiding the overlay.
                    if (progress > 0 && progress < 100) {
                        View currentView = mAdapter.getCurrentView();
                        ProgressView progressView = currentView.findViewById(R.id.pv_view);
                        progressView.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onFinish(int position, boolean isDownloadSuccess) {
            // The pager is refreshed, the overlay hidden and the marker cleared whether or not
            // isDownloadSuccess is true.
            runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });

        }

        @Override
        public void onError(int position, boolean isDownloadSuccess) {
            runOnUiThread(() -> {
                // The file for the failed position is removed before the pager refreshes.
                deleteFile(position);
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });

        }

        @Override
        public void onCancel(int position, boolean isDownloadSuccess) {
            runOnUiThread(() -> {
                // Same cleanup as onError, so a download cancelled by a page switch has its file
                // deleted here as well as in onPageSelected.
                deleteFile(position);
                mAdapter.notifyDataSetChanged();
                hideDownloadProgressView();
                mDownloadingPosition = -1;
            });

        }
    };

    public void updateViewAlpha(int alpha) {
        // Maps 0–255 to 0–1 for the back and count views: 255 gives 1.0 and 128 gives about 0.5.
        float bgAlpha = alpha / 255f;
        mBackView.setAlpha(bgAlpha);
        mCountView.setAlpha(bgAlpha);
    }

    private void hideDownloadProgressView() {
        // Acts on the adapter's current view, not on the view of the position that finished.
        View currentView = mAdapter.getCurrentView();
        FrameLayout progressLayout = currentView.findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
    }

    private void deleteFile(int position) {
        AttachmentBean attachment = mData.get(position);
        // Looks for the file by attachment name in the app's external cache directory. Nothing
        // happens when no such file exists.
        File file = new File(getExternalCacheDir(), attachment.name);
        if (file.exists()) {
            file.delete();
        }
    }
}
