/*
 * Decides at start whether to skip straight to the main screen or show onboarding: a looping
 * background video, login and register buttons, a first-run guide fragment and a privacy-consent
 * dialog. The skip happens only when at least one account exists and a stored online flag is true.
 * Otherwise the layout is set and the risk SDK, permission request, guide, video and dialog are
 * set up in that order. Each resume restarts the video, re-checks consent, fetches service
 * metadata and re-checks the guide. Button clicks do nothing but show the dialog until the consent
 * flag it stores is true.
 */
package com.melletix.k9.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.example.baselib.store.UserInfoStore;
import com.tortatix.lib.base.widget.FullScreenVideoView;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.MainActivity;
import com.melletix.k9.activity.setup.AccountRegistInputName;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.helper.RiskManager;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.dialog.PrivacyDialog;
import com.melletix.k9.ui.event.LaunchLoginEvent;
import com.melletix.k9.ui.utils.StatusBarUtil;
import com.heytap.mcssdk.utils.LogUtil;
import com.hwangjr.rxbus.annotation.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏页面
 */
public class SplashActivity extends K9Activity implements View.OnClickListener {

    private final Preferences preferences = DI.get(Preferences.class);
    private FullScreenVideoView videoView;

    private PrivacyDialog privacyDialog;

    private Button btnLogin;
    private Button btnRegister;
    private FrameLayout guideContainerLayout;

    /**
     * Starts this screen as the root of a fresh task, clearing every activity below it, with a
     * fade transition.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);

        // The cast relies on the value under this key being a Boolean; the false default means a
        // device with no stored flag takes the onboarding branch.
        boolean isUserOnline = (boolean) SharedPreferencesUtils.getInstance().get("sp_user_online", false);
        if (!preferences.getAccounts().isEmpty() && isUserOnline) {
            MainActivity.lunch(this, null);
            // Calling finish inside onCreate sends the activity straight to onDestroy, so
            // onResume, which uses videoView, does not run on this path, where no views were
            // created.
            finish();
        } else {
            StatusBarUtil.setTransparent(this);
            setLayout(R.layout.activity_splash_layout);
            videoView = findViewById(R.id.videoView);
            btnLogin = findViewById(R.id.btn_login);
            btnRegister = findViewById(R.id.btn_register);
            guideContainerLayout = findViewById(R.id.fragment_container);
            btnLogin.setOnClickListener(this);
            btnRegister.setOnClickListener(this);

            // These must run before onResume, which plays videoView and shows privacyDialog.
            initSafeController();
            initPermissions();
            showGuide();
            initVideo();
            createPrivacyDialog();
        }

    }

    private void initSafeController() {
        String PROFILE_URL = String.format("https://%s:8088/android3/profile.json", "fp-profile.example");
        // The SDK reports asynchronously through onEvent, and the reported string is stored in the
        // RiskManager singleton.
        FMAgent.initWithCallback(SplashActivity.this,
                PROFILE_URL,
                new FMCallback() {
                    @Override
                    public void onEvent(String s) {
                        String blackBox = s;
                        RiskManager.getInstance().putBlackBoxValue(blackBox);
                    }
                });
    }

    private void initPermissions() {
        // Runtime permission requests exist only from API 23, so older devices skip this; 100 is
        // the request code a result callback would receive.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(mPermissionList, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so playback, the consent check, the
        // metadata fetch and the later showGuide call repeat each time. Re-reading the guide flag
        // lets the container be hidden once sp_has_guide has become true since onCreate.
        playVideo();
        showPrivacyDialog();
        getMeta();
        checkUpdate();

        //show guide
        showGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void playVideo() {
        videoView.start();
    }

    private void initVideo() {
        // An android.resource URI built from the package name and raw resource id lets VideoView
        // play the bundled clip directly.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;
        videoView.setVideoPath(videoPath);
        // The MediaPlayer is only reachable once prepared, so the info listener, scaling and
        // looping are set here; looping keeps the background playing without end.
        videoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                // The view keeps its background until the first frame renders, then turns
                // transparent so the video shows through.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //开始播放了
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            });
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mp.setLooping(true);
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On any playback error the video is stopped and hidden and the static default_bg
                // view is shown instead. Returning true marks the error handled, so VideoView does
                // not run its own error handling.
                videoView.stopPlayback();
                LogUtil.e("zh55", "what=" + what + "  extra=" + extra);
                videoView.setVisibility(View.GONE);
                findViewById(R.id.default_bg).setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void createPrivacyDialog() {
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.setOnClickBottomListener(new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                //同意协议
                privacyDialog.dismiss();
                // Key shared with showPrivacyDialog and onClick; in this class only this write
                // sets it true, which stops the dialog from returning and unblocks the buttons.
                SharedPreferencesUtils.getInstance().put("sp_privacy_agree0.1", true);
            }

            // Declining only closes the dialog; the flag stays false, so the dialog reappears on
            // the next resume or button click.
            @Override
            public void onNegtiveClick() {
                //不同意
                privacyDialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog only while consent is not stored. The null check builds it lazily, and the
     * isShowing check stops a second show when resume and a click overlap.
     */
    public void showPrivacyDialog() {
        boolean isAgree = (boolean) SharedPreferencesUtils.getInstance().get("sp_privacy_agree0.1", false);
        if (!isAgree) {
            if (privacyDialog == null)
                createPrivacyDialog();
            if (privacyDialog.isShowing()) {
                return;
            }
            privacyDialog.show();
        }
    }

    /**
     * Posts userInfo=true and, for an ok result with non-null var and supportTel, stores that
     * phone in UserInfoStore. The request runs on the io scheduler and the result is handled on
     * the main thread. The subscription is kept in the inherited disposables container, and errors
     * are ignored.
     */
    public void getMeta() {
        Map<String, Object> params = new HashMap<>();
        params.put("userInfo", true);
        disposables.add(ApiClient.INSTANCE.getApiService().getMeta(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (!result.isOk()) return;
                    if (result.var == null) return;
                    if (result.var.supportTel != null) {
                        UserInfoStore.setServicePhone(result.var.supportTel);
                    }
                }, err -> {
                }));
    }

    private void showGuide() {
        // Defaults to false, so the guide shows until something stores true under this key; this
        // class only reads it.
        boolean hasShowGuide = (boolean) SharedPreferencesUtils.getInstance().get("sp_has_guide", false);
        if (!hasShowGuide) {
            // replace rather than add keeps a single guide fragment in the container even though
            // both onCreate and onResume call this.
            setGuideFragment(GuideFragment.getInstance());
        } else {
            guideContainerLayout.setVisibility(View.GONE);
        }
    }

    private void setGuideFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Subscribe
    public void launchLogin(LaunchLoginEvent loginEvent) {
        AccountSetupBasics.actionNewAccount(this);
    }

    @Override
    public void onClick(View v) {
        // Consent gate: while the agreement flag is false, either button shows the dialog instead
        // of acting.
        boolean isAgree = (boolean) SharedPreferencesUtils
                .getInstance()
                .get("sp_privacy_agree0.1", false);
        if (!isAgree) {
            showPrivacyDialog();
            return;
        }


        // Login opens the new-account setup flow; register opens the account-name input with 0 as
        // its argument.
        if (v.getId() == R.id.btn_login) {
            AccountSetupBasics.actionNewAccount(this);
        } else if (v.getId() == R.id.btn_register) {
            AccountRegistInputName.actionInputAccountID(this, 0);
        }
    }


}
