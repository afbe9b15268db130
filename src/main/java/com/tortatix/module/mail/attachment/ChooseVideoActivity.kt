/*
 * Lets the user pick local videos from a three-column grid and returns them as attachment objects.
 * initView wires the adapter to mData and starts fetchVideoData, which scans for video paths off
 * the main thread and fills mData. Each tap flips an item's checked flag and refreshes the count
 * on the finish button. The finish button turns the checked items into AttachmentBean values and
 * passes them two ways: as a JSON extra in the activity result, and to the static listener that
 * launch stored. Finishing the activity then clears that listener.
 */
package com.tortatix.module.mail.attachment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.PhotoBean
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.widget.GridSpacingItemDecoration
import com.tortatix.module.mail.R
import com.tortatix.module.mail.attachment.adapter.ChooseVideoAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class ChooseVideoActivity : BaseActivity() {

    interface OnSelectedListener {
        fun onSelected(videoList: List<AttachmentBean>)
    }

    companion object {
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        @JvmStatic
        fun launch(activity: Activity, onSelectedListener: OnSelectedListener) {
            ChooseVideoActivity.onSelectedListener = onSelectedListener
            activity.startActivity(Intent(activity, ChooseVideoActivity::class.java))
            activity.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }

    private var mAdapter: ChooseVideoAdapter? = null

    /**
     * Backs the adapter directly, so positions in this list match adapter positions; the click
     * handler and getSelectedVideos both rely on that.
     */
    private val mData = ArrayList<PhotoBean>()

    override fun onResume() {
        super.onResume()

        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.mail_attachment_choose_video
    }

    override fun initView() {
        mAdapter = ChooseVideoAdapter(R.layout.mail_attachment_select_video_item, mData)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 6f), true))
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // The PhotoBean is changed in place, so only that row is redrawn, while the count is
        // recomputed over the whole of mData.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mData[position].isChecked = !mData[position].isChecked
            mAdapter?.notifyItemChanged(position)
            // 更新选中数量
            setSelectCount()
        }
        findViewById<TextView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // 选择完成
            val intent = Intent()
            // getSelectedVideos runs twice here, building two separate lists from the same checked
            // state and reading file sizes from disk each time.
            intent.putExtra("attachment_list", Gson().toJson(getSelectedVideos()))
            setResult(RESULT_OK, intent)
            onSelectedListener?.onSelected(getSelectedVideos())
            finish()
        }
        fetchVideoData()
    }

    private fun setSelectCount() {
        // 更新选中数量
        var count = 0
        mData.forEach {
            if (it.isChecked) {
                count++
            }
        }
        // With nothing selected the label has no count; for example, three checked items give
        // "完成(3)".
        findViewById<TextView>(R.id.tv_finish).text = if (count == 0) {
            "完成"
        } else {
            "完成($count)"
        }
    }

    /**
     * Both the back view and the finish button end here, so either way the static listener is
     * dropped and the slide-down animation plays.
     */
    override fun finish() {
        super.finish()
        onSelectedListener = null
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    private fun getSelectedVideos(): List<AttachmentBean> {
        val videoList = ArrayList<AttachmentBean>()
        mData.forEach {
            if (it.isChecked) {
                // The stored uri is used as a plain file path, so name and size come from File; a
                // path that no longer exists gives a length of 0.
                val file = File(it.uri)
                val attachmentBean = AttachmentBean()
                attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD
                attachmentBean.contentType = FileUtil.getMimeType(it.uri)
                attachmentBean.isVideo = true
                attachmentBean.name = file.name
                attachmentBean.size = file.length()
                attachmentBean.localUri = it.uri
                videoList.add(attachmentBean)
            }
        }
        return videoList
    }

    private fun fetchVideoData() {
        showLoading()
        // The emitted item only triggers the chain. The scan in map runs on an io thread, and the
        // result is delivered on the main thread after a 100 ms delay.
        val disposable: Disposable = Observable.just("")
                .map {
                    FileUtil.getAllVideoPath(this@ChooseVideoActivity)
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null scan result leaves the grid empty. The loading indicator is hidden on
                    // success and on error alike.
                    if (it != null) {
                        it.forEach { path ->
                            mData.add(PhotoBean(path))
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                    hideLoading()
                }, {
                    hideLoading()
                })
        mCompositeSubscription.add(disposable)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
