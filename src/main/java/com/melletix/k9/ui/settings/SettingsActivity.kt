/*
 * Settings hub that shows the signed-in user's name, email and avatar, the cache size and the app
 * version, with rows that open the notification, profile, feedback, privacy and agreement screens.
 * onCreate sets the layout, fills in the local values and sets the click listeners once. onResume
 * fetches user info from the server each time, so changes made on the profile screen show on
 * return. The request runs on an IO thread and its result comes back on the main thread, where
 * refreshView fills the header. Reset and exit taps call showResetDialog and showExitDialog.
 */
package com.melletix.k9.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.UserInfo
import com.melletix.k9.mail.store.http.UserInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.settings.account.ProfileActivity
import com.melletix.k9.ui.utils.CommonUtils
import com.melletix.k9.ui.utils.DataCleanManager
import com.melletix.k9.util.AvatarViewHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity:K9Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(R.layout.activity_settings)
        initView()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        getInfo()
    }

    private fun initView() {
        iv_left.setOnClickListener {
            finish()
        }
        // Cache size is measured here and again after clearing; it is not measured again on
        // resume.
        tv_cache.text = CommonUtils.getFormatSize(DataCleanManager.calculateCacheSize(this))
        // The version name is read from this app's own installed package info.
        tv_version.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

    private fun setListeners() {
        /**
         * 跳转到消息通知页面
         */
        ll_notification_layout.setOnClickListener {
            NotificationSwitchActivity.launch(this)
        }
        /**
         * 跳转到账号信息页面
         */
        ll_profile_layout.setOnClickListener {
            ProfileActivity.launch(this)
        }
        /**
         * 跳转到意见反馈页面
         */
        ll_advice_layout.setOnClickListener {
            FeedBackActivity.launch(this)
        }
        /**
         * 清除缓存
         */
        ll_clear_cache_layout.setOnClickListener {
            DataCleanManager.cleanInternalCache(this)
            // After clearing, the size is measured again rather than set to zero, so anything the
            // cleaner leaves is still counted.
            tv_cache.text = CommonUtils.getFormatSize(DataCleanManager.calculateCacheSize(this))
            Toast.makeText(this, "清理完成", Toast.LENGTH_LONG).show()
        }
        /**
         * 隐私政策
         */
        ll_privacy_layout.setOnClickListener {
           PrivacyActivity.launch(this)
        }
        /**
         * 用户协议
         */
        ll_law_layout.setOnClickListener {
            LawActivity.launch(this)
        }
        /**
         * 弹出重置对话框
         */
        tv_reset.setOnClickListener {
            showResetDialog()
        }
        /**
         * 弹出退出对话框
         */
        tv_exit.setOnClickListener {
            showExitDialog()
        }
    }

    private fun refreshView(userInfo: UserInfo) {
        tv_name.text = userInfo.name
        tv_mail.text = userInfo.email
        // The avatar helper is given the name, email and uid together with a default drawable, and
        // level(5) is passed as given.
        AvatarViewHelper.with(mContext)
                .nameAndEmail(userInfo.name, userInfo.email)
                .networkIconFromUid(userInfo.uid)
                .defaultIcon(R.drawable.ic_avatar_layer_trans)
                .level(5)
                .into(iv_avatar)
    }

    private fun getInfo(){
        // The progress indicator is hidden on every outcome: success, a not-ok result, or an
        // error.
        showProgress()
        val map = HashMap<String, Any?>()
        // subscribeOn moves the call onto the IO scheduler wherever it sits in the chain, and
        // observeOn brings the result back to the main thread so views can be touched. The
        // subscription is added to disposables.
        disposables.add(ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result: UserInfoResult ->
                    if (result.isOk){
                        // On a not-ok result the header keeps what it showed before, and the user
                        // sees no message. The backticks are needed because var is a Kotlin
                        // keyword.
                        val userInfo = result.`var`
                        refreshView(userInfo)
                    }
                    hideProgress()
                },{
                    // The error itself is not logged; every failure shows the same network error
                    // toast.
                    e->
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    hideProgress()
                }))
    }

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            // A null context is ignored, so callers holding a nullable context can call launch
            // without checking it.
            if (context == null) return
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
