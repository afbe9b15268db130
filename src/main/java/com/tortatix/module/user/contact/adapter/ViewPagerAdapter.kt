/*
 * Feeds a ViewPager from a fragment list and a title list paired by index. Page count follows
 * fragments alone, so titles needs at least that many entries; reassigning either list needs
 * notifyDataSetChanged to show.
 */
package com.tortatix.module.user.contact.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.tortatix.lib.base.ui.BaseFragment

class ViewPagerAdapter(
        fm: FragmentManager,
        var fragments: ArrayList<BaseFragment>,
        var titles: ArrayList<String>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
