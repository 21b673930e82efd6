/*
 * Handles the loaded answer data. When times is above zero, it shows the remaining count, stores
 * the question list and times on the activity, and calls randomRequest. Otherwise it shows the
 * out-of-answer tip, whose button finishes the activity.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.widget.TextView

import androidx.lifecycle.Observer

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.bean.AnswerEntity
import com.fenrarex.xrush.toothbrush.bean.Question
import com.fenrarex.xrush.toothbrush.ui.dialog.TipsDialog

class AnswerEntityObserver(private val activity: AnswerActivity) : Observer<AnswerEntity> {
    override fun onChanged(answerEntity: AnswerEntity?) {
        // The non-null assertion throws if the value is null, and the later cast needs question to
        // be a MutableList at runtime. For example, times 3 sets questionCount to 3, which
        // AnswerClickListener later checks.
        if (answerEntity!!.times > 0) {
            activity.findViewById<TextView>(R.id.count).text =
                activity.getString(R.string.can_answer_these_question) + answerEntity.times + activity.getString(
                    R.string.times
                ) + "~"
            activity.mAnswer = answerEntity.question as MutableList<Question>
            activity.questionCount = answerEntity.times
            activity.randomRequest()
        } else {
            val content = activity.getString(R.string.out_of_answer)
            TipsDialog.newInstance(content).setCallback(object : TipsDialog.OnTipsClick {
                override fun onTipsClick() {
                    activity.finish()
                }
            }).show(activity.supportFragmentManager, "TipsDialog")
        }
    }
}
