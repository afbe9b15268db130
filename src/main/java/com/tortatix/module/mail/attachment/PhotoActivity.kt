/*
 * Shows the device's photos in a three-column grid where the user can tick photos, switch between
 * album folders, preview photos or take a new one with the camera, and then returns the chosen
 * images as AttachmentBean items. mData holds every photo, and mShowData is the list the grid
 * displays, with a camera placeholder always at index 0. Both lists share the same PhotoBean
 * objects, so a tick made in the grid is seen when counting or collecting from mData. Results go
 * out twice, to the static onSelectedListener and as JSON under "attachment_list" in the result
 * intent. The camera path skips selection and returns only the captured file.
 */
package com.tortatix.module.mail.attachment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.AlbumBean
import com.tortatix.lib.base.model.common.PhotoBean
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.widget.GridSpacingItemDecoration
import com.tortatix.module.mail.R
import com.tortatix.module.mail.attachment.adapter.AlbumAdapter
import com.tortatix.module.mail.attachment.adapter.PhotoAdapter
import java.io.File

class PhotoActivity : BaseActivity() {

    /**
     * One AlbumBean per distinct folderName in mData, in order of first appearance; after a folder
     * is picked, only that entry has checked set.
     */
    private var mFolderData = arrayListOf<AlbumBean>()

    /**
     * Every photo from FileUtil.getAllPhotoBeans, reversed; selection count and results read this
     * list whichever folder is shown.
     */
    private var mData = arrayListOf<PhotoBean>()
    /**
     * Backs PhotoAdapter and is only mutated, never reassigned, so the adapter keeps seeing it;
     * index 0 is the camera placeholder, so grid position n is photo n-1.
     */
    private var mShowData = arrayListOf<PhotoBean>()
    /**
     * Tracks whether the folder window is open, as toggled by showOrHideChooseWindow.
     */
    private var hasShow = false
    /**
     * Set by takePicture before the camera starts and read back in onActivityResult.
     */
    private var cameraFile: File? = null
    private var mAdapter: PhotoAdapter? = null
    private var mAlbumAdapter: AlbumAdapter? = null


    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        // The skin colors are reapplied on every resume and the folder arrow is tinted with the
        // theme color.
        val themeColor: Int =  ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor( themeColor , findViewById(R.id.iv_folder_icon));
    }

    override fun getLayoutId(): Int = R.layout.mail_attachment_select_photo

    /**
     * initPhotoData must run before the adapter is built and before initWindowView, because it
     * fills mShowData and replaces mData, which getFolderData then reads.
     */
    override fun initView() {
        setListeners()
        initPhotoData()
        mAdapter = PhotoAdapter(R.layout.mail_attachment_select_photo_item, mShowData)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DensityUtil.dip2px(this, 6F),
                true
            )
        )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Registering iv_check makes taps on the checkbox go to the child click listener instead
        // of the item click listener.
        mAdapter?.addChildClickViewIds(R.id.iv_check)
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mShowData[position].cameraFlag) {
                takePicture()
            } else {
                previewPhoto(position)
            }
        }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_check && !mShowData[position].cameraFlag) {
                mShowData[position].isChecked = !mShowData[position].isChecked
                mAdapter?.notifyDataSetChanged()
                setSelectCount()
            }
        }


        findViewById<TextView>(R.id.tv_preview).setOnClickListener {
            previewSelectedPhoto()
        }

        // Tapping the dimmed area closes the folder window and resets the arrow.
        findViewById<View>(R.id.view).setOnClickListener {
            findViewById<LinearLayout>(R.id.window_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_folder_icon).setImageResource(R.drawable.ic_album_down)
        }
        initWindowView()
    }

    private fun initWindowView() {
        mFolderData = getFolderData()
        mAlbumAdapter = AlbumAdapter(R.layout.base_item_album_folder, mFolderData)
        findViewById<RecyclerView>(R.id.window_view).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.window_view).adapter = mAlbumAdapter
        // Picking a folder closes the window, marks only that folder as checked and filters the
        // grid to photos with that folderName.
        mAlbumAdapter?.setOnItemClickListener { adapter, view, position ->
            findViewById<LinearLayout>(R.id.window_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_folder_icon).setImageResource(R.drawable.ic_album_down)
            mFolderData.forEach {
                it.checked = false
            }
            mFolderData[position].checked = true
            mAlbumAdapter?.notifyDataSetChanged()
            val title: String = mFolderData[position].folderName
            switchImages(title)
        }
    }


    /**
     * Rebuilds mShowData as the placeholder plus the folder's photos; e.g. a folder with 2 photos
     * gives 3 grid items. Ticks on photos in other folders stay set on the shared beans.
     */
    private fun switchImages(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        mShowData.clear()
        PhotoBean("").apply {
            this.cameraFlag = true
            mShowData.add(this)
        }
        mData.forEach {
            if (it.folderName == title) {
                mShowData.add(it)
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Two passes: the first collects distinct names in first-seen order, the second counts each
     * one. E.g. photos in folders [A, B, A] give [A(2), B(1)], and A's firstImage is the uri of
     * its first photo.
     */
    private fun getFolderData(): ArrayList<AlbumBean> {
        val orderedList = arrayListOf<String>()
        mData.forEach {
            if (!orderedList.contains(it.folderName)) {
                orderedList.add(it.folderName)
            }
        }
        val result = arrayListOf<AlbumBean>()
        orderedList.forEach {
            val temp = AlbumBean().apply {
                folderName = it
            }
            mData.forEach { photoBean ->
                if (photoBean.folderName == temp.folderName) {
                    temp.imageCount++
                    if (temp.firstImage.isNullOrEmpty()) {
                        temp.firstImage = photoBean.uri
                    }
                }
            }
            result.add(temp)
        }
        return result
    }

    /**
     * Counts across mData, so ticks in folders not shown are included; e.g. 3 ticked gives
     * "完成(3)", and preview is dimmed to 0.3 when none are ticked.
     */
    private fun setSelectCount() {
        val count = mData.count { it.isChecked }
        findViewById<TextView>(R.id.tv_finish).text = if (count == 0) "完成" else "完成($count)"
        findViewById<TextView>(R.id.tv_preview).alpha = if (count == 0) 0.3f else 1f
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Collects the checked photos from all folders, then hands them to the static listener and
        // to the result intent before closing.
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            val intent = Intent()
            val selected = getSelectedPhotos()
            intent.putExtra("attachment_list", Gson().toJson(selected))
            onSelectedListener?.onSelected(selected)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_title_root).setOnClickListener {
            showOrHideChooseWindow()
        }
    }

    /**
     * The file is named by the current time in externalCacheDir, and any file with that name is
     * deleted first; the FileProvider uri lets the camera app write to it.
     */
    private fun takePicture() {
        cameraFile = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpeg")
        if (cameraFile!!.exists()) {
            cameraFile!!.delete()
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                this,
                "com.tortatix.mail.fileprovider",
                cameraFile!!
            )
        )
        startActivityForResult(intent, Code_Add_Camera)
    }

    private fun showOrHideChooseWindow() {
        hasShow = !hasShow
        if (hasShow) {
            findViewById<LinearLayout>(R.id.window_layout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_folder_icon).setImageResource(R.drawable.ic_album_up)
        } else {
            findViewById<LinearLayout>(R.id.window_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_folder_icon).setImageResource(R.drawable.ic_album_down)
        }
    }

    /**
     * Each photo's uri is used as a file path for name, size and MIME type; File.length gives 0
     * for a missing file. The order follows mData.
     */
    private fun getSelectedPhotos(): MutableList<AttachmentBean> {
        val result = arrayListOf<AttachmentBean>()
        mData.forEach {
            if (it.isChecked) {
                val file = File(it.uri)
                val attachmentBean = AttachmentBean().apply {
                    from = AttachmentBean.FROM_LOCAL_UPLOAD
                    contentType = FileUtil.getMimeType(it.uri)
                    name = file.name
                    size = file.length()
                    localUri = it.uri
                }
                result.add(attachmentBean)
            }
        }
        return result
    }

    /**
     * Builds a one-item list for cameraFile; it is called only after onActivityResult has checked
     * that the file exists.
     */
    private fun getCameraPhoto(): MutableList<AttachmentBean> {
        val result = arrayListOf<AttachmentBean>()
        val attachmentBean = AttachmentBean().apply {
            from = AttachmentBean.FROM_LOCAL_UPLOAD
            contentType = FileUtil.getMimeType(cameraFile?.absolutePath)
            name = cameraFile?.name
            size = cameraFile!!.length()
            localUri = cameraFile?.absolutePath
        }
        result.add(attachmentBean)
        return result
    }

    /**
     * The placeholder is added first and then all photos, so the grid starts by showing every
     * folder.
     */
    private fun initPhotoData() {
        mData = FileUtil.getAllPhotoBeans(this)
        mData.reverse()

        PhotoBean("").apply {
            this.cameraFlag = true
            mShowData.add(this)
        }
        mShowData.addAll(mData)
    }


    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * The static listener is cleared only when the screen is finishing, so an instance recreated
     * after a configuration change still reaches it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            onSelectedListener = null
        }
    }

    /**
     * Every way of closing, including the result paths, uses the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * The preview list leaves out the placeholder, so position-1 maps the grid position to its
     * index; e.g. tapping grid item 3 opens preview index 2 of the current folder.
     */
    private fun previewPhoto(position: Int) {
        val list = arrayListOf<PhotoBean>()
        val imageList = arrayListOf<String>()
        mShowData.forEach {
            if (!it.cameraFlag) {
                list.add(it)
                imageList.add(it.uri)
            }
        }
        ARouter.getInstance()
            .build("/mail/previewPhotoActivity")
            .withStringArrayList("msg_photo_uri_list", imageList)
            .withInt("msg_photo_position", position - 1)
            .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
            .navigation(this, Code_Preview)
    }

    /**
     * Previews only the ticked photos in the current grid, starting at the first; nothing opens
     * when none are ticked.
     */
    private fun previewSelectedPhoto() {
        val previewList = arrayListOf<String>()
        mShowData.forEach {
            if (!it.cameraFlag && it.isChecked) {
                previewList.add(it.uri)
            }
        }
        if (previewList.isNotEmpty()) {
            ARouter.getInstance()
                .build("/mail/previewPhotoActivity")
                .withSerializable("msg_photo_uri_list", previewList)
                .withInt("msg_photo_position", 0)
                .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                .navigation(this, Code_Preview)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A captured photo is returned only if the file exists, and then the screen closes at
        // once.
        if (requestCode == Code_Add_Camera) {
            if (cameraFile != null && cameraFile!!.exists()) {
                val intent = Intent()
                val cameraPhotos = getCameraPhoto()
                intent.putExtra("attachment_list", Gson().toJson(cameraPhotos))
                onSelectedListener?.onSelected(cameraPhotos)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // The preview screen's returned uri list becomes the exact ticked set for the shown
        // photos: each one is checked only if its uri is in that list.
        if (requestCode == Code_Preview && data != null && data.hasExtra("msg_photo_uri")) {
            val previewList: List<String> =
                data.getSerializableExtra("msg_photo_uri") as List<String>
            mShowData.forEach {
                it.isChecked = !it.cameraFlag && previewList.contains(it.uri)
            }
            mAdapter?.notifyDataSetChanged()
            setSelectCount()
        }
    }

    private fun getCameraFileAttachments(): ArrayList<AttachmentBean>? {
        cameraFile?.apply file@{
            val list = arrayListOf<AttachmentBean>()
            val attachmentBean = AttachmentBean().apply {
                from = AttachmentBean.FROM_LOCAL_UPLOAD
                contentType = FileUtil.getMimeType(this@file.absolutePath)
                name = this@file.name
                size = this@file.length()
                localUri = this@file.absolutePath
            }
            list.add(attachmentBean)
            return list
        }
        return null
    }

    companion object {
        @JvmField
        var onSelectedListener: OnSelectedListener? = null
        /**
         * Request codes tell the camera result apart from the preview result in onActivityResult.
         */
        const val Code_Add_Camera = 500
        const val Code_Preview = 600
        /**
         * Launching stores the listener statically before the activity starts, so this is the way
         * results reach the caller's listener.
         */
        @JvmStatic
        fun launch(activity: Activity, onSelectedListener: OnSelectedListener) {
            // The listener is stored in the companion object until this screen finishes.
            Companion.onSelectedListener = onSelectedListener
            activity.startActivity(Intent(activity, PhotoActivity::class.java))
            activity.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }

    interface OnSelectedListener {
        fun onSelected(list: List<AttachmentBean>)
    }
}
