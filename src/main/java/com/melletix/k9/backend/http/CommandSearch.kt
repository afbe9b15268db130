/*
 * Runs a search across the given folder ids through the folder named by the first id, and closes
 * that folder afterwards whatever the outcome.
 */
package com.melletix.k9.backend.http

import com.melletix.k9.backend.api.BackendStorage
import com.melletix.k9.mail.Flag
import com.melletix.k9.mail.MessagingException
import com.melletix.k9.mail.store.http.HttpFolder
import com.melletix.k9.mail.store.http.HttpStore
import com.melletix.k9.mail.store.http.ListMessageResult

class CommandSearch(private val backendStorage: BackendStorage, private val httpStore: HttpStore) {

    @Throws(MessagingException::class)
    fun search(folderServerIds: List<Long>, tag: String?,
               requiredFlags: Set<Flag>?, forbiddenFlags: Set<Flag>?): ListMessageResult<String> {
        // The first id, written as text, picks the folder, so an empty list throws before any
        // folder is looked up.
        val remoteFolder: HttpFolder = httpStore.getFolder("" + folderServerIds.get(0))
        try {
            return remoteFolder.search(folderServerIds, tag, requiredFlags, forbiddenFlags)
        } finally {
            remoteFolder.close()
        }
    }
}
