/*
 * Reacts to each unlock result in three steps. It posts a refreshParadise event so other screens
 * refresh, then reloads this activity's data. If the result carries a new story, it also shows a
 * success dialog with that story's name.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.xrush.toothbrush.bean.UnlockItemEntity
import com.fenrarex.xrush.toothbrush.ui.dialog.NoLeakDialogFragment
import com.fenrarex.xrush.toothbrush.ui.dialog.UnlockSuccessDialog

internal class UnlockItemObserver(
    private val activity: TreeOfWisdomActivity
) : Observer<UnlockItemEntity> {
    override fun onChanged(t: UnlockItemEntity) {
        LiveEventBus.get("refreshParadise", Boolean::class.javaObjectType).post(true)
        //刷新数据
        activity.initData()
        t.newStory?.run {
            UnlockSuccessDialog.newInstance(this.storyName)
                .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                    // Every callback case from the dialog leads to showGuide; neither case nor any
                    // is checked.
                    override fun callback(case: Int, any: Any?) {
                        //提示
                        activity.showGuide()
                    }
                })
                .show(activity.supportFragmentManager, "UnlockSuccessDialog")
        }
    }
}
