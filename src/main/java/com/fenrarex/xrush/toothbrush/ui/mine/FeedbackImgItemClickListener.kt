/*
 * Handles taps on an image item's delete view: builds a new imgUrl list without that position and
 * hands it to the adapter.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.FeedbackImgAdapter

internal class FeedbackImgItemClickListener(
    private val adapter: FeedbackImgAdapter,
    private val activity: FeedbackActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view?.id == R.id.delete) {
            // filterIndexed makes a new list, so an out-of-range position removes nothing.
            activity.imgUrl = activity.imgUrl.filterIndexed { i, _ -> i != position }
            this.adapter.setNewData(activity.imgUrl)
        }
    }
}
