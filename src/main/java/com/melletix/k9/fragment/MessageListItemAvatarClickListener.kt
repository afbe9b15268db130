/*
 * Callback for a tap on the avatar of a message list row.
 */
package com.melletix.k9.fragment

import com.melletix.k9.ui.messagelist.MessageListItem

interface MessageListItemAvatarClickListener {
    fun onAvatarClick(position: Int, message: MessageListItem, checkedCount: Int)
}
