/*
 * Shows the signed-in user's two mailbox addresses on a read-only screen. On creation it wires the
 * back button and sends one account-info request with an empty body. The response is handled on
 * the main thread. A successful result fills the letter-mailbox row and the phone-number-mailbox
 * row, and each row falls back to fixed text when its value is empty. A failed request hides the
 * progress indicator and shows a network-error toast.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.UserInfo
import com.melletix.k9.ui.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 多账号
 */
class MultiAccountActivity : K9Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_account)

        // The back button is wired before the request starts, so the user can leave while the
        // progress indicator is showing.
        initView()

        getInfo()
    }

    companion object {
        /**
         * Java callers can call this as a plain static method on the class.
         */
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, MultiAccountActivity::class.java)

            // With a null context the intent is still built but nothing is started.
            context?.startActivity(intent)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
    }

    /**
     * A null userInfo leaves both rows as the layout defines them. Otherwise both rows are made
     * visible in every branch. The placeholder branch for the account row does not set a text
     * colour, so it keeps the colour from the layout.
     */
    private fun refreshView(userInfo: UserInfo?) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.email)) {
                findViewById<TextView>(R.id.tv_account).text = userInfo.email
                findViewById<TextView>(R.id.tv_account).setTextColor(resources.getColor(R.color.dialog_title))
                findViewById<TextView>(R.id.tv_account).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_account).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_account).text = "未开通字母邮箱"

            }

            if (!TextUtils.isEmpty(userInfo.mobileEmail) ) {
                findViewById<TextView>(R.id.tv_phone_account).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_phone_account).text = userInfo.mobileEmail
            } else {
                findViewById<TextView>(R.id.tv_phone_account).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_phone_account).text = "未绑定手机号邮箱"
            }
        }

    }

    private fun getInfo() {
        showProgress()
        // The request carries no fields; the empty map is still turned into a body by
        // RequestBodyUtil.
        val map = mutableMapOf<String, Any>()
        disposables.add(ApiClient.getApiService().getInfo(
            RequestBodyUtil.getBody(map)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                hideProgress()
                // A response that is not ok only hides the progress indicator, with no message and
                // no view change.
                if (it.isOk) {
                    refreshView(it.`var`)
                }
            }, {
                hideProgress()
                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            })
        )
    }

}
