/*
 * Lets the user pick device images from a three-column grid and hands them back as attachments.
 * Image paths are read synchronously before the adapter is built, then reversed. Tapping a cell or
 * its check icon flips the item's checked flag and refreshes the selected count shown on the
 * toolbar button. That button passes the checked items, as AttachmentBeans, to the static listener
 * set by launch. The overridden finish clears the listener and plays the exit animation.
 */
package com.melletix.k9.activity.compose

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.adapter.PhotoAdapter
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.PhotoBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.view.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.activity_photo.*

import java.io.File

public class PhotoActivity : K9Activity() {
    private var mData: ArrayList<PhotoBean> = ArrayList()
    private var mAdapter: PhotoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        initView()
        setListeners()
    }

    private fun initView() {
        // Runs before the adapter is created, so the adapter receives an already filled list. This
        // work happens on the main thread.
        initPhotoData()
        mAdapter = PhotoAdapter(R.layout.item_photo, mData)
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DensityUtil.dip2px(this, 6f),
                true
            )
        )
        recycler_view.adapter = mAdapter
        // Registering the icon id is what makes the child click listener below fire for it.
        mAdapter?.addChildClickViewIds(R.id.iv_check)
        mAdapter?.setOnItemClickListener { _, _, position ->
            mData[position].isChecked = !mData[position].isChecked
            mAdapter?.notifyDataSetChanged()
            setSelectCount()
        }
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_check) {
                mData[position].isChecked = !mData[position].isChecked
                mAdapter?.notifyDataSetChanged()
                setSelectCount()
            }
        }
    }

    private fun setSelectCount() {
        // Recounts from scratch on every toggle. For example, two checked items give the label
        // suffix "(2)"; zero checked drops the parentheses.
        var count = 0
        for (photoBean in mData) {
            if (photoBean.isChecked) count++
        }
        custom_toolbar.setRightBtnText(if (count == 0) "完成" else "完成($count)")
    }

    private fun setListeners() {
        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
        custom_toolbar.setRightBtnOnClickListener {
            onSelectedListener?.onSelected(getSelectedPhotos())
            finish()
        }
    }

    /**
     * Same conversion as the video picker, except isVideo is left unset.
     */
    private fun getSelectedPhotos(): List<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()
        for (photoBean in mData) {
            if (photoBean.isChecked) {
                val uri = photoBean.uri
                val file = File(uri)
                val attachmentBean = AttachmentBean()
                attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD
                attachmentBean.contentType = FileUtil.getMimeType(photoBean.uri)
                attachmentBean.name = file.name
                attachmentBean.size = file.length()
                attachmentBean.localUri = uri
                list.add(attachmentBean)
            }
        }
        return list
    }

    private fun initPhotoData() {
        val dataList = FileUtil.getAllImagesPath(this)
        dataList.forEach { path ->
            mData.add(PhotoBean(path))
        }
        // Shows the paths in the reverse of the order getAllImagesPath returned them.
        mData.reverse()
    }

    override fun finish() {
        super.finish()
        // The toolbar handler calls onSelected before finish, so the listener has already fired
        // when it is cleared here. Any other path that calls finish clears it without reporting.
        onSelectedListener = null
        // Placed in finish so every closing path uses the same exit animation.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    companion object {
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        @JvmStatic
        fun launch(activity: Activity, onSelectedListener: OnSelectedListener) {
            // Stored statically before the activity starts; a later launch replaces it.
            this.onSelectedListener = onSelectedListener
            activity.startActivity(Intent(activity, PhotoActivity::class.java))
            activity.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }

    public interface OnSelectedListener {
        public fun onSelected(list: List<AttachmentBean>?)
    }
}
