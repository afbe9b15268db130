/*
 * Edits an existing team's name. The current name and team id come from the intent extras under
 * K_TEAM_NAME and K_TEAM_ID; the field is prefilled with the cursor at the end and the keyboard
 * opened. Complete trims and checks the name, sends id and name to the server, and on an ok result
 * returns the new name as "input_value" with RESULT_OK. Every exit, the back key included, goes
 * through closeActivity so the same close animation plays.
 */
package com.tortatix.module.user.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.CreateTeamResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_create_team_name_activity.*

class CreateTeamNameActivity : BaseActivity() {
    private var mTeamName: String = ""
    // Is 0 when the extra is missing, and that 0 is then sent as the id.
    private var mTeamId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.user_create_team_name_activity
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mTeamName = intent.getStringExtra(K_TEAM_NAME) ?: ""
        mTeamId = intent.getIntExtra(K_TEAM_ID, 0)
        initTeamName()

    }

    private fun initTeamName() {
        et_team_name.setText(mTeamName)
        // Moves the cursor to the end of a prefilled name and shows the clear button only when
        // there is text.
        if (!mTeamName.isNullOrEmpty()) {
            et_team_name.setSelection(mTeamName.length)
            iv_clear.visibility = View.VISIBLE
        } else {
            iv_clear.visibility = View.GONE
        }

        DeviceUtil.openSoftKeyboard2(this, et_team_name)
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {

        tvComplete.setOnClickListener {
            saveTeamName()
        }

        tvBackLeft.setOnClickListener {
            closeActivity()
        }

        iv_clear.setOnClickListener {
            et_team_name.setText("")
        }

        et_team_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Because of the trim, whitespace-only input hides the clear button.
                if (et_team_name.text.toString().trim().isEmpty()) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignored
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignored
            }
        })
    }

    private fun saveTeamName() {
        val teamName = et_team_name.text.toString().trim()
        if (teamName.isEmpty()) {
            showToast("团队名称不能为空")
            return
        }

        // Length counts UTF-16 chars after trimming, so "  abc  " counts as 3 and a 21-character
        // name is rejected.
        if (teamName.length > 20) {
            showToast("最多可输入20个字符")
            return
        }

        createTeamName(teamName)
    }

    private fun createTeamName(teamName: String) {
        showLoading()

        val map = mutableMapOf<String, Any>()
        map["id"] = mTeamId
        map["name"] = teamName

        // Uses getApiService() with no account argument.
        mCompositeSubscription.add(ApiClient.getApiService().createTeamName(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<CreateTeamResult>() {
                    override fun onSuccess(result: CreateTeamResult?) {
                        hideLoading()
                        if (result?.isOk == true) {
                            // Hands the trimmed name back to the caller before closing.
                            this@CreateTeamNameActivity.setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("input_value", teamName)
                            })
                            closeActivity()
                        } else {
                            showToast("更改团队名称失败，请稍后再试！");
                        }
                    }

                    // On failure only the loading indicator is removed, and the screen stays open
                    // for another try.
                    override fun onFailure(exception: CustomException?) {
                        hideLoading()
                    }
                }))
    }

    // Routes the back key through closeActivity so it plays the same exit animation.
    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        finish()
        // Called right after finish so the screen leaves with this transition.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    companion object {
        val K_TEAM_NAME = "team_name"
        val K_TEAM_ID = "team_id"
    }
}
