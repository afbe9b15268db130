/*
 * Inflates a layout supplied by the subclass and calls the subclass's initialize once the view
 * exists. It registers itself with RxBus in onCreate and unregisters in onDestroy, where it also
 * clears the shared disposables that subclasses add their subscriptions to. It also holds paging
 * fields and helpers that inflate empty-state and error views for a list.
 */
package com.melletix.k9.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melletix.k9.ui.R
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment:Fragment() {

    @JvmField
    val disposables = CompositeDisposable()
    /**
     * Paging fields for subclasses; AttachFragment uses CURRENT_PAGE as the item offset of the
     * next request, not as a page number.
     */
    var PAGE_CAPACITY = 30
    var CURRENT_PAGE = 0
    var pView: View? = null
    private var noDataStubView: View? = null
    private var sysErrStubView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         RxBus.get().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment system adds the returned view to the
        // container itself.
        pView = inflater.inflate(contentViewLayoutId, container, false)
        return pView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs initialize after the view has been returned, so subclasses can call requireView
        // there.
        initialize()
    }

    /**
     * 获取布局资源ID
     * @return id
     */
    protected abstract val contentViewLayoutId: Int

    /**
     * 初始化数据
     */
    protected abstract fun initialize()

    override fun onDestroy() {
        super.onDestroy()
         RxBus.get().unregister(this)
        // Disposes every subscription a subclass added, so no callback reaches this fragment after
        // it is destroyed.
        disposables.clear()
    }

    fun showProgress() {
    }

    fun hideProgress() {
    }

    /**
     * hide keyboard
     */
    open fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.window.decorView
        if (view != null) {
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }
    }

    /**
     * The list's parent must be a ViewGroup, or the cast throws; the view only takes its layout
     * params from that parent and is not attached, so the caller must place it.
     */
    fun getNoDataView(recyclerView: RecyclerView, layoutId: Int): View {
        val view = layoutInflater
            .inflate(
                layoutId, recyclerView
                    .parent as ViewGroup, false
            )
        noDataStubView = view
        return noDataStubView!!
    }

    fun getErrorView(recyclerView: RecyclerView): View {
        val view = layoutInflater
            .inflate(
                R.layout.layout_error,
                recyclerView.parent as ViewGroup, false
            )
        sysErrStubView = view
        return sysErrStubView!!
    }

}
