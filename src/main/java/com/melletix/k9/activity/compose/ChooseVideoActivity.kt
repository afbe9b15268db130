/*
 * Lets the user pick device videos from a three-column grid and hands them back as attachments.
 * Video paths are read once, off the main thread, from onCreate, and fill mData, the list the
 * adapter shows. Tapping a cell flips that item's checked flag. The toolbar's right button turns
 * every checked item into an AttachmentBean, passes the list to the static listener, and finishes.
 * The caller must set that listener through launch before the activity starts; it is cleared only
 * when the activity is really finishing.
 */
package com.melletix.k9.activity.compose

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.adapter.ChooseVideoAdapter
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.PhotoBean
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.view.GridSpacingItemDecoration

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_choose_video.*

import java.io.File
import java.util.concurrent.TimeUnit

public class ChooseVideoActivity : K9Activity() {
    /**
     * Backs the adapter directly, so every change to it is followed by notifyDataSetChanged.
     */
    private var mData: ArrayList<PhotoBean> = ArrayList()
    private var mAdapter: ChooseVideoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.melletix.k9.ui.R.layout.activity_choose_video)
        initView()
        setListeners()
        fetchVideoData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy caused by a configuration change is not finishing, so the listener survives
        // for the recreated instance.
        if (isFinishing) {
            onSelectedListener = null
        }
    }

    private fun initView() {
        mAdapter = ChooseVideoAdapter(com.melletix.k9.ui.R.layout.item_photo, mData)
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DensityUtil.dip2px(this, 6f),
                true
            )
        )
        recycler_view.adapter = mAdapter
        // Toggles by position in mData, then redraws the whole grid rather than a single cell.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mData[position].isChecked = !mData[position].isChecked
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun setListeners() {
        custom_toolbar.setRightBtnOnClickListener {
            // If nothing is checked, this still sends an empty list before closing.
            onSelectedListener?.onSelected(getSelectedPhotos())
            finish()
            overridePendingTransition(com.melletix.k9.ui.R.anim.anim_silent, com.melletix.k9.ui.R.anim.from_top_to_bottom)
        }
    }

    private fun getSelectedPhotos(): List<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()
        for (photoBean in mData) {
            if (photoBean.isChecked) {
                val uri = photoBean.uri
                // The stored uri is treated as a plain file path. If no such file exists, length()
                // returns 0.
                val file = File(uri)
                val attachmentBean = AttachmentBean()
                attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD
                attachmentBean.contentType = FileUtil.getMimeType(photoBean.uri)
                attachmentBean.isVideo = true
                attachmentBean.name = file.name
                attachmentBean.size = file.length()
                attachmentBean.localUri = uri
                list.add(attachmentBean)
            }
        }
        return list
    }

    private fun fetchVideoData() {
        showProgress()
        // The seed item is ignored by map; it only starts the chain, so the path scan runs on the
        // io scheduler. Results are delivered on the main thread after a 100 ms delay.
        val disposable = Observable.just("")
            .map { FileUtil.getAllVideoPath(this) }
            .delay(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataList ->
                if (dataList != null) {
                    // This runs once, from onCreate, so the paths fill an empty list.
                    dataList.forEach { path ->
                        mData.add(PhotoBean(path))
                    }
                    mAdapter?.notifyDataSetChanged()
                }
                hideProgress()
            }, {
                hideProgress()
            })
        // Kept in the inherited disposables container rather than discarded.
        disposables.add(disposable)
    }

    companion object {
        /**
         * Static, so it is shared by every instance, and each launch call replaces the previous
         * listener.
         */
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        @JvmStatic
        fun launch(activity: Activity, onSelectedListener: OnSelectedListener) {
            // Assigned before startActivity, so the listener is already present when the new
            // activity reads it.
            this.onSelectedListener = onSelectedListener
            activity.startActivity(Intent(activity, ChooseVideoActivity::class.java))
            activity.overridePendingTransition(
                com.melletix.k9.ui.R.anim.from_bottom_to_top, com.melletix.k9.ui.R.anim.anim_silent
            )
        }
    }

    public interface OnSelectedListener {
        public fun onSelected(list: List<AttachmentBean>?)
    }
}
