/*
 * Sends the user module's account requests to the backend and passes each outcome to an
 * OnNetResultListener. The requests are SMS code, registration, mobile binding, email name, config
 * lookup and email recovery. Each method builds a key/value map and turns it into a request body,
 * then calls the matching API service. It subscribes with a ResultCallback whose two overrides
 * forward to the listener only when the listener is non-null. Every subscription goes into the one
 * CompositeDisposable given to the constructor. Both register methods also read captcha values
 * from the RiskManager singleton, so those values must be set beforehand for them to be sent.
 */
package com.tortatix.module.user.register;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.ConfigResult;
import com.tortatix.lib.base.model.user.FindAccountResult;
import com.tortatix.lib.base.model.user.RegisterResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.util.encrypt.EncryptConstant;
import com.tortatix.lib.base.util.encrypt.RsaUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter {
    /**
     * Shared by every request. The presenter only adds to it and never disposes or clears it, so
     * the owner must dispose it to drop callbacks that are still pending.
     */
    private CompositeDisposable mCompositeSubscription;

    public RegisterPresenter(CompositeDisposable compositeSubscription) {
        this.mCompositeSubscription = compositeSubscription;
    }

    /**
     * Requests an SMS code for phoneNum. The captcha argument is sent under the key type, and the
     * int type is sent under codeType. The server's BaseResult reaches the listener unchanged.
     */
    public void sendSmsCode(Account account, String phoneNum, String captcha,
                            int type, final OnNetResultListener<BaseResult> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("type", captcha);
        map.put("codeType", type);
        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers the
        // ResultCallback on the main thread, so the listener may touch views. The returned
        // disposable is kept in the shared composite.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).sendSMSCode(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        // A null listener is allowed: the result is dropped and nothing else
                        // happens.
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Registers with an encrypted password and an SMS code. regType is sent under mobile,
     * account_id under email, and isEncrypt is always true. If encryption throws, no request is
     * made and the listener gets one failure with an empty code.
     */
    public void register(Account account, String regType, String account_id, String password, String verifyCode, final OnNetResultListener<RegisterResult> listener) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The password bytes, in the platform default charset (UTF-8 on Android), are
            // encrypted with the account's private key. A null password throws inside the try, so
            // it also ends in the failure path.
            String encryptPsd = RsaUtil.encryptByPrivateKey(password.getBytes(), EncryptConstant.getPrivateKey(account).getBytes());
            map.put("password", encryptPsd);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(new CustomException("", "注册失败"));
            }
            return;
        }
        // The three captcha values are sent only together. If any of secCode, ticket or transId is
        // null or empty, none of them is added. For example, a ticket with no transId sends
        // neither.
        boolean isParmaErrorPsd = TextUtils.isEmpty(RiskManager.getInstance().getSecCode())
                || TextUtils.isEmpty(RiskManager.getInstance().getTicket())
                || TextUtils.isEmpty(RiskManager.getInstance().getTransId());
        if (!isParmaErrorPsd) {
            map.put("capTicket", RiskManager.getInstance().getTicket());
            map.put("transId", RiskManager.getInstance().getTransId());
            map.put("secCode", RiskManager.getInstance().getSecCode());
        }
        map.put("isEncrypt", true);
        map.put("mobile", regType);
        map.put("smsCode", verifyCode);
        map.put("email", account_id);
            // The RiskManager risk string goes as a separate argument beside the body. This is the
            // same registerV2 endpoint that the registerV2 method below calls.
            mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).registerV2(RequestBodyUtil.getBody(map), RiskManager.getInstance().generateRiskString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new ResultCallback<RegisterResult>() {
                        @Override
                        protected void onFailure(CustomException e) {
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                        }

                        @Override
                        protected void onSuccess(RegisterResult data) {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        }
                    }));

    }

    /**
     * Binds a mobile number. accountId is sent under domain, isBindAndLogin under inRegister, and
     * the pwd argument under mobile. The listener is raw-typed and receives a BaseResult.
     */
    public void bindMobile(Account account, String accountId, boolean isBindAndLogin, String pwd, String email, String smsCode,
                           final OnNetResultListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("domain", accountId);
        map.put("inRegister", isBindAndLogin);
        map.put("mobile", pwd);
        map.put("smsCode", smsCode);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).bindMobile(RequestBodyUtil.getBody(map))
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
                    protected void onSuccess(BaseResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }


    /**
     * Differs from bindMobile in two ways: it sends no domain key, and it adds isEncrypt set to
     * false. pwd is still sent under mobile.
     */
    public void bindMobileV2(Account account, boolean isBindAndLogin, String pwd, String
            smsCode, final OnNetResultListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("inRegister", isBindAndLogin);
        map.put("mobile", pwd);
        map.put("smsCode", smsCode);
        map.put("isEncrypt", false);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).bindMobileV2(RequestBodyUtil.getBody(map))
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
                    protected void onSuccess(BaseResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Unlike the other requests, this one takes no Account and uses the service returned by
     * getApiService().
     */
    public void addEmailName(String email, final OnNetResultListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().addEmailName(RequestBodyUtil.getBody(map))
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
                    protected void onSuccess(BaseResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Passes key straight to getConfig rather than through a map-built body, and delivers a
     * ConfigResult.
     */
    public void getConfig(Account account, String key, final OnNetResultListener<ConfigResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getConfig(key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ConfigResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(ConfigResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Works like register but without an SMS code, so the smsCode key is never added. The private
     * key comes from the no-argument EncryptConstant.getPrivateKey() instead of the account-based
     * overload.
     */
    public void registerV2(Account account, String regType, String account_id, String password, final OnNetResultListener<RegisterResult> listener) {
        Map<String, Object> map = new HashMap<>();
        try {
            String encryptPsd = RsaUtil.encryptByPrivateKey(password.getBytes(), EncryptConstant.getPrivateKey().getBytes());
            map.put("password", encryptPsd);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(new CustomException("", "注册失败"));
            }
            return;
        }
        // Applies the same all-or-nothing rule to the three captcha values as register. Only the
        // put order differs, and order has no effect in a HashMap.
        boolean isParmaErrorPsd = TextUtils.isEmpty(RiskManager.getInstance().getSecCode())
                || TextUtils.isEmpty(RiskManager.getInstance().getTicket())
                || TextUtils.isEmpty(RiskManager.getInstance().getTransId());
        if (!isParmaErrorPsd) {
            map.put("secCode", RiskManager.getInstance().getSecCode());
            map.put("capTicket", RiskManager.getInstance().getTicket());
            map.put("transId", RiskManager.getInstance().getTransId());
        }
        map.put("isEncrypt", true);
        map.put("mobile", regType);
        map.put("email", account_id);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).registerV2(RequestBodyUtil.getBody(map), RiskManager.getInstance().generateRiskString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<RegisterResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(RegisterResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * 忘记邮箱
     * @param listener
     */
    public void forgetEmail(String phone, final OnNetResultListener<FindAccountResult> listener) {
        // The service is built from getAccountForForgetEmail instead of from a caller-supplied
        // account.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(getAccountForForgetEmail())
                .forgetEmailForApp(phone, phone) // 两个参数都传 phone
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<FindAccountResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(FindAccountResult accountResult) {
                        if (listener != null) {
                            listener.onSuccess(accountResult);
                        }
                    }
                }));
    }

    /**
     * In the dev environment a new, empty Account is used. Otherwise the stored default account
     * selects the service.
     */
    private Account getAccountForForgetEmail() {
        if (EnvConfig.isDevEnv()) {
            return new Account();
        }
        return AccountStore.getDefaultAccount();
    }
}
