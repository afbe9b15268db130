/*
 * Callback reporting an attachment upload result: an id on success, or an error message.
 */
package com.melletix.k9.activity.compose

public interface AttachmentUploaderListener {
    public fun onAttachmentUploadSuccess(id: Int)
    public fun onAttachmentUploadError(msg: String)
}
