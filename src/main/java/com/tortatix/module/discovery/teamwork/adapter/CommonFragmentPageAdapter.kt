/*
 * Serves a fixed list of fragments as pager pages: the page count comes from fragmentList and each
 * page title comes from titles at the same index.
 */
package com.tortatix.module.discovery.teamwork.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * @className CommonFragmentPageAdapter
 */
class CommonFragmentPageAdapter(
    var titles: List<String>,
    fm: FragmentManager?,
    var fragmentList: List<Fragment>
) :
    FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // titles needs an entry for every index below fragmentList.size, or this lookup throws.
        return titles[position]
    }
}
