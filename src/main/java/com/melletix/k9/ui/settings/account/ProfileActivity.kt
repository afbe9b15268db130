/*
 * Loads a user profile from the server into an edit form, lets the user change name, phone,
 * address, gender and avatar, and posts the changes back. An avatar change runs as a chain: camera
 * or gallery intent, a local JPEG under external storage held in cameraFile, a square UCrop pass,
 * a downscaled PNG byte array, then a multipart upload whose returned value is kept in avatar.
 * Saving sends name, gender, address and any uploaded avatar, then broadcasts RefreshInfoEvent on
 * RxBus and closes the screen on success. Every network call subscribes on the io scheduler,
 * delivers on the main thread and is added to the inherited disposables.
 */
package com.melletix.k9.ui.settings.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.baselib.widget.AvatarView
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.FileUploadResult
import com.melletix.k9.mail.store.http.SetInfoResult
import com.melletix.k9.mail.store.http.UserInfo
import com.melletix.k9.mail.store.http.UserInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.GenderBottomSheetDialog
import com.melletix.k9.ui.event.RefreshInfoEvent
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.utils.PermissionUtils
import com.melletix.k9.ui.widget.BottomSheetLayout
import com.melletix.k9.ui.widget.CustomToolbar
import com.melletix.k9.util.AvatarViewHelper
import com.hwangjr.rxbus.RxBus
import com.yalantis.ucrop.UCrop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileActivity : K9Activity()
{
    companion object
    {
        // Request codes used to match startActivityForResult and permission callbacks in
        // onActivityResult and onRequestPermissionsResult; the crop result is matched by
        // UCrop.REQUEST_CROP instead.
        private const val CAMERA_CODE = 1
        private const val GALLERY_CODE = 2
        private const val CROP_PICTURE = 3
        private const val REQ_CODE_CAMERA = 4
        private const val BASE64_PREFIX = "data:image/png;base64,"

        // Opens this screen from any context; a null context means no activity is started.
        @JvmStatic
        fun launch(context: Context?)
        {
            val intent = Intent(context, ProfileActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /** 拍照照片路径  */
    private var cameraFile: File? = null

    /** 裁剪照片路径  */
    private var cropFile: File? = null

    /** 裁剪图片 Uri  */
    private var imageUri: Uri? = null
    /**
     * Stays null until getInfo succeeds with data, and saveInfo uses that null to refuse saving
     * and reload instead.
     */
    private var userInfo: UserInfo? = null
    /**
     * Server gender code: 1 and 2 map to the two labels, and any other value shows an empty label.
     */
    private var gender = 0

    /**
     * Server value returned by uploadPicture; empty means no new avatar, so saveInfo leaves the
     * avatar key out.
     */
    private var avatar: String = ""
    private var name: String = ""
    private var phone: String = ""
    private var address: String = ""
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Installs a VM policy with no detections, so passing a file Uri from Uri.fromFile to the
        // camera app and to UCrop is not flagged by the default policy.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        setContentView(R.layout.activity_profile)
        setListeners()
        getInfo()
    }

    override fun onResume()
    {
        super.onResume()
    }

    /**
     * Wires the three interactive areas: gender row opens the gender sheet, the toolbar's right
     * button saves, and the avatar frame opens the photo source sheet.
     */
    private fun setListeners()
    {
        findViewById<LinearLayout>(R.id.ll_gender_layout).setOnClickListener { view: View? -> showGenderDialog() }
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRightBtnOnClickListener { view: View? ->
            if (isValid())
            {
                saveInfo()
            }
        }
        findViewById<FrameLayout>(R.id.fl_avatar_layout).setOnClickListener { view: View? -> showChoosePortraitDialog() }
    }

    /**
     * Copies the trimmed text of the three fields into name, phone and address before saving; it
     * returns true in every case, so the save always proceeds.
     */
    private fun isValid(): Boolean
    {
        name = findViewById<EditText>(R.id.et_profile_name).getText().toString().trim()
        phone = findViewById<EditText>(R.id.et_profile_phone).getText().toString().trim()
        address = findViewById<EditText>(R.id.et_profile_address).getText().toString().trim()
        return true
    }

    /**
     * Fills the form from a loaded profile and keeps it in userInfo; a null profile leaves both
     * the form and userInfo unchanged.
     */
    private fun refreshView(userInfo: UserInfo?)
    {
        if (userInfo == null)
        {
            return
        }
        this.userInfo = userInfo
        findViewById<EditText>(R.id.et_profile_name).setText(userInfo.name)
        findViewById<EditText>(R.id.et_profile_phone).setText(userInfo.mobile)
        findViewById<EditText>(R.id.et_profile_address).setText(userInfo.address)
        val tvGender = findViewById<TextView>(R.id.tv_gender)
        // For example gender 2 shows the second label, while 0 or an unset code shows nothing.
        tvGender.text = if (userInfo.gender == 1) "男" else if (userInfo.gender == 2) "女" else ""
        gender = userInfo.gender
        // The avatar is drawn from the email-based network icon with the cache entry for that key
        // removed, so a changed avatar is fetched again rather than served from cache.
        AvatarViewHelper.with(mContext).nameAndEmail(userInfo.name, userInfo.email)
                .networkIconFromEmail(userInfo.email).removeCacheWithKey(true)
                .defaultIcon(R.drawable.ic_avatar_layer_trans).level(5)
                .into(findViewById<AvatarView>(R.id.iv_avatar))
    }

    /*------------------------------------------网络请求-------------------------------------*/
    /**
     * 获取我的信息
     */
    private fun getInfo()
    {
        // Sends an empty body; a failed result leaves userInfo null, and the progress indicator is
        // hidden on success, failure and error alike.
        showProgress()
        val map: MutableMap<String, Any?> = HashMap()
        disposables.add(ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ result: UserInfoResult ->
                    if (result.isOk)
                    {
                        refreshView(result.`var`)
                    }
                    hideProgress()
                }) { throwable: Throwable? ->
                    Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                    ).show()
                    hideProgress()
                })
    }

    /**
     * 修改个人信息
     */
    private fun saveInfo()
    {
        // Without a loaded profile the empty fields would overwrite the server's; load it again.
        if (userInfo == null)
        {
            getInfo()
            return
        }
        // Phone is read by isValid but not sent here; only name, gender, address and the optional
        // avatar go to setInfo.
        val map: MutableMap<String, Any?> = HashMap()
        map["fullName"] = name
        map["gender"] = gender
        map["address"] = address
        if (!TextUtils.isEmpty(avatar))
        {
            map["avatar"] = avatar
        }
        // No progress indicator is shown for this call; a failed result with an empty message
        // gives no feedback at all.
        disposables.add(ApiClient.getApiService().setInfo(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ result: SetInfoResult ->
                    if (result.isOk)
                    {
                        // Tells other screens listening on RxBus to reload the profile before this
                        // one closes.
                        RxBus.get().post(RefreshInfoEvent())
                        Toast.makeText(this@ProfileActivity, getString(R.string.common_save_success), Toast.LENGTH_SHORT)
                                .show()
                        finish()
                    } else if (!TextUtils.isEmpty(result.message))
                    {
                        Toast.makeText(this@ProfileActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }
                ) {
                    Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                    ).show()
                }
        )
    }

    /**
     * 上传头像
     */
    private fun uploadPicture(byteArray: ByteArray)
    {
        // The progress indicator shown here is hidden on every outcome of the upload below.
        showProgress()
        val requestBody: RequestBody =
            RequestBody.create("application/octet-stream".toMediaTypeOrNull(), byteArray)
        // The bytes are sent as one multipart part under the form field name "file".
        val part = MultipartBody.Part.createFormData("file", "file.jpeg", requestBody)
        val map = HashMap<String, Any?>()
        disposables.add(ApiClient.getApiService().fileUpload(part, map)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ result: FileUploadResult ->
                    if (result.isOk)
                    {
                        // Only the server's returned value is kept for saveInfo; the image shown
                        // comes from the local bytes, so no download is needed.
                        avatar = result.`var`
                        val b = byteArray
                        val bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
                        AvatarViewHelper.with(mContext).bitmap(bitmap)
                                .nameAndEmail(userInfo?.name, userInfo?.email).networkIconFromEmail(userInfo?.email)
                                .defaultIcon(R.drawable.ic_avatar_layer_trans).removeCacheWithKey(true).level(5)
                                .into(findViewById<AvatarView>(R.id.iv_avatar))
                    } else
                    {
                        Toast.makeText(
                                this@ProfileActivity,
                                getString(R.string.common_network_error),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                    hideProgress()
                }) { throwable: Throwable? ->
                    hideProgress()
                    Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                    ).show()
                })
    }

    /**
     * 弹出选择头像对话框
     */
    private fun showChoosePortraitDialog()
    {
        // Item position 0 starts the camera path and position 1 the gallery path; any other
        // position does nothing.
        val sheet = BottomSheetLayout(this)
        sheet.setTextList(arrayOf("拍摄", "从相册选取"))
        sheet.show()
        sheet.setOnItemClickListener { position, text ->
            if (position == 0)
            {
                chooseFromCamera()
            } else if (position == 1)
            {
                chooseFromGallery()
            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode)
        {
            REQ_CODE_CAMERA ->
            {
                // Only one permission is requested, so only the first result is checked; a denial
                // silently does nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    takePhoto()
                }
            }
        }
    }

    /**
     * 从摄像头获取图片
     */
    private fun chooseFromCamera()
    {
        // With the camera permission already granted the photo starts at once; otherwise takePhoto
        // waits for onRequestPermissionsResult.
        val deniedPermissions = arrayOf(Manifest.permission.CAMERA)
        if (!PermissionUtils.hasPermissions(this, deniedPermissions))
        {
            PermissionUtils.reqPermission(
                    this, deniedPermissions, REQ_CODE_CAMERA
            )
        } else
        {
            takePhoto()
        }
    }

    private fun takePhoto()
    {
        // Repeats the policy reset from onCreate right before a file Uri is handed to the camera
        // app.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        //用于保存调用相机拍照后所生成的文件
        cameraFile = File(Environment.getExternalStorageDirectory().toString() + "/camera.jpg")
        // Deleting the old file makes the existence check in onActivityResult mean that this
        // capture wrote a new photo.
        if (cameraFile!!.exists())
        {
            cameraFile!!.delete()
        }
        // The camera app writes the full-size photo straight into cameraFile through EXTRA_OUTPUT,
        // so the result intent carries no image.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        startActivityForResult(intent, CAMERA_CODE)
    }

    /**
     * 从图库获取图片
     */
    private fun chooseFromGallery()
    {
        // Reuses cameraFile as the local copy of the picked image, so the crop and cleanup steps
        // work the same for both sources.
        cameraFile = File(Environment.getExternalStorageDirectory().toString() + "/gallery.jpg")
        if (cameraFile!!.exists())
        {
            cameraFile!!.delete()
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_CODE)
    }

    /**
     * 裁剪图片
     */
    private fun startCrop(uri: Uri)
    {
        // UCrop writes its output here; a leftover file from an earlier crop is removed first.
        cropFile = File(Environment.getExternalStorageDirectory().toString() + "/crop.jpg")
        if (cropFile!!.exists())
        {
            cropFile!!.delete()
        }
        // Forces a square crop and caps the output, so for example a 1000 by 1000 selection comes
        // back at most 300 by 300.
        UCrop.of(uri, Uri.fromFile(cropFile))
                .withAspectRatio(1F, 1F)
                .withMaxResultSize(300, 300)
                .start(this@ProfileActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera and gallery branches do not check resultCode; they act on whether a file or a
        // Uri came back, while the crop branch needs RESULT_OK.
        if (requestCode == CAMERA_CODE)
        { //拍照完成
            if (cameraFile?.exists() == true)
            {
                //拍照后的图片可能带旋转角度，这里要判断一下角度
                try
                {
                    // Reads the photo's stored rotation so the image can be turned upright before
                    // cropping.
                    val degree = FileUtil.readPictureDegree(cameraFile!!.absolutePath)
                    val fis = FileInputStream(cameraFile)
                    var b = BitmapFactory.decodeStream(fis)
                    fis.close()
                    // An undecodable photo is left as it is rather than truncated.
                    if (b == null) return
                    // A degree of 0 keeps the decoded bitmap as it is; for example 90 rotates it
                    // before it is written back.
                    if (degree > 0)
                    {
                        b = FileUtil.rotaingImageView(degree, b)
                    }
                    // Overwrites the captured file with the upright image at JPEG quality 100, so
                    // the crop step reads a correctly oriented file.
                    BufferedOutputStream(FileOutputStream(cameraFile)).use { bos ->
                        b.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    }
                    b.recycle()
                    startCrop(Uri.fromFile(cameraFile))
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == GALLERY_CODE)
        {    //从图库选择完成
            if (data != null)
            {
                // A gallery result without a Uri, or without an intent, ends the flow with no
                // crop.
                val thisUri = data.data
                if (thisUri != null)
                {
                    try
                    {
                        var bitmap = MediaStore.Images.Media
                                .getBitmap(contentResolver, thisUri)
                        // Scales the picked image before saving it as a JPEG at quality 90 into
                        // the local file that the crop step reads.
                        bitmap = FileUtil.scaleBitmap(bitmap, 800)
                        val bos =
                                BufferedOutputStream(FileOutputStream(cameraFile))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)
                        bos.flush()
                        bos.close()
                        bitmap.recycle()
                        startCrop(Uri.fromFile(cameraFile))
                    } catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP)
        { //图片裁剪完成
            // UCrop's output Uri is read from the result intent and decoded back into a bitmap.
            if (data != null)
            {
                val resultUri = UCrop.getOutput(data)
                var bitmap = MediaStore.Images.Media
                        .getBitmap(contentResolver, resultUri)
                // Shrinks the crop result further before encoding it as PNG bytes for upload.
                bitmap = FileUtil.scaleBitmap(bitmap, 120) //降低尺寸
                val bos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos)
                val b = bos.toByteArray()
                // Removes the local camera or gallery copy once the bytes are held in memory; the
                // crop output file stays.
                cameraFile!!.delete()
                bitmap.recycle()
                uploadPicture(b)
            }
        }
    }

    /**
     * Dialog ids do not equal server codes: id "0" sets gender 1 and id "1" sets gender 2,
     * matching the labels refreshView uses.
     */
    private fun showGenderDialog()
    {
        val list = ArrayList<DialogBean>()
        list.add(DialogBean("0", "男"))
        list.add(DialogBean("1", "女"))
        // Only the local gender field and label change here; the server sees the choice when
        // saveInfo sends it.
        GenderBottomSheetDialog(this)
                .setData(list).setOnClickListener { id: String? ->
                    when (id)
                    {
                        "1" ->
                        {
                            gender = 2
                            val tvGender = findViewById<TextView>(R.id.tv_gender)
                            tvGender.text = "女"
                        }

                        "0" ->
                        {
                            gender = 1
                            val tvGender = findViewById<TextView>(R.id.tv_gender)
                            tvGender.text = "男"
                        }
                    }
                }.show()
    }
}
