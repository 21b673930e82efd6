/*
 * Backs a two-page pager: position 0 gets a RankFragment built with argument 0, and every other
 * position (only 1, given getCount) gets a new CheckInFragment.
 */
package com.fenrarex.xrush.toothbrush.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fenrarex.xrush.toothbrush.ui.paradise.CheckInFragment
import com.fenrarex.xrush.toothbrush.ui.paradise.RankFragment

class RankVpAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            RankFragment.newInstance(0)
        } else {
            CheckInFragment.newInstance()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
