/*
 * Lets the user rename a resume and reports the outcome to the caller through setResult. initData
 * resolves the account, builds ResumePresenter with it, reads the resume id and the current name
 * from the intent, and fills the editor. Saving checks the trimmed text and calls editResume. Only
 * on success does the screen close with the new name and a true flag. Back and the left button
 * close it with an empty name and a false flag.
 */
package com.tortatix.module.discovery.resume.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.resume.ResumeListActivity
import com.tortatix.module.discovery.resume.presenter.ResumePresenter

class UpdateResumeNameActivity : BaseActivity() {
    companion object {
        val K_RESUME_ID = "resume_id"
        val K_RESUME_NAME = "resume_name"
        /**
         * Keys of the result extras read by the caller: the new name, and whether the rename was
         * saved.
         */
        const val KEY_RESUME_UPDATE_NAME = "resume_update_name"
        const val KEY_RESUME_UPDATE_NAME_FLAG = "resume_update_name_flag"
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    var uid = ""
    lateinit var resumePresenter: ResumePresenter
    var account: Account? = null
    private var resumeId = ""
    private var resumeName = ""

    override fun getLayoutId(): Int {
        return R.layout.discovery_update_resume_name_activity
    }

    /**
     * A non-empty uid extra selects that account, and if the lookup returns null, account stays
     * null. With no uid the default account is used. The presenter is built after this, so it gets
     * the resolved account.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            uid = intent.getStringExtra("uid") ?: ""
            account = AccountStore.getAccountByUid(uid)
        }
        if (TextUtils.isEmpty(uid)) {
            account = AccountStore.getDefaultAccount()
        }
        resumePresenter = ResumePresenter(mCompositeSubscription, mContext, account)
        if (intent.hasExtra(K_RESUME_ID)) {
            resumeId = intent.getStringExtra(K_RESUME_ID) ?: ""
        }
        if (intent.hasExtra(K_RESUME_NAME)) {
            resumeName = intent.getStringExtra(K_RESUME_NAME) ?: ""
        }
        initResumeName()
    }

    private fun initResumeName() {
        findViewById<EditText>(R.id.et_resume_name).setText(resumeName)
        // Puts the cursor at the end of the name. The clear icon starts visible even for an empty
        // name, until the text watcher next runs.
        findViewById<EditText>(R.id.et_resume_name).setSelection(resumeName.length)
        findViewById<ImageView>(R.id.iv_clear).setVisibility(View.VISIBLE)
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_resume_name))
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            saveResume()
        }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            closeActivity(false, "")
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_resume_name).setText("")
        }
        findViewById<EditText>(R.id.et_resume_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text made only of whitespace counts as empty and hides the clear icon.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_resume_name).getText().toString().trim())) {
                    findViewById<ImageView>(R.id.iv_clear).setVisibility(View.GONE)
                } else {
                    findViewById<ImageView>(R.id.iv_clear).setVisibility(View.VISIBLE)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun saveResume() {
        val name = findViewById<EditText>(R.id.et_resume_name).getText().toString().trim()
        // Checks use the trimmed text, so "  " is rejected as empty. A 31-character name fails and
        // a 30-character one passes, with length counted in UTF-16 chars.
        if (TextUtils.isEmpty(name)) {
            showToast("简历名称不能为空")
            return
        } else if (name.length > 30) {
            showToast("当前简历名称超过30个字符")
            return
        }
        showLoading()
        // Loading is hidden in both callbacks. On failure the activity stays open and shows the
        // error message.
        resumePresenter.editResume(resumeId, name, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                hideLoading()
                closeActivity(true, name)
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }
        })
    }

    override fun onBackPressed() {
        closeActivity(false, "")
    }

    private fun closeActivity(updateNameFlag: Boolean, resumeName: String) {
        val intent = Intent()
        intent.putExtra(KEY_RESUME_UPDATE_NAME, resumeName)
        intent.putExtra(KEY_RESUME_UPDATE_NAME_FLAG, updateNameFlag)
        // The result code is ResumeListActivity.K_REQUEST_CODE for every outcome, so the caller
        // tells a save from a cancel by the flag extra.
        setResult(ResumeListActivity.K_REQUEST_CODE, intent)
        finish()
        // Runs after finish to replace the exit animation.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
