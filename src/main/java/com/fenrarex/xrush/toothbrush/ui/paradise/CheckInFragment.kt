/*
 * Shows the current month's brushing check-in calendar and the user's medals. fetchData starts a
 * punch-info request and shows the loading view, which is hidden again on success or on error.
 * Each MedalEntity from the view model goes through handleData and then showView. handleData pads
 * the day records with leading blank cells and flattens three medal kinds into one header-and-item
 * list. showView then sizes the calendar behavior from the day count and binds both grids, and
 * tapping an earned medal opens a share dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.CivAdapter
import com.fenrarex.xrush.toothbrush.adapter.MedalAdapter
import com.fenrarex.xrush.toothbrush.base.BaseLazyVMFragment
import com.fenrarex.xrush.toothbrush.bean.HasMedalGroup
import com.fenrarex.xrush.toothbrush.bean.MedalEntity
import com.fenrarex.xrush.toothbrush.bean.PunchRecord
import com.fenrarex.xrush.toothbrush.bean.Section
import com.fenrarex.xrush.toothbrush.ui.dialog.MedalShareDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.behavior.CalendarBehavior

class CheckInFragment : BaseLazyVMFragment<ParadiseViewMode>() {
    private lateinit var calendarBehavior: CalendarBehavior
    /**
     * Assigned only in the mPunchInfo observer, so handleData and showView must not run before the
     * first emission.
     */
    private lateinit var medal: MedalEntity
    /**
     * The same list object is handed to medalAdapter when it is created, so handleData clears and
     * refills it in place instead of replacing it.
     */
    private val section: MutableList<Section> = mutableListOf()

    companion object {
        fun newInstance(args: Bundle? = null): CheckInFragment {
            return CheckInFragment().also { it.arguments = args }
        }
    }

    override fun fetchData() {
        // The user id is read from SPUtil under "userID". The answer arrives through mPunchInfo,
        // which startObserve observes.
        mViewModel.punchInfo(SPUtil.getString("userID"))
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
    }

    override fun getLayoutResId() = R.layout.fragment_check_in
    override fun initData() {
    }

    override fun initView() {

    }

    override fun requestSuccess(requestSuccess: Boolean) {
        super.requestSuccess(requestSuccess)
        // Hides the loading view shown by fetchData once the request completes.
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.apply {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show()
        }
        // The loading view is hidden on failure too, so it does not stay on screen after a toast.
        requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
    }

    override fun startObserve() {
        super.startObserve()
        // handleData must run before showView, because showView derives the grid rows and week
        // values from dayRecords.
        mViewModel.mPunchInfo.observe(this) {
            medal = it
            handleData()
            showView()
        }
    }

    private fun handleData() {
        // Clearing first keeps a repeated emission from adding the padding and records twice.
        dayRecords.clear()
        // empty cells before the first day so records line up with their weekday
        for (i in 0 until TimeUtils.isWhichDay()) {
            dayRecords.add(PunchRecord("", 0, 0, 0))
        }
        for (item in medal.punchRecord) {
            dayRecords.add(item)
        }
        civAdapter.setNewData(dayRecords)

        // A header is added only at index 0 of each kind, so an empty kind contributes neither a
        // header nor items.
        section.clear()
        for (index in medal.hasMedal.kind1.indices) {
            if (index == 0) section.add(Section(true, medal.hasMedal.kind1[index].medal_kind_name, false))
            section.add(
                Section(
                    HasMedalGroup(
                        medal.hasMedal.kind1[index].medal_month,
                        medal.hasMedal.kind1[index].medal_wjsurl,
                        medal.hasMedal.kind1[index].medal_get_time,
                        medal.hasMedal.kind1[index].medal_status,
                        medal.hasMedal.kind1[index].medal_kind,
                        medal.hasMedal.kind1[index].medal_title,
                        medal.hasMedal.kind1[index].medal_url,
                        medal.hasMedal.kind1[index].medal_title_url
                    )
                )
            )
        }

        for (index in medal.hasMedal.kind2.indices) {
            if (index == 0) section.add(Section(true, medal.hasMedal.kind2[index].medal_kind_name, true))
            // only the current month's medal or ones already earned
            if (medal.hasMedal.kind2[index].medal_month == TimeUtils.getMonth() || medal.hasMedal.kind2[index].medal_status)
                section.add(
                    Section(
                        HasMedalGroup(
                            medal.hasMedal.kind2[index].medal_month,
                            medal.hasMedal.kind2[index].medal_wjsurl,
                            medal.hasMedal.kind2[index].medal_get_time,
                            medal.hasMedal.kind2[index].medal_status,
                            medal.hasMedal.kind2[index].medal_kind,
                            medal.hasMedal.kind2[index].medal_title,
                            medal.hasMedal.kind2[index].medal_url,
                            medal.hasMedal.kind2[index].medal_title_url
                        )
                    )
                )
        }

        for (index in medal.hasMedal.kind3.indices) {
            if (index == 0) section.add(Section(true, medal.hasMedal.kind3[index].medal_kind_name, true))
            section.add(
                Section(
                    HasMedalGroup(
                        medal.hasMedal.kind3[index].medal_month,
                        medal.hasMedal.kind3[index].medal_wjsurl,
                        medal.hasMedal.kind3[index].medal_get_time,
                        medal.hasMedal.kind3[index].medal_status,
                        medal.hasMedal.kind3[index].medal_kind,
                        medal.hasMedal.kind3[index].medal_title,
                        medal.hasMedal.kind3[index].medal_url,
                        medal.hasMedal.kind3[index].medal_title_url
                    )
                )
            )
        }
    }

    fun showView() {
        (requireView().findViewById<FrameLayout>(R.id.scroll_fl).layoutParams as CoordinatorLayout.LayoutParams).behavior.apply {
            if (this is CalendarBehavior) {
                calendarBehavior = this
            }
        }

        // With 3 padding cells and 31 records, the size is 34, giving group 4 and surplus 6.
        val group = dayRecords.size / 7
        val surplus = dayRecords.size % 7

        // week of the month that holds today
        var weekOfMonth: Int = (TimeUtils.isWhichDay() + TimeUtils.getDay()) / 7
        val daysIntoWeek: Int = (TimeUtils.isWhichDay() + TimeUtils.getDay()) % 7
        if (weekOfMonth == 0) {
            weekOfMonth = 1
        } else if (daysIntoWeek != 0) {
            weekOfMonth++
        }

        // scroll_fl must carry a CalendarBehavior, because calendarBehavior is only assigned in
        // that case. A partial last week counts as a full row, so 34 cells give 5 here while
        // setRow gets 4.
        calendarBehavior.seSplitEqually(if (surplus > 0) group + 1 else group)
        calendarBehavior.setWeekOfMonth(weekOfMonth)
        calendarBehavior.setRow(group)
        requireView().findViewById<TextView>(R.id.data).text = TimeUtils.getCurrentTime("yyyy-MM")
        val checkInRv = requireView().findViewById<RecyclerView>(R.id.check_in_rv)
        // Seven columns match the seven cells per week laid out by handleData.
        checkInRv.layoutManager = GridLayoutManager(checkInRv.context, 7)
        checkInRv.adapter = civAdapter

        val medalRv = requireView().findViewById<RecyclerView>(R.id.medal_rv)
        medalRv.layoutManager = GridLayoutManager(medalRv.context, 3)
        medalRv.adapter = medalAdapter
        // The listener is set again on every showView call, replacing the previous one.
        medalAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data as MutableList<Section>).apply {
                // Only entries with a non-null t whose medal_status is true open the dialog; other
                // taps do nothing.
                if (this[position].t != null && this[position].t.medal_status) {
                    val bundle = Bundle().also {
                        it.putBoolean("show_flash", false)
                        it.putString("medal_url", this[position].t.medal_url)
                        it.putString("medal_title", this[position].t.medal_title)
                        it.putString("medal_title_url", this[position].t.medal_title_url)
                    }
                    // This requires the fragment to be attached, since activity is
                    // force-unwrapped.
                    MedalShareDialog.newInstance(bundle).show(activity!!.supportFragmentManager, "medalDialog")
                }
            }
        }
    }


    /**
     * Created on first use, which is the setNewData call in handleData.
     */
    private val civAdapter: CivAdapter by lazy { CivAdapter() }
    private var dayRecords: ArrayList<PunchRecord> = arrayListOf()
    /**
     * Takes the item layout, the header layout and the shared section list that handleData fills.
     */
    private val medalAdapter: MedalAdapter by lazy { MedalAdapter(R.layout.item_medal_content, R.layout.def_mdeal_head, section) }
}
