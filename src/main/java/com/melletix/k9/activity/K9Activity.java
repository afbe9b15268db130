/*
 * Base activity that gives each screen shared setup: it fixes portrait orientation except on
 * Android 8.0, sets up push (except on the splash screen), the Weibo, WeChat and QQ SDKs and the
 * default pull-to-refresh header and footer, and registers with RxBus and FinishActivityManager.
 * onDestroy undoes those registrations, hides the progress dialog and disposes the subscriptions
 * held in disposables. Subclasses get helpers for layouts with an optional toolbar, the keyboard,
 * a loading dialog, a once-per-process update check, logout and runtime permissions. The
 * K9ActivityCommon helper is built in the constructor and is called before super in onCreate and
 * onResume.
 */
package com.melletix.k9.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.example.baselib.store.UserInfoStore;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.store.http.VersionResult;
import com.melletix.k9.push.WMPush;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.ThemeManager;
import com.melletix.k9.ui.dialog.ApkUpdateDialog;
import com.melletix.k9.ui.dialog.CustomSimpleDialog;
import com.melletix.k9.ui.dialog.ResetDialog;
import com.melletix.k9.ui.onboarding.SplashActivity;
import com.melletix.k9.ui.permissions.PermissionRationaleDialogFragment;
import com.melletix.k9.ui.widget.CustomFooter;
import com.melletix.k9.ui.widget.CustomHeader;
import com.melletix.k9.util.FinishActivityManager;
import com.hwangjr.rxbus.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class K9Activity extends AppCompatActivity {
  /**
   * Holds the subscriptions that must end with this activity; onDestroy clears it, which disposes
   * any request still running (such as checkUpdate) so its callback never reaches a destroyed
   * activity.
   */
  public CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Built in the constructor with the DEFAULT theme; its preOnCreate and preOnResume hooks run
   * before the matching super calls.
   */
  private final K9ActivityCommon base;
  private final MessagingController messagingController = DI.get(MessagingController.class);

  public enum Permission { //app权限管理枚举值，与下面的 PERMISSIONS_REQUEST_READ_CONTACTS 值对应
    READ_CONTACTS(Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS,
        R.string.permission_contacts_rationale_title, R.string.permission_contacts_rationale_message);

    public final String permission;
    public final int requestCode;
    public final int rationaleTitle;
    public final int rationaleMessage;

    Permission(String permission, int requestCode, int rationaleTitle, int rationaleMessage) {
      this.permission = permission;
      this.requestCode = requestCode;
      this.rationaleTitle = rationaleTitle;
      this.rationaleMessage = rationaleMessage;
    }
  }


  /**
   * Request code carried by the READ_CONTACTS entry, so a permission result can be matched to it.
   */
  public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
  public int CURRENT_PAGE = 0;
  public int TOTAL_PAGE = 20;
  /**
   * Static, so one update check covers every activity in the process.
   */
  public static boolean hasChecked;

  /**
   * Intent extra keys shared by subclasses that pass phone, page mode, SMS code and account
   * credentials between screens.
   */
  protected static final String EXTRA_PHONE_NUM = "com.melletix.k9.Account.phoneNo";
  private static final String FRAGMENT_TAG_RATIONALE = "rationale";
  protected static final String EXTRA_PAGE_MODE = "com.melletix.k9.Account.pageMode";
  protected static final String EXTRA_SMS_CODE = "com.melletix.k9.Account.smscode";
  protected static final String EXTRA_ACCOUNT_NAME = "com.melletix.k9.Account.accountName";
  protected static final String EXTRA_ACCOUNT_PWD = "com.melletix.k9.Account.accountPwd";
  protected Context mContext;
  private ProgressDialog mDialog;
  /**
   * Hold only the view inflated by the most recent getNoDataView or getErrorView call.
   */
  private View sysErrStubView, noDataStubView;


  public K9Activity() {
    base = new K9ActivityCommon(this, ThemeType.DEFAULT);
  }

  public ThemeManager getThemeManager() {
    return base.getThemeManager();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the helper acts before the activity's own creation.
    base.preOnCreate();

    Log.w("ActivityName", getClass().getName());

    // Portrait orientation everywhere except Android 8.0
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      //默认竖屏
    }

    super.onCreate(savedInstanceState);
    mContext = this;

    // The splash screen skips push setup; every other activity runs WMPush.init on each creation.
    if (!(this instanceof SplashActivity)) {

      WMPush.init(this);
    }
    initSDK();

    // Sets process-wide static defaults, so it affects every SmartRefreshLayout built afterwards,
    // not only this screen's.
    setRefreshLayout();

    // Must be balanced by the unregister in onDestroy.
    RxBus.get().register(this);

    FinishActivityManager.getManager().addActivity(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

  }

  @Override
  protected void onResume() {
    base.preOnResume();
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hides any open keyboard whenever the screen leaves the foreground.
    hideKeyboard(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
    hideProgress();
    disposables.clear();
    FinishActivityManager.getManager().finishActivity(this);
  }

  private void initSDK() {
    // Comma-separated list of permissions that is passed to AuthInfo.
    String scope =
        "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";
    WbSdk.install(this,
        new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "mail.example", scope));

    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false); //微信初始化
    api.registerApp("YOUR_WECHAT_APP_ID");

    Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); //QQ
  }

  /**
   * The toolbar is optional: a layout without an R.id.toolbar view only logs a warning and gets no
   * support action bar.
   */
  protected void setLayout(int res) {
    setContentView(res);
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar == null) {
      Timber.w("No tool bar!");
    } else {
      setSupportActionBar(toolbar);
    }
  }

  /**
   * 设置内容布局
   *
   * @param view view
   */
  protected void setLayout(View view) {
    setContentView(view);
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar == null) {
      Timber.w("No tool bar!");
    } else {
      setSupportActionBar(toolbar);
    }
  }

  /**
   * 隐藏键盘
   *
   * @param activity is Current Activity
   */
  public void hideKeyboard(Activity activity) {
    // Uses the decor view's application window token with flags 0, so the keyboard is hidden
    // whichever view has focus.
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = activity.getWindow().getDecorView();
    if (view != null) {
      imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
  }

  public void hideKeyboardV2(Activity activity, View view) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly, unlike
    // hideKeyboard.
    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * 设置状态栏颜色
   *
   * @param ColorPrimaryDark color
   */
  public void updateStatusBarColor(String ColorPrimaryDark) {// 更改状态栏颜色
    // Below API 21 this does nothing; Color.parseColor throws IllegalArgumentException for a
    // string it cannot parse, such as a name without a leading '#' that it does not know.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
      window.setStatusBarColor(Color.parseColor(ColorPrimaryDark));
      //设置状态栏颜色
    }
  }

  /**
   * 显示加载Dialog
   */
  public void showProgress() {
    // The dialog is created once and reused by later calls.
    if (mDialog == null) {
      mDialog = new ProgressDialog(this);
    }
    // The isShowing check stops a second call from showing it twice; being cancelable, the user
    // can dismiss it with back.
    if (!mDialog.isShowing()) {
      mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mDialog.setMessage(getString(R.string.status_loading));
      mDialog.setCancelable(true);
      mDialog.show();
    }
  }

  /**
   * 隐藏加载Dialog
   */
  public void hideProgress() {
    // Does nothing when the dialog was never created or is already hidden, so onDestroy can call
    // it unconditionally.
    if (mDialog != null) {
      if (mDialog.isShowing()) {
        mDialog.dismiss();
      }
    }
  }

  /**
   * 更新检测
   */
  public void checkUpdate() {

    /*
     * 只检测一次
     */
    if (hasChecked) {
      return;
    }
    // The flag is set before the request, so a failed or ignored request is not retried by any
    // activity until the process restarts.
    hasChecked = true;

    disposables.add(
        ApiClient.INSTANCE.getApiService().checkVersion("Android", DeviceUtils.getVersionName(getApplicationContext()),
                DeviceUtils.getVersionCode(getApplicationContext()), DeviceUtils.getDeviceId(getApplicationContext()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(result -> {
                  // Only a successful result with a non-null bean and a non-zero updateType opens
                  // the dialog; errors are swallowed.
                  if (result.isOk() && result.var != null) {
                    if (result.var.updateType != 0)
                      showUpdateDialog(result.var);
                  }
                }, throwable -> {
                }
            )
    );
  }

  /**
   * 更新对话框
   */
  public void showUpdateDialog(VersionResult.VersionBean bean) {
    ApkUpdateDialog dialog = new ApkUpdateDialog(this);
    dialog.setData(bean);
    dialog.show();
  }

  /**
   * 注销帐号
   */
  public void showResetDialog() {
    // Shows fixed text with a single acknowledge button and takes no action itself.
    ResetDialog dialog = new ResetDialog(this);
    dialog.setTitle("注销帐号");
    dialog.setMessage("注销帐号需要提交人工工单；帐号注销后，该帐号相关的邮件将被清空。如需注销，请联系客服：support@mail.example");
    dialog.setPositive("知道了");
    dialog.show();
  }

  /**
   * 退出登录
   */
  public void showExitDialog() {
    CustomSimpleDialog dialog = new CustomSimpleDialog(this);
    // Only the positive button leads to quitAccount, and the dialog is dismissed first.
    dialog.setTitle("退出登录")
        .setMessage("您确定要退出登录吗？")
        .setNegtive(getString(R.string.cancel_action))
        .setPositive(getString(R.string.crypto_info_ok))
        .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
          @Override
          public void onPositiveClick() {
            dialog.dismiss();
            quitAccount();
          }

          @Override
          public void onNegtiveClick() {
            dialog.dismiss();
          }
        }).show();
  }

  /**
   * 退出登录，删除邮箱账户
   */
  public void quitAccount() {
    // Clears the online flag and the saved session values before any account is removed.
    SharedPreferencesUtils.getInstance().remove("sp_user_online");

    List<Account> list = Preferences.getPreferences(this).getAccounts();

    Preferences.getPreferences(this).savePreference("ssid", "");
    Preferences.getPreferences(this).savePreference("Coremail", "");

    Preferences.getPreferences(this).savePreference("session", "");

    // When the account list is null, the stored session is still cleared, but there is no push
    // report, no navigation and the activity stays open.
    if (list != null) {
      // Reports event type 3 before deleting accounts, while UserInfoStore still has the uid and
      // email it sends.
      pushDevice(3);
      for (int i = 0; i < list.size(); i++) {
        Preferences.getPreferences(getApplicationContext()).deleteAccount(list.get(i));
      }
      // Opens the splash screen and closes this activity once every account is deleted.
      SplashActivity.launch(this);
      finish();
    }
  }

  public boolean hasPermission(Permission permission) {
    return ContextCompat.checkSelfPermission(this, permission.permission) == PackageManager.PERMISSION_GRANTED;
  }

  public void requestPermissionOrShowRationale(Permission permission) {
    // Shows the rationale dialog, tagged "rationale", when the system says an explanation is due;
    // otherwise it requests the permission directly.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.permission)) {
      PermissionRationaleDialogFragment dialogFragment = PermissionRationaleDialogFragment.newInstance(permission);
      dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_RATIONALE);
    } else {
      requestPermission(permission);
    }
  }

  public void requestPermission(Permission permission) {
    Timber.i("Requesting permission: %s", permission.permission);
    // Asks for exactly one permission, using the enum's request code, so the result arrives with
    // that code.
    ActivityCompat.requestPermissions(this, new String[] { permission.permission }, permission.requestCode);
  }

  public void pushDevice(int Type) {
    // Without a push device ID there is nothing to register, so no request is sent.
    if (TextUtils.isEmpty(WMPush.getPushDeviceID())) {
      return;
    }
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("clientType", 2);
    params.put("deviceId", WMPush.getPushDeviceID());
    params.put("uid", UserInfoStore.getUid());
    params.put("email", UserInfoStore.getEmail());
    params.put("eventType", Type);

    // The result is ignored, so the request is not tied to this activity and completes after it is
    // destroyed.
    ApiClient.INSTANCE.getApiService().pushDevice(RequestBodyUtil.getBody(params))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(result -> {
            }, throwable -> {
            }
        );
  }

  public void setRefreshLayout() {
    // Each new SmartRefreshLayout gets a CustomHeader and a CustomFooter unless it sets its own.
    SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
      return new CustomHeader(context);
    });

    SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
      return new CustomFooter(context);
    });
  }

  public View getNoDataView(RecyclerView listView) {
    // The list's parent supplies layout params but the view is not attached; the caller must add
    // it, and the cast throws ClassCastException if that parent is not a ViewGroup.
    noDataStubView =
        LayoutInflater.from(this).inflate(R.layout.layout_empty, (ViewGroup) listView.getParent(), false);
    return noDataStubView;
  }

  public View getErrorView(RecyclerView listView) {
    sysErrStubView =
        LayoutInflater.from(this).inflate(R.layout.layout_error, (ViewGroup) listView.getParent(), false);
    return sysErrStubView;
  }

  /**
   * Empty hook that subclasses may override.
   */
  public void refreshLogInfo() {
  }
}
