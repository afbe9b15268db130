/*
 * Callback contract that receives a newly created group item together with its EditText.
 */
package com.tortatix.module.user.contact.listener

import android.widget.EditText

/**
 * 创建群组回调
 */
interface OnCreateGroupListener<T> {
    fun onCreateGroup(item: T, view: EditText)
}
