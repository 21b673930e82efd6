/*
 * Feeds ViewPager2 a fixed six pages, each a PerfectInformationFragment created from its position.
 */
package com.fenrarex.xrush.toothbrush.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenrarex.xrush.toothbrush.ui.launch.PerfectInformationFragment

class EditBabyInfoVpAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {


    override fun createFragment(position: Int): Fragment {
        return PerfectInformationFragment.newInstance(position)
    }

    override fun getItemCount(): Int {
        // The count is fixed, so the positions passed to newInstance run from 0 to 5.
        return 6
    }
}
