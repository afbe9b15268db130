/*
 * Feeds a view pager fragments and tab titles from two lists that are matched by index.
 */
package com.melletix.k9.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(
    fm: FragmentManager,
    fragments: ArrayList<Fragment>,
    titles: ArrayList<String>
) :
    FragmentStatePagerAdapter(fm) {
    var fragments: ArrayList<Fragment> =
        fragments
    var titles: ArrayList<String> =
        titles

    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Titles are looked up by the same index as fragments, so titles needs at least as many
     * entries as fragments, because the page count comes from fragments alone.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
