/*
 * Lets the user write the title and body of a future letter, and keeps them as a draft in the
 * default account's futureContentInfo. Text watchers copy each trimmed field into mTitle and
 * mContent, which the draft save in onDestroy, the validation and the send step all read. Sending
 * saves the draft first and opens FutureSettingActivity, which reads the title and body back from
 * the account store. When a FutureMailSuccessEvent arrives, both fields are emptied before finish,
 * so the draft saved on destroy is empty. A tips banner is filled from the server once at start.
 */
package com.tortatix.mail.module.sns.future

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.FutureMailSuccessEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.sns.FutureTipsResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.SpecialBarFontUtils
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.mail.module.sns.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ComposeFutureActivity : BaseActivity() {
    private var mTitle: String? = ""
    private var mContent: String? = ""

    companion object {
        @JvmStatic
        fun launch(activity: Activity?) {
            val intent = Intent(activity, ComposeFutureActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.sns_activity_compose_future

    override fun initView() {
        StatusBarUtil.transparencyBar(this)
        SpecialBarFontUtils.setStatusBarDarkIcon(this, R.color.colorBlack)
        setListeners()
        // Runs after setListeners, so the setText calls below fire the watchers. The watchers
        // store the trimmed text again and set the send button's enabled state from the restored
        // body.
        restoreContent()
    }

    private fun restoreContent() {
        mTitle = AccountStore.getDefaultAccount().futureContentInfo.title
        mContent = AccountStore.getDefaultAccount().futureContentInfo.content
        findViewById<EditText>(R.id.et_title).setText(mTitle)
        findViewById<EditText>(R.id.et_content).setText(mContent)
        if (!TextUtils.isEmpty(mContent)) {
            // Puts the cursor at the end of the restored body. The elvis 0 only matters for a null
            // mContent, which isEmpty already rules out.
            findViewById<EditText>(R.id.et_content).setSelection(mContent?.length ?: 0)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getFutureTips()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 退出时，进行保存草稿
        AccountStore.getDefaultAccount().futureContentInfo.title = mTitle
        AccountStore.getDefaultAccount().futureContentInfo.content = mContent
        // Writing the account back is what stores the changed draft fields; setting them alone
        // only changes the object in memory.
        AccountStore.setDefaultAccount(AccountStore.getDefaultAccount())
    }

    /**
     * 获取顶部温馨提醒
     */
    private fun getFutureTips() {
        mCompositeSubscription.add(ApiClient.getApiService().mailFutureTips()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FutureTipsResult>() {
                override fun onSuccess(result: FutureTipsResult?) {
                    // A null result, or a null or empty var, hides the banner. On failure nothing
                    // changes, so the banner keeps its layout default.
                    if (result?.`var`.isNullOrEmpty()) {
                        findViewById<RelativeLayout>(R.id.rlFutureTipsContainer).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlFutureTipsContainer).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvFutureTips).text = result?.`var`
                    }
                }

                override fun onFailure(e: CustomException?) {}

            })
        )
    }

    private fun showOnceEditToast() {
        // The toast saying editing can continue only shows when something was typed, that is, when
        // a non-empty draft will be kept.
        if (!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mContent)) {
            showToast("再次进入可继续编辑")
        }
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        showOnceEditToast()
    }

    private fun setListeners() {
        // 关闭
        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackClickListener {
            showOnceEditToast()
        }
        // 发送
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRightRoundBtnOnClickListener {
            // Validation checks the title, then the body. Only when both are non-empty is the
            // draft saved and the settings screen opened, since that screen takes subject and
            // content from the stored draft rather than from this activity.
            if (isValid()) {
                // 保存草稿
                AccountStore.getDefaultAccount().futureContentInfo.title = mTitle
                AccountStore.getDefaultAccount().futureContentInfo.content = mContent
                AccountStore.setDefaultAccount(AccountStore.getDefaultAccount())
                send()
            }
        }
        // 标题监听
        findViewById<EditText>(R.id.et_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text is stored trimmed, so whitespace alone counts as empty in isValid and
                // setSendButtonStyle.
                mTitle = findViewById<EditText>(R.id.et_title).text.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 正文监听
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mContent = findViewById<EditText>(R.id.et_content).text.toString().trim()
                // Only body changes update the button, so an empty title still leaves it enabled;
                // isValid catches that case instead.
                setSendButtonStyle()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // 关闭温馨提示
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rlFutureTipsContainer).visibility = View.GONE
        }
    }

    private fun setSendButtonStyle() {
        // Enabled exactly when the trimmed body is non-empty.
        if (TextUtils.isEmpty(mContent)) {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setRightRoundBtnEnable(false)
        } else {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setRightRoundBtnEnable(true)
        }
    }

    // 判断是否有效
    private fun isValid(): Boolean {
        if (TextUtils.isEmpty(mTitle)) {
            showToast("标题不能为空")
            return false
        }
        if (TextUtils.isEmpty(mContent)) {
            showToast("正文不能为空")
            return false
        }
        return true
    }

    // 发送未来信
    private fun send() {
        FutureSettingActivity.launch(this)
    }

    /**
     * 发送成功关闭页面
     */
    @Subscribe
    fun closePage(event: FutureMailSuccessEvent) {
        // Clearing both fields before finish means onDestroy stores an empty draft, so a sent
        // letter does not reappear the next time this screen opens.
        mTitle = ""
        mContent = ""
        finish()
    }
}
