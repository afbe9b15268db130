/*
 * Screen that loads a fixed terms page into its web view when created; launch starts it from any
 * activity without extras.
 */
package com.melletix.k9.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.ui.R

import kotlinx.android.synthetic.main.activity_law.*

class LawActivity : K9Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_law)

        // The page is loaded in onCreate, so each new instance of the activity loads it again.
        web_view.loadUrl("https://help.mailservice.example/help/terms?nohd#no--hd")
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            Intent(activity, LawActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }
}
