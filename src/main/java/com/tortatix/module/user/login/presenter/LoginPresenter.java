/*
 * Wraps the login-related HTTP calls and hands each result or failure to a listener, skipping it
 * when the listener is null. Every request runs on the io scheduler, reports on the Android main
 * thread, and is added to the CompositeDisposable given at construction, which the inner
 * SplashPresenter shares, so disposing it cancels all pending calls. Password login has two steps:
 * doLoginRequest fetches meta info and only on success calls sendLoginRequest. On success that
 * call marks the account online, makes it the default, persists session and user fields, and fires
 * a follow-up user fetch. The captcha and secondary-verification methods pass server results
 * through unchanged.
 */
package com.tortatix.module.user.login.presenter;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CheckMobileForCaptchaLoginResult;
import com.tortatix.lib.base.model.user.ChooseEmailLoginResult;
import com.tortatix.lib.base.model.user.InitRiskResult;
import com.tortatix.lib.base.model.user.LoginResult;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.MoreSafeCheckPhoneResult;
import com.tortatix.lib.base.model.user.listEmailsByTicketResult;
import com.tortatix.lib.base.model.user.loginWithCaptchaResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.util.encrypt.EncryptConstant;
import com.tortatix.lib.base.util.encrypt.RsaUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPresenter {
    /**
     * Built with the same disposable, so the meta-info call made in doLoginRequest is cancelled
     * together with this presenter's own requests.
     */
    private SplashPresenter splashPresenter;
    protected CompositeDisposable mCompositeSubscription;

    public LoginPresenter(CompositeDisposable compositeSubscription) {
        splashPresenter = new SplashPresenter(compositeSubscription);
        mCompositeSubscription = compositeSubscription;
    }

    /**
     * If the meta-info fetch fails, the error goes to listener.onFailure and the login request is
     * never sent; the fetched MetaInfoResult itself is not passed on to sendLoginRequest.
     */
    public <T> void doLoginRequest(@NonNull Account account, String emailAddress, String password,
                                   OnNetResultListener<LoginResult> listener) {
        splashPresenter.getMetaInfo(account, new OnNetResultListener<MetaInfoResult>() {
            @Override
            public void onFailure(CustomException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onSuccess(MetaInfoResult object) {
                sendLoginRequest(account, emailAddress, password, listener);
            }
        });
    }

    /**
     * Can be called directly to skip the meta-info step. password must be non-null, since getBytes
     * runs on it before any request. The success path also looks up the stored account by
     * emailAddress, so an account must already exist under that address.
     */
    public <T> void sendLoginRequest(@NonNull Account account, String emailAddress, String password,
                                     OnNetResultListener<LoginResult> listener) {
        // The password bytes are encrypted with the key EncryptConstant returns for this account.
        // The same encrypted string is sent here, alongside isEncrypt set to true, and is later
        // persisted.
        String encryptPassword = RsaUtil.encryptByPrivateKey(password.getBytes(),
                EncryptConstant.getPrivateKey(account).getBytes());
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("email", emailAddress);
        bodyMap.put("password", encryptPassword);
        bodyMap.put("isEncrypt", true);
        String secCode = RiskManager.getInstance().getSecCode();
        String ticket = RiskManager.getInstance().getTicket();
        String transId = RiskManager.getInstance().getTransId();
        // The three risk-check values are sent together or not at all. For example, if secCode and
        // transId are set but ticket is empty, isParamNull is true and none of the three keys goes
        // into the body.
        boolean isParamNull = TextUtils.isEmpty(secCode) || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(transId);
        if (!isParamNull) {
            bodyMap.put("secCode", secCode);
            bodyMap.put("capTicket", ticket);
            bodyMap.put("transId", transId);
        }

        // The risk string from RiskManager is passed as its own argument next to the body.
        // subscribeOn runs the call on an io thread and observeOn delivers both callbacks on the
        // main thread, so the handlers below run on the UI thread.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).login(RequestBodyUtil.getBody(bodyMap),
                        RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<LoginResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(LoginResult object) {
                        //登录成功，首次登录需要拉取用户信息
                        String sid = object.getSid();
                        // Copies the session id onto the returned user info before that object is
                        // stored on the account, so the account's user info carries the sid.
                        object.var.userInfo.sid = sid;
                        // Looks the account up by the address just used rather than using the
                        // account parameter. Because it then becomes the default account, later
                        // calls that read AccountStore.getDefaultAccount go through it.
                        Account accountByEmail = AccountStore.getAccountByEmail(emailAddress);
                        accountByEmail.setOnline(true);
                        accountByEmail.setPreLogin(false);
                        accountByEmail.setUserInfo(object.var.userInfo);
                        AccountStore.setDefaultAccount(accountByEmail);
                        Log.e("WMLog", "login success!");
                        //持久化到本地
                        WMKV.setString("Coremail.sid", sid);
                        WMKV.setString("kv_user_login_name", emailAddress);
                        WMKV.setString("kv_user_login_pwd", encryptPassword);
                        WMKV.setString("kv_user_name", object.var.userInfo.fullName);
                        WMKV.setString("kv_user_email", object.var.userInfo.email);
                        WMKV.setString("kv_user_mobile_email", object.var.userInfo.mobileEmail);
                        // Fetches the user with the new sid but passes a null listener, so the
                        // outcome reaches no caller. listener.onSuccess below fires straight away
                        // without waiting for this request.
                        LoginPresenter.this.getUser(accountByEmail, sid, null);
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    /**
     * Requests only the email attribute and passes the sid from login explicitly instead of
     * reading stored state. Both callbacks do nothing when listener is null.
     */
    private void getUser(@NonNull Account account, String afterLoginSid, OnNetResultListener<LoginResult> listener) {
        Map<String, Object> bodyMap = new HashMap<>();
        List<String> attrIds = new ArrayList<>();
        attrIds.add("email");
        bodyMap.put("attrIds", attrIds);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getUser(RequestBodyUtil.getBody(bodyMap), afterLoginSid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<LoginResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(LoginResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    /**
     * Fetches the initial risk-check parameters without a request body and reports through
     * OnRiskResultListener rather than OnNetResultListener.
     */
    public void doInitRiskParamsRequest(@NonNull Account account, OnRiskResultListener listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getInitRiskParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<InitRiskResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(InitRiskResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    /**
     * The caller's bodyMap is sent as built. The service is created for whatever account
     * AccountStore currently holds as default, so the result depends on which account was last
     * set. The risk string is attached as in sendLoginRequest.
     */
    public void sendCaptchaForLogin(Map<String, Object> bodyMap, OnNetResultListener<BaseResult> listener) {
        Account account = AccountStore.getDefaultAccount();
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).sendCaptchaForLogin(RequestBodyUtil.getBody(bodyMap),
                        RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(BaseResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * Wraps the mobile number in a one-key body and checks it through the default account's
     * service; no risk string is sent with this call.
     */
    public void checkMobileForCaptchaLogin(String mobile, OnNetResultListener<CheckMobileForCaptchaLoginResult> listener) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("mobile", mobile);
        Account account = AccountStore.getDefaultAccount();
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).checkMobileForCaptchaLogin(RequestBodyUtil.getBody(bodyMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CheckMobileForCaptchaLoginResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(CheckMobileForCaptchaLoginResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));

    }

    /**
     * Sends the caller's body with a risk string. On success it only logs the uid from the
     * result's userInfo; it stores nothing and changes no account state here.
     */
    public void loginWithCaptcha(Map<String, Object> bodyMap, OnNetResultListener<loginWithCaptchaResult> listener) {
        Account account = AccountStore.getDefaultAccount();
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).loginWithCaptcha(RequestBodyUtil.getBody(bodyMap),
                        RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<loginWithCaptchaResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(loginWithCaptchaResult object) {
                               Log.e("WMLog", "login success! ssid:" + object.var.userInfo.uid);
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * The ticket is passed directly as an argument rather than inside a body map, through the
     * default account's service.
     */
    public void listEmailsByTicket(String ticket, OnNetResultListener<listEmailsByTicketResult> listener) {
        Account account = AccountStore.getDefaultAccount();
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).listEmailsByTicket(ticket)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<listEmailsByTicketResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(listEmailsByTicketResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * Follows the same flow as loginWithCaptcha, with a caller-built body and a risk string, and
     * reports a ChooseEmailLoginResult.
     */
    public void chooseEmailForCaptchaLogin(Map<String, Object> bodyMap, OnNetResultListener<ChooseEmailLoginResult> listener) {
        Account account = AccountStore.getDefaultAccount();
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).chooseEmailForCaptchaLogin(RequestBodyUtil.getBody(bodyMap),
                        RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ChooseEmailLoginResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(ChooseEmailLoginResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * This method and the two secondary-verification methods below take the account as a parameter
     * instead of reading the default account. This one sends no risk string.
     */
    public void appSecondaryVerificationCheckMobile(Account account, Map<String, Object> bodyMap, OnNetResultListener<MoreSafeCheckPhoneResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).appSecondaryVerificationCheckMobile(RequestBodyUtil.getBody(bodyMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MoreSafeCheckPhoneResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(MoreSafeCheckPhoneResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * Sends the caller's body without a risk string and reports a plain BaseResult.
     */
    public void secondaryVerificationSMSCode(Account account, Map<String, Object> bodyMap, OnNetResultListener<BaseResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).secondaryVerificationSMSCode(RequestBodyUtil.getBody(bodyMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(BaseResult object) {
                               if (listener != null) {
                                   listener.onSuccess(object);
                               }
                           }
                       }
                ));
    }

    /**
     * Attaches a risk string and returns a LoginResult. None of the account updates or WMKV writes
     * that sendLoginRequest performs happen here.
     */
    public void secondaryVerification(Account account, Map<String, Object> bodyMap, OnNetResultListener<LoginResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).secondaryVerification(RequestBodyUtil.getBody(bodyMap),
                        RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<LoginResult>() {
                           @Override
                           protected void onFailure(CustomException e) {
                               if (listener != null) {
                                   listener.onFailure(e);
                               }
                           }

                           @Override
                           protected void onSuccess(LoginResult result) {
                               if (listener != null) {
                                   listener.onSuccess(result);
                               }
                           }
                       }
                ));
    }

    /**
     * Callback used by doInitRiskParamsRequest. It is invoked on the main thread, and only when a
     * non-null listener was supplied.
     */
    public interface OnRiskResultListener {

        void onFailure(CustomException exception);

        /**
         * 成功
         */
        void onSuccess(InitRiskResult result);
    }
}
