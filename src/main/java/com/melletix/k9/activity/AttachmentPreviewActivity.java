/*
 * Shows one image attachment full screen and lets it be shared. launch puts an AttachmentBean in
 * the Intent, and preview picks a path by its from value. Local uploads are decoded straight from
 * localUri. Drop box and message attachments are fetched as a zip into the external cache
 * directory, unpacked there under the attachment's name and then decoded. zipFile is set by
 * checkDownload before any download and reused by the progress listener and the failure handler.
 * previewBp, once decoded, enables sharing.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melletix.k9.http.ApiClient;
import com.melletix.k9.mail.store.http.AttachmentBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.dialog.CustomShareDialog;
import com.melletix.k9.ui.dialog.DialogBean;
import com.melletix.k9.ui.utils.CommonUtils;
import com.melletix.k9.ui.utils.DownloadProgressListener;
import com.melletix.k9.ui.utils.FileUtil;
import com.melletix.k9.ui.utils.ShareUtils;
import com.melletix.k9.ui.utils.StatusBarUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentPreviewActivity extends K9Activity {

    /**
     * launch stores the bean under this key, and onCreate reads it back with the same string
     * literal.
     */
    public static final String EXTRA_KEY_ATTACHMENT = "key_attachment";
    private ImageView mBackView;
    private ImageView mPreview;
    private ImageView mShareView;
    private AttachmentBean attachmentBean;
    /**
     * Stays null until a local decode or an unzip-and-decode finishes, so share clicks before then
     * do nothing.
     */
    private Bitmap previewBp;
    private File zipFile;
    private Disposable downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.activity_preview_attachment);
        mBackView = findViewById(R.id.iv_back);
        mPreview = findViewById(R.id.iv_preview);
        mShareView = findViewById(R.id.share_button);

        // Every later step branches on this bean's from, _mid, _part, name and size.
        attachmentBean = (AttachmentBean) getIntent().getSerializableExtra("key_attachment");

        initListeners();

        preview();
    }

    private void initListeners() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks until an image has been decoded.
                if (previewBp != null) {
                    showShareDialog(previewBp);
                }
            }
        });
    }

    private void preview() {
        // source 1 is a local file, everything else has to be downloaded
        if (attachmentBean.from != AttachmentBean.FROM_LOCAL_UPLOAD) {
            downloadFile();
        } else {
            // The drawable for display and the bitmap for sharing are decoded separately from the
            // same path.
            mPreview.setImageDrawable(Drawable.createFromPath(attachmentBean.localUri));
            previewBp = BitmapFactory.decodeFile(attachmentBean.localUri);
        }
    }

    private void downloadFile() {
        checkDownload();
    }

    /**
     * The cached zip is named by _mid for source 2 and by _mid and _part for source 3. If that zip already
     * exists, it is unpacked and shown without a new download.
     */
    private void checkDownload() {
        File unzipFile;
        // source 2 is the drop box, source 3 a message attachment
        if (attachmentBean.from == AttachmentBean.FROM_MY_SPACE) {
            // The cache name depends on the source: _mid 42 gives "42.zip" here, while _mid 42 and
            // _part 3 give "42_3.zip" below, so the two sources never share a cached zip.
            zipFile = new File(getExternalCacheDir().toString() + File.separator + attachmentBean._mid + ".zip");
        } else if (attachmentBean.from == AttachmentBean.FROM_ATTACHMENTS) {
            zipFile = new File(getExternalCacheDir().toString() + File.separator + attachmentBean._mid + "_" + attachmentBean._part + ".zip");
        }
        // A zip left from an earlier open is unpacked and shown without touching the network.
        if (zipFile.exists()) {
            unzipFile = new File(getExternalCacheDir().toString() + File.separator + attachmentBean.name);
            try {
                unZipToCache(zipFile, unzipFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPreview.setImageDrawable(Drawable.createFromPath(unzipFile.getAbsolutePath()));
            previewBp = BitmapFactory.decodeFile(unzipFile.getAbsolutePath());
        } else {
            if (attachmentBean.from == AttachmentBean.FROM_MY_SPACE) {
                downloadDropBoxFile();
            } else if (attachmentBean.from == AttachmentBean.FROM_ATTACHMENTS) {
                downloadAttachmentFile();
            }
        }
    }

    private void unZipToCache(File zip, File target) throws IOException {
        // Both paths are canonicalized before the prefix test. A name like "../a.png" resolves to
        // the cache directory's parent, fails startsWith and throws before anything is unpacked;
        // the trailing separator stops a sibling directory whose name merely begins with the cache
        // name from passing.
        String cacheDir = getExternalCacheDir().getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(cacheDir)) {
            throw new IOException("Attachment name does not resolve inside cache directory");
        }
        CommonUtils.unZipFile(zip, target);
    }

    private void downloadDropBoxFile() {
        String messageId = String.valueOf(attachmentBean._mid);
        long size = attachmentBean.size;

        // Both the request and the write to zipFile run on the io scheduler;
        // writeResponseBodyToDisk reports to progressListener, whose onFinish triggers the unzip.
        downloadTask = ApiClient.INSTANCE
                .getApiService()
                .packFiles(messageId, "utf8", "")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((resp) -> {
                    CommonUtils.writeResponseBodyToDisk(resp, zipFile, size, progressListener);
                }, (e) -> {
                    onDownloadFailed(e);
                });
        // Kept in the activity's disposables alongside downloadTask.
        disposables.add(downloadTask);
    }

    private void downloadAttachmentFile() {
        // The request path is _mid and _part joined by a slash, e.g. "42/3".
        String url = attachmentBean._mid + "/" + attachmentBean._part;
        long size = attachmentBean.size;

        downloadTask = ApiClient.INSTANCE
                .getApiService()
                .packMessage(url)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((resp) -> {
                    CommonUtils.writeResponseBodyToDisk(resp, zipFile, size, progressListener);
                }, (e) -> {
                    onDownloadFailed(e);
                });
        disposables.add(downloadTask);
    }

    private void onDownloadFailed(Throwable e) {
        e.printStackTrace();
        if (zipFile != null) {
            // Removes a partly written zip so the next checkDownload does not mistake it for a
            // finished cache entry.
            zipFile.delete();
        }
        // This handler runs on the io scheduler, so the toast is posted to the main thread.
        runOnUiThread(() -> Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show());
    }

    private DownloadProgressListener progressListener = new DownloadProgressListener() {
        @Override
        public void onProgress(long read, long count) {

        }

        @Override
        public void onFinish() {
            // This is the same target path that checkDownload uses on a cache hit, so later opens
            // read the file from here.
            final File outFile = new File(getExternalCacheDir().toString() + File.separator + attachmentBean.name);
            try {
                unZipToCache(zipFile, outFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // onFinish is not on the main thread, so the view update and the previewBp assignment
            // are posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPreview.setImageDrawable(Drawable.createFromPath(outFile.getAbsolutePath()));
                    previewBp = BitmapFactory.decodeFile(outFile.getAbsolutePath());
                }
            });
        }

        @Override
        public void onError() {

        }

        @Override
        public void onCancel() {

        }
    };


    private void showShareDialog(Bitmap bitmap) {
        List<DialogBean> items = new ArrayList<>();
        items.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        items.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        items.add(new DialogBean("weibo", "微博", R.drawable.ic_share_weibo));
        items.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        items.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        CustomShareDialog dialog = new CustomShareDialog(this);
        dialog
                .setData(items)
                .setOnItemClickListener((id) -> {
                    switch (id) {
                        case "weixin":
                            // The first two targets receive the application context, while the
                            // others receive the activity.
                            ShareUtils.shareWeixinWithBitmap(getApplicationContext(), bitmap);
                            break;
                        case "weixin_friends":
                            ShareUtils.shareMomentsWithBitmap(getApplicationContext(), bitmap);
                            break;
                        case "weibo":
                            ShareUtils.shareWeiboWithFile(this, bitmap);
                            break;
                        case "qq":
                            ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), false);
                            break;
                        case "qq_zone":
                            ShareUtils.shareQQImage(this, FileUtil.saveBitmap(this, bitmap), true);
                            break;
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * This is the entry point that attaches the bean under EXTRA_KEY_ATTACHMENT, which onCreate
     * needs.
     */
    public static void launch(Activity activity, AttachmentBean attachment) {
        Intent intent = new Intent(activity, AttachmentPreviewActivity.class);
        intent.putExtra(EXTRA_KEY_ATTACHMENT, attachment);
        activity.startActivity(intent);
    }
}
