/*
 * Creates a RequestPermissionWrapper and registers it on a Fragment or ComponentActivity host in
 * one call, returning the wrapper for later requests.
 */
@file:JvmName("RequestPermissionWrapperKt")

package com.tortatix.lib.base.permission

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

/**
 * 注册requestMultiplePermissions监听
 */
fun Fragment.addRequestPermissionWrapper() = RequestPermissionWrapper().apply {
    // Inside apply the receiver is the wrapper, so the host label is needed to call init on the
    // Fragment.
    this@addRequestPermissionWrapper.init()
}

fun ComponentActivity.addRequestPermissionWrapper() = RequestPermissionWrapper().apply {
    this@addRequestPermissionWrapper.init()
}

/**
 * The same, for callers that hand the host in: addRequestPermissionWrapper(this).
 */
@JvmName("addRequestPermissionWrapperTo")
fun addRequestPermissionWrapper(activity: ComponentActivity) = activity.addRequestPermissionWrapper()

/**
 * Without this name it would clash with the Fragment extension, which compiles to the same static
 * signature.
 */
@JvmName("addRequestPermissionWrapperTo")
fun addRequestPermissionWrapper(fragment: Fragment) = fragment.addRequestPermissionWrapper()
