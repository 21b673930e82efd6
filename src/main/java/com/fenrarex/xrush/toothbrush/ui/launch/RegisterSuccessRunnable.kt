/*
 * Runnable for BindPhoneActivity that dismisses its registeredDialog, then opens
 * PerfectInformationActivity in a new task, clearing the existing task.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

internal class RegisterSuccessRunnable(private val activity: BindPhoneActivity) : Runnable {
    override fun run() {
        activity.registeredDialog.dismiss()
        activity.startActivity(
            activity.intentFor<PerfectInformationActivity>()
                .newTask().clearTask()
        )
    }

}
