/*
 * Shows a zoomable image preview under a toolbar whose more button opens a horizontal bottom sheet
 * of file actions. onCreate inflates the layout first, then initialize and initListeners look up
 * views in it. The sheet is built from DialogBean entries keyed by the companion's action strings.
 * Its click callback dispatches on the returned key, and go starts the screen with an intent that
 * carries no extras.
 */
package com.melletix.k9.ui.filecenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.HorizontalBottomDialog
import com.melletix.k9.ui.widget.CustomToolbar
import kotlin.jvm.JvmStatic
import uk.co.senab.photoview.PhotoView

class FilePreviewActivity : K9Activity() {

    var downloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initialize and initListeners, because their findViewById lookups only
        // resolve once this layout is set.
        setContentView(R.layout.activity_file_preview)

        initialize()
        initListeners()

        findViewById<PhotoView>(R.id.iv_pic).setImageResource(R.drawable.ic_mock_image)
    }

    private fun initialize() {
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleText("title.pdf")
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showMoreDialog()
        }
    }

    /**
     * A new dialog and item list are built on every tap of the more button.
     */
    private fun showMoreDialog() {
        val bottomDialog = HorizontalBottomDialog(this)
        val dialogBeans = ArrayList<DialogBean>()
        dialogBeans.add(DialogBean(ACTION_MORE_DELETE, getString(R.string.action_file_delete), R.drawable.ic_more_delete))
        dialogBeans.add(DialogBean(ACTION_MORE_SEE, getString(R.string.action_see_picture), R.drawable.ic_more_see_picture))
        dialogBeans.add(DialogBean(ACTION_MORE_FROM, getString(R.string.action_file_from), R.drawable.ic_more_from_email))
        bottomDialog.setData(dialogBeans)
                .setOnClickListener {
                    // The callback's key may be null, so nothing runs in that case.
                    it?.also {
                        // Keys are matched against the companion constants, and a key that matches
                        // none of them does nothing.
                        when (it) {
                            ACTION_MORE_DELETE -> {
                            }
                            ACTION_MORE_SEE -> {
                            }
                            ACTION_MORE_FROM -> MessageActions.actionOpenMessage(this, "1:1tbiAQATBF6PA4QAeQAHs+")
                        }
                    }
                }
                .show()
    }

    companion object {
        @JvmStatic
        fun go(context: Context) {
            context.startActivity(Intent(context, FilePreviewActivity::class.java))
        }

        /**
         * These strings tie each DialogBean to its branch in showMoreDialog, so they must stay
         * distinct.
         */
        const val ACTION_MORE_DELETE = "action_more_delete"
        const val ACTION_MORE_SEE = "action_more_see"
        const val ACTION_MORE_FROM = "action_more_from"
    }
}
