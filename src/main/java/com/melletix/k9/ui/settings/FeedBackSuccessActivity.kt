/*
 * Confirmation screen shown after feedback is sent. Tapping the phone label opens the dialer with
 * a fixed number filled in, and launch starts the screen from any activity.
 */
package com.melletix.k9.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.ui.R

import kotlinx.android.synthetic.main.activity_feedback_success.*

class FeedBackSuccessActivity : K9Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_success)
        tv_phone.setOnClickListener {
            callPhone("000 5550 0100")
        }
    }

    // ACTION_DIAL only fills in the dialer with the tel: URI, so no call permission is needed and
    // the user still places the call.
    private fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            Intent(activity, FeedBackSuccessActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }
}
