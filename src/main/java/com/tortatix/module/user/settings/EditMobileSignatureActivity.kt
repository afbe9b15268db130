/*
 * Lets the user edit the mobile signature, prefilled from the launching intent, and save it to the
 * server through SettingPresenter.updateUserConfig. The edited text goes back to the caller as an
 * activity result only after a successful save, and the page then closes with a slide-down
 * animation. A failed save leaves the page open and shows the error.
 */
package com.tortatix.module.user.settings

import android.content.Intent
import android.os.Bundle
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.settings.presenter.SettingPresenter
import kotlinx.android.synthetic.main.edit_signature_activity.*

class EditMobileSignatureActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key the caller uses to pass in the current signature; a missing value
         * becomes an empty string.
         */
        val K_MOBILE_SIGNATURE_CONTENT = "mobile_signature_content"
    }

    private lateinit var settingPresenter: SettingPresenter
    private var mobileSignatureContent = ""

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId() = R.layout.edit_signature_activity

    override fun initData(savedInstanceState: Bundle?) {
        settingPresenter = SettingPresenter(mCompositeSubscription)
        mobileSignatureContent = intent.getStringExtra(K_MOBILE_SIGNATURE_CONTENT) ?: ""
    }

    override fun initView() {
        // Relies on initData having filled mobileSignatureContent first; the selection puts the
        // cursor after the last character, e.g. index 5 for "Hello".
        et_signature_name.setText(mobileSignatureContent)
        et_signature_name.setSelection(mobileSignatureContent.length)
        DeviceUtil.openSoftKeyboard2(this, et_signature_name)
        initListener()
    }

    private fun initListener() {
        // Leaving this way sets no result, so the caller gets no edited text.
        tvBackLeft.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
        }

        tvComplete.setOnClickListener {
            updateMobileSignature()
        }
    }

    private fun updateMobileSignature() {
        showLoading()
        val params = mutableMapOf<String, String>()
        // Sends the field's current text under the mobileSign key, even when it is empty.
        params["mobileSign"] = et_signature_name.text.toString()
        settingPresenter.updateUserConfig(params, object : OnNetResultListener<BaseResult> {

            override fun onSuccess(result: BaseResult) {
                hideLoading()
                closePage()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                // The page stays open with the typed text, so the user can tap complete again.
                showToast(e?.msg)
            }
        })
    }

    private fun closePage() {
        val intent = Intent().apply {
            // The caller reads the new text under SignatureSettingActivity's content key;
            // K_REQUEST_CODE is passed as the result code.
            putExtra(SignatureSettingActivity.K_SIGNATURE_CONTENT, et_signature_name.text.toString())
        }
        setResult(SignatureSettingActivity.K_REQUEST_CODE, intent)
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
