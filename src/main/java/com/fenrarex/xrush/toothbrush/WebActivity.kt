/*
 * Shows a web page inside an AgentWeb view, with its URL built from intent extras. Two image
 * buttons leave for the wisdom tree screen or the data screen, and both finish this one. On start
 * it plays either an entry sound or a three-second unlock card. Half a second after the listeners
 * are set, it may show a guide mask that hands off to the book button. The lifecycle and key
 * overrides all use mAgentWeb, so initView must have assigned it first.
 */
package com.fenrarex.xrush.toothbrush

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.bumptech.glide.Glide
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.ui.paradise.DataActivity
import com.fenrarex.xrush.toothbrush.ui.paradise.TreeOfWisdomActivity
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.BrushViewMode
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil

import me.jessyan.autosize.internal.CustomAdapt

import org.jetbrains.anko.startActivity

class WebActivity : BaseVMAppCompatActivity<BrushViewMode>(), CustomAdapt {
    private lateinit var mAgentWeb: AgentWeb

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        val url: String
        // A startId below 5, including a missing extra read as 0, sends animalId as num; any other
        // startId sends it as currentStep. Example: startId 2 with animalId 3 gives starUrl plus
        // ?num=3, while startId 6 gives ?currentStep=3. The parameter is joined with a bare '?',
        // so starUrl must carry no query of its own.
        if (intent.getIntExtra("startId", 0) < 5) {
            url = "${intent.getStringExtra("starUrl")}?num=${intent.getIntExtra("animalId", 0)}"
        } else {
            url =
                "${intent.getStringExtra("starUrl")}?currentStep=${intent.getIntExtra("animalId", 0)}"
        }
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById(R.id.content),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            ) //传入AgentWeb 的父控件
            .closeIndicator() //关闭进度条
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1) //参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK) //打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb() //创建AgentWeb。
            .ready() //设置 WebSettings。
            .go(url)
        // The same hide extra also makes the book button just close this screen.
        if (intent.getBooleanExtra("hide", false)) {
            findViewById<ImageView>(R.id.data).visibility =View.GONE
        }
        showCard()
    }

    fun showCard() {
        // The card uses the same startId-below-5 rule as the num URL, so it never shows for
        // currentStep pages; its name and image come from the lockAnimName and animalUrl extras.
        if (intent.getBooleanExtra(
                    "showLockAnim",
                    false
                ) && intent.getIntExtra("startId", 0) < 5
            ) {
            MediaPlayerUtil.getInstance()?.playMP3(this,"lock_y_earth.mp3",null)
            val lockLayout = findViewById<FrameLayout>(R.id.lock_anim_layout)
            lockLayout.visibility = View.VISIBLE
            Glide.with(this).load(R.mipmap.yellow_start)
                .into(findViewById<ImageView>(R.id.gif_bg))
            findViewById<TextView>(R.id.lock_anim_name).text = intent.getStringExtra("lockAnimName")
            Glide.with(this).load(intent.getStringExtra("animalUrl")).into(findViewById(R.id.lock_anim))
            // Handler() binds to the calling thread's looper, here the main thread, so the overlay
            // is hidden on the UI thread 3000 ms later.
            Handler().postDelayed({
                lockLayout.visibility = View.GONE
            }, 3000)
        }else{
            MediaPlayerUtil.getInstance()?.playMP3(this,"enter_earth.mp3",null)
        }
    }

    private fun showGuide() {
        // Only steps 400 through 499 show this guide. Both callbacks below store 500, which takes
        // the step out of that range.
        val step = SPUtil.getInt("Guide_Step_For_Brush_Teeth", 0)
        if (step in 400..499) {
            val dialog = GuideMaskDialog.newInstance(
                findViewById<ImageView>(R.id.book),
                GuideMaskDialog.BOTTOM_RIGHT, getString(R.string.guide_brush_teeth_back_to_wisdom_des),
                true, true
            )
            dialog.setClickCallback(object : GuideMaskView.GuideMaskViewClick {
                override fun onHighLightClick() {
                    // The step is saved before performClick because the book listener finishes
                    // this activity; the click then runs the same analytics and navigation as a
                    // tap.
                    SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 500)
                    //更新用户的引导信息
                    mViewModel.updateGuideStatus(SPUtil.getString("userID"), 7)
                    findViewById<ImageView>(R.id.book).performClick()
                }

                override fun onMaskZoneClick() {
                    SPUtil.saveValue("Guide_Step_For_Brush_Teeth", 500)
                }
            })
            dialog.show(supportFragmentManager, "brush_teeth_start_without_device_guide")
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.book).setOnClickListener {
            //数据统计
            JAnalyticsInterface.onEvent(this@WebActivity, CountEvent("17"))
            if (intent.getBooleanExtra("hide", false)) {
                finish()
            }else{
                startActivity<TreeOfWisdomActivity>()
                finish()
            }
        }
        // This is posted after the book listener is attached, so the guide's highlight click
        // always has a listener to trigger.
        findViewById<ImageView>(R.id.book).postDelayed({
            showGuide()
        }, 500)
        findViewById<ImageView>(R.id.data).setOnClickListener {
            // When isTip is set, true goes out on the Tip bus channel before DataActivity starts.
            if (intent.getBooleanExtra("isTip", false)) {
                Bus.with<Boolean>("Tip").post(true)
            }
            //数据统计
            JAnalyticsInterface.onEvent(this@WebActivity, CountEvent("18"))
            startActivity<DataActivity>()
            finish()
        }
    }

    /**
     * With isBaseOnWidth true, AutoSize scales this screen so that its width counts as 667 dp.
     */
    override fun getSizeInDp(): Float {

        return 667f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb.webLifeCycle.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When AgentWeb reports the key handled, such as a back press used for web history, it is
        // consumed here; otherwise the activity default applies.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }
}
