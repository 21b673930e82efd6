/*
 * Shows one user's toothbrushing record for the current month as a grid of day cells, with a day's
 * averages and its single sessions below. initView shows a one-time highlight guide, pads the day
 * list and adapter, then asks the view model for the user's tooth detail. DataInfoObserver handles
 * the result. setDayBrushingData, smileChange and showBrushDetail each read mToothInfo by a day
 * index and fill the summary texts, the mood icon and the per-session pager. Button clicks open
 * the replacement screen or the shop, toggle the bl panel, and report a custom analytics event
 * built in the shared mAddEventMap.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.viewpager2.widget.ViewPager2
import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.bumptech.glide.Glide
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.BrushDetailPagerAdapter
import com.fenrarex.xrush.toothbrush.adapter.DataAdapter
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.ToothInfoEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.fenrarex.xrush.toothbrush.uitl.TimeUtils
import com.fenrarex.xrush.toothbrush.uitl.getDeviceBrand
import com.fenrarex.xrush.toothbrush.uitl.getSystemModel
import com.fenrarex.xrush.toothbrush.uitl.getVersionCode
import com.fenrarex.xrush.toothbrush.uitl.toJson
import com.fenrarex.xrush.toothbrush.viewmodel.DataViewMode
import kotlinx.android.synthetic.main.activity_main.*
import me.samlss.lighter.Lighter
import me.samlss.lighter.interfaces.OnLighterListener
import me.samlss.lighter.parameter.LighterParameter
import me.samlss.lighter.parameter.MarginOffset
import me.samlss.lighter.shape.RectShape
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.startActivity

class DataActivity : BaseVMAppCompatActivity<DataViewMode>() {
    /**
     * Per-day records read by index in setDayBrushingData and showBrushDetail, so an index must be
     * in range of this list when those run.
     */
    val mToothInfo = mutableListOf<ToothInfoEntity>()
    /**
     * Leading entries are zero placeholders added in initDataInfo, one for each blank cell before
     * day 1 of the month.
     */
    var dayToothCounts = mutableListOf<Int>()
    override fun getLayoutResId(): Int = R.layout.activity_main
    val mDataAdapter by lazy { DataAdapter() }
    private lateinit var toothTimeDialog: AlertDialog
    /**
     * One map shared by both tracked clicks; it is cleared before each event so no key from the
     * last event is sent again.
     */
    private val mAddEventMap = HashMap<String, Any?>()
    override fun initView() {
        showGuide()
        current_data.text = TimeUtils.getCurrentTime("yyyy-MM")
        // initDataInfo must run before the request so the grid and its blank cells exist when data
        // arrives.
        initDataInfo()
        //请求数据
        mViewModel.toothDetail(SPUtil.getString("userID"))
    }

    private fun showGuide() {
        val radius = 20F
        val rectShape = RectShape(radius, radius, 10F)
        // The guide is shown only while this stored flag is false; dismissing it sets the flag, so
        // it normally appears once.
        val guideSP = SPUtilNO.getBoolean("dataGuide")
        if(!guideSP){
            // Highlights are added in order: the replacement layout first, then the arrow; each
            // uses the same rounded rectangle.
            Lighter.with(this)
                .setBackgroundColor(0xb3000000.toInt())
                .addHighlight(
                    LighterParameter.Builder()
                        .setHighlightedViewId(R.id.toothbrush_replacement_layout)
                        .setTipLayoutId(R.layout.guide_toothbrush_replacement_layout)
                        .setLighterShape(rectShape)
                        .setTipViewRelativeDirection(3)//提示框的四边方向
                        .build()
                )
                .addHighlight(
                    LighterParameter.Builder()
                        .setHighlightedViewId(R.id.arrow_iv)
                        .setTipLayoutId(R.layout.guide_toothbrush_replacement_bl_layout)
                        .setLighterShape(rectShape)
                        .setTipViewRelativeDirection(2)//提示框的四边方向
                        .setTipViewRelativeOffset(MarginOffset(-DisplayUtil.dip2px(this,80f),0,0,0))
                        .build()
                )
                .setOnLighterListener(object :OnLighterListener{
                    override fun onDismiss() {
                        // Stores true under "dataGuide" so showGuide skips the overlay next time.
                        setSP("dataGuide",true)
                    }
                    override fun onShow(lighter: Lighter?) {

                    }
                })
                .show()

        }
    }

    /**
     * Flag 0 builds the "expired" dialog with only a centre button; flag 1 builds the "needs
     * replacing" dialog with the two bottom buttons. Any other flag leaves the layout's own
     * defaults. A new dialog replaces toothTimeDialog on every call.
     */
    fun showSettingToothTimeDialog(flag: Int) {
        toothTimeDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_tooth_tiem_layout)
            .setCancelable(true)
            .fullWidth()
            .show()
        when (flag) {
            0 -> {
                toothTimeDialog.findViewById<FrameLayout>(R.id.bg)
                    .setBackgroundResource(R.drawable.dialog_yellow_ys_20shape)
                toothTimeDialog.findViewById<TextView>(R.id.content).text =
                    this.getText(R.string.baby_toothbrush_is_expire)
                toothTimeDialog.findViewById<TextView>(R.id.left_tv).visibility = View.GONE
                toothTimeDialog.findViewById<TextView>(R.id.right_tv).visibility = View.GONE
                toothTimeDialog.findViewById<TextView>(R.id.center_tv).visibility = View.VISIBLE
                toothTimeDialog.findViewById<FrameLayout>(R.id.bottom).visibility = View.GONE
                toothTimeDialog.findViewById<TextView>(R.id.center_tv).text =
                    this.getText(R.string.copy_that)
                toothTimeDialog.findViewById<ImageView>(R.id.tip_iv)
                    .setImageResource(R.mipmap.yellow_head)
            }
            1 -> {
                toothTimeDialog.findViewById<FrameLayout>(R.id.bg)
                    .setBackgroundResource(R.drawable.dialog_red_ys_20shape)
                toothTimeDialog.findViewById<TextView>(R.id.content).text =
                    this.getText(R.string.baby_toothbrush_need_replace)
                toothTimeDialog.findViewById<FrameLayout>(R.id.bottom).visibility = View.VISIBLE
                toothTimeDialog.findViewById<TextView>(R.id.left_tv).text =
                    this.getText(R.string.replace_later)
                toothTimeDialog.findViewById<TextView>(R.id.right_tv).text =
                    this.getText(R.string.replace_toothbrush)
                toothTimeDialog.findViewById<ImageView>(R.id.tip_iv)
                    .setImageResource(R.mipmap.red_head)
            }
            else -> {

            }
        }
        // Listeners are set for all three buttons whatever the flag, so a hidden button simply
        // never fires.
        toothTimeDialog.findViewById<TextView>(R.id.center_tv).setOnClickListener {
            toothTimeDialog.dismiss()
        }
        toothTimeDialog.findViewById<TextView>(R.id.left_tv).setOnClickListener {
            //稍后更换
            toothTimeDialog.dismiss()
        }
        toothTimeDialog.findViewById<TextView>(R.id.right_tv).setOnClickListener {
            // Dismisses first so the dialog does not stay attached to this activity while the
            // replacement screen opens.
            toothTimeDialog.dismiss()
            //更换牙刷
            this.startActivity<ToothbrushReplacementActivity>()

        }
    }

    private fun initDataInfo() {
        // Number of empty cells before the 1st of the month in a seven-column grid.
        val blank = TimeUtils.isWhichDay()
        // Padding dayToothCounts keeps its indexes in step with the grid cells.
        for (index in 0 until blank) {
            dayToothCounts.add(0)
        }
        civ.layoutManager = DayLayoutManager(civ, civ.context, 7)
        civ.adapter = mDataAdapter
        // Selects today's cell: blanks plus day minus one. With 3 blanks on the 5th, cell 3 + 5 -
        // 1 = 7 is selected, since day 1 sits at cell 3.
        mDataAdapter.setClickPosition(TimeUtils.isWhichDay() + TimeUtils.getDay()-1)
        mDataAdapter.setOnItemClickListener(DayItemClickListener(mDataAdapter, this))

    }

    override fun startObserve() {
        super.startObserve()
        // DataInfoObserver receives the response of the toothDetail request made in initView.
        mViewModel.mDataInfo.observe(this, DataInfoObserver(this))
    }

    override fun initData() {
    }

    override fun initListener() {
        main_bar_top_left_back.setOnClickListener { finish() }
        // Opens the replacement screen, logs count event "112", then posts event type 15 with app
        // version, phone brand, system and user id as JSON.
        toothbrush_replacement_layout.setOnClickListener {
            startActivity<ToothbrushReplacementActivity>()
            JAnalyticsInterface.onEvent(this, CountEvent("112"))
            mAddEventMap.clear()
            mAddEventMap["eventType"] = 15
            mAddEventMap["appVersion"] = getVersionCode(this)
            mAddEventMap["phoneBrand"] = getDeviceBrand()
            mAddEventMap["phoneSystem"] = getSystemModel()
            mAddEventMap["userId"] = SPUtil.getString("userID")
            mViewModel.addCustomEvent(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mAddEventMap.toJson()
                )
            )

        }
        buy_tv.setOnClickListener {  //跳转到淘宝
            BaseTool.openTaoBao(this)
        }
        arrow_iv.setOnClickListener {
            JAnalyticsInterface.onEvent(this, CountEvent("113"))
            // upOrDown decides the direction, so each tap moves the bl panel the other way.
            if(!this.bl.upOrDown){
                this.bl.up()
            }else{
                this.bl.down()
            }
            mAddEventMap.clear()
            // Same payload as the replacement click but with event type 14.
            mAddEventMap["eventType"] = 14
            mAddEventMap["appVersion"] = getVersionCode(this)
            mAddEventMap["phoneBrand"] = getDeviceBrand()
            mAddEventMap["phoneSystem"] = getSystemModel()
            mAddEventMap["userId"] = SPUtil.getString("userID")
            mViewModel.addCustomEvent(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mAddEventMap.toJson()
                )
            )

        }
        // Block scrolling while the no-brushing overlay is shown
        sv.setOnTouchListener { _, _ ->
            rbv.visibility == View.VISIBLE
        }
    }


    override fun onError(e: RequestException) {
        super.onError(e)
        // Shows the request error message briefly after the base class has handled it.
        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * all_time_avg is treated as seconds and split into minutes and seconds; 150 gives "2" minutes
     * and "30" seconds.
     */
    fun setDayBrushingData(index: Int) {
        show_time_title.text = HtmlCompat.fromHtml(
            String.format(
                this.getString(R.string.html_for_duration),
                (mToothInfo[index].all_time_avg / 60).toString(),
                this.getString(R.string.minutes),
                (mToothInfo[index].all_time_avg % 60).toString(),
                this.getString(R.string.seconds),
                this.getString(R.string.brush_teeth_time)
            ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
        )
        // For status "b" the second card repeats the duration; otherwise it shows the average
        // cleanliness value with a points label.
        clear_data.text = if (mToothInfo[index].equipmentStatus == "b") {
            HtmlCompat.fromHtml(
                String.format(
                    this.getString(R.string.html_for_duration),
                    (mToothInfo[index].all_time_avg / 60).toString(),
                    this.getString(R.string.minutes),
                    (mToothInfo[index].all_time_avg % 60).toString(),
                    this.getString(R.string.seconds),
                    this.getString(R.string.brush_teeth_time)
                ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
            )
        } else {
            HtmlCompat.fromHtml(
                String.format(
                    this.getString(R.string.html_for_data),
                    mToothInfo[index].clean_value_avg,
                    this.getString(R.string.points),
                    this.getString(R.string.cleanliness_index)
                ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
            )
        }
        brush_count.text = HtmlCompat.fromHtml(
            String.format(
                this.getString(R.string.html_for_data),
                mToothInfo[index].toothCount.toString(),
                this.getString(R.string.times),
                this.getString(R.string.brush_times)
            ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
        )
        // Uses the same average as show_time_title, labelled as effective time.
        effective_duration.text = HtmlCompat.fromHtml(
            String.format(
                this.getString(R.string.html_for_duration),
                (mToothInfo[index].all_time_avg / 60).toString(),
                this.getString(R.string.minutes),
                (mToothInfo[index].all_time_avg % 60).toString(),
                this.getString(R.string.seconds),
                this.getString(R.string.effective_time)
            ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
        )

    }

    fun smileChange(toothCount:Int){
        // A day with no brushing shows the sad face; any count above zero shows the smile.
        if(toothCount==0)
            this.brush_status.setBackgroundResource(R.mipmap.sad)
        else
            this.brush_status.setBackgroundResource(R.mipmap.brush_smile)
    }
    var position=IntArray(2)
    /**
     * Read by the pager callback instead of the index passed to showBrushDetail, so it has to name
     * the day being shown before pages change.
     */
    var selectedIndex:Int=0
    /**
     * Kept so the previous callback can be removed; without that each call would add another
     * callback to vpd.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    fun showBrushDetail(index:Int){
        am.text=mToothInfo[index].morning
        pm.text=mToothInfo[index].night
        // Empty morning or night text is replaced with "--".
        if(pm.text.isEmpty()){
            pm.text="--"
        }
        if(am.text.isEmpty()){
            am.text="--"
        }
        // rbv covers the details on days with no brushing; while it is visible the touch listener
        // on sv blocks scrolling.
        if(mToothInfo[index].toothCount==0){
            this.rbv.visibility = View.VISIBLE
        }else{
            this.rbv.visibility = View.GONE
        }
        // Status "b" shows the shop section and hides the details and fl2.
        if(mToothInfo[index].equipmentStatus=="b"){  //购买
            this.shop.visibility = View.VISIBLE
            this.detail_ll.visibility = View.GONE
            this.fl2.visibility = View.GONE
        }else{
            this.detail_ll.visibility = View.VISIBLE
            this.shop.visibility = View.GONE
            // With no sessions, the pager and indicator are hidden and the empty-state layout
            // shows zero times and the animated placeholder loaded by Glide.
            if(mToothInfo[index].detail.isEmpty()){
                vpd.visibility=View.GONE
                ci.visibility = View.GONE
                empty_data_layout.visibility = View.VISIBLE
                effective_brush_time_tv.text = "00''00'"
                start_brush_time_tv.text = "00:00"
                Glide.with(this).load(R.mipmap.empty_data).into(empty_data_gif)
            }else{
                this.fl2.visibility = View.VISIBLE
                this.ci.visibility = View.VISIBLE
                // One indicator dot per session, with the first selected to match the pager's
                // first page.
                ci.setCount(mToothInfo[index].detail.size)
                ci.setRadius(12f)
                ci.setGap(12f)
                ci.setSelectedIndex(0)
                empty_data_layout.visibility = View.GONE
                effective_brush_time_tv.text = BaseTool.timeConversion(mToothInfo[index].detail[0].all_time-10)
                // Keeps the text after the first space of begin_time, the time part of a "date
                // time" value.
                start_brush_time_tv.text = mToothInfo[index].detail[0].begin_time.split(" ")[1]
                vpd.visibility=View.VISIBLE
                // A new adapter is built for each call, so the pager starts again at the first
                // session.
                vpd.adapter = BrushDetailPagerAdapter(this,mToothInfo[index].detail.size,mToothInfo[index].detail)
                // Removes the callback from the last call before registering the new one.
                pageCallback?.let { vpd.unregisterOnPageChangeCallback(it) }
                vpd.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        ci.setSelectedIndex(position)
                        // Updates the duration and start time for the page now shown, using the
                        // same conversion as the first session.
                        effective_brush_time_tv.text = BaseTool.timeConversion(mToothInfo[selectedIndex].detail[position].all_time-10)
                        start_brush_time_tv.text = mToothInfo[selectedIndex].detail[position].begin_time.split(" ")[1]
                    }
                }.also { pageCallback = it })
            }
        }
    }
}
