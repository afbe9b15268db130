/*
 * Requests runtime permissions through an Activity Result launcher and saves images to the gallery
 * once storage access is settled. A host calls init on its ComponentActivity or Fragment to
 * register the launcher. The request methods then store one PermissionGrantedCallBack in a field
 * and launch. permissionResultCallBack runs that callback only when every permission in the result
 * is granted, then clears it. Below Android Q the album saves go through this path with
 * WRITE_PERMISSION; from Q on they save at once.
 */
package com.tortatix.lib.base.permission

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.target.Target
import com.tortatix.lib.base.util.SodaImageUtil
import com.tortatix.lib.base.widget.LoadingDialogFragment
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestPermissionWrapper {
    /**
     * 注册回调
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<ArrayList<PermissionReason>>

    /**
     * 权限请求后回调
     */
    private var permissionGrantedCallBack: PermissionGrantedCallBack? = null

    /**
     * Must run before any request method, since the launcher is lateinit, and
     * registerForActivityResult itself must run before the host is STARTED.
     */
    fun ComponentActivity.init() {
        activityResultLauncher =
            registerForActivityResult(RequestMyMultiplePermissions(), permissionResultCallBack)
    }

    fun Fragment.init() {
        activityResultLauncher =
            registerForActivityResult(RequestMyMultiplePermissions(), permissionResultCallBack)
    }

    fun requestPermission(permissions: ArrayList<PermissionReason>, permissionGrantedCallBack: PermissionGrantedCallBack) {
        // An empty list returns without launching or storing the callback, so that callback is
        // never invoked.
        if (permissions.isEmpty()) {
            return
        }
        // Only one callback is held: a second request before the first result replaces it, and the
        // first never runs.
        this.permissionGrantedCallBack = permissionGrantedCallBack
        activityResultLauncher.launch(permissions)
    }

    fun requestWriteExternalFilesPermission(permissionGrantedCallBack: PermissionGrantedCallBack) {
        // Below API 29 the storage permission is requested; on Q and later the callback runs at
        // once on the caller's thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.permissionGrantedCallBack = permissionGrantedCallBack
            activityResultLauncher.launch(WRITE_PERMISSION)
        } else {
            permissionGrantedCallBack.onRequestPermissionGranted()
        }
    }


    /**
     * 把网络图片下载到相册
     */
    suspend fun savePhoto2AlbumFromUrl(fragmentManager: FragmentManager, url: String) {

        try {
            val loading = LoadingDialogFragment()

            loading.showLoading(fragmentManager) {
                var task: FutureTarget<Bitmap>? = null
                try {
                    // FutureTarget.get blocks until the bitmap loads, so it runs on the IO
                    // dispatcher; task keeps the target so the catch blocks can cancel it.
                    // DiskCacheStrategy.NONE skips the disk cache and SIZE_ORIGINAL keeps full
                    // resolution.
                    val bitmap = withContext(Dispatchers.IO) {
                        val target = Glide.with(Utils.getApp())
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        task = target
                        // A cancelled target yields null, which ends the loading block without
                        // saving.
                        if (!target.isCancelled) target.get() else null
                    } ?: return@showLoading
                    // recycle defaults to false here; below Q this call only starts the permission
                    // request and the save happens later.
                    savePhoto2Album(bitmap)
                } catch (e: CancellationException) {
                    // When the coroutine is cancelled, the Glide load is cancelled too and no
                    // toast is shown.
                    task?.cancel(true)
                } catch (e: Exception) {
                    task?.cancel(true)
                    e.printStackTrace()
                    ToastUtils.showShort("保存图片失败")
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Only failures outside showLoading reach here. Errors inside it show their own toast.
            ToastUtils.showShort("保存图片失败")
        }
    }

    /**
     * 本地保存图片到相册中
     * @param oriPath 图片原始路径
     */
    fun savePhoto2Album(oriPath: String, successCallBack: ((File) -> Unit)? = null) {
        try {
            // A path that cannot be decoded returns with no toast; recycle is true because this
            // bitmap was decoded here and has no other holder.
            val bitmap = ImageUtils.getBitmap(oriPath) ?: return
            savePhoto2Album(bitmap, true, successCallBack)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * @param bitmap    bitmap
     * @param recycle   调用[SodaImageUtil.save2Album]后是否进行bitmap的recycle操作
     */
    fun savePhoto2Album(bitmap: Bitmap, recycle: Boolean = false, successCallBack: ((File) -> Unit)? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The save is deferred into this callback and runs only if the permission is granted,
            // so the bitmap must stay unrecycled until the result arrives.
            this.permissionGrantedCallBack = object : PermissionGrantedCallBack {
                override fun onRequestPermissionGranted() {
                    val file = SodaImageUtil.save2Album(src = bitmap, recycle = recycle)
                    file?.let { successCallBack?.invoke(it) }
                    if (file != null) {
                        ToastUtils.showShort("保存成功")
                    } else {
                        ToastUtils.showShort("保存图片失败")
                    }
                }
            }
            activityResultLauncher.launch(WRITE_PERMISSION)
        } else {
            val file = SodaImageUtil.save2Album(src = bitmap, recycle = recycle)
            file?.let { successCallBack?.invoke(it) }
            if (file != null) {
                ToastUtils.showShort("保存成功")
            } else {
                ToastUtils.showShort("保存图片失败")
            }
        }
    }

    private val permissionResultCallBack = ActivityResultCallback<Map<String, Boolean>> { result ->
        if (result.isNotEmpty() && !result.containsValue(false)) {
            this.permissionGrantedCallBack?.onRequestPermissionGranted()
        } else {
            ToastUtils.showShort("请开启相应权限")
        }
        // Cleared after every result, so each stored callback runs at most once.
        permissionGrantedCallBack = null
    }

    interface PermissionGrantedCallBack {
        fun onRequestPermissionGranted()
    }

    companion object {
        /**
         * Lets Java callers reach the list through a static getter; the same list is shared by
         * every wrapper instance.
         */
        @JvmStatic
        val WRITE_PERMISSION = arrayListOf(
            PermissionReason(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                "我们需要您的存储权限,用于访问、下载保存内容以及通过缓存来实现相应服务功能"
            )
        )
    }
}
