/*
 * Brings the local folder list in line with the server's personal namespaces. Remote folders
 * unknown locally are created, and known ones get their name, type and unread count updated. Local
 * ids absent remotely are deleted. New folders are created in one batch after all updates, and
 * deletion runs last.
 */
package com.melletix.k9.backend.http

import com.melletix.k9.backend.api.BackendStorage
import com.melletix.k9.backend.api.FolderInfo
import com.melletix.k9.mail.MessagingException
import com.melletix.k9.mail.store.http.FolderStats
import com.melletix.k9.mail.store.http.HttpFolder
import com.melletix.k9.mail.store.http.HttpStore
import com.melletix.k9.mail.store.http.JsonUtils

class CommandRefreshFolderList(private val backendStorage: BackendStorage, private val httpStore: HttpStore) {

    @Throws(MessagingException::class)
    fun refreshFolderList() {
        val remoteFolders: List<HttpFolder> = httpStore.getPersonalNamespaces()
        val localFolderServerIds: List<String> = backendStorage.getFolderServerIds()
        val remoteFolderServerIds: MutableList<String> = ArrayList<String>()
        for (folder in remoteFolders) {
            remoteFolderServerIds.add(folder.getServerId()!!)
        }
        val newFolders: MutableList<FolderInfo> = ArrayList<FolderInfo>()
        for (folder in remoteFolders) {
            var unReadCount = 0
            // A folder without a status counts as 0 unread, but a status whose unread count is
            // null throws.
            if (folder.status != null) {
                unReadCount = folder.status!!.unreadMessageCount!!
            }
            if (!localFolderServerIds.contains(folder.getServerId())) {
                newFolders.add(FolderInfo(folder.getServerId()!!, folder.getName(), folder.getType(), unReadCount))
            } else {
                backendStorage.changeFolder(folder.getServerId()!!, folder.getName(), folder.getType(), unReadCount)
            }
        }
        backendStorage.createFolders(newFolders)
        val remoteFolderIds = ArrayList<String>(remoteFolders.size)
        for (folder in remoteFolders) {
            remoteFolderIds.add(folder.getServerId()!!)
        }
        // List difference, for example local [a, b, c] minus remote [a, c] deletes [b]; an empty
        // remote list deletes every local folder.
        val deletedFolders = localFolderServerIds.minus(remoteFolderIds)
        backendStorage.deleteFolders(deletedFolders)
    }

    /**
     * Returns 0 for an empty map without parsing. Otherwise the map's entry for the id is turned
     * into text and parsed as JSON folder stats, and a null result also gives 0.
     */
    fun getUnreadMessageCount(serverFolderId: String, folderInfos: Map<String, Any>): Int {
        if (folderInfos.isEmpty()) {
            return 0
        }
        val folderStats = JsonUtils.getJSONBuilder().fromJson(folderInfos[serverFolderId].toString(), FolderStats::class.java)
        return if (folderStats != null) {
            folderStats.unreadMessageCount!!
        } else {
            0
        }
    }
}
