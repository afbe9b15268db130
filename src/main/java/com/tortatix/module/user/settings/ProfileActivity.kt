/*
 * A profile-editing screen that loads the user's info from the server, lets the user change name
 * and address through a separate edit page, gender through a bottom sheet, and the avatar through
 * camera or gallery. Avatar images go through a square crop, a downscale and an upload before the
 * returned value is stored in avatar. Edits sit in the activity's fields until the toolbar button
 * calls isValid(), which copies the text views into name, phone and address, and then saveInfo().
 * That call sends them to the server, updates the cached account name, posts refresh events and
 * closes the screen. The avatar is included only if its upload finished before the save.
 */
package com.tortatix.module.user.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.InputType
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ImageUtils
import com.hwangjr.rxbus.RxBus
import com.sina.weibo.sdk.content.FileProvider
import com.tortatix.lib.base.app.CommonPresenter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.CacheManager
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.EnvConfig
import com.tortatix.lib.base.dialog.GenderBottomSheetDialog
import com.tortatix.lib.base.dialog.TakePhotoBottomSheetDialog
import com.tortatix.lib.base.encrypt.Base64
import com.tortatix.lib.base.enums.EnCardTaskType
import com.tortatix.lib.base.enums.EnRefreshMessageListType
import com.tortatix.lib.base.event.RefreshInfoEvent
import com.tortatix.lib.base.event.RefreshMessageListEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.FieldEditConfig
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.FileUploadResult
import com.tortatix.lib.base.model.user.SetInfoResult
import com.tortatix.lib.base.model.user.UserInfoBean
import com.tortatix.lib.base.model.user.UserInfoResult
import com.tortatix.lib.base.permission.PermissionReason
import com.tortatix.lib.base.permission.RequestMyMultiplePermissions
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.ui.page.FieldEditActivity
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.FileUtils
import com.tortatix.lib.base.util.PermissionUtil
import com.tortatix.lib.base.util.ReportUtils
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.user.R
import com.wpsdk.dfga.sdk.DfgaPlatform
import com.yalantis.ucrop.UCrop
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.user_activity_profile.*
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 个人资料页
 */
class ProfileActivity : BaseActivity() {

    companion object {

        private const val BASE64_PREFIX = "data:image/png;base64,"
        /**
         * Request codes are told apart in onActivityResult, so each must differ from the others
         * and from UCrop.REQUEST_CROP.
         */
        private const val CAMERA_CODE = 1
        private const val CROP_PICTURE = 3 // 剪切图片
        private const val GALLERY_CODE = 2
        private const val REQ_CODE_EDIT_NAME = 5
        private const val REQ_CODE_EDIT_ADDRESS = 6

        @JvmStatic
        fun launch(context: Activity?) {
            context?.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }

    /**
     * Used by saveUserPicture to run the permission-guarded save of a remote image into the album.
     */
    private val requestPermissionWrapper = addRequestPermissionWrapper()
    private var commonPresenter: CommonPresenter? = null
    private var userInfo: UserInfoBean? = null
    /**
     * Set once a name comes back from the edit page, even if it is unchanged. A successful save
     * then reports the nickname task.
     */
    private var isModifyNicker = false
    /**
     * Set only after an avatar upload succeeds. A successful save then reports the upload-header
     * task.
     */
    private var isModifyHeader = false
    /**
     * Shared, empty parameter map passed with every analytics event in setListeners. Nothing in
     * this class adds entries.
     */
    private val map = HashMap<String, String>()
    /**
     * Target of the camera capture. onActivityResult reads it back, so it must stay set between
     * launching the camera and getting the result.
     */
    private var cameraFile: File? = null
    /**
     * Runs when the camera-permission request returns. If not every permission was granted,
     * nothing happens and the camera is not opened.
     */
    private val requestTakePhotoPermissionsLauncher =
        registerForActivityResult(RequestMyMultiplePermissions()) { permissions ->
            if (PermissionUtil.isAllGranted(permissions)) {
                //关闭7.0 以上 checkFileUriExposure 提示
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                // createTempFile makes an empty file, and the delete below removes it. Afterwards
                // the file exists again only if the camera wrote a photo, which is how the
                // CAMERA_CODE branch tells a capture from a cancel.
                cameraFile = getCameraFile()
                cameraFile?.apply {
                    if (exists()) delete()
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // From API 24 the camera gets a content Uri from the app's FileProvider
                    // authority. Older versions get a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(
                            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@ProfileActivity,
                                "${packageName}.fileprovider", this)
                        )
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this))
                    }
                    startActivityForResult(intent, CAMERA_CODE)
                }
            }
        }

    /**
     * Server gender code: 1 and 2 are shown as 男 and 女. Any other value is kept as loaded, so
     * saving sends it back unchanged.
     */
    private var gender = 0
    /**
     * Server value from the last successful avatar upload. While it is empty, saveInfo leaves the
     * avatar key out.
     */
    private var avatar = ""
    /**
     * Filled only by isValid() from the text views, so they hold the displayed values only at save
     * time.
     */
    private var name = ""
    private var phone = ""
    private var address = ""

    private fun getCameraFile(): File {
        // The file is placed in the app-specific external pictures directory, with a unique name
        // built from the prefix and suffix.
        val file =
            File.createTempFile("camera", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        if (file.parentFile == null || !file.parentFile!!.exists()) {
            file.parentFile?.mkdirs()
        }
        return file
    }

    /**
     * Skin colours are applied again on every resume, so a theme change made on another screen
     * shows when the user returns.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val blackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val otherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        custom_toolbar.setTitleColor(blackColor) //title颜色
        custom_toolbar.setLeftImageColor(blackColor)
        custom_toolbar.setRightBtnTextColor(otherColor)
        val titleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(titleBarBackgroundColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Installs a VM policy with no checks enabled. Uri.fromFile targets, such as the crop
        // destination and the pre-N camera output, then don't trip the file-URI exposure check.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        commonPresenter = CommonPresenter(mCompositeSubscription)
    }

    override fun getLayoutId() = R.layout.user_activity_profile

    override fun initView() {
        // Listeners are set up before the first load. Taps made before getInfo returns act on
        // empty fields, and saveInfo guards against that through userInfo.
        setListeners()
        getInfo()
    }

    /**
     * Each handler sends its analytics event first and then opens the matching editor. The avatar
     * area and the tip text share one event name and one dialog.
     */
    private fun setListeners() {
        ll_name_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_name_click", map, 1)
            editName()
        }
        ll_gender_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_gender_click", map, 1)
            showGenderDialog()
        }
        ll_address_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_address_click", map, 1)
            editAddress()
        }
        custom_toolbar.setRightBtnOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_finish_click", map, 1)
            if (isValid()) {
                saveInfo()
            }
        }
        fl_avatar_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_change_click", map, 1)
            showChoosePortraitDialog()
        }
        edit_avatar_tips.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_change_click", map, 1)
            showChoosePortraitDialog()
        }
    }

    /**
     * Copies the trimmed text of the three fields into name, phone and address, then returns true
     * in every case. Each tap on the finish button therefore calls saveInfo.
     */
    private fun isValid(): Boolean {
        name = et_profile_name.text.toString().trim()
        phone = et_profile_phone.text.toString().trim()
        address = et_profile_address.text.toString().trim()
        return true
    }

    /**
     * A null result leaves the screen and userInfo as they were. Otherwise userInfo is set here,
     * which is what lets saveInfo proceed.
     */
    private fun refreshView(info: UserInfoBean?) {
        if (info == null) {
            return
        }
        userInfo = info
        et_profile_name.text = info.fullName
        // The phone is shown masked and cannot be edited here. saveInfo does not send it.
        et_profile_phone.text = StringUtil.addMaskToPhoneNo(info.mobile)
        et_profile_address.text = info.address
        tv_gender.text = when(info.gender){
            1 -> "男"
            2 -> "女"
            else -> ""
        }
        gender = info.gender

        // The avatar is fetched by uid with its cache entry removed, so a fresh image is loaded.
        // The initials from name and email and the translucent drawable are the fallbacks.
        AvatarViewHelper.with(mContext).nameAndEmail(info.fullName, info.email)
            .networkIconFromUid(info.uid)
            .removeCacheWithKey(true)
            .defaultIcon(R.drawable.avatar_translucent)
            .level(6)
            .into(iv_avatar)
    }

    private fun getInfo() {
        // The request body is built from an empty map, so the server picks the user from the
        // session.
        val map = HashMap<String, Any>()
        mCompositeSubscription.add(ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<UserInfoResult>() {
                override fun onSuccess(result: UserInfoResult) {
                    if (result.isOk) {
                        refreshView(result.`var`)
                    }
                }

                // A failed load is ignored. userInfo stays null and the next save attempt reloads
                // it.
                override fun onFailure(e: CustomException) {
                }
            }))
    }

    private fun saveInfo() {
        // Without a loaded profile the empty fields would overwrite the server's; load it again.
        if (userInfo == null) {
            showToast("保存失败")
            getInfo()
            return
        }
        // The body carries fullName, gender and address, plus avatar only when an upload
        // succeeded. Example: after an upload returned "x", the body has four keys; with no upload
        // it has three.
        val map: MutableMap<String, Any> = HashMap()
        map["fullName"] = name
        map["gender"] = gender
        map["address"] = address
        if (!TextUtils.isEmpty(avatar)) {
            map["avatar"] = avatar
        }
        mCompositeSubscription.add(ApiClient.getApiService().setInfo(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<SetInfoResult?>() {
                override fun onFailure(e: CustomException?) {
                    if (e == null || TextUtils.isEmpty(e.msg)) {
                        showToast("保存失败")
                    } else {
                        showToast(e.msg)
                    }
                }

                override fun onSuccess(baseBean: SetInfoResult?) {
                    // A missing or not-ok result ends the call with no toast and keeps the screen
                    // open.
                    if (baseBean == null || baseBean.isOk == false) {
                        return
                    }
                    if (isModifyHeader) {
                        ReportUtils.reportAction(EnCardTaskType.UPLOAD_HEADER)
                    }
                    if (isModifyNicker) {
                        ReportUtils.reportAction(EnCardTaskType.MODIFY_NICKER)
                    }
                    // Only fullName is written back to the local account and the key-value store.
                    // Gender and address are refreshed by listeners of the posted events.
                    AccountStore.getDefaultAccount().userInfo.fullName = name
                    AccountStore.updateUserInfo(
                        AccountStore.getDefaultAccount(),
                        AccountStore.getDefaultAccount().userInfo
                    )
                    WMKV.setString("kv_user_name", name)
                    RxBus.get()
                        .post(RefreshMessageListEvent(EnRefreshMessageListType.RefreshProfile))
                    RxBus.get().post(RefreshInfoEvent())
                    showToast("保存成功")
                    // Closing happens only after a successful save. On failure the server message,
                    // or a generic text, is shown and the edits stay.
                    finish()
                }
            }))
    }

    /**
     * Sends the processed image bytes as one multipart part named "file", with no extra form
     * fields.
     */
    private fun uploadPicture(byteArray: ByteArray) {
        val fb: RequestBody = byteArray.toRequestBody("application/octet-stream".toMediaType())
        val param: MultipartBody.Part = MultipartBody.Part.createFormData("file", "file.jpeg", fb)
        mCompositeSubscription.add(ApiClient.getApiService().fileUpload(param, HashMap())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FileUploadResult?>() {
                override fun onSuccess(listResult: FileUploadResult?) {
                    listResult?.let {
                        if (it.isOk) {
                            avatar = it.`var`
                            isModifyHeader = true
                            // The preview is decoded from the same bytes that were uploaded, so it
                            // appears at once without waiting for the server image. The network
                            // sources act as fallbacks.
                            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                            val info = userInfo
                            AvatarViewHelper.with(mContext).bitmap(bitmap)
                                .nameAndEmail(info?.fullName, info?.email)
                                .networkIconFromEmail(info?.email)
                                .networkIcon(info?.avatar)
                                .defaultIcon(R.drawable.avatar_translucent)
                                .removeCacheWithKey(true)
                                .level(5)
                                .into(iv_avatar)
                        }
                    }
                }

                override fun onFailure(e: CustomException) {
                    // An empty server message is replaced by the common network-error string.
                    showToast(if (TextUtils.isEmpty(e.msg)) getString(R.string.common_network_error) else e.msg)
                }
            }))
    }
    /**
     * 拍照
     */
    private fun chooseFromCamera() {
        takePhoto()
    }

    private fun takePhoto() {
        // The rationale text is shown if the user is asked again. The launcher callback above
        // opens the camera only when the permission is granted.
        requestTakePhotoPermissionsLauncher.launch(
            arrayListOf(
                PermissionReason(Manifest.permission.CAMERA, null, "我们需要您的授权才能访问您的相机")
            )
        )
    }

    /**
     * 从相册选取
     */
    private fun chooseFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Wrapped in a chooser so the user picks the gallery app. The result arrives under
        // GALLERY_CODE.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), GALLERY_CODE)
    }

    /**
     * 保存图片到相册
     */
    private fun saveUserPicture(){
        // Built the same way as in showChoosePortraitDialog, so it names the cached bitmap whose
        // presence made the save option appear.
        val url = EnvConfig.getAPIBaseURL() + "s/a/e-" + Base64.encode(userInfo?.email)
        // Tied to the activity's lifecycle scope, so the save is cancelled if the screen is
        // destroyed.
        lifecycleScope.launch { 
            requestPermissionWrapper.savePhoto2AlbumFromUrl(supportFragmentManager, url)
        }
    }

    /**
     * 修改昵称
     */
    private fun editName() {
        val intent = Intent(this, FieldEditActivity::class.java)
        // The name is limited to 20 characters on one line. The edited text returns under the
        // "input_value" extra and is handled in onActivityResult.
        val pageConfig = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_name_title)
            inputTips = getString(R.string.edit_name_hint)
            inputText = et_profile_name.text.toString()
            inputMaxLength = 20
            inputMaxLine = 1
        }
        intent.putExtra("page_config", pageConfig)
        startActivityForResult(intent, REQ_CODE_EDIT_NAME)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * 修改地址
     */
    private fun editAddress() {
        val intent = Intent(this, FieldEditActivity::class.java)
        // Unlike the name, no maximum length or line count is set, and the input allows multiple
        // lines.
        val pageConfig = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_address_title)
            inputTips = getString(R.string.edit_address_hint)
            inputText = et_profile_address.text.toString()
            inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        intent.putExtra("page_config", pageConfig)
        startActivityForResult(intent, REQ_CODE_EDIT_ADDRESS)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }
    
    private fun startCrop(uri: Uri) {
        // One fixed crop target inside internal storage. It is deleted first, so the crop result
        // cannot be confused with an earlier one.
        val cacheFile = File(filesDir.absolutePath + "/crop/crop.jpg")
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
        if (cacheFile.parentFile != null && !cacheFile.parentFile.exists()) {
            cacheFile.parentFile.mkdirs()
        }
        val destUri = Uri.fromFile(cacheFile)
        
        // Square crop capped at 300×300. Because start uses this activity, the result comes back
        // to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, destUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(300, 300)
            .start(this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are checked in order and the first match wins. The camera and gallery branches
        // don't test resultCode: they rely on the file existing or on data being non-null.
        when {
            requestCode == CAMERA_CODE -> {
                if (cameraFile?.exists() == true) {
                    try {
                        val cacheFile = cameraFile ?: return
                        val path = cacheFile.absolutePath
                        // The EXIF rotation is read before the file is overwritten, because
                        // re-encoding the bitmap drops that metadata.
                        val degree = FileUtil.readPictureDegree(path)
                        var fis = FileInputStream(cacheFile)
                        var bitmap = BitmapFactory.decodeStream(fis)
                        fis.close()
                        // An undecodable photo is left as it is rather than truncated.
                        if (bitmap == null) return
                        if (degree > 0) {
                            bitmap = FileUtil.rotaingImageView(degree, bitmap)
                        }

                        // The upright bitmap replaces the camera file as a JPEG at quality 100,
                        // and that file is then passed to the crop.
                        BufferedOutputStream(FileOutputStream(cacheFile)).use { bos ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        }
                        bitmap.recycle()
                        
                        startCrop(Uri.fromFile(cacheFile))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            requestCode == GALLERY_CODE -> {

                if (data != null) {
                    // Only the first Uri is used when the chooser returns several.
                    var uri = FileUtils.getDataFromFileChooser(data)?.firstOrNull()
                    if (uri != null) {
                        try {
                            uri.let {
                                // The picked image is copied into internal storage first, so the
                                // crop reads a local file instead of the provider Uri.
                                val cacheFile = File(filesDir, "gallery/temp_upload.png")
                                contentResolver.openInputStream(it)?.use { 
                                    FileIOUtils.writeFileFromIS(cacheFile, it)
                                }
                                
                                // 裁剪
                                startCrop(Uri.fromFile(cacheFile))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } 
            resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                data?.apply { 
                    try {
                        // A result with no output Uri ends the branch without uploading.
                        val output = UCrop.getOutput(this) ?: return
                        var pictureBitmap: Bitmap? = null
                        contentResolver.openInputStream(output)?.use {
                            pictureBitmap = BitmapFactory.decodeStream(it)
                        }
                        // Downsamples the cropped image, at most 300×300, toward 120×120 and
                        // recycles the source. Example: a 300×300 crop halved by sample size
                        // becomes 150×150.
                        val compressedBitmap = ImageUtils.compressBySampleSize(pictureBitmap, 120, 120, true)
                        val baos = ByteArrayOutputStream()
                        // Encoded as PNG in memory. These bytes are both uploaded and decoded for
                        // the preview.
                        compressedBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos)
                        val picture = baos.toByteArray()
                        compressedBitmap.recycle()
                        uploadPicture(picture)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            resultCode == RESULT_OK && requestCode == REQ_CODE_EDIT_NAME -> {
                data?.apply {
                    val newName = getStringExtra("input_value")
                    // Only the text view changes here. name is updated from it when the user taps
                    // finish.
                    et_profile_name.text = newName
                    isModifyNicker = true
                }
            }
            resultCode == RESULT_OK && requestCode == REQ_CODE_EDIT_ADDRESS -> {
                data?.apply {
                    // Reads the same "input_value" extra that the name edit uses, so both edit
                    // pages report through one key.
                    val newName = getStringExtra("input_value")
                    et_profile_address.text = newName
                }
            }
        }
    }

    /**
     * 显示性别的dialog
     */
    private fun showGenderDialog() {
        // The dialog ids "0" and "1" are list positions, not server codes. The listener maps them
        // to 1 and 2, the codes refreshView reads.
        val dataList: MutableList<DialogBean> = ArrayList()
        dataList.add(DialogBean("0", "男"))
        dataList.add(DialogBean("1", "女"))
        // Picking gender updates only the field and its label. It is sent when the user saves.
        GenderBottomSheetDialog(this).setData(dataList).setOnClickListener {
            when(it) {
                "0" -> {
                    gender = 1
                    tv_gender.text = "男"
                }
                "1" -> {
                    gender = 2
                    tv_gender.text = "女"
                }
            }
        }.show()
    }

    /**
     * 显示选择头像的dialog
     */
    private fun showChoosePortraitDialog() {
        val menuList: MutableList<DialogBean> = ArrayList()
        menuList.add(DialogBean("0", "拍照"))
        menuList.add(DialogBean("1", "从手机相册选取"))
        // Same URL as saveUserPicture. The save option appears only when the email is known and a
        // bitmap for this URL is in the cache.
        val url = EnvConfig.getAPIBaseURL() + "s/a/e-" + Base64.encode(userInfo?.email)
        // A null userInfo or email gives null here, which the == true test turns into false.
        val hasCache = userInfo?.email?.let { 
            CacheManager.getInstance().get<Bitmap>(url)?.hasCache() == true
        } == true
        if (hasCache) {
            menuList.add(DialogBean("2", "保存图片"))
        }
        // Ids "0", "1" and "2" match the entries added above. Id "2" is reachable only when the
        // save entry was added.
        TakePhotoBottomSheetDialog(this).setData(menuList).setOnClickListener {
            when(it) {
                "0" -> chooseFromCamera()
                "1" -> chooseFromGallery()
                "2" -> saveUserPicture()
            }
        }.show()
    }
    
}
