/*
 * Wraps the account-related HTTP calls: email checks, password reset and change, SMS code sending
 * and checking, and mobile number change. Each method puts its arguments into a string-keyed map,
 * turns that into a request body with RequestBodyUtil and sends it through an API service. Work
 * runs on the io scheduler, and the optional listener is called on the Android main thread. Every
 * disposable is added to the CompositeDisposable checked in the constructor. All methods except
 * changeMobile build their service from the Account argument through createApiService;
 * changeMobile uses the shared getApiService instance.
 */
package com.tortatix.module.user.presenter;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CheckEmailResult;
import com.tortatix.lib.base.model.user.ResetPassPrepResult;
import com.tortatix.lib.base.util.PreconditionUtil;
import com.tortatix.lib.base.util.encrypt.EncryptConstant;
import com.tortatix.lib.base.util.encrypt.RsaUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件名：UserCommonPresenter
 * 描述：用于请求用户相关的网络接口
 */
public class UserCommonPresenter {

    private CompositeDisposable mCompositeSubscription;

    public UserCommonPresenter(CompositeDisposable compositeSubscription) {
        // Checked up front so a missing container fails when the presenter is built rather than
        // inside a later request.
        PreconditionUtil.checkNotNull(compositeSubscription, "compositeSubscription不能为空");
        mCompositeSubscription = compositeSubscription;
    }

    /**
     * 检测邮箱、手机号码是否被注册过
     */
    public void checkEmail(Account account,
                           String email,
                           final OnNetResultListener<CheckEmailResult> listener) {
        Map<String, Object> map = new HashMap<>();
        // HashMap accepts a null email; how a null value is written into the body is left to
        // RequestBodyUtil.
        map.put("email", email);

        // The service comes from createApiService(account), so the request is built for the given
        // account instead of the shared default service.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
                .checkEmail(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CheckEmailResult>() {
                    @Override
                    protected void onFailure(CustomException exception) {
                        if (listener != null) {
                            listener.onFailure(exception);
                        }
                    }

                    @Override
                    protected void onSuccess(CheckEmailResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 开发者中心忘记密码输入邮箱后调用
     *
     * @param account     account
     * @param email       email
     * @param listener    listener
     * @param resendCode resendCode
     */
    public void resetPassPrep(Account account,
                              String email,
                              boolean resendCode,
                              final OnNetResultListener<ResetPassPrepResult> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        // The key is added only when requested. With resendCode false the body holds just {email};
        // with true it holds {email, resendCode: true}. The server never receives an explicit
        // false.
        if (resendCode) {
            map.put("resendCode", true);
        }
        // Cancelled along with every other pending call when the shared container is disposed;
        // otherwise the listener gets the ResetPassPrepResult on the main thread.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
                .resetPassPrep(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ResetPassPrepResult>() {
                    @Override
                    protected void onFailure(CustomException exception) {
                        if (listener != null) {
                            listener.onFailure(exception);
                        }
                    }

                    @Override
                    protected void onSuccess(ResetPassPrepResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 发送短信验证码
     *
     * @param account  账号
     * @param mobile   手机号码
     * @param type     验证码类型
     * @param listener 接口请求回调
     */
    public void sendSmsCode(Account account,
                            String mobile,
                            String type,
                            int codeType,
                            final OnNetResultListener<BaseResult> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("type", type);
        // codeType is autoboxed to Integer and sent next to the string type, so both keys are
        // always present even when one of them is null.
        map.put("codeType", codeType);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
                .sendSMSCode(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException exception) {
                        if (listener != null) {
                            listener.onFailure(exception);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 开发者中心重置密码操作调用
     *
     * @param account  account
     * @param email    email
     * @param listener listener
     */
    public void resetPass(Account account, String email, String mobile, int codeType, final OnNetResultListener<BaseResult> listener) {
        Map<String, Object> map = new HashMap<>();
        // All three keys are always written. A caller that knows only the email or only the mobile
        // still sends the other key, with a null value.
        map.put("codeType", codeType);
        map.put("email",email);
        map.put("mobile",mobile);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
            .resetPass(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<BaseResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }

    //校验验证码
    public void checkSmsCode(Account account, String email, String smsCode, String type, final OnNetResultListener<BaseResult> listener) {
        Map<String, Object> map = new HashMap<>();
        // Keys the check by email rather than mobile, together with the code and its type.
        map.put("type", type);
        map.put("email", email);
        map.put("smsCode", smsCode);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
            .checkSmsCode(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<BaseResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }

    /**
     * 开发者中心修改密码操作调用
     *
     * @param account  account
     * @param email    email
     * @param listener listener
     */
    public void changePwd(Account account, String email, String newPass, String smsCode, final OnNetResultListener<BaseResult> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("smsCode", smsCode);
        // Always true, since the password value placed below comes from
        // RsaUtil.encryptByPrivateKey rather than the plain text.
        map.put("isEncrypt", true);
        try {
            // newPass.getBytes() uses the platform default charset, which on Android is UTF-8. The
            // key string is converted the same way before encryption.
            map.put("password", RsaUtil.encryptByPrivateKey(newPass.getBytes(), EncryptConstant.getPrivateKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is sent after the try block whether or not the password step succeeded.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account)
            .changePwd(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<BaseResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }


    /**
     * 开发者中心-修改手机号码
     * @param mobile 原手机
     * @param smsCode 原手机验证码
     * @param newMobile 新手机
     * @param newSmsCode 新手机验证码
     */
    public void changeMobile(String mobile, String smsCode,  String newMobile,  String newSmsCode, final OnNetResultListener<BaseResult> listener) {
        // Both the old number with its code and the new number with its code go in one request, so
        // all four values must be gathered before calling.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("newMobile", newMobile);
        map.put("newSmsCode", newSmsCode);
        // Unlike the other methods here, there is no Account parameter, so this call always goes
        // through the shared getApiService instance.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
            .changeMobile(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<BaseResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    // A null listener is allowed; the change request is still sent and its result
                    // is dropped.
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(BaseResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }
}
