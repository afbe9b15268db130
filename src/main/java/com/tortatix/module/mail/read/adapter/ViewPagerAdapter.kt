/*
 * Serves a pager its pages from a list of fragments and their tab titles from a second list,
 * matched by position.
 */
package com.tortatix.module.mail.read.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class ViewPagerAdapter(fm: FragmentManager, fragments: ArrayList<Fragment>, titles: ArrayList<String>) :
    FragmentStatePagerAdapter(fm) {

    var fragments: ArrayList<Fragment>
    var titles: ArrayList<String>

    init {
        this.fragments = fragments
        this.titles = titles
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Page count follows the fragment list, so a shorter titles list makes this throw
        // IndexOutOfBoundsException for the extra positions.
        return titles.get(position)
    }
}
