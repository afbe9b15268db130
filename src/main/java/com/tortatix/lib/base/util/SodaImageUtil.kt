/*
 * Writes a bitmap into the MediaStore image collection and returns the result as a File.
 * save2Album inserts a row with a name and MIME type, opens a stream on the new Uri, and
 * compresses the bitmap into it. On API 29+ the row starts hidden as pending and is released after
 * writing. A failure after the insert deletes the row so no empty entry is left behind.
 */
package com.tortatix.lib.base.util

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.OutputStream

object SodaImageUtil {

    /**
     * 存储bitmap到相册，需要捕获⚠异常
     * @param src bitmap源文件
     * @param dirName 相册Dir名称，为空时则将包名作为dir名称
     * @param format bitmap格式
     * @param quality bitmap质量
     * @param recycle 是否进行bitmap回收
     */
    fun save2Album(
        src: Bitmap,
        dirName: String? = null,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 100,
        recycle: Boolean = false
    ): File? {
        // A null or empty dirName falls back to the package name; the folder is used only on API
        // 29+.
        val dir = if (dirName.isNullOrEmpty()) {
            Utils.getApp().packageName
        } else {
            dirName
        }
        // JPEG gets the extension "JPG", other formats their enum name, e.g. PNG at quality 80
        // gives "<millis>_80.PNG".
        val ex = if (Bitmap.CompressFormat.JPEG == format) "JPG" else format.name
        val fileName = System.currentTimeMillis().toString() + "_" + quality + "." + ex
        val contentValues = ContentValues()
        // 设置文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        // 兼容Android Q和以下版本
        // 设置文件类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*")
        // android Q中不再使用DATA字段，而用RELATIVE_PATH代替。
        // RELATIVE_PATH是相对路径不是绝对路径。
        // 存储的数据是在DCIM的自定义的dir的目录下。
        val uri =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // Chooses the external collection only when external storage is mounted.
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/" + dir   // 指定dir的目录下，如果没有会自动创建
            )
            // Keeps the item hidden from other apps until the flag is reset after writing.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
        }

        // A failed insert ends the call before anything is written.
        val saveUri =
            Utils.getApp().contentResolver.insert(uri, contentValues) ?: return null
        // 开启一个输出流
        val fos: OutputStream? = try {
            Utils.getApp().contentResolver.openOutputStream(saveUri)
                ?: return null
        } catch (e: Exception) {
            // Removes the inserted row, since no stream means no image data.
            Utils.getApp().contentResolver.delete(saveUri, null, null)
            e.printStackTrace()
            return null
        }
        // 输出图片
        try {
            // use closes the stream even when compress throws.
            fos.use {
                src.compress(format, quality, it)
            }
            // Recycling waits until compression has finished reading the bitmap.
            if (recycle && !src.isRecycled) {
                src.recycle()
            }
            //当前版本大于等于29
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // 标记完成
                contentValues.clear()
                // clear() first drops the name, type and path, so the update changes only the
                // pending flag.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                Utils.getApp().contentResolver.update(saveUri, contentValues, null, null)
            }
            // UriUtils turns the content Uri into a File, which may itself be null.
            return UriUtils.uri2File(saveUri)
        } catch (e: Exception) {
            // Deletes the row when writing or releasing it fails.
            Utils.getApp().contentResolver.delete(saveUri, null, null)
            e.printStackTrace()
        }
        return null
    }

}
