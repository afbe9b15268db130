/*
 * Uploads a compose attachment in two steps. ApiService.prepare registers the file's metadata and
 * returns an attachmentId, then directData streams the file as a multipart part under that id. If
 * prepare reports overflow, uploadFile repeats both steps under a fixed composeId and then calls
 * moveToNetFolder. Results reach the caller only through AttachmentUploaderListener, on io
 * threads. copyFileDir separately asks the server to copy a file, rewrites one
 * AttachmentUploadInfo, and saves the whole list as JSON in shared preferences, showing
 * MessageCompose's progress indicator while the request runs.
 */
package com.melletix.k9.activity.compose

import android.app.Activity
import android.util.Log

import com.example.baselib.sp.SharedPreferencesUtils
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.ApiService
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.Message
import com.melletix.k9.mail.store.http.NetFolderResult
import com.melletix.k9.message.Attachment
import com.melletix.k9.ui.filecenter.CountingRequestBody
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import timber.log.Timber

/**
 * Only the first element of attachments is uploaded, and an empty list throws
 * IndexOutOfBoundsException here.
 */
fun uploadAttachment(activity: Activity, composeId: String, attachments: List<Attachment>, listener: AttachmentUploaderListener) {
    val sendList: ArrayList<Message.AttachmentUploadInfo> = ArrayList()

            val currentAttachment = attachments[0]
            // fileName is used as the local file path, while name is the display name sent to the
            // server.
            val attachFile = File(currentAttachment.fileName);
            val attachName = currentAttachment.name;
            val contentType = currentAttachment.contentType;
            // This wrapper forwards both callbacks to the caller's listener and logs errors first.
            uploadFile(activity, composeId, attachFile, attachName, contentType, object : AttachmentUploaderListener {
                override fun onAttachmentUploadSuccess(uploadId: Int) {
                    listener.onAttachmentUploadSuccess(uploadId)
                }

                override fun onAttachmentUploadError(msg: String) {
                    Timber.e("uploader: error!!")
                    listener.onAttachmentUploadError(msg)
                }
            })

}

fun uploadFile(activity: Activity, composeId: String, file: File, attachName: String, contentType: String, listener: AttachmentUploaderListener) {
    val apiService: ApiService = ApiClient.getApiService()
    var uploadId = 0
    val map = HashMap<String, Any?>()
    // prepare gets attachmentId -1 together with the file's size, name and type. The attachmentId
    // in its reply is what the following directData call uses.
    map["attachmentId"] = -1
    map["composeId"] = composeId
    map["contentType"] = contentType
    map["inlined"] = false
    map["size"] = file.length()
    map["fileName"] = attachName
    var attachmentInfo: Message.AttachmentUploadInfo = Message.AttachmentUploadInfo()
    // The stream opened here is closed only in doFinally, so it stays open across both prepare
    // attempts. The counting body wraps it, so it can be read only once.
    val inputStream = FileInputStream(file)
    val searchRequest: RequestBody = RequestBodyUtil.create("application/octet-stream".toMediaTypeOrNull(), inputStream)

    //包装完成的BODY
    val requestBodyWithProgress = CountingRequestBody(searchRequest, file, object : CountingRequestBody.Listener {
        // Progress is only logged, for example bytesWritten 512 with contentLength 2048, and is
        // never passed to the listener.
        override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
            Log.w("upload", "bytesWritten==>$bytesWritten, contentLength==>$contentLength")
        }
    })

    // Both subscribeOn and observeOn use io, so every listener call made by this chain runs off
    // the main thread. Callers must switch threads before they touch views.
    apiService.prepare(RequestBodyUtil.getBody(map)).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { result ->
                if (result!!.isOk) {
                    val searchPart: MultipartBody.Part = MultipartBody.Part.createFormData("files", attachName, requestBodyWithProgress)

                    val mapDirect: HashMap<String, Any?> = HashMap()
                    // offset 0 sends the whole file from its start in a single part.
                    mapDirect["attachmentId"] = result.`var`!!.attachmentId
                    mapDirect["offset"] = 0
                    mapDirect["composeId"] = composeId
                    mapDirect["inlined"] = false

                    apiService.directData(searchPart, mapDirect)
                            .flatMap { resultbean ->
                                if (resultbean!!.isOk) {
                                    uploadId = resultbean.`var`!!.attachmentId
                                    listener.onAttachmentUploadSuccess(uploadId)
                                }
                                // An empty Observable completes the chain without an item, so the
                                // subscribe's onNext is never called.
                                Observable.empty<NetFolderResult>()
                            }
                } else if (result.isOverFlow) {
                    val map = HashMap<String, Any?>()
                    map["attachmentId"] = -1
                    // Retries with this fixed composeId literal in place of the caller's
                    // composeId.
                    map["composeId"] = "c:nf:9"
                    map["contentType"] = contentType
                    map["inlined"] = false
                    map["size"] = file.length()
                    map["fileName"] = attachName
                    apiService.prepare(RequestBodyUtil.getBody(map)).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .flatMap { result ->
                                if (result!!.isOk) {
                                    // The stream is still unread here, because the first
                                    // directData call was never made on this path.
                                    val searchPart: MultipartBody.Part = MultipartBody.Part.createFormData("files", attachName, requestBodyWithProgress)

                                    val mapDirect: HashMap<String, Any?> = HashMap()
                                    mapDirect["attachmentId"] = result.`var`!!.attachmentId
                                    mapDirect["offset"] = 0
                                    mapDirect["composeId"] = "c:nf:9"
                                    mapDirect["inlined"] = false

                                    apiService.directData(searchPart, mapDirect).subscribeOn(Schedulers.io())
                                            .observeOn(Schedulers.io())
                                            .flatMap { resultbean ->
                                                if (resultbean!!.isOk) {
                                                    uploadId = resultbean.`var`!!.attachmentId
                                                    // Success is reported before moveToNetFolder runs,
                                                    // so if that call fails the listener gets
                                                    // onAttachmentUploadError after it has already
                                                    // received success.
                                                    listener.onAttachmentUploadSuccess(uploadId)
                                                    val mapNet = HashMap<String, Any?>()
                                                    mapNet["attachmentId"] = resultbean.`var`!!.attachmentId
                                                    mapNet["composeId"] = "c:nf:9"
                                                    // The NetFolderResult from this call is the only
                                                    // item the empty onNext consumer ever receives.
                                                    apiService.moveToNetFolder(RequestBodyUtil.getBody(mapNet))
                                                } else {
                                                    null
                                                }
                                            }
                                } else if (result.isOverFlow) {
                                    // A second overflow gives up with a fixed error message and
                                    // ends the chain without an error signal.
                                    listener.onAttachmentUploadError("文件太大，上传失败")
                                    Observable.empty<NetFolderResult>()
                                } else {
                                    null
                                }
                            }
                } else {
                    null
                }

            }
            .observeOn(Schedulers.io())
            .doFinally { inputStream.close() }
            .subscribe(Consumer { netFolderResultBean: NetFolderResult? -> }, Consumer {
                // The caller receives the throwable's toString as the message.
                listener.onAttachmentUploadError(it.toString())
            })

}


/**
 * 拷贝文件路径
 */
fun copyFileDir(activity: Activity, attachmentUploadInfo: Message.AttachmentUploadInfo, attachmentUploadInfoList: List<Message.AttachmentUploadInfo>) {
    (activity as MessageCompose).showProgress()
    // The cast comes first, so an activity that is not a MessageCompose throws ClassCastException
    // before any request is made.
    val apiService: ApiService = ApiClient.getApiService()
    val map = HashMap<String, Any>()
    // The server is asked to copy by _mid. Its reply var is a map looked up with the old _mid to
    // get the new one.
    map["id"] = attachmentUploadInfo._mid
    apiService.copyFileToTrs(RequestBodyUtil.getBody(map)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer { result ->
        if (result.isOk) {
            if (result.`var` != null) {
                // The list serialized below shows this change only if attachmentUploadInfo is one
                // of its elements.
                attachmentUploadInfo._mid = result.`var`!![attachmentUploadInfo._mid]
                attachmentUploadInfo.type = "trs"
                val json: String = Gson().toJson(attachmentUploadInfoList)
                // A plain text replace turns every zero id into null, for example {"id":0,...}
                // into {"id":null,...}.
                val jsonRel = json.replace("\"id\":0", "\"id\":null")
                // The old entry is removed before the new JSON is stored. A reply that is not ok,
                // or has a null var, saves nothing, but the progress indicator is hidden on every
                // path.
                SharedPreferencesUtils.getInstance().remove("sp_attachment_json")
                SharedPreferencesUtils.getInstance().put("sp_attachment_json", jsonRel)
            }
        }
        (activity as MessageCompose).hideProgress()
    }, Consumer {
        (activity as MessageCompose).hideProgress()
    })
}
