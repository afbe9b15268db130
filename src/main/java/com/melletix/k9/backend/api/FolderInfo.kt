/*
 * Holds one folder's server id, display name, type and unread count.
 */
package com.melletix.k9.backend.api

import com.melletix.k9.mail.FolderType

data class FolderInfo(
    val serverId: String,
    val name: String,
    val type: FolderType,
    val unReadCount: Int
)
