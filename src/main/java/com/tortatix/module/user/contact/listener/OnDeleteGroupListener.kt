/*
 * Callback contract invoked, with no arguments, when a group is deleted.
 */
package com.tortatix.module.user.contact.listener

/**
 * 删除群组
 */
interface OnDeleteGroupListener {
    fun onDeleteGroup()
}
