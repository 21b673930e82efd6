/*
 * Lets a user pick a toothbrush character and a language, then save both. initData sets up a
 * horizontal list and asks VideoSettingViewModel for this user's settings, keyed by the stored
 * "userID". The observer in startObserve fills the adapter, marks the item the server reports as
 * selected and loads its background. Two tabs switch between the language RadioGroup and the
 * toothbrush list. A list click updates peopleId and the radio listener updates languageId. The
 * save button sends both through toothVedioSave, and its result shows a success toast.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.ToothbrushAdapter
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.ToothbrushInfo
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.addClickDefault
import com.fenrarex.xrush.toothbrush.uitl.addClickScale
import com.fenrarex.xrush.toothbrush.viewmodel.VideoSettingViewModel

class BrushVideoSettingActivity : BaseVMAppCompatActivity<VideoSettingViewModel>(),
    RadioGroup.OnCheckedChangeListener {

    private val mToothbrushAdapter by lazy { ToothbrushAdapter() }

    /**
     * Language picked in the radio group: 0 for the chinese button and 1 for english. It stays 0
     * until a button is checked.
     */
    private var languageId = 0

    /**
     * Holds an adapter position, not a server id, and is overwritten once settings arrive.
     */
    var peopleId = 1

    override fun initData() {
        val toothBrush = findViewById<RecyclerView>(R.id.tooth_brush)
        toothBrush.apply {
            layoutManager = LinearLayoutManager(this@BrushVideoSettingActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = mToothbrushAdapter
        }
        mViewModel.toothVedio(SPUtil.getString("userID"))
    }

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        // Marks the character tab as the active one on start.
        addClickScale(findViewById(R.id.character))

    }

    override fun initListener() {
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(this)
        findViewById<FrameLayout>(R.id.character).setOnClickListener {
            addClickScale(findViewById(R.id.character))
            addClickDefault(findViewById(R.id.toothbrush))
            findViewById<RadioGroup>(R.id.rg).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.tooth_brush).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.toothbrush).setOnClickListener {
            addClickScale(findViewById(R.id.toothbrush))
            addClickDefault(findViewById(R.id.character))
            findViewById<RadioGroup>(R.id.rg).visibility = View.GONE
            findViewById<RecyclerView>(R.id.tooth_brush).visibility = View.VISIBLE
        }
        mToothbrushAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data
            // Only unlocked items can be chosen. Tapping a locked one just shows the locked toast
            // and leaves peopleId unchanged. notifyDataSetChanged redraws every row, so the old
            // highlight clears.
            if ((data[position] as ToothbrushInfo).isUnLock) {
                peopleId = position
                mToothbrushAdapter.setClickPosition(position)
                Glide.with(this)
                    .load((data[position] as ToothbrushInfo).background_img_url)
                    .into(findViewById<ImageView>(R.id.i))
                mToothbrushAdapter.notifyDataSetChanged()
            }else{
                Toast.makeText(this,R.string.locked, Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<ImageView>(R.id.save_setting).setOnClickListener {
            mViewModel.toothVedioSave(SPUtil.getString("userID"), peopleId, languageId)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mToothVedio.observe(this, Observer {
            // addData appends, so each new emission adds items after those already listed. Server
            // ids start at 1 and positions at 0, so toothbrush_id 3 selects position 2. Because
            // selected[0] is read, the response must hold at least one selected entry.
            mToothbrushAdapter.addData(it.toothbrushInfo)
            mToothbrushAdapter.setClickPosition(it.selected[0].toothbrush_id - 1)
            peopleId = it.selected[0].toothbrush_id - 1
            Glide.with(this)
                .load(it.background_img_url)
                .into(findViewById<ImageView>(R.id.i))
        })
        mViewModel.mToothVedioSave.observe(this, Observer {
            Toast.makeText(this,R.string.success, Toast.LENGTH_SHORT).show()
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_course
    }

    /**
     * Any checkedId other than the two buttons leaves languageId as it was.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.chinese -> {
                languageId = 0
            }
            R.id.english -> {
                languageId = 1
            }
        }
    }
}
