/*
 * Holds one tab's title and two icon resource ids, and returns them unchanged through the
 * CustomTabEntity getters that the flyco tab layout reads.
 */
package com.tortatix.module.discovery.teamwork.adapter

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * @className TabEntity
 */
class TabEntity(var mTitle: String, var mSelectedIcon: Int, var mUnSelectedIcon: Int) :
    CustomTabEntity {
    override fun getTabTitle(): String {
        return mTitle
    }

    override fun getTabSelectedIcon(): Int {
        return mSelectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return mUnSelectedIcon
    }
}
