/*
 * Feeds a list of fragments to a pager: the page count is the list size and each page is the
 * fragment at that index.
 */
package com.pridenix.echodot.feature.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class HomeAdapter(fm: FragmentManager, list: MutableList<Fragment>): FragmentStatePagerAdapter(fm) {

    var fragments: MutableList<Fragment> = list

    override fun getItem(pos: Int): Fragment {
        return fragments[pos]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
