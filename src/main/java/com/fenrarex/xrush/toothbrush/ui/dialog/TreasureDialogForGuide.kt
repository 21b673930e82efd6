/*
 * Runs a two-step onboarding over a grid of suits. When the view model delivers the suit list,
 * every item is shown unlocked and added to the adapter, and after 500 ms a mask dialog highlights
 * the first grid cell. Tapping that highlight updates the first item and opens a second mask on
 * the change-suit button. Tapping that button reports code 0 through customCallback and dismisses
 * this dialog. Taps outside the highlights do nothing, so the guide only advances through the
 * highlighted views.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.DressUpAdapter
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView

class TreasureDialogForGuide : BaseVMDialogFragment<ParadiseViewMode>() {
    companion object {
        fun newInstance(bundle: Bundle? = null) = TreasureDialogForGuide().apply {
            arguments = bundle
        }
    }

    private val dressUpAdapter by lazy { DressUpAdapter() }

    override fun layoutId(): Int = R.layout.fragment_dialog_treasure_for_guide

    override fun startObserve() {
        super.startObserve()
        // Requests page 1 with 20 items for the stored userID; the observer below handles the
        // reply.
        mViewModel.allSuit(SPUtil.getString("userID"), 1, 20)
        mViewModel.mAllSuit.observe(this, Observer { data ->
            data.allSuit.dataList.forEach {
                it.isLock = false
            }
            // addData appends, so each emission adds its list to the items already shown and
            // starts the guide again from step 0.
            dressUpAdapter.addData(data.allSuit.dataList)
            dressUpAdapter.notifyDataSetChanged()
            // The delay gives the grid time to lay out its cells. Before then the first cell's
            // view may not exist yet, and step 0 would return without showing a guide.
            requireView().findViewById<RecyclerView>(R.id.rv).postDelayed({
                showGuide(0)
            }, 500)
        })
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = dressUpAdapter
        // Binding lets getViewByPosition in showGuide look up item views in this RecyclerView.
        dressUpAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv))
    }

    // Step 0 highlights the first suit for unlocking, step 1 the change-suit button.
    private fun showGuide(step: Int) {
        when (step) {
            0 -> {
                // If the first cell has no view, the guide stops here and never reaches step 1.
                val itemView = dressUpAdapter.getViewByPosition(0, R.id.dress_bg_layout) ?: return
                GuideMaskDialog.newInstance(
                    itemView,
                    GuideMaskDialog.TOP_RIGHT, getString(R.string.guide_dress_des)
                ).setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    override fun onMaskZoneClick() {

                    }

                    override fun onHighLightClick() {
                        dressUpAdapter.data[0].isLock = true
                        dressUpAdapter.data[0].selected = true
                        dressUpAdapter.notifyDataSetChanged()
                        showGuide(1)
                    }
                }).show(
                    parentFragmentManager,
                    "dress_unlock_guide"
                )
            }
            1 -> {
                GuideMaskDialog.newInstance(
                    requireView().findViewById<Button>(R.id.change_suit_btn),
                    GuideMaskDialog.TOP, getString(R.string.guide_dress_use_des)
                ).setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                    override fun onMaskZoneClick() {

                    }

                    override fun onHighLightClick() {
                        customCallback?.callback(0, null)
                        dismiss()
                    }
                }).show(parentFragmentManager, "dress_use_guide")
            }
        }
    }

    override fun initData() {

    }

    override fun getHeight(): Int {
        return (DisplayUtil.getScreenHeight(requireContext()) * 0.7).toInt()
    }
}
