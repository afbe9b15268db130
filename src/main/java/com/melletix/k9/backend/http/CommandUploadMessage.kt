/*
 * Appends one message to a server folder, opening it first and always closing it.
 */
package com.melletix.k9.backend.http

import com.melletix.k9.mail.Message
import com.melletix.k9.mail.MessagingException
import com.melletix.k9.mail.store.http.HttpFolder
import com.melletix.k9.mail.store.http.HttpStore

class CommandUploadMessage(private val httpStore: HttpStore) {

    @Throws(MessagingException::class)
    fun uploadMessage(folderServerId: String, message: Message): String? {
        val remoteFolder: HttpFolder = httpStore.getFolder(folderServerId)
        try {
            remoteFolder.open()
            remoteFolder.appendMessages(mutableListOf<Message>(message))
        } finally {
            remoteFolder.close()
        }
        // No server id is reported for the uploaded message, so callers always receive null.
        return null
    }
}
