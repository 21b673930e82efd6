/*
 * Supplies ViewPager2 with one BrushDetailFragment per page, each built from its position and the
 * same shared list of BrushDetail.
 */
package com.fenrarex.xrush.toothbrush.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenrarex.xrush.toothbrush.bean.BrushDetail
import com.fenrarex.xrush.toothbrush.ui.paradise.BrushDetailFragment

class BrushDetailPagerAdapter(
    fm: FragmentActivity,
    private val size: Int,
    private val toothEntity: List<BrushDetail>
) : FragmentStateAdapter(fm) {

    override fun getItemCount(): Int {
        // The page count comes from size, not toothEntity.size, so the two can differ.
        return size
    }

    override fun createFragment(position: Int): Fragment {
        return BrushDetailFragment.newInstance(position, toothEntity)
    }
}
