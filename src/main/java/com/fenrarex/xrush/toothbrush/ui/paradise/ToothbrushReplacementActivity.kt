/*
 * Lets the user say how long the current toothbrush has been used and sends that to the server.
 * Each radio choice maps to a day count kept in days, and the stored "hasused" value pre-checks a
 * choice when the screen opens. Pressing sure sends days through toothHasUsed. Only when
 * mToothHasUsed emits is days saved locally and the screen closed.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.RadioGroup
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.DataViewMode
import kotlinx.android.synthetic.main.activity_toothbrush_replacement.*
import org.jetbrains.anko.toast

class ToothbrushReplacementActivity: BaseVMAppCompatActivity<DataViewMode>(), RadioGroup.OnCheckedChangeListener {
    /**
     * Day count sent on confirm; 0 stands for a new toothbrush.
     */
    private var days = 0
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any choice both highlights and enables the confirm button.
        sure.isSelected = true
        sure.isEnabled = true
        when(checkedId) {
            R.id.new_toothbrush -> {
                days = 0
            }
            R.id.two_weeks -> {
                days = 14
            }
            R.id.a_month -> {
                days = 30
            }
            R.id.two_months -> {
                days = 60
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_toothbrush_replacement
    }

    override fun initView() {
        toothbrush_replacement_rg.setOnCheckedChangeListener(this)
        // The listener is set before the stored choice is restored, so setting isChecked below
        // also runs onCheckedChanged, which restores days and enables sure. With the default of
        // -1, or any other unlisted value, nothing is checked.
        val hasUsed = SPUtil.getInt("hasused", -1)
        when(hasUsed) {
            0 -> new_toothbrush.isChecked = true
            14 -> two_weeks.isChecked = true
            30 -> a_month.isChecked = true
            60 -> two_months.isChecked = true
        }
    }

    override fun onResume() {
        super.onResume()
        sure.isSelected = false
    }

    override fun initData() {
    }

    override fun initListener() {
        back.setOnClickListener {
            finish()
        }
        sure.setOnClickListener {
            mViewModel.toothHasUsed(SPUtil.getString("userID"), days)
        }
    }

    override fun onError(e: RequestException) {
        super.onError(e)
        toast(R.string.failed)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mToothHasUsed.observe(this, Observer {
            toast(R.string.success)
            // The value is saved only after success, so the next time the screen opens it
            // pre-checks the value the server accepted.
            SPUtil.saveValue("hasused", days)
            finish()
        })
    }
}
