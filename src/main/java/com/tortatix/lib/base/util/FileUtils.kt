/*
 * Helpers for reading a file chooser's result, building paths in the app's external files
 * directory and checking write access before Android Q (API 29). getExternalStorageFile builds on
 * externalStorageDirectory, while the two permission helpers share the same API-level test.
 * Nothing is cached: every call re-reads the app context or the build version.
 */
package com.tortatix.lib.base.util

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.Utils
import java.io.File

object FileUtils {
    /**
     * Multiple picks arrive in clipData and a single pick in data, so both are read and returned
     * as one array.
     */
    fun getDataFromFileChooser(intent: Intent): Array<Uri?>? {
        val clipData = intent.clipData
        val uri = intent.data
        var selectedUris: Array<Uri?>? = null
        // A non-empty clipData wins over data; three clip items give a three-element array even
        // when data is also set.
        if (clipData != null && clipData.itemCount > 0) {
            val itemCount = clipData.itemCount
            selectedUris = arrayOfNulls(itemCount)
            for (i in 0 until itemCount) {
                val itemAt = clipData.getItemAt(i)
                val itemUri = itemAt.uri
                // An item may carry no Uri, which is why the array elements are nullable.
                selectedUris[i] = itemUri
            }
        } else if (uri != null) {
            selectedUris = arrayOf(uri)
        }
        // Null when the intent carries neither clip items nor data.
        return selectedUris
    }

    /**
     * 获取AppExternal根目录
     */
    @JvmStatic
    val externalStorageDirectory: File?
        get() = Utils.getApp().getExternalFilesDir("mounted")

    /**
     * Only builds the path; the file is not created. Returns null when the external files
     * directory is unavailable.
     */
    fun getExternalStorageFile(fileName: String): File? {
        val externalStorageDirectory = externalStorageDirectory
        return if (externalStorageDirectory != null) {
            File(
                externalStorageDirectory, fileName
            )
        } else null
    }

    /**
     * 在Android Q以前需要申请WRITE_EXTERNAL_STORAGE
     *
     * @return true：需要 false：不需要
     */
    @JvmStatic
    val isNeedWritePermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * 判断是否有写入外部存储空间的权限：
     * * < Android Q (API level 29) 时需要判断是否有WRITE_EXTERNAL_STORAGE权限，其余情况直接返回true
     * * >= Android Q 直接读写Uri，且系统提供Io转换，直接返回true
     *
     * @return true：有 false：没有
     */
    @JvmStatic
    fun hasExternalStorageRight(): Boolean {
        // From API 29 it returns true without asking PermissionUtils.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else true
    }
}
