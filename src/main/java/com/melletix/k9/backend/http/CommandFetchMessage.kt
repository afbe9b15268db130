/*
 * Fetches a single message from an HTTP-store folder in two forms: one returns the fetched
 * message, and the other reports to a listener and returns nothing. Both look up the folder by
 * server id, wrap the message in a one-element list for the folder's batch fetch, and close the
 * folder in a finally block even when the fetch throws.
 */
package com.melletix.k9.backend.http

import com.melletix.k9.mail.FetchProfile
import com.melletix.k9.mail.Message
import com.melletix.k9.mail.MessageRetrievalListener
import com.melletix.k9.mail.MessagingException
import com.melletix.k9.mail.store.http.HttpFolder
import com.melletix.k9.mail.store.http.HttpMessage
import com.melletix.k9.mail.store.http.HttpStore

class CommandFetchMessage(private val httpStore: HttpStore) {

    @Throws(MessagingException::class)
    fun fetchMessage(folderServerId: String, messageServerId: String,
                     fetchProfile: FetchProfile): Message {
        val remoteFolder = httpStore.getFolder(folderServerId)
        try {
            val message = remoteFolder.getMessage(messageServerId)
            val messages: MutableList<Message> = mutableListOf<Message>()
            messages.add(message)
            // A null listener is passed here because the caller gets the message back instead.
            remoteFolder.fetch(messages, fetchProfile, null)
            return message
        } finally {
            remoteFolder.close()
        }
    }

    @Throws(MessagingException::class)
    fun fetchMessage(folderServerId: String, messageServerId: String,
                     fetchProfile: FetchProfile, listener: MessageRetrievalListener<HttpMessage<Any?>>) {
        val remoteFolder: HttpFolder = httpStore.getFolder(folderServerId)
        try {
            val message = remoteFolder.getMessage(messageServerId)
            val messages: MutableList<Message> = mutableListOf<Message>()
            messages.add(message)
            remoteFolder.fetch(messages, fetchProfile, listener)
        } finally {
            remoteFolder.close()
        }
    }
}
