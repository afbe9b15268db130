/*
 * Lets the user pick two reply options for the default account, each shown as a pair of rows with
 * a check icon, and saves the choice to the server. initData shows the cached values from
 * AccountStore, then fetches the server's values, which overwrite both the cache and the screen. A
 * row tap sets the pending fields and sends them. changeItemState commits them to the icons and to
 * shownAddo and shownReplyf only when the server answers ok, while restoreShownState rolls the
 * fields back otherwise.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import android.view.View

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.AttrsResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_activity_reply.*

class ReplyActivity : BaseActivity() {
    // 0 selects the original row and any other value selects the no_original row. Taps write 0 or
    // 1.
    var addo = 0
    var mainColor = 0
    // This is always sent equal to replyf, because saveReplySettings copies it just before
    // building the request.
    var forwardf = 3
    var replyf = 3
    var isReplyCn = true
    var isOriginal = true
    // These hold the values last drawn on screen and serve as the rollback point for a failed
    // save.
    private var shownAddo = 0
    private var shownReplyf = 3
    override fun getLayoutId(): Int = R.layout.user_activity_reply

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)

        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This must be set before setState, because changeItemState tints the selected icons with
        // it.
        mainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        setState()
        getAttrs()
    }

    private fun setState() {
        // Cached values are shown at once, and getAttrs later replaces them with the server's.
        addo = AccountStore.getDefaultAccount().isAddo
        replyf = AccountStore.getDefaultAccount().isReplyf
        isOriginal = addo == 0
        isReplyCn = replyf == 3
        changeItemState()

    }

    override fun initView() {
        rl_reply_cn.setOnClickListener {
            // A visible icon means this row is already selected, so the tap sends nothing.
            if (iv_icon_cn.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            // The fields change before the request is sent, but the icons change only if the save
            // succeeds.
            isReplyCn = true
            replyf = 3
            saveReplySettings()
        }

        rl_reply_en.setOnClickListener {
            if (iv_icon_en.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            isReplyCn = false
            replyf = 0
            saveReplySettings()
        }

        rl_reply_original.setOnClickListener {
            if (iv_icon_original.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            isOriginal = true
            addo = 0
            saveReplySettings()
        }

        rl_reply_no_original.setOnClickListener {
            if (iv_icon_no_original.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            isOriginal = false
            addo = 1
            saveReplySettings()
        }


    }

    private fun saveReplySettings() {
        forwardf = replyf
        // Every value is written as a JSON string. For example, addo 1 and replyf 0 give
        // {"attrs":{"addo":"1","replyf":"0","forwardf":"0"}}.
        val json = "{\"attrs\":{\"addo\":\"" + addo + "\",\"replyf\":\"" + replyf + "\",\"forwardf\":\"" + forwardf + "\"}}"
        setAttr(json)
    }

    private fun setAttr(json: String) {
        // The request runs on an io thread and delivers on the main thread, so both callbacks can
        // touch views.
        mCompositeSubscription.add(ApiClient.getApiService()
                .setDefaultAddress(RequestBodyUtil.getBodyFromJson(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                        // A response that is not ok is treated the same as a failure.
                        if (!result.isOk) {
                            restoreShownState()
                            return
                        }
                        // This commits the change by redrawing the icons and recording the new
                        // values as shown.
                        changeItemState()
                    }

                    override fun onFailure(e: CustomException) {
                        restoreShownState()
                    }

                }))
    }

    // Only the fields are reverted. The icons were never changed, so no redraw is needed.
    private fun restoreShownState() {
        addo = shownAddo
        replyf = shownReplyf
        isOriginal = addo == 0
        isReplyCn = replyf == 3
    }

    fun changeItemState() {
        // Every redraw also moves the rollback point to the values now on screen.
        shownAddo = addo
        shownReplyf = replyf
        // Exactly one icon of each pair is visible, and the visible one is tinted with mainColor.
        if (isReplyCn) {
            iv_icon_cn.visibility = View.VISIBLE
            iv_icon_en.visibility = View.INVISIBLE
            ChangeSkinManager.getInstance().changeImageColor(mainColor, iv_icon_cn)
        } else {
            iv_icon_cn.visibility = View.INVISIBLE
            iv_icon_en.visibility = View.VISIBLE
            ChangeSkinManager.getInstance().changeImageColor(mainColor, iv_icon_en)
        }
        if (isOriginal) {
            iv_icon_original.visibility = View.VISIBLE
            iv_icon_no_original.visibility = View.INVISIBLE
            ChangeSkinManager.getInstance().changeImageColor(mainColor, iv_icon_original)
        } else {
            iv_icon_original.visibility = View.INVISIBLE
            iv_icon_no_original.visibility = View.VISIBLE
            ChangeSkinManager.getInstance().changeImageColor(mainColor, iv_icon_no_original)
        }
    }


    private fun getAttrs() {
        val defaultAccount = AccountStore.getDefaultAccount()
        // The body asks only for replyf and addo, listed under attrIds.
        val params = mapOf<String, Any>().toMutableMap()
        val list = ArrayList<String>()
        list.add("replyf")
        list.add("addo")
        params["attrIds"] = list.toTypedArray()

        mCompositeSubscription.add(ApiClient.createApiService(defaultAccount)
                .getAttrs(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<AttrsResult?>() {
                    override fun onSuccess(t: AttrsResult?) {
                        if (!t?.isOk!!) {
                            return
                        }
                        val attrsBean = t?.`var`!!
                        // Server values are written to the account cache first, so the next
                        // setState starts from them.
                        AccountStore.updateAccountSetting(defaultAccount, attrsBean.addo, attrsBean.replyf)
                        addo = attrsBean.addo
                        replyf = attrsBean.replyf
                        isOriginal = attrsBean.addo == 0
                        isReplyCn = attrsBean.replyf == 3
                        changeItemState()

                    }

                    // On failure, the cached values loaded by setState stay on screen.
                    override fun onFailure(e: CustomException?) {
                    }

                }))
    }
}
