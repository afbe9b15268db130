/*
 * Pairs one Android permission name with an optional title and explanation; being parcelable,
 * lists of these travel inside an Intent.
 */
package com.tortatix.lib.base.permission

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 *
 * @param title 标题
 * @param reason 权限获取说明
 */
@Parcelize
data class PermissionReason(
    val permission: String,
    val title: String? = null,
    val reason: String? = null,
) : Parcelable {

    val showReason: Boolean
        get() = !title.isNullOrEmpty() || !reason.isNullOrEmpty()
}
