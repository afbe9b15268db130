/*
 * Builds the list of addresses a user can send from and reports the chosen default. It also
 * forwards user config, config updates and signatures to a caller's listener. getAccountSettings
 * fetches three account attributes, caches two, refills mData with the account's own addresses and
 * keeps the default sender address. It then calls getPopAccount, whose result appends POP
 * accounts, marks a default and hands the list to the listener through showSenderHint. mData and
 * defaultSenderAddress are shared across these steps, and the listener must be registered before
 * results arrive or the notifications are skipped.
 */
package com.tortatix.module.user.settings.presenter

import android.text.TextUtils
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.AttrsResult
import com.tortatix.lib.base.model.mail.GetSignaturesResult
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.model.user.UserConfigResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class SettingPresenter(var mCompositeSubscription: CompositeDisposable) {

    private var mListener: OnSetDataListener? = null

    /**
     * Rebuilt on each getAccountSettings success: it is cleared and seeded with the account's own
     * addresses, then extended with one entry per POP account, and this same mutable list is
     * handed to the listener.
     */
    var mData: MutableList<SenderSelectDialogBean> = mutableListOf()

    /**
     * Holds either a plain address or "@" followed by a POP account id; being lateinit, it throws
     * if a POP result is processed before getAccountSettings has set it.
     */
    internal lateinit var defaultSenderAddress: String

    internal fun getPopAccount(accountId: Int) {
        val account = AccountStore.getDefaultAccount()

        val params = mutableMapOf<String,Any>()
        params["stats"] = true
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .getPOPAccounts(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<POPAccountResult>() {
                    override fun onSuccess(result: POPAccountResult) {
                        if (!result.isOk() || result.`var` == null) {
                            return
                        }
                        val data = result.`var`
                        //设置数据
                        addPopEmail(data, accountId)
                        data.forEach {
                            if (it.id == accountId) {
                                // Entries whose sender type is not 2 still store an empty JSON
                                // object. For type 2 with id 7, the stored string is
                                // {"smtpHost":"@","popWebId":7,"username":...}.
                                val settingJson = JSONObject()
                                if (it.senderType == 2) {
                                    try {
                                        settingJson.put("smtpHost", "@")
                                        settingJson.put("popWebId", accountId)
                                        settingJson.put("username", it.username)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                                AccountStore.updateAccountSetting(account, settingJson.toString())
                            }
                        }

                    }

                    override fun onFailure(ex: CustomException) {
                    }

                })
        )
    }

    fun getAccountSettings() {
        val account = AccountStore.getDefaultAccount()
        val params = mutableMapOf<String, Any>()

        val attrIds = mutableListOf<String>()
        // default_sender_address drives the POP lookup, while replyf and addo are only cached.
        attrIds.add("default_sender_address")
        attrIds.add("replyf")
        attrIds.add("addo")
        params["attrIds"] = attrIds.toTypedArray()
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .getAttrs(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<AttrsResult>() {
                    override fun onSuccess(result: AttrsResult) {
                        if (!result.isOk() || result.`var` == null) {
                            return
                        }
                        val data = result.`var`
                        //缓存setting
                        AccountStore.updateAccountSetting(account, data.addo, data.replyf)
                        // Clears mData before the POP result appends to it, so repeated calls do
                        // not duplicate entries.
                        addCurrentMailAndMobileEmail()

                        // A missing address becomes empty, which leads to getPopAccount(-1).
                        defaultSenderAddress = data.default_sender_address ?: ""

                        if (!TextUtils.isEmpty(defaultSenderAddress) && defaultSenderAddress.startsWith("@")) {
                            if (TextUtils.isDigitsOnly(defaultSenderAddress.substring(1))) {
                                getPopAccount(defaultSenderAddress.substring(1).toInt())
                            }
                        } else {
                            getPopAccount(-1)
                        }

                    }

                    override fun onFailure(ex: CustomException) {
                    }

                })
        )
    }

    private fun addPopEmail(data: List<POPAccountResult.POPAccount>, accountId: Int) {
        data.forEach {
            val bean = SenderSelectDialogBean().apply {
                mail = it.username
                username = it.name
                defaultPopSenderAddress = "@" + it.id.toString()
                if (it.id == accountId) {
                    isDefault = true
                }
            }
            mData.add(bean)
        }
        mData.forEach {
            if (accountId == -1 && defaultSenderAddress == it.mail) {
                it.isDefault = true
            }
        }
        showSenderHint()
    }

    /**
     * Reports the first entry marked default. When none is marked, entry 0 (the account's own
     * email in the getAccountSettings flow) becomes the default, and both callbacks fire either
     * way.
     */
    private fun showSenderHint() {
        if (mData == null || mData.isEmpty()) {
            return
        }
        for (i in mData.indices) {
            if (mData[i].isDefault) {
                mListener?.onSetSenderHint(mData[i])
                mListener?.onSetData(mData)
                return
            }
        }
        mData[0].isDefault = true
        mListener?.onSetSenderHint(mData[0])
        mListener?.onSetData(mData)
    }


    /**
     * Adds the primary email, then the mobile email only when it is non-empty; neither entry is
     * marked default here.
     */
    internal fun addCurrentMailAndMobileEmail() {
        mData.clear()
        val account = AccountStore.getDefaultAccount()
        val userInfo = account.userInfo
        val bean = SenderSelectDialogBean().apply {
            username = userInfo.fullName
            mail = userInfo.email
        }
        mData.add(bean)
        if (!TextUtils.isEmpty(userInfo.mobileEmail)) {
            val mobileBean = SenderSelectDialogBean().apply {
                username = userInfo.fullName
                mail = userInfo.mobileEmail
            }
            mData.add(mobileBean)
        }
    }


    interface OnSetDataListener {
        fun onSetSenderHint(bean: SenderSelectDialogBean)
        fun onSetData(mData: MutableList<SenderSelectDialogBean>)
    }

    /**
     * Passing null silences the sender callbacks for any results that arrive afterwards.
     */
    fun setOnSetDataListener(mListener: OnSetDataListener?) {
        this.mListener = mListener
    }

    /**
     * A null or not-ok result becomes a failure carrying the result's code and message, both null
     * when the result itself is null.
     */
    fun updateUserConfig(params: Map<String, Any>, listener: OnNetResultListener<BaseResult>) {
        mCompositeSubscription.add(ApiClient.getApiService()
                .updateUserConfig(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(ex: CustomException) {
                        listener.onFailure(ex)
                    }

                    override fun onSuccess(result: BaseResult?) {
                        if (result == null || !result.isOk()) {
                            listener.onFailure(CustomException(result?.code, result?.message))
                        } else {
                            listener.onSuccess(result)
                        }

                    }

                })
        )
    }

    /**
     * Same handling as updateUserConfig: only a non-null, ok result reaches onSuccess.
     */
    fun userConfig(listener: OnNetResultListener<UserConfigResult>) {
        val params = mutableMapOf<String, Any>()
        mCompositeSubscription.add(ApiClient.getApiService()
                .userConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UserConfigResult>() {
                    override fun onFailure(ex: CustomException) {
                        listener.onFailure(ex)
                    }

                    override fun onSuccess(result: UserConfigResult?) {
                        if (result == null || !result.isOk()) {
                            listener.onFailure(CustomException(result?.code, result?.message))
                        } else {
                            listener.onSuccess(result)
                        }
                    }
                })
        )
    }

    /**
     * Unlike the two methods above, a response with no var is also reported as a failure.
     */
    fun getUserSignatures(listener: OnNetResultListener<GetSignaturesResult>) {
        val params = mutableMapOf<String, Any>()
        mCompositeSubscription.add(ApiClient.getApiService()
                .getSignatures(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<GetSignaturesResult>() {

                    override fun onSuccess(result: GetSignaturesResult) {
                        if (!result.isOk() || result.`var` == null) {
                            listener.onFailure(CustomException(result.code, result.message))
                        } else {
                            listener.onSuccess(result)
                        }
                    }

                    override fun onFailure(ex: CustomException) {
                        listener.onFailure(ex)
                    }

                })
        )
    }
}
