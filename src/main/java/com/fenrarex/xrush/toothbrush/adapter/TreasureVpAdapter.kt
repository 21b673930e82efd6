/*
 * Supplies a view pager with two fixed pages: dress-up at index 0 and super power at index 1.
 */
package com.fenrarex.xrush.toothbrush.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenrarex.xrush.toothbrush.ui.paradise.DressUpFragment
import com.fenrarex.xrush.toothbrush.ui.paradise.SuperPowerFragment

class TreasureVpAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Any position other than 0 gets a `SuperPowerFragment`. This is correct only because
        // `getCount` limits the pager to positions 0 and 1.
        return if(position == 0)
            DressUpFragment.newInstance()
        else
            SuperPowerFragment.newInstance()
    }

    override fun getCount(): Int {
        return 2
    }
}
