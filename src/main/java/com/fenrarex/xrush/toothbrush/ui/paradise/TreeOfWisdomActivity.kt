/*
 * Shows a screen that switches between a curved star list and a horizontally snapping gallery of
 * story footprints. initData asks the view model for stars, stories and pet info, and the
 * observers in startObserve fill the adapters, show unlock dialogs and animate the coin count.
 * Snapping the gallery sets currentStory and storyIndex, which enterStory uses to either play the
 * story video through Jzvd or request an unlock. A guide step saved in SPUtil picks which guide
 * hint runs, and videos are released on pause.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.jaeger.library.StatusBarUtil
import com.wuyr.pathlayoutmanager.PathLayoutManager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.FootprintAdapter
import com.fenrarex.xrush.toothbrush.adapter.StartAdapter
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.Footprint
import com.fenrarex.xrush.toothbrush.bean.StarInfo
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.UnlockSuccessDialog
import com.fenrarex.xrush.toothbrush.uitl.JZMediaIjk
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.getDeviceBrand
import com.fenrarex.xrush.toothbrush.uitl.getSystemModel
import com.fenrarex.xrush.toothbrush.uitl.getVersionCode
import com.fenrarex.xrush.toothbrush.uitl.toJson
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.GalleryManager
import com.fenrarex.xrush.toothbrush.widget.GuideMaskView
import com.fenrarex.xrush.toothbrush.widget.StoryJz
import me.jessyan.autosize.internal.CustomAdapt
import okhttp3.MediaType
import okhttp3.RequestBody

class TreeOfWisdomActivity : BaseVMAppCompatActivity<ParadiseViewMode>(), CustomAdapt {

  override fun getLayoutResId(): Int {
    return R.layout.activity_tree_of_wisdom
  }

  internal lateinit var manager: PathLayoutManager
  /**
   * Position of the snapped story in the gallery; the story observer also reads it to pick
   * currentStory from freshly loaded data, so it must stay within the trimmed list.
   */
  private var storyIndex = 0
  private  var storyManager: GalleryManager? = null
  /**
   * Stays null until stories load or the gallery snaps; enterStory dereferences it with !!, so it
   * must be set before any click reaches it.
   */
  private var currentStory: Footprint? = null
  /**
   * Shared map that setEvent clears and refills on every call, so no key from a previous event
   * carries over.
   */
  private val mAddEventMap = HashMap<String, Any>()
  /**
   * Sends a JSON event with the given type plus app version, device brand, system model and saved
   * user id, e.g. 12 for the star view and 13 for the story view.
   */
  private fun setEvent(eventType:Int){
    mAddEventMap.clear()
    mAddEventMap["eventType"] = eventType
    mAddEventMap["appVersion"] = getVersionCode(this)
    mAddEventMap["phoneBrand"] = getDeviceBrand()
    mAddEventMap["phoneSystem"] = getSystemModel()
    mAddEventMap["userId"] = SPUtil.getString("userID")
    val mediaType = MediaType.parse("application/json;charset=UTF-8")
    val requestBody = RequestBody.create(mediaType, mAddEventMap.toJson())
    mViewModel.addCustomEvent(requestBody)
  }
  /**
   * star_btn and story_btn each hide themselves and show the other, so exactly one of the star
   * list and the footprint gallery is visible at a time.
   */
  override fun initListener() {
    findViewById<ImageView>(R.id.book_back_iv).setOnClickListener {
      finish()
    }
    findViewById<ImageView>(R.id.star_btn).setOnClickListener {
      setEvent(12)
      findViewById<ImageView>(R.id.tree_of_wisdom_bg)
        .setImageResource(R.mipmap.book_of_wisdom)
      findViewById<ImageView>(R.id.star_btn).visibility = View.GONE
      findViewById<ImageView>(R.id.story_btn).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.footprint_rv_layout).visibility = View.GONE
      findViewById<FrameLayout>(R.id.story_title_layout).visibility = View.GONE
      findViewById<RecyclerView>(R.id.start_rv).visibility = View.VISIBLE
    }
    findViewById<ImageView>(R.id.story_btn).setOnClickListener {
      setEvent(13)
      findViewById<ImageView>(R.id.tree_of_wisdom_bg)
        .setImageResource(R.mipmap.book_of_wisdom_bg)
      findViewById<ImageView>(R.id.star_btn).visibility = View.VISIBLE
      findViewById<ImageView>(R.id.story_btn).visibility = View.GONE
      findViewById<LinearLayout>(R.id.footprint_rv_layout).visibility = View.VISIBLE
      findViewById<FrameLayout>(R.id.story_title_layout).visibility = View.VISIBLE
      findViewById<RecyclerView>(R.id.start_rv).visibility = View.GONE
    }
    findViewById<ImageView>(R.id.replay).setOnClickListener {
      findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
      // Seeks the current player to position 100 and presses start, replaying the story from near
      // its beginning; CURRENT_JZVD must be non-null here.
      Jzvd.CURRENT_JZVD.mediaInterface.seekTo(100L)
      findViewById<StoryJz>(R.id.story).startButton.performClick()
    }
    findViewById<ImageView>(R.id.carry_on).setOnClickListener {
      findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
      findViewById<StoryJz>(R.id.story).startButton.performClick()
    }
    findViewById<ImageView>(R.id.drop_out).setOnClickListener {
      findViewById<FrameLayout>(R.id.click_tip).visibility = View.GONE
      findViewById<StoryJz>(R.id.story).visibility = View.GONE
      // Resets the static orientation before releasing every player, so later players start from
      // that value.
      Jzvd.NORMAL_ORIENTATION = 0
      Jzvd.releaseAllVideos()
    }
  }

  override fun initView() {
    StatusBarUtil.setTranslucentForImageView(this, 0, null)

    // Any stored step other than 0 or 300 is reset to 0, so showGuide here sees only 0 (story
    // button guide) or 300 (no guide).
    if (SPUtil.getInt("Guide_Step_For_Wisdom",0) == 0
      || SPUtil.getInt("Guide_Step_For_Wisdom",0)  == 300) {
      showGuide()
    }else{
      SPUtil.saveValue("Guide_Step_For_Wisdom",0)
      showGuide()
    }
    findViewById<RecyclerView>(R.id.start_rv).apply {
      // Posted to the view's queue so it runs after initView returns; the star observer reads the
      // lateinit manager, so it must be assigned before star data arrives.
      post(StarPathLayoutRunnable(this, this@TreeOfWisdomActivity))
    }

    findViewById<RecyclerView>(R.id.footprint_rv).apply {

       mFootprintAdapter.bindToRecyclerView(this)
      layoutManager = GalleryManager(this@TreeOfWisdomActivity,
        RecyclerView.HORIZONTAL,false)

      adapter = mFootprintAdapter

      // On each fling, takes the position the pager would snap to and makes that story current,
      // updating the title and the enter button label to match.
      object : PagerSnapHelper() {
        override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
          val position =
            super.findTargetSnapPosition(layoutManager, velocityX, velocityY)

          // When the adapter has no item at the position, the current story and index are left
          // unchanged and the position is passed through.
          currentStory = mFootprintAdapter.getItem(position) ?: return position
          storyIndex = position

          this@TreeOfWisdomActivity.findViewById<TextView>(R.id.story_title_tv).text = currentStory!!.storyName
          if (currentStory!!.isUnLock){
            this@TreeOfWisdomActivity.findViewById<TextView>(R.id.enter_story).text = getText(R.string.enter_story)
          }else{
            this@TreeOfWisdomActivity.findViewById<TextView>(R.id.enter_story).text = getText(R.string.unlock_story)
          }
          return storyIndex
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
          return super.findSnapView(layoutManager)
        }
      }.attachToRecyclerView(this)
      // 点击item跳转
      mFootprintAdapter.setOnItemClickListener { _, _, _ ->
        enterStory()
      }
      // The enter button and an item tap both go through enterStory, so they behave the same for
      // locked and unlocked stories.
      this@TreeOfWisdomActivity.findViewById<TextView>(R.id.enter_story).setOnClickListener {
        enterStory()
      }
    }
    mStartAdapter.setCallBack(
      StarClickListener(this@TreeOfWisdomActivity)
    )
  }

  /**
   * All three requests use the same saved user id; their results arrive through the observers
   * registered in startObserve.
   */
  override fun initData() {
    mViewModel.star(SPUtil.getString("userID"))
    mViewModel.story(SPUtil.getString("userID"))
    mViewModel.petInfo(SPUtil.getString("userID"))
  }

  override fun startObserve() {
    super.startObserve()
    mViewModel.mStar.observe(this, Observer {

      // Keeps stars up to and including the first one whose isLock is false, e.g. isLock true,
      // true, false, true keeps the first three.
      val startData = ArrayList<StarInfo>()
      for (info in it.starInfo) {
        startData.add(info)
        if (!info.isLock) {
          break
        }
      }

      mStartAdapter.setNewData(startData)
      // Scrolls the path manager to starIndex, which starts at 1 and is only changed outside this
      // method.
      manager.smoothScrollToPosition(starIndex)

      if (it.newUnLock.isNotEmpty()) {
        UnlockSuccessDialog.newInstance(it.newUnLock).show(supportFragmentManager,
          "UnlockSuccessDialog")
      }
    })

    mViewModel.mStory.observe(this, Observer {
      // Keeps stories up to and including the first one whose isUnLock is false, e.g. true, true,
      // false, false keeps three, the last shown with the unlock label.
      val storyData = ArrayList<Footprint>()
      for (info in it) {
        storyData.add(info)
        if (!info.isUnLock) {
          break
        }
      }
      currentStory = storyData[storyIndex]

      if (currentStory!!.isUnLock){
        findViewById<TextView>(R.id.enter_story).text = getText(R.string.enter_story)
      }else{
        findViewById<TextView>(R.id.enter_story).text = getText(R.string.unlock_story)
      }

      findViewById<TextView>(R.id.story_title_tv).text = currentStory!!.storyName

      // The enter button row is shown only once story data has arrived, so enterStory cannot be
      // reached from it before currentStory is set.
      findViewById<LinearLayout>(R.id.enter_story_layout).visibility = View.VISIBLE

      mFootprintAdapter.setNewData(storyData)
      mFootprintAdapter.notifyDataSetChanged()
    })

    mViewModel.mPetInfo.observe(this, Observer {
      setCoin(it.goldValue)
    })
    // UnlockItemObserver holds this activity and handles the unlock results posted to mUnlockItem.
    mViewModel.mUnlockItem.observe(this, UnlockItemObserver(this))
  }

  /**
   * Unlocked stories play at once; locked ones trigger an unlock request of item type 4 for the
   * story id.
   */
  private fun enterStory(){
    if (currentStory!!.isUnLock) {
      findViewById<StoryJz>(R.id.story).visibility = View.VISIBLE

      // Marks the Jzvd mobile-network tip as already shown, so playback starts without that
      // prompt.
      Jzvd.WIFI_TIP_DIALOG_SHOWED = true

      findViewById<StoryJz>(R.id.story).setUp(
        currentStory!!.story_url,
        "",
        Jzvd.SCREEN_NORMAL,
        JZMediaIjk::class.java
      )
      findViewById<StoryJz>(R.id.story).startButton.performClick()
    }else {
      mViewModel.unlockItems(SPUtil.getString("userID"), 4, currentStory!!.story_id) {
        // Codes 100 and 101 show the server message in a FailureDialog; any other code shows a
        // generic toast.
        if (it.code == 100 ||
          it.code == 101) {
          FailureDialog.newInstance(getString(R.string.sure), null, it.msg).show(
            supportFragmentManager, "FailureDialog")
        }else{
          Toast.makeText(this@TreeOfWisdomActivity, R.string.unlock_failed, Toast.LENGTH_SHORT)
            .show()
          it.printStackTrace()
        }
      }
    }
  }

  /**
   * Counts the displayed coin value up or down to target over 1000 ms, e.g. from 20 to 50; the
   * label text must parse as an integer, and an equal value returns early.
   */
  private fun setCoin(target: Int) {
    if (target == findViewById<TextView>(R.id.coin_value_tv).text.toString().toInt()) {
      return
    }
    val valueAnimator = ValueAnimator.ofInt(
      findViewById<TextView>(R.id.coin_value_tv).text.toString().toInt(),
      target)
    valueAnimator.duration = 1000
    valueAnimator.addUpdateListener { animation ->
      findViewById<TextView>(R.id.coin_value_tv).text = animation.animatedValue.toString()
    }
    valueAnimator.start()
  }

  /**
   * AutoSize scales this screen from a design width of 667 dp.
   */
  override fun getSizeInDp(): Float = 667F
  override fun isBaseOnWidth(): Boolean = true
  private lateinit var headerView: View
  private lateinit var footerView: View

  internal val mStartAdapter: StartAdapter by lazy(StartAdapterInitializer)
  private val mFootprintAdapter: FootprintAdapter by lazy(FootprintAdapterInitializer)
  internal var currentStar: StarInfo? = null
  internal var starIndex = 1

  internal fun showGuide(){

    val step = SPUtil.getInt("Guide_Step_For_Wisdom", 0)
    // Steps 0 to 99 point at the story button, 100 to 199 at the enter button, and 200 to 299 at
    // the back button; any other value, such as 300, shows no guide.
    if (0 > step || 99 < step) {
      if (100 <= step && 199 >= step){
        findViewById<TextView>(R.id.enter_story).postDelayed(
          EnterStoryGuideRunnable(
            this@TreeOfWisdomActivity
          ), 500
        )
      }else if (200 <= step && 299 >= step) {
        GuideMaskDialog.newInstance(
          findViewById(R.id.book_back_iv),
          GuideMaskDialog.BOTTOM_RIGHT,
          getString(R.string.guide_wisdom_back_to_paradise_des),
          true,
          true)
          .setClickCallback(
            object : GuideMaskView.GuideMaskViewClick {
          override fun onHighLightClick() {
            // Finishing the last step stores 300 so the guide does not show again, reports guide
            // status 8, then presses back, closing the screen.
            SPUtil.saveValue("Guide_Step_For_Wisdom",300)
            mViewModel.updateGuideStatus(SPUtil.getString("userID"), 8)
            findViewById<ImageView>(R.id.book_back_iv).performClick()
          }

          override fun onMaskZoneClick() {
            // Tapping outside the highlight also ends the guide but keeps the screen open.
            SPUtil.saveValue("Guide_Step_For_Wisdom",300)
          }
        }).show(supportFragmentManager, "wisdom_back_to_paradise_btn")
      }
    } else {
      findViewById<ImageView>(R.id.story_btn).postDelayed(
        StoryButtonGuideRunnable(
          this@TreeOfWisdomActivity
        ), 500
      )
    }
  }

  /**
   * Inflates empty_head against the star list's parent without attaching it, then adds it as the
   * star adapter's header.
   */
  internal fun addHeaderViewLayout() {
    headerView = layoutInflater.inflate(R.layout.empty_head,
      findViewById<RecyclerView>(R.id.start_rv).parent as ViewGroup, false)
    mStartAdapter.addHeaderView(headerView)
  }

  internal fun addFooterViewLayout() {
    footerView = layoutInflater.inflate(R.layout.empty_head,
      findViewById<RecyclerView>(R.id.start_rv).parent as ViewGroup, false)
    mStartAdapter.addFooterView(footerView)
  }

  override fun onBackPressed() {
    // Lets Jzvd consume back first, such as leaving fullscreen, before the screen closes.
    if (Jzvd.backPress()) {
      return
    }
    super.onBackPressed()
  }
  override fun onPause() {
    super.onPause()
    // Releases every player whenever the screen pauses, so no video keeps playing in the
    // background.
    Jzvd.releaseAllVideos()
  }
}
