/*
 * Runs the app's first screen: a looping background video, a privacy consent dialog, an update
 * check and routing to a guide, an advertisement, the login and register buttons or the main page.
 * initData starts the ad and mobile meta requests and may jump straight to the main page. onResume
 * then restarts the video, asks for consent again if needed and calls showGuideOrAdView. That
 * method picks the next step from the guide flag, the ad cached in WMKV and the default account's
 * state. The key_privacy_agree flag gates the update check and both buttons.
 */
package com.tortatix.module.user.login;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.app.BaseApplication;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.AppGlobalStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.GlobalConfig;
import com.tortatix.lib.base.dialog.ApkUpdateDialog;
import com.tortatix.lib.base.dialog.PrivacyDialog;
import com.tortatix.lib.base.event.FinishSplashActivityEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.MobileMetaResult;
import com.tortatix.lib.base.model.user.RecentAccountResult;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.widget.FullScreenVideoView;
import com.tortatix.module.user.R;
import com.tortatix.module.user.login.presenter.SplashPresenter;
import com.tortatix.module.user.presenter.AppCommonPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private Button btnRegister;
    private FullScreenVideoView videoView;
    private FrameLayout guideContainerLayout;
    /**
     * Set once an ad fragment has been shown, so a later onResume routes onward instead of showing
     * the ad again.
     */
    private boolean isAdWebpageShown;
    private SplashPresenter splashPresenter;
    private AppCommonPresenter appCommonPresenter;
    private PrivacyDialog privacyDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_splash_layout;
    }

    @Override
    protected void initWindowFeature() {
        super.initWindowFeature();
        ImmersionBar.with(this).init();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        splashPresenter = new SplashPresenter(mCompositeSubscription);
        appCommonPresenter = new AppCommonPresenter(mCompositeSubscription);

        // Both requests are asynchronous, so the check below reads the ad cached by an earlier
        // fetch, not by this one.
        getAdvertisementInfo();
        getMobileMetaInfo();
        // A fully logged-in user with no cached valid ad skips the splash at once.
        if (isUserAccountValid() && getLocalAdvertisement().getValidAdvertisements().size() <= 0) {
            gotoMainPage();
        }

    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.videoView);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        guideContainerLayout = findViewById(R.id.fragment_container);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        initVideo();

        createPrivacyDialog();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so each step below must tolerate repeated calls; routing comes
        // last so the dialog and update check are already started.
        super.onResume();


        playVideo();

        showPrivacyDialog();

        checkUpdate();

        showGuideOrAdView();

    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView = null;
        }

        // The dialog is nulled so showPrivacyDialog builds a new one if it is needed again.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void finishSelf(FinishSplashActivityEvent event){
        finish();
    }

    /**
     * Whether the default account is online and fully logged in.
     */
    private boolean isUserAccountValid() {
        Account account = AccountStore.getDefaultAccount();
        // A pre-login account counts as not logged in, so it is routed like a missing account.
        if (account == null || !account.isOnline() || account.isPreLogin()) {
            return false;
        }
        return true;
    }

    /**
     * 检查是否更新
     */
    public void checkUpdate() {
        // No network check happens until the user has accepted the privacy terms.
        if (!WMKV.getBoolean("key_privacy_agree", false)) {
            return;
        }
        if (hasCheckedUpdate) {
            return;
        }
        // Set before the request, so later onResume calls skip the check even if this request
        // fails.
        hasCheckedUpdate = true;
        splashPresenter.checkUpdate(mContext, new OnNetResultListener<VersionResult>() {
            @Override
            public void onSuccess(VersionResult result) {
                if (result.isOk() && result.var != null) {
                    // An updateType of 0 means no update dialog; any other value shows one, and
                    // failures are ignored.
                    if (result.var.updateType != 0) {
                        showUpdateDialog(result.var);
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {

            }
        });
    }

    public void getMetaInfo() {
        splashPresenter.getMetaInfo(null, new OnNetResultListener<MetaInfoResult>() {
            @Override
            public void onSuccess(MetaInfoResult result) {
                if (result.var != null && result.var.supportTel != null) {
                    WMKV.setString("key_service_phone", result.var.supportTel);
                    WMKV.setString("kv_user_name", result.var.userInfo.fullName);
                    WMKV.setString("kv_user_email", result.var.userInfo.email);
                    WMKV.setString("kv_user_mobile_email", result.var.userInfo.mobileEmail);
                }
            }

            @Override
            public void onFailure(CustomException e) {
            }
        });
    }

    public void getAdvertisementInfo() {
        splashPresenter.getAdvertisementInfo(1,
                new OnNetResultListener<AdvertisementResult>() {
                    @Override
                    public void onSuccess(AdvertisementResult result) {
                        if (result != null) {
                            // The whole result is stored as JSON so getLocalAdvertisement can
                            // rebuild it on a later routing pass.
                            WMKV.setString("key_ad_data", new Gson().toJson(result));
                            if (result.getValidAdvertisements().size() > 0) {
                                // Only the first valid ad is preloaded to disk, matching the one
                                // ADFragment later displays.
                                Glide.with(SplashActivity.this)
                                        .load(result.getValidAdvertisements()
                                                .get(0).bannerPic)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .preload();
                            }
                        } else {
                            // A null result clears the cache, so no ad is shown on the next pass.
                            WMKV.removeValueForKey("key_ad_data");
                        }
                    }
                });
    }

    /**
     * obtain mobile meta info
     */
    private void getMobileMetaInfo() {
        splashPresenter.getMobileMetaInfo(new OnNetResultListener<MobileMetaResult>() {
            @Override
            public void onSuccess(MobileMetaResult result) {
                GlobalConfig.setMobileMeta(result.var);
            }
        });
    }

    public void showUpdateDialog(VersionResult.VersionBean bean) {
        ApkUpdateDialog apkUpdateDialog = new ApkUpdateDialog(this);
        apkUpdateDialog.setData(bean);
        apkUpdateDialog.show();
    }

    private void playVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    private void showGuideOrAdView() {
        // The guide wins over everything else until AppGlobalStore reports it has been shown.
        if (!AppGlobalStore.hasShowGuid()) {
            fillSplashFragment(GuideFragment.getInstance());
        } else {
            AdvertisementResult result = getLocalAdvertisement();
            // has shown ad yet ?
            if (isAdWebpageShown || result == null || result.getValidAdvertisements().size() <= 0) {
                if (isUserAccountValid()) {
                    gotoMainPage();
                } else {
                    gotoLoginPage();
                }
                return;
            }
            // Reached only when a valid cached ad exists and none has been shown yet.
            judgeState();
        }
    }

    private void judgeState() {
        AdvertisementResult.Advertisement advertisement = getLocalAdvertisement()
                .getValidAdvertisements().get(0);

        // range 1 shows the ad to everyone; 2 only to logged-in users, sending others to login;
        // any other value only to users not logged in, sending logged-in users to the main page,
        // e.g. range 3 with a valid account goes straight to main.
        if (1 == advertisement.range) {
            showAdView();
        } else if (2 == advertisement.range) {
            if (isUserAccountValid()) {
                showAdView();
            } else {
                // To the login screen when not logged in
                gotoLoginPage();
            }
        } else {
            if (!isUserAccountValid()) {
                showAdView();
            } else {
                gotoMainPage();
            }
        }
    }

    private void showAdView() {
        // Guards against showing the ad twice when reached after the ad was already displayed.
        if (isAdWebpageShown) {
            if (isUserAccountValid()) {
                gotoMainPage();
            } else {
                gotoLoginPage();
            }
            return;
        }
        try {
            AdvertisementResult result = getLocalAdvertisement();
            if (result != null) {
                if (result.getValidAdvertisements().size() > 0) {
                    // Set before the fragment is added, so a resume while it is visible does not
                    // add a second ad fragment.
                    isAdWebpageShown = true;
                    fillSplashFragment(new ADFragment(result
                            .getValidAdvertisements().get(0)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty AdvertisementResult when nothing is cached or the JSON fails to parse, so
     * most callers read getValidAdvertisements without a null check.
     */
    private AdvertisementResult getLocalAdvertisement() {
        AdvertisementResult advertisementResult = new AdvertisementResult();
        String content = WMKV.getString("key_ad_data", "");
        if (TextUtils.isEmpty(content)) {
            return advertisementResult;
        }
        try {
            advertisementResult = new Gson().fromJson(content, AdvertisementResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisementResult;
    }

    public void gotoLoginPage() {
        // Every stored account is cleared, and the guide or ad container is hidden while this
        // screen stays open for the login and register buttons.
        AccountStore.clearAllAccount();
        guideContainerLayout.setVisibility(View.GONE);
    }

    public void gotoMainPage() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main page cannot
        // return here.
        ARouter.getInstance().build("/mail/mainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation(mContext);
        finish();
    }

    private void fillSplashFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, keeps only one guide or ad fragment in the container.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    public void showPrivacyDialog() {
        if (!WMKV.getBoolean("key_privacy_agree", false)) {
            if (privacyDialog == null) {
                createPrivacyDialog();
            }
            // Returns early because onResume and onClick can both call this while the dialog is
            // already up.
            if (privacyDialog.isShowing()) {
                return;
            }
            privacyDialog.show();
        }
    }

    /**
     * Counts refusals for this activity instance only, so it starts again at 0 when the activity
     * is recreated.
     */
    private int disagreePrivacyCount = 0;
    private void createPrivacyDialog() {
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnClickBottomListener(new PrivacyDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    privacyDialog.dismiss();
                    // The flag is stored before the SDKs are initialised again, so any code there
                    // that reads the flag sees the consent.
                    WMKV.setBoolean("key_privacy_agree", true);
                    if (getApplication() instanceof BaseApplication) {
                        ((BaseApplication) getApplication()).reInitPrivacySDK();
                    }
                }

                @Override
                public void onNegtiveClick() {
                    disagreePrivacyCount ++;
                    privacyDialog.dismiss();
                    // The first refusal only closes the dialog; the second ends the process.
                    if (disagreePrivacyCount >= 2){
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                }
            });
        }
    }

    private void initVideo() {
        if (videoView == null) {
            return;
        }
        // Builds an android.resource URI to play the bundled raw splash clip.
        String uriString = "android.resource://" + getPackageName() + "/" + R.raw.splash;
        videoView.setVideoURI(Uri.parse(uriString));
        videoView.setOnPreparedListener(player -> {
            player.setOnInfoListener((player1, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The view's background covers it until the first frame renders, then it
                    // becomes transparent.
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            });
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setLooping(true);
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled; the video is hidden and the static
                // default_bg image is shown.
                videoView.stopPlayback();
                LogUtil.e("zh55", "what=" + what + "  extra=" + extra);
                videoView.setVisibility(View.GONE);
                findViewById(R.id.default_bg).setVisibility(View.VISIBLE);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above the video asks for no audio focus, so it does not interrupt
            // other audio.
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons stay inactive until privacy consent is given; a click shows the dialog
        // again.
        if (!WMKV.getBoolean("key_privacy_agree", false)) {
            showPrivacyDialog();
            return;
        }

        if (v.getId() == R.id.btn_login) {
            onLogin();
        } else if (v.getId() == R.id.btn_register) {
            DfgaPlatform.getInstance().uploadEvent("first_register_click",map,1);
            ARouter.getInstance().build("/user/registerInputNameActivity").navigation(mContext);
        }
    }

    /**
     * Empty parameter map shared by both click events.
     */
    Map<String, String> map = new HashMap<>();
    private void onLogin() {
        showLoading();
        DfgaPlatform.getInstance().uploadEvent("first_first_click",map,1);
        appCommonPresenter.getRecentLoginAccounts(new OnNetResultListener<RecentAccountResult>() {
            @Override
            public void onSuccess(RecentAccountResult result) {
                hideLoading();
                // With recent accounts, they go to the fast login screen as JSON under
                // k_recent_accounts; none, or a failed request, opens the normal login screen.
                if (result != null && result.var != null && result.var.size() > 0) {
                    String accountsJson = "";
                    try {
                        // If serialization throws, the fast login screen gets an empty string.
                        accountsJson = new Gson().toJson(result.var);
                    } catch (Exception ignored) {
                    }
                    ARouter.getInstance().build("/user/fastLoginAct").withString("k_recent_accounts", accountsJson).navigation(mContext);
                } else {
                    ARouter.getInstance().build("/user/loginActivity").navigation(mContext);
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                ARouter.getInstance().build("/user/loginActivity").navigation(mContext);
            }
        });
    }
}
