/*
 * Update prompt that shows the new version's name and notes and, on confirm, downloads the APK and
 * hands it to the system installer. setData must be called before the dialog is first shown,
 * because onCreate fills the views from the stored version and downloadApk later reads its URL. A
 * tap on update first needs storage permissions, then on API 26 and up the install permission,
 * before downloadApk runs. The file is written on an RxJava io thread and installed only if
 * isSignedLikeThisApp accepts it; a failed request shows a toast and shows the dialog again.
 */
package com.tortatix.lib.base.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.util.CommonUtil;
import com.tortatix.lib.base.util.FileUtils;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.util.SizeUtil;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ApkUpdateDialog extends Dialog {
    public static final String TAG = "ApkUpdateDialog";
    private Activity activity;
    private Context context;
    private TextView mUpdateNowView;
    private TextView mUpdateLaterView;
    private TextView mVersionNameView;
    private TextView mVersionTips;
    private VersionResult.VersionBean versionBean;

    // 危险权限数组
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ApkUpdateDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // With both off, back presses and outside touches leave the dialog open, so only the two
        // buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_apk_update);
        initView();
        setListeners();
    }

    private void initView() {
        mVersionNameView = findViewById(R.id.tv_version_name);
        mVersionTips = findViewById(R.id.tv_update_text);
        mUpdateNowView = findViewById(R.id.tv_update_now);
        mUpdateLaterView = findViewById(R.id.tv_update_later);
        if (versionBean != null) {
            mVersionNameView.setText(versionBean.versionName);
            mVersionTips.setText(versionBean.updateContent);
            // When updateType is 2 the later button is removed, which leaves update now as the
            // only way to close the dialog.
            if (versionBean.updateType == 2) {
                mUpdateLaterView.setVisibility(View.GONE);
            }
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is 308 dp in pixels, and the decor view's minimum height is 1.4 times that; if
        // dip2px returns 616, the minimum height is (int) 862.4 = 862.
        layoutParams.width = SizeUtil.dip2px(getContext(), 308);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setMinimumHeight((int) (layoutParams.width * 1.4));
        getWindow().setAttributes(layoutParams);
    }

    public void setData(VersionResult.VersionBean versionInfoBean) {
        versionBean = versionInfoBean;
    }

    private void setListeners() {
        mUpdateNowView.setOnClickListener(view -> {
            // Without storage access this tap only asks for it and nothing resumes afterwards, so
            // the user taps update again once it is granted.
            if (!PermissionUtil.hasPermissions(activity, permissions)) {
                PermissionUtil.reqPermissions(activity, permissions);
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 each app needs its own permission to install packages; without
                    // it the user is sent to the settings screen and the dialog stays up for a
                    // retry.
                    boolean b = activity.getPackageManager().canRequestPackageInstalls();
                    if (b) {
                        downloadApk();
                        // The dialog can close right after the download starts because the request
                        // runs on its own thread; the error handler shows the dialog again.
                        dismiss();
                    } else {
                        Toast.makeText(context, "需要安装权限", Toast.LENGTH_SHORT).show();
                        startInstallPermissionSettingActivity(activity.getApplicationContext());
                    }
                } else {
                    downloadApk();
                    dismiss();
                }
            }
        });
        mUpdateLaterView.setOnClickListener(view -> dismiss());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shared by every instance and only logs. For example, 512 of 2048 bytes gives 51200 / 2048 =
     * 25 percent. A total of zero or less is skipped to avoid dividing by zero.
     */
    public static DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

        @Override
        public void onProgress(long p, long total) {
            if (total > 0) {
                int percent = (int) ((p * 100) / total);
                Log.w(TAG, "download percent==>" + percent);
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }

    };

    private void downloadApk() {
        Toast.makeText(activity, "正在下载", Toast.LENGTH_LONG).show();
        // 1、创建文件夹
        File dir = FileUtils.INSTANCE.getExternalStorageFile(Environment.DIRECTORY_DOWNLOADS);
        // Without a usable download directory the update ends here and no request is made.
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //1.2、创建下载文件
        File apkFile = new File(dir.getPath() + File.separator + "tortatix-mail.apk");
        // An older copy is removed first so that the check and the installer see the file this
        // download writes, not a leftover one.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        String fileUrl = versionBean.downloadUrl;

        // Both scheduler calls use io, so the body is written to disk off the main thread; that is
        // why the error path posts its toast through runOnUiThread.
        ApiClient.INSTANCE.getApiService()
                .downloadApk(fileUrl)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(body -> {
                    CommonUtil.writeResponseBodyToDisk(body, apkFile, downloadProgressListener);
                    // A file that fails the signature check is deleted without any message.
                    if (isSignedLikeThisApp(context, apkFile)) {
                        installApk(context, apkFile);
                    } else {
                        apkFile.delete();
                    }
                }, e -> {
                    Log.w(TAG, "apk download failed", e);
                    activity.runOnUiThread(() -> {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        // The dialog is not shown again once the activity is finishing, since a
                        // dialog cannot attach to a window that is going away.
                        if (!activity.isFinishing()) {
                            show();
                        }
                    });
                });
    }

    /**
     * Accepts the archive only if it parses, names this app's package and carries a signer set
     * equal to the installed app's; comparing HashSets ignores order and duplicates. Any exception
     * is logged and counts as a rejection.
     */
    private static boolean isSignedLikeThisApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && own.length > 0
                    && new HashSet<>(Arrays.asList(own)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            Log.w(TAG, "apk signature check failed", e);
            return false;
        }
    }

    public static void startInstallPermissionSettingActivity(Context context) {
        // The package: URI points the settings screen at this app; NEW_TASK is needed because
        // callers here pass an application context, not an activity.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 根据文件路径安装 APK 文件
    public static void installApk(Context context, File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "com.tortatix.mail.fileprovider",
                    file);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces any earlier flags and leaves only NEW_TASK, which the application
            // context passed from downloadApk needs.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }
}
