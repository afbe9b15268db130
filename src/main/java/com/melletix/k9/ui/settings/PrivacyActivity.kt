/*
 * Page that loads the privacy policy web page into its WebView when it is created; launch starts
 * it from any activity with no extras.
 */
package com.melletix.k9.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.ui.R
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity: K9Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // The page loads again on every onCreate, which includes recreation after a configuration
        // change.
        web_view.loadUrl("https://help.mailapp.example/help/privacy#no--hd")
    }


    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
