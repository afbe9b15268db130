package com.tortatix.module.discovery.teamwork.fragment

import android.view.View
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener

/**
 * @className CommonTeamWorkFragment
 */
abstract class CommonTeamWorkFragment : BaseFragment(), CommonTeamWorkOperateListener {
    /**
     * Subclasses give their layout through childLayoutId, and layoutId always returns it.
     */
    override val layoutId: Int
        get() {
            return childLayoutId
        }

    /**
     * Does nothing by default, so pages with no setup need not override it.
     */
    override fun initialize(view: View?) {

    }

    abstract val childLayoutId: Int
}
