/*
 * Presents an app update prompt filled from a VersionBean and, when accepted, downloads the
 * package and passes it to the system installer. setData must be called before the first show,
 * because onCreate reads the bean for its texts and downloadApk reads its URL. Accepting requires
 * storage permissions and, on Android O and later, permission to install packages; only then does
 * the download start on an RxJava io thread. The file is installed only if its package name
 * matches this app's, and after a download error the dialog is shown again.
 */
package com.melletix.k9.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.baselib.util.SizeUtil;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.mail.store.http.VersionResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.CommonUtils;
import com.melletix.k9.ui.utils.DownloadProgressListener;
import com.melletix.k9.ui.utils.PermissionUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ApkUpdateDialog extends Dialog {
    private Context context;
    private Activity activity;
    private TextView mVersionNameView;
    private TextView mVersionTips;
    private TextView mUpdateNowView;
    private TextView mUpdateLaterView;
    private VersionResult.VersionBean versionBean;
    public static final String TAG = "ApkUpdateDialog";
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public ApkUpdateDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        // The application context is kept for toasts and for starting the installer, which happens
        // after the dialog has been dismissed.
        context = activity.getApplicationContext();

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apk_update);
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
            // updateType 2 hides the later button, so this non-cancelable dialog can no longer be
            // closed that way.
            if (versionBean.updateType == 2) {
                mUpdateLaterView.setVisibility(View.GONE);
            }
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 308 dp converted to pixels, and the minimum height is 1.4 times that width; for
        // example, 924 px wide gives 1293.6, truncated to 1293 px.
        params.width = SizeUtil.dip2px(getContext(), 308);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setMinimumHeight((int) (params.width * 1.4));

        getWindow().setAttributes(params);
    }

    public void setData(VersionResult.VersionBean data) {
        versionBean = data;
    }

    private void setListeners() {
        mUpdateNowView.setOnClickListener(v -> {
            //更新当前应用
            if (!PermissionUtils.hasPermissions(activity, permissions)) {
                PermissionUtils.reqPermissions(activity, permissions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O the user must allow this app to install packages. If that is
                    // not allowed, a toast appears, the settings page opens, and the dialog stays
                    // up so the user can retry.
                    boolean b = activity.getPackageManager().canRequestPackageInstalls();
                    if (b) {
                        downloadApk();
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
        mUpdateLaterView.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 下载apk
     */
    private  void downloadApk() {
        Toast.makeText(activity, "正在下载", Toast.LENGTH_LONG).show();
        // The app's own files folder, where no other app can swap the package before install.
        File downloadDir=new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists()){
            downloadDir.mkdirs();
        }
        File file = new File(downloadDir.getPath()+File.separator+"tortatix-mail.apk");
        if (file.exists()){
            file.delete();
        }
        String apkUrl = versionBean.downloadUrl;
        // Both subscribing and observing use the io scheduler, so writing the body and starting
        // the installer run off the main thread; the error handler switches to the UI thread
        // itself for the toast and show.
        ApiClient.INSTANCE.getApiService().downloadApk(apkUrl)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> {
                    CommonUtils.writeResponseBodyToDisk(responseBody, file, downloadProgressListener);
                    if (isUpdateOfThisApp(context, file)) {
                        installApk(context,file);
                    } else {
                        Log.w(TAG, "downloaded package does not belong to this app");
                        file.delete();
                    }
                }, throwable -> {
                    Log.w("throwable", "throwable==> " + throwable.toString());
                    // The dialog was dismissed when the download began, so it is shown again for a
                    // retry unless the activity is finishing.
                    activity.runOnUiThread(() -> {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        if (!activity.isFinishing()) {
                            show();
                        }
                    });
                });
    }

    /**
     * 下载进度
     */
    public static DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

        @Override
        public void onProgress(long progress, long total) {
            // The check avoids dividing by zero, and the multiply is done in long before the cast;
            // for example, 512 of 2048 logs 25.
            if (total > 0) {
                int p = (int) (progress * 100 / total);
                String s = "download percent==>" + p;
                Log.w(TAG, s);
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }
    };

    /**
     * The installer only accepts an update for an installed package when it carries the same signature,
     * so the archive has to declare this app's package name.
     */
    private static boolean isUpdateOfThisApp(Context context, File file) {
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        return archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName);
    }

    /**
     * 开启安装未知来源权限的界面
     */
    public static void startInstallPermissionSettingActivity(Context context) {
        // The package: URI opens the unknown-sources setting for this app, and NEW_TASK is
        // required because the caller passes an application context rather than an activity.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static  void installApk(Context context, File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI cannot be handed to another app, so the file is exposed
        // through a FileProvider content URI with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "com.tortatix.mail.fileprovider", file);//在AndroidManifest中的android:authorities值
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces any existing flags with NEW_TASK alone, which starting from a
            // non-activity context requires.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(i);
    }

}
