/*
 * Shared base for screens: onCreate registers the activity with ActivityStack and RxBus, builds a
 * CommonPresenter over the shared CompositeDisposable, then runs window setup, layout inflation,
 * status bar setup, initData and initView in that fixed order. Subclasses supply only the layout
 * id and the two init hooks. One loading dialog is created lazily and reused by the showLoading,
 * setText and hideLoading calls. showInvalidTokenDialog builds expired-login dialogs whose buttons
 * remove the account and may switch the default account. onDestroy undoes the registrations,
 * dismisses any open dialogs and clears the disposables.
 */
package com.tortatix.lib.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.LoadingDialog;
import com.tortatix.lib.base.dialog.OneTitleOneTipOneButtonDialog;
import com.tortatix.lib.base.dialog.OneTitleOneTipTwoButtonDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.manager.ActivityStack;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.LogUtil;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    public Context mContext;
    private static final String TAG = "which";
    protected String LOG_TAG;

    protected boolean hasCheckedUpdate;
    /**
     * Handed to CommonPresenter in onCreate, so presenter subscriptions and the activity's own
     * subscriptions are cleared together in onDestroy.
     */
    public CompositeDisposable mCompositeSubscription = new CompositeDisposable();
    protected LoadingDialog mBaseLoadingDialog;
    protected OneTitleOneTipTwoButtonDialog mTwoButtonDialog;
    protected OneTitleOneTipOneButtonDialog mOneButtonDialog;
    /**
     * Null until onCreate runs; the one-button expired-login dialog uses it to call pushDevice.
     */
    public CommonPresenter mCommonPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any subclass hook runs, and removed again in onDestroy.
        ActivityStack.addActivity(this);
        mCommonPresenter = new CommonPresenter(mCompositeSubscription);
        mContext = this;
        LOG_TAG = getClass().getSimpleName();
        RxBus.get().register(this);
        LogUtil.e(TAG, getClass().getSimpleName());
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        initWindowFeature();
        setContentView(getLayoutId());
        // Runs after the layout is set, when the support action bar exists and can be hidden.
        initStatusBar();
        // initData runs before initView, so initView can use anything initData prepared; only
        // initData receives the saved state.
        initData(savedInstanceState);
        initView();
    }

    /**
     * 初始化窗口风格, 请在加载布局前调用
     */
    protected void initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 初始化statustbar
     */
    protected void initStatusBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected abstract int getLayoutId();

    /**
     * 初始化接口数据
     *
     * @param savedInstanceState 如果界面重建(非正常启动)，此参数传递上次保存的数据
     */
    protected abstract void initData(final Bundle savedInstanceState);

    /**
     * 初始化当前界面
     */
    protected abstract void initView();


    @Override
    public AppCompatDelegate getDelegate() {
        // Every delegate lookup goes through SkinAppCompatDelegateImpl.get with this activity as
        // both arguments, replacing AppCompat's default delegate.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    /**
     * Lazy creation keeps a single loading dialog per activity, reused by every showLoading
     * variant.
     */
    protected void createLoadingDialog() {
        if (mBaseLoadingDialog == null) {
            mBaseLoadingDialog = new LoadingDialog(this);
        }
    }


    public void showToast(String msg) {
        ToastManager.getInstance(mContext).showToast(msg);
    }

    public void showLoading() {
        // The no-argument form lets the user dismiss the dialog by touching outside it.
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        createLoadingDialog();
        mBaseLoadingDialog.setCanceledOnTouchOutside(cancelable);
        // The label is hidden explicitly because an earlier call with text may have left it
        // visible on the reused dialog.
        mBaseLoadingDialog.showLabel(false);
        // The dialog is not shown while the activity is finishing or destroyed, or when it is
        // already up; in that case a repeat call only updates cancelability and the label.
        if (!isFinishing() && !isDestroyed() && !mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.show();
        }
    }

    public void showLoading(boolean cancelable, String text) {
        createLoadingDialog();
        mBaseLoadingDialog.setCanceledOnTouchOutside(cancelable);
        mBaseLoadingDialog.setLabel(text);
        mBaseLoadingDialog.showLabel(true);
        if (!isFinishing() && !isDestroyed() && !mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.show();
        }
    }

    /**
     * Does nothing unless the dialog already exists and is showing; it never creates or shows the
     * dialog.
     */
    public void setText(String text) {
        if (mBaseLoadingDialog != null && mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.setLabel(text);
        }
    }

    public void hideLoading() {
        if (mBaseLoadingDialog != null && mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.dismiss();
        }
    }



    /**
     * Focus is taken at once, but the soft keyboard is requested 200 ms later on a Handler for the
     * calling thread, then the cursor moves to the end of the text. The window's input mode
     * becomes visible plus resize, replacing the pan mode set in initWindowFeature.
     */
    protected void showKeyBoard(final Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        new Handler().postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
            editText.setSelection(editText.getText().length());
        }, 200L);

        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * The hide runs 200 ms later on the main looper. If no view has focus by then, getCurrentFocus
     * returns null; the resulting exception is caught and only printed.
     */
    public void hideKeyBoard() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {
            try {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 200);

    }

    /**
     * 弹窗提示登录过期
     */
    public void showInvalidTokenDialog(Account account) {
        // A null account or missing user info leaves the email empty and counts as the default
        // account, so the one-button dialog is chosen.
        boolean isDefaultAccount = true;
        String email = "";
        if (account != null && account.getUserInfo() != null) {
            email = account.getUserInfo().getEmail();
            isDefaultAccount = account.isDefaultAccount();
        }
        // Each dialog is rebuilt unless it is already showing, so its text and listeners match
        // the given account.
        if (mTwoButtonDialog == null || !mTwoButtonDialog.isShowing()) {
            // A dialog that is showing is left untouched, so repeat calls do not replace its text
            // or listeners.
            mTwoButtonDialog = new OneTitleOneTipTwoButtonDialog(this);
            mTwoButtonDialog.leftText("取消").rightText("重新登录");
            mTwoButtonDialog.title("登录过期").tips(email + "帐号已过期\n请重新登录");
            // Both buttons remove the account. If any online accounts remain, the first one
            // becomes the default and the skin is reloaded. The right button then also opens the
            // login route with a path extra and a bottom-to-top transition.
            mTwoButtonDialog.listener(v -> {
                        mTwoButtonDialog.dismiss();
                        AccountStore.removeAccount(account);
                        List<Account> onlineList = AccountStore.getOnlineAccountList();
                        if (onlineList != null && onlineList.size() > 0) {
                            AccountStore.setDefaultAccount(onlineList.get(0));
                            ChangeSkinManager.getInstance().changeAccountAndSkin();
                        }
                    }
                    , v -> {
                        mTwoButtonDialog.dismiss();
                        AccountStore.removeAccount(account);
                        List<Account> onlineList = AccountStore.getOnlineAccountList();
                        if (onlineList != null && onlineList.size() > 0) {
                            AccountStore.setDefaultAccount(onlineList.get(0));
                            ChangeSkinManager.getInstance().changeAccountAndSkin();
                        }
                        ARouter.getInstance().build("/user/loginActivity")
                                .withString("path", "/mail/AccountDeleteAct")
                                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                                .navigation(mContext);
                    }

            );
        }
        if (mOneButtonDialog == null || !mOneButtonDialog.isShowing()) {
            mOneButtonDialog = new OneTitleOneTipOneButtonDialog(this);
            mOneButtonDialog.okText("重新登录").title("登录过期").tips(email + "帐号已过期\n请重新登录");
            // pushDevice is called with the current default account before it is removed, because
            // afterwards the default may already point to another account.
            mOneButtonDialog.listener(v -> {
                        Account account1 = AccountStore.getDefaultAccount();
                        mCommonPresenter.pushDevice(account1, 3);
                        mOneButtonDialog.dismiss();
                        AccountStore.removeAccount(account);
                        List<Account> onlineList = AccountStore.getOnlineAccountList();
                        if (onlineList != null && onlineList.size() > 0) {
                            AccountStore.setDefaultAccount(onlineList.get(0));
                            ChangeSkinManager.getInstance().changeAccountAndSkin();
                        }
                        ARouter.getInstance().build("/user/loginActivity")
                                .withString("path", "/mail/AccountDeleteAct")
                                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                                .navigation(mContext);
                    }

            );
        }
        // Both dialogs are prepared, but only the one that matches the account type is shown.
        if (isDefaultAccount) {
            if (!mOneButtonDialog.isShowing()) {
                mOneButtonDialog.show();
            }
        } else {
            if (!mTwoButtonDialog.isShowing()) {
                mTwoButtonDialog.show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity is taken off ActivityStack and RxBus. Open dialogs are dismissed so that no
        // window outlives the activity.
        ActivityStack.finishSingleActivity(this);
        RxBus.get().unregister(this);
        if (mBaseLoadingDialog != null && mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.dismiss();
        }
        if (mTwoButtonDialog != null && mTwoButtonDialog.isShowing()) {
            mTwoButtonDialog.dismiss();
        }
        if (mOneButtonDialog != null && mOneButtonDialog.isShowing()) {
            mOneButtonDialog.dismiss();
        }
        // clear() disposes pending subscriptions, including the presenter's, but keeps the
        // container usable.
        mCompositeSubscription.clear();
    }
}
