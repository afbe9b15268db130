/*
 * Edits a draft title and body and keeps it across visits by saving it to shared preferences on
 * pause and reloading it on resume. Two text watchers keep trimmed copies of the fields in mTitle
 * and mContent, and every other step reads those copies rather than the views. The body's copy
 * sets the toolbar send icon to grey or blue. Tapping the icon checks the title, then the body,
 * before opening FutureSettingActivity. A FutureMailSuccessEvent handler empties both copies and
 * closes the screen.
 */
package com.melletix.k9.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.example.baselib.sp.SharedPreferencesUtils
import com.melletix.k9.ui.R
import com.melletix.k9.ui.event.FutureMailSuccessEvent
import com.melletix.k9.ui.utils.SpecialBarFontUtils
import com.melletix.k9.ui.utils.StatusBarUtil
import com.melletix.k9.ui.widget.CustomToolbar
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.activity_compose_future.*

class ComposeFutureActivity : K9Activity() {
    // Trimmed title text, written only by the title watcher, onResume and closePage; isValid, the
    // back handler and onPause all read this copy.
    private var mTitle: String = ""
    private var mContent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_future)
        StatusBarUtil.transparencyBar(this)
        SpecialBarFontUtils.setStatusBarDarkIcon(this, R.color.md_black_1000)
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Restoring here instead of in onCreate reloads the draft on every return, but a field whose
        // trimmed text already matches it is left untouched. setText fires the watchers, which
        // re-trim the values and refresh the send icon.
        mTitle = SharedPreferencesUtils.getInstance().get("sp_future_title", "") as String
        // The stored value is cast to String, and "" is the default when no draft was saved.
        mContent = SharedPreferencesUtils.getInstance().get("sp_future_content", "") as String
        if (et_title.text.toString().trim() != mTitle) et_title.setText(mTitle)
        if (et_content.text.toString().trim() != mContent) et_content.setText(mContent)
    }

    override fun onPause() {
        super.onPause()
        // Saved on every pause, so leaving by back, home or the next screen keeps the current
        // draft under the same two keys.
        SharedPreferencesUtils.getInstance().put("sp_future_title", mTitle)
        SharedPreferencesUtils.getInstance().put("sp_future_content", mContent)
    }

    private fun setListeners() {
        custom_toolbar.setNavigationBackClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The hint toast shows only when either trimmed field has text; an all-blank draft
                // closes silently.
                if(!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mContent)) {
                    Toast.makeText(this@ComposeFutureActivity, "再次进入可继续编辑", Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        })

        custom_toolbar.setRightImageClickListener(object : CustomToolbar.OnRightImageClickListener{
            override fun onClick() {
                if(isValid()) {
                    send()
                }
            }
        })
        // Only mTitle changes here; the send icon depends on the body alone, so a title edit does
        // not restyle it.
        et_title.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                mTitle = et_title.text.toString().trim()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        et_content.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                mContent = et_content.text.toString().trim()
                // Restyled after mContent is updated, so the icon always matches the trimmed body.
                setSendButtonStyle()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    private fun setSendButtonStyle() {
        // Whitespace-only input trims to empty, so a body of "   " keeps the icon grey.
        if(TextUtils.isEmpty(mContent)) {
            custom_toolbar.setRightImageRes(R.drawable.ic_future_send_grey)
        }else {
            custom_toolbar.setRightImageRes(R.drawable.ic_future_send_blue)
        }
    }

    private fun isValid():Boolean {
        // The title is checked first, so with both fields empty only the title toast appears.
        if(TextUtils.isEmpty(mTitle)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        if(TextUtils.isEmpty(mContent)) {
            Toast.makeText(this, "正文不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun send() {
        // No extras are passed, and this activity stays open beneath the started one.
        FutureSettingActivity.launch(this)
    }

    // Clears both copies before finishing, so a pause that runs after this saves empty strings.
    @Subscribe
    fun closePage(event: FutureMailSuccessEvent) {
        mTitle = ""
        mContent = ""
        finish()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity?) {
            val intent = Intent(activity, ComposeFutureActivity::class.java)
            activity?.startActivity(intent)
        }
    }

}
