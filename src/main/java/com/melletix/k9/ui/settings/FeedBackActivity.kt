/*
 * Collects a feedback message, optional contact details and up to three screenshots, then posts
 * them to the server through ApiClient. Each picked image is scaled, shown at once in a
 * three-column grid and uploaded right away. A successful upload keeps its returned URL in
 * mPictureList, and a failed one removes its tile again. mData backs the grid and ends with a
 * placeholder tile (null bitmap) that opens the gallery until three pictures fill it. Submitting
 * checks the text, sends the comment, contact and collected URLs, and opens the success screen on
 * an OK response.
 */
package com.melletix.k9.ui.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.FileUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class FeedBackActivity : K9Activity() {
    private var mPictureAdapter: PictureAdapter? = null
    private var content = ""
    private var contact = ""
    /**
     * Backing list of the grid, shared with the adapter, so each change here must be followed by
     * notifyDataSetChanged; new pictures go first and the placeholder, when present, is last.
     */
    private var mData: ArrayList<PictureModel> = arrayListOf()
    /**
     * URLs returned by successful uploads, in the order the uploads finished, capped at three;
     * these are what feedback sends.
     */
    private var mPictureList: ArrayList<PictureBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
        setListeners()
    }

    private fun initView() {
        mData.add(PictureModel(null))
        mPictureAdapter = PictureAdapter(R.layout.item_feedback_picture, this.mData)
        recycler_view.apply {
            layoutManager = GridLayoutManager(this@FeedBackActivity, 3)
            adapter = mPictureAdapter
        }
        mPictureAdapter?.setOnItemClickListener { _, _, i ->
            if (mData.size <= 3 && mData[i].bitmap ==null) {
                chooseFromGallery()
            }
        }

        val str = "如希望我们与您取得联系,请您留下联系方式,更多内容可参见《完美邮箱个人信息保护政策》"
        // Smaller text for the prompt, accent colour for the policy title
        val ss = SpannableString(str).apply {
            setSpan(AbsoluteSizeSpan(14, true), 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#5124E8")), 28, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        private_law.text = ss
    }

    private fun setListeners() {
        custom_toolbar.setRightBtnOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isValid()) return
                feedback()
            }
        })
        et_feedback_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onTextChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        private_law.setOnClickListener { PrivacyActivity.launch(this) }
    }

    private fun onTextChange() {
        content = et_feedback_content.text.toString()
        // The counter only displays the length against 100; nothing here stops longer input.
        tv_text_count.text = "(${content.length}/100)"
    }

    private fun chooseFromGallery() {
        val album = Intent(Intent.ACTION_GET_CONTENT)
        album.type = "image/*"
        startActivityForResult(album, GALLERY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick normally returns no data, so nothing is added or uploaded.
        if (requestCode == GALLERY_CODE && data != null) {
            val imageUri = data.data
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                val bm = FileUtil.scaleBitmap(bitmap, 120)
                addPictureView(bm)

                val f = FileUtil.getFile(this, bm)
                uploadPicture(f)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun addPictureView(bm: Bitmap) {
        mData.add(0, PictureModel(bm))
        // With the placeholder kept last, the third picture makes four entries, for example [new,
        // p2, p1, placeholder], and dropping the last one removes the placeholder so the grid
        // stops offering more picks.
        if (mData.size > 3) {
            mData.removeAt(mData.size - 1)
        }
        mPictureAdapter?.notifyDataSetChanged()
        // The upload for this picture has not finished yet, so the label counts it ahead of time
        // as one more than the stored URLs.
        tv_feedback_picture.text = "问题截图（${mPictureList.size + 1}/3)"
    }

    private fun removePictureView(preview: PictureModel?) {
        if (preview == null || !mData.remove(preview)) return
        // Puts the placeholder back when removing a picture leaves the grid with no way to add
        // another.
        if (mData.none { it.bitmap == null }) {
            mData.add(PictureModel(null))
        }
        mPictureAdapter?.notifyDataSetChanged()
        tv_feedback_picture.text = "问题截图（${mPictureList.size}/3)"
    }

    private fun isValid(): Boolean {
        // Trimmed values overwrite the untrimmed text that onTextChange stored, so feedback always
        // sends trimmed content; contact may be empty.
        content = et_feedback_content.text.toString().trim()
        contact = et_feedback_contact.text.toString().trim()
        when {
            TextUtils.isEmpty(content) -> {
                Toast.makeText(this, "意见不能为空", Toast.LENGTH_SHORT).show()
                return false
            }
            else -> {
                return true
            }
        }
    }

    private fun uploadPicture(file: File) {
        showProgress()
        // addPictureView has just put this upload's preview first.
        val preview = mData.firstOrNull()
        val filePartBody = MultipartBody.Part.createFormData("file",
                file.name,
                RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file.readBytes()))
        val defaultParams = mutableMapOf<String, Any>()

        // Work runs on the IO scheduler and results come back on the main thread, so the callbacks
        // may update views and show toasts.
        disposables.add(ApiClient.apiService.fileUpload(filePartBody, defaultParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.isOk()) {
                        // Keeps at most three URLs even if more uploads report success.
                        if (mPictureList.size < 3) {
                            mPictureList.add(PictureBean(it.`var`))
                        }
                    } else {
                        // Uses the preview captured before the request, so the right tile is
                        // removed even if another pick has since been put first.
                        removePictureView(preview)
                        Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                    hideProgress()
                },
                {
                    hideProgress()
                    removePictureView(preview)
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }))

    }

    private fun feedback() {
        showProgress()
        val map = mutableMapOf<String, Any>()
        map["comment"] = content
        map["contact"] = contact
        map["subject"] = ""
        // Each uploaded URL becomes an object in a JSON array sent as a string, for example two
        // uploads give [{"url":"a"},{"url":"b"}]; with none it is [].
        val array = JSONArray()
        mPictureList.forEach {
            val obj = JSONObject()
            obj.put("url", it.url)
            array.put(obj)
        }
        map["imgUrl"] = array.toString()

        disposables.add(ApiClient.apiService.feedback(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.isOk()) {
                        // Only an OK response leaves this screen; otherwise the server's message
                        // is shown and the form stays filled.
                        FeedBackSuccessActivity.launch(this)
                        finish()
                    } else {
                        Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show()
                    }
                    hideProgress()
                },
                        {
                            hideProgress()
                            Toast.makeText(applicationContext, "服务器异常", Toast.LENGTH_SHORT).show()
                        }))
    }

    /**
     * A null bitmap marks the placeholder tile that opens the gallery.
     */
    class PictureModel(val bitmap: Bitmap?)

    class PictureBean(var url: String)

    class PictureAdapter(layoutResId: Int, data: MutableList<PictureModel>?) : BaseQuickAdapter<PictureModel, BaseViewHolder>(layoutResId, data) {

        /**
         * Placeholder tiles hide the image view; picture tiles show their bitmap.
         */
        override fun convert(holder: BaseViewHolder, item: PictureModel) {
            if(item.bitmap ==null){
                holder.setVisible(R.id.view_picture, false)
            }else {
                holder.setImageBitmap(R.id.view_picture, item.bitmap)
                holder.setVisible(R.id.view_picture, true)
            }
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches to tell a gallery pick apart.
         */
        private const val GALLERY_CODE = 0x02
        private const val CAMERA_CODE = 0x01
        @JvmStatic
        fun launch(activity: Activity) {
            Intent(activity, FeedBackActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }
}
