/*
 * Lets the user write feedback text, optionally attach up to three gallery screenshots, and submit
 * it. Picking an image decodes and scales it, shows it in a three-column grid at once, and uploads
 * it. Each successful upload's returned value is kept in mPictureList. Submitting first runs
 * isValid, which stores the trimmed content and contact, then feedback sends them together with
 * the collected URLs as JSON. The toolbar is re-skinned on every resume, and a successful submit
 * opens the success screen and closes this one.
 */
package com.tortatix.module.user.settings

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
import android.view.Window
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.FeedbackResult
import com.tortatix.lib.base.model.user.FileUploadResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.BitmapUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.user_activity_feedback.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

class FeedBackActivity : BaseActivity() {

    /**
     * Feedback text: rewritten untrimmed on every keystroke by onTextChange, then trimmed again by
     * isValid just before feedback reads it.
     */
    private var content = ""
    private var contact = ""
    private var mPictureAdapter: PictureAdapter? = null
    /**
     * Grid items, with picture entries at the front and the bitmap-less add cell at the end until
     * a third picture pushes it out.
     */
    private val mData = ArrayList<PictureModel>()
    /**
     * Values returned by successful uploads, capped at three; feedback sends these, not the
     * bitmaps in mData.
     */
    private val mPictureList = ArrayList<PictureBean>()

    companion object {
        private const val CAMERA_CODE = 1
        private const val GALLERY_CODE = 2

        @JvmStatic
        fun launch(activity: Activity) {
            // Plain intent with no extras, so the screen always starts empty.
            val intent = Intent(activity, FeedBackActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Runs on every resume, so a skin changed elsewhere is applied when the user comes back; the
     * right button, which submits, gets the theme's other color.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        val otherSkinTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor()
        custom_toolbar.setTitleColor(skinTextColor)
        custom_toolbar.setLeftImageColor(skinTextColor)
        custom_toolbar.setRightBtnTextColor(otherSkinTextColor)
        val resource = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(resource)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_feedback
    }

    override fun initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initView() {
        setListeners()

        // The placeholder item without a bitmap acts as the "add picture" cell
        mData.add(PictureModel(null))
        mPictureAdapter = PictureAdapter(R.layout.user_item_feedback_picture, mData)
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = mPictureAdapter
        // A tap opens the picker only on the add cell, since picture cells have a bitmap.
        // addPictureView keeps mData at three or fewer, so the bitmap check is what decides.
        mPictureAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (mData.size <= 3 && mData[position].bitmap == null) {
                chooseFromGallery()
            }
        }

        val content = "如希望我们与您取得联系,请您留下联系方式,更多内容可参见《示例邮箱个人信息保护政策》"
        val spannableString = SpannableString(content)
        // Span ranges are character indexes into content: the first 28 characters get 14dp text
        // and characters 28 to 42 get the accent color. setSpan throws if an end passes the string
        // length, so change the text and the indexes together.
        spannableString.setSpan(AbsoluteSizeSpan(14, true), 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#5124E8")), 28, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        private_law.text = spannableString

    }

    private fun setListeners() {
        custom_toolbar.setRightBtnOnClickListener {
            // Sends only when isValid passes; isValid also fills the content and contact fields
            // that feedback reads.
            if (isValid()) {
                feedback()
            }
        }

        // Only afterTextChanged does work, keeping the counter in step with the field.
        et_feedback_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onTextChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        private_law.setOnClickListener {
            PrivacyActivity.launch(this)
        }

    }

    private fun onTextChange() {
        content = et_feedback_content.text.toString()
        // Example: typing "hi there" shows (8/100); the count includes spaces because this value
        // is not trimmed.
        tv_text_count.text = "(${content.length}/100)"

    }

    private fun chooseFromGallery() {
        // ACTION_GET_CONTENT with an image MIME type asks any content provider to return one image
        // URI in the result data.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the null check on data guards this branch; resultCode is not consulted.
        when (requestCode) {
            GALLERY_CODE -> {
                if (data != null) {

                    val uri = data.data
                    // Any exception from decoding, scaling, saving or starting the upload is
                    // printed and swallowed, so the activity stays open.
                    try {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                        // The scaled copy is both shown and uploaded; the full-size bitmap is not
                        // sent.
                        val mbitmap = BitmapUtil.scaleBitmap(bitmap, 120)
                        // The preview is added before the upload starts, so it appears whatever
                        // the upload result is.
                        addPictureView(mbitmap)
                        val file = FileUtil.getFile(this, mbitmap)
                        uploadPicture(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun addPictureView(bitmap: Bitmap) {
        // Inserting at the front keeps the add cell last. Trace: [add] → [b1, add] → [b2, b1, add]
        // → [b3, b2, b1, add]. Size 4 > 3, so the last item, the add cell, is dropped, leaving
        // three pictures and no cell to add more.
        mData.add(0, PictureModel(bitmap))
        if (mData.size > 3) {
            mData.removeAt(mData.size - 1)
        }
        mPictureAdapter!!.notifyDataSetChanged()

        // The count comes from mPictureList, which grows only when an upload succeeds, so here it
        // is the confirmed uploads plus the picture just picked.
        tv_feedback_picture.text = "问题截图（${mPictureList.size + 1}/3)"
    }

    private fun isValid(): Boolean {
        content = et_feedback_content.text.toString().trim()
        contact = et_feedback_contact.text.toString().trim()
        // Only the feedback text is required; an empty contact passes.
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

    /**
     * Reads the whole file into memory on the calling thread, then posts it as multipart field
     * "file" with no extra parameters. The call runs on the io scheduler and its callbacks return
     * on the main thread.
     */
    private fun uploadPicture(file: File) {
        showLoading()
        val requestFile = file.readBytes().toRequestBody("application/octet-stream".toMediaType())
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val map = HashMap<String, Any>()
        // The request is held in mCompositeSubscription alongside the activity's other requests.
        mCompositeSubscription.add(ApiClient.apiService.fileUpload(part, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileUploadResult>() {
                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        Toast.makeText(this@FeedBackActivity, e?.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(t: FileUploadResult?) {
                        hideLoading()
                        if (t != null && t.isOk()) {
                            // The cap matches the three-picture grid, so any further value is
                            // ignored.
                            if (mPictureList.size < 3) {
                                // The value from t.`var` is stored as the url later sent inside
                                // imgUrl.
                                mPictureList.add(PictureBean(t.`var`))
                            }

                        }
                    }

                }))
    }

    /**
     * Expects isValid to have run just before, because it reads the content and contact fields
     * that isValid refreshes.
     */
    private fun feedback() {
        showLoading()
        val map = HashMap<String, Any>()
        map["comment"] = content
        map["contact"] = contact
        map["subject"] = ""
        // imgUrl is sent as a JSON string, not a nested array. Two uploads give
        // [{"url":"a"},{"url":"b"}], and no uploads give [].
        val jsonArray = JSONArray()
        for (bean in mPictureList) {
            val jsonObject = JSONObject()
            jsonObject.put("url", bean.url)
            jsonArray.put(jsonObject)
        }
        map["imgUrl"] = jsonArray.toString()
        mCompositeSubscription.add(ApiClient.apiService.feedback(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FeedbackResult>() {
                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        Toast.makeText(this@FeedBackActivity, e?.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(t: FeedbackResult?) {
                        hideLoading()
                        // On success the next screen opens and finish removes this form from the
                        // back stack. A result that is not ok only hides the loader and leaves the
                        // form as it was.
                        if (t != null && t.isOk()) {
                            FeedBackSuccessActivity.launch(this@FeedBackActivity)
                            finish()
                        }
                    }

                }))
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    class PictureBean(var url: String)

    class PictureModel(val bitmap: Bitmap?)

    class PictureAdapter(layoutResId: Int, data: MutableList<PictureModel>?) : BaseQuickAdapter<PictureModel, BaseViewHolder>(layoutResId, data) {
        /**
         * A placeholder item has no bitmap, so only its picture view is hidden.
         */
        override fun convert(helper: BaseViewHolder, item: PictureModel) {
            if (item.bitmap != null) {
                helper.setImageBitmap(R.id.view_picture, item.bitmap)
                helper.setVisible(R.id.view_picture, true)
            } else {
                helper.setVisible(R.id.view_picture, false)
            }
        }

    }

}
