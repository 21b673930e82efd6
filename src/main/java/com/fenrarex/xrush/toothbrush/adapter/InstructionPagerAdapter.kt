/*
 * Backs a two-page pager in which each page is an InstructionsForUseFragment built by newInstance
 * from its position, so the pager only asks for positions 0 and 1.
 */
package com.fenrarex.xrush.toothbrush.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fenrarex.xrush.toothbrush.ui.mine.InstructionsForUseFragment

class InstructionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return InstructionsForUseFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return 2
    }
}
