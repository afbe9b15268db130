/*
 * Shows a frameless loading dialog and can bind it to a suspending task. showLoading shows the
 * dialog and runs the block inside a coroutineScope. It dismisses the dialog when the block
 * returns, throws or is cancelled. Dismissing the dialog runs the dismiss action, which
 * showLoading sets to cancel that scope, so closing the dialog also stops the block. The optional
 * initAction receives the fragment once its view exists.
 */
package com.tortatix.lib.base.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tortatix.lib.base.R
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

class LoadingDialogFragment : DialogFragment() {
    /**
     * Held only in memory, so an instance recreated by the fragment manager has null here and
     * skips the callback.
     */
    private var initAction: ((DialogFragment) -> Unit)? = null
    /**
     * Only set by showDialog; dismissing an instance shown through plain show() or recreated
     * by the fragment manager runs no action.
     */
    private var dismissAction: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.loading_dialog_layout, container, false)
    }

    init {
        // Runs at construction, so the style is set before the framework builds the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ProgressiveDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after inflation, so the callback can look up views in the loading layout.
        initAction?.invoke(this)
    }

    fun showDialog(
        fragmentManager: FragmentManager,
        initAction: ((DialogFragment) -> Unit)? = null,
        dismissAction: () -> Unit = {}
    ) {
        this.initAction = initAction
        this.dismissAction = dismissAction
        show(fragmentManager, "LoadingDialogFragment")
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Super runs first so the fragment is removed before the caller's action reacts.
        super.onDismiss(dialog)
        dismissAction.invoke()
    }

    suspend fun <T : Any> showLoading(
        fragmentManager: FragmentManager,
        initAction: ((DialogFragment) -> Unit)? = null,
        block: suspend () -> T
    ): T {
        try {
            // coroutineScope waits for the block. A cancel triggered by dismissal makes the
            // block's next suspension throw CancellationException, which then propagates out of
            // showLoading.
            return coroutineScope {
                // Dismissing the dialog cancels the running block
                showDialog(
                    fragmentManager,
                    initAction
                ) { this@coroutineScope.cancel() }
                block()
            }
        } finally {
            // Runs on success, failure and cancellation alike; the state-loss variant avoids an
            // exception when the host's state has already been saved.
            dismissAllowingStateLoss()
        }
    }
}
