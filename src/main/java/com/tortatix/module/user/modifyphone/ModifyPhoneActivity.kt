/*
 * Shows the default account's masked mobile number and leads the user on to the SMS verification
 * screen of the phone-change flow. Each onResume reapplies the skin colors and fetches user info
 * from the server, and refreshView uses the reply to decide whether the next button shows. A
 * non-empty email makes it visible; anything else hides it. The page also finishes itself when a
 * CloseModifyPhonePageEvent reaches closePage.
 */
package com.tortatix.module.user.modifyphone

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.CloseModifyPhonePageEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.UserInfoBean
import com.tortatix.lib.base.model.user.UserInfoResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap

class ModifyPhoneActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.user_act_modify_phone
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
             // Opens the next step by route path with no extras; the SMS screen reads the phone
             // number from AccountStore itself.
             ARouter.getInstance()
                    .build("/user/modifyPhoneInputSmsActivity")
                    .navigation(mContext)
        }
    }

    @Subscribe
    fun closePage(event: CloseModifyPhonePageEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        val mobile = AccountStore.getDefaultAccount().userInfo.mobile
        val containMobileText = StringUtil.addMaskToPhoneNo(mobile)
        findViewById<TextView>(R.id.tvTips).text = "你当前的手机号为：$containMobileText"
        //皮肤
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeBlackColor, findViewById<ImageView>(R.id.iv_left))

        // This runs on every resume, not only on creation, so coming back from later steps
        // re-checks the email and resets the button.
        getInfo()
    }

    private fun getInfo() {
        showLoading()
        val paramMap = HashMap<String, Any>() as MutableMap<String, Any>
        // The request is subscribed on the io scheduler and its callbacks are observed on the main
        // thread, so they may touch views. The empty map becomes the request body.
        mCompositeSubscription.add(ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(paramMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UserInfoResult>() {
                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                    }

                    override fun onSuccess(t: UserInfoResult?) {
                        hideLoading()
                        // A reply that is not ok leaves the button unchanged, just as a failure
                        // does.
                        if (t!!.isOk) {
                            refreshView(t.`var`)
                        }
                    }
                }))
    }

    private fun refreshView(`var`: UserInfoBean?) {
        // INVISIBLE rather than GONE keeps the button's layout space. So a null or "" email hides
        // it without moving other views.
        if (!TextUtils.isEmpty(`var`?.email)) {
            findViewById<Button>(R.id.btnNext).setVisibility(View.VISIBLE)
        } else {
            findViewById<Button>(R.id.btnNext).setVisibility(View.INVISIBLE)
        }
    }
}
