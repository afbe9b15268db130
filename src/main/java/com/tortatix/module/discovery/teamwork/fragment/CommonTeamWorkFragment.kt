package com.tortatix.module.discovery.teamwork.fragment

import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener

/**
 * @className CommonTeamWorkFragment
 */
abstract class CommonTeamWorkFragment : BaseFragment(), CommonTeamWorkOperateListener {
    /**
     * Subclasses give their layout through getChildLayoutId, and getLayoutId returns it unless
     * they override it too.
     */
    override fun getLayoutId(): Int {
        return getChildLayoutId()
    }

    abstract fun getChildLayoutId(): Int
}
