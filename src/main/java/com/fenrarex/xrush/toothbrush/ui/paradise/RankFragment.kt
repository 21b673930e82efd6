/*
 * Shows the coin leaderboard. fetchData asks the view model for one page of rankings, and the
 * mRank observer registered in startObserve fills the podium for the top three, the user's own
 * row, and the list. The loading indicator is shown by requestLoading and hidden by requestSuccess
 * or onError. The adapter first gets the whole list, then a posted task drops up to three leading
 * entries so podium players aren't repeated below.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.RankAdapter
import com.fenrarex.xrush.toothbrush.base.BaseLazyVMFragment
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.StrokeTextView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 排行榜fragment
 */
class RankFragment : BaseLazyVMFragment<ParadiseViewMode>() {

    private val rankAdapter by lazy { RankAdapter() }
    /**
     * Sent as the page number in every rankByCoin request; the shown code never changes it from 1.
     */
    private var pageNumber = 1
    private var pageIndex = 0

    companion object {
        /**
         * Stores currentPage under "pageIndex", which onCreate reads back, falling back to 0 when
         * it is absent.
         */
        fun newInstance(currentPage: Int): RankFragment {
            val args = Bundle()
            val fragment = RankFragment()
            args.putInt("pageIndex", currentPage)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Requests page pageNumber with 20 entries for the saved userID. The result arrives through
     * mRank, which is observed in startObserve.
     */
    override fun fetchData() {
        mViewModel.rankByCoin(SPUtil.getString("userID"), pageNumber, 20)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { pageIndex = it.getInt("pageIndex", 0) }
    }

    override fun getLayoutResId(): Int {
        return R.layout.rank_fragment
    }

    override fun initData() {

    }

    override fun requestLoading(isLoading: Boolean) {
        super.requestLoading(isLoading)
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
    }

    override fun requestSuccess(requestSuccess: Boolean) {
        super.requestSuccess(requestSuccess)
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    /**
     * The toast is shown only while the fragment is attached to an activity. The loading view is
     * hidden in both cases.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.let {
            Toast.makeText(it, R.string.request_failed_try_again, Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    override fun initView() {
        // The adapter is bound to this RecyclerView before it is set as the adapter, and a
        // vertical LinearLayoutManager is used.
        getView()?.findViewById<RecyclerView>(R.id.rv)?.apply {
            rankAdapter.bindToRecyclerView(this)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = rankAdapter
        }
    }

    override fun startObserve() {
        super.startObserve()
        //监听排行榜接口
        mViewModel.mRank.observe(this, Observer {
            requireView().findViewById<NestedScrollView>(R.id.total_layout).visibility = View.VISIBLE
            // The adapter receives a mutable copy of the full list, including the top three, which
            // the posted task at the end removes.
            rankAdapter.setNewData(it.Rank.dataList.toMutableList())
            requireView().findViewById<StrokeTextView>(R.id.coin_value_tv).text =
                it.myRank[0].monthGoldTotal.toString()
            // Index 0 of both dataList and myRank is read directly, so this block needs at least
            // one entry in each. Second and third places use getOrNull instead.
            requireView().findViewById<StrokeTextView>(R.id.first_score_tv).text =
                it.Rank.dataList[0].monthGoldTotal.toString()
            requireView().findViewById<LinearLayout>(R.id.first_score_layout).visibility =
                View.VISIBLE
            // Missing places give null text, and their layouts are hidden by the size checks. A
            // list of 2 shows first and second but hides third.
            requireView().findViewById<StrokeTextView>(R.id.second_score_tv).text =
                it.Rank.dataList.getOrNull(1)?.monthGoldTotal?.toString()
            requireView().findViewById<LinearLayout>(R.id.second_score_layout).visibility =
                if (it.Rank.dataList.size > 1) View.VISIBLE else View.GONE
            requireView().findViewById<StrokeTextView>(R.id.third_score_tv).text =
                it.Rank.dataList.getOrNull(2)?.monthGoldTotal?.toString()
            requireView().findViewById<LinearLayout>(R.id.third_score_layout).visibility =
                if (it.Rank.dataList.size > 2) View.VISIBLE else View.GONE
            Glide.with(this)
                .load(it.Rank.dataList[0].image_url)
                .apply(RequestOptions().error(R.mipmap.rank_header_default))
                .into(requireView().findViewById<CircleImageView>(R.id.first_avatar_iv))
            Glide.with(this)
                .load(it.Rank.dataList.getOrNull(1)?.image_url)
                .apply(RequestOptions().error(R.mipmap.rank_header_default))
                .into(requireView().findViewById<CircleImageView>(R.id.second_avatar_iv))
            Glide.with(this)
                .load(it.Rank.dataList.getOrNull(2)?.image_url)
                .apply(RequestOptions().error(R.mipmap.rank_header_default))
                .into(requireView().findViewById<CircleImageView>(R.id.third_avatar_iv))
            // Nick names arrive as Base64 of UTF-8 text and are decoded back to a string. An
            // absent second or third entry decodes an empty string to empty text.
            requireView().findViewById<TextView>(R.id.first_name_tv).text =
                String(
                    Base64.decode(
                        it.Rank.dataList[0].nick_name.toByteArray(
                            Charsets.UTF_8
                        ), Base64.DEFAULT
                    ), Charsets.UTF_8
                )
            requireView().findViewById<TextView>(R.id.first_name_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.second_name_tv).text =
                String(
                    Base64.decode(
                        it.Rank.dataList.getOrNull(1)?.nick_name.orEmpty().toByteArray(
                            Charsets.UTF_8
                        ), Base64.DEFAULT
                    ), Charsets.UTF_8
                )
            requireView().findViewById<TextView>(R.id.second_name_tv).visibility =
                if (it.Rank.dataList.size > 1) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.third_name_tv).text =
                String(
                    Base64.decode(
                        it.Rank.dataList.getOrNull(2)?.nick_name.orEmpty().toByteArray(
                            Charsets.UTF_8
                        ), Base64.DEFAULT
                    ), Charsets.UTF_8
                )
            requireView().findViewById<TextView>(R.id.third_name_tv).visibility =
                if (it.Rank.dataList.size > 2) View.VISIBLE else View.GONE
            //我的
            requireView().findViewById<StrokeTextView>(R.id.coin_value_tv).text =
                it.myRank[0].monthGoldTotal.toString()
            // The user's own row is decoded the same way and shows their rank number and avatar
            // from myRank[0].
            requireView().findViewById<TextView>(R.id.mine_rank_name).text =
                String(
                    Base64.decode(
                        it.myRank[0].nick_name.toByteArray(
                            Charsets.UTF_8
                        ), Base64.DEFAULT
                    ), Charsets.UTF_8
                )
            requireView().findViewById<TextView>(R.id.mine_rank_tv).text =
                it.myRank[0].rank.toString()

            Glide.with(this)
                .load(it.myRank[0].image_url)
                .apply(RequestOptions().error(R.mipmap.rank_header_default))
                .into(requireView().findViewById<CircleImageView>(R.id.mine_rank_head_img))
            //前三名已在顶部展示，从列表中移除
            requireView().findViewById<RecyclerView>(R.id.rv).post {
                // Running inside post lets removal happen after setNewData has applied. minOf caps
                // removals at the list size, so a list of 2 removes both. Index 0 is removed each
                // time because the items shift up after every removal, and each one is notified so
                // the RecyclerView updates item by item.
                for (i in 0 until minOf(3, rankAdapter.data.size)) {
                    rankAdapter.data.removeAt(0)
                    rankAdapter.notifyItemRemoved(0)
                }
            }
        })

    }

}
