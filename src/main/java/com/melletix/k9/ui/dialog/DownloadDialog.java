/*
 * Downloads the app package named by a VersionResult.VersionBean into the app's private downloads
 * folder and shows its progress in a dialog that cannot be cancelled. Once the write finishes, it
 * hands the file to the system installer. setData must run before the dialog is first shown,
 * because onCreate starts the download at once and reads versionBean.downloadUrl. The request and
 * the disk write run on RxJava io threads, and downloadProgressListener reports from there, so UI
 * updates are posted to the progress view. downloadApk sets file, and onFinish reads it to
 * install.
 */
package com.melletix.k9.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tortatix.lib.base.http.ApiClient;
import com.melletix.k9.mail.store.http.VersionResult;
import com.melletix.k9.ui.R;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class DownloadDialog extends Dialog {

    public static final String TAG = "DownloadDialog";

    private Context context;
    private TextView mProgressView;
    private File file;
    private VersionResult.VersionBean versionBean;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initView();
        downloadApk();
    }

    public void setData(VersionResult.VersionBean bean) {
        versionBean = bean;
    }

    private void initView() {
        mProgressView = findViewById(R.id.tv_progress_view);
        mProgressView.setText("正在下载(0%)");

    }

    /**
     * Passed to CommonUtils.writeResponseBodyToDisk, and also called directly when the request
     * fails.
     */
    public DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength) {
            // A length of zero or less means the size is unknown, so no percentage is shown. The
            // product is taken in long before dividing: 512000 of 2048000 bytes gives 25.
            if (contentLength > 0) {
                int progress = (int) (bytesRead * 100 / contentLength);
                Log.w(TAG, "download percent==>" + progress);
                setProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            dismiss();
            installApk(context, file);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {
            setErrorView();
            dismiss();
        }
    };


    private void setProgress(int progress) {
        // post runs the text change on the view's UI thread, because this is called from an io
        // thread.
        mProgressView.post(() -> mProgressView.setText("正在下载("+progress +"%)"));
    }

    private void setErrorView() {
        mProgressView.post(() -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
    }

    private void downloadApk() {
        // The app's own files folder, where no other app can swap the package before install.
        File root = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        if (!root.exists()) {
            root.mkdirs();
        }
        file = new File(root.getPath() + File.separator + "example-app.apk");
        // Deleting a leftover copy makes each run write a fresh file.
        if (file.exists()) {
            file.delete();
        }
        String downUrl = versionBean.downloadUrl;

        // Both schedulers are io, so the success and error callbacks also run off the main thread.
        ApiClient.INSTANCE.getApiService().downloadApk(downUrl)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody ->
                                CommonUtils.writeResponseBodyToDisk(responseBody, file, downloadProgressListener)
                        , throwable -> {
                            Log.w("throwable", "throwable==> " + throwable.toString());
                            downloadProgressListener.onError();
                        });
    }


    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the file has to be shared through a content URI
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this file; otherwise getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context, "com.tortatix.mail.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

}
