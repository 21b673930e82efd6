/*
 * Drives the quest dialog opened from quest_iv on the paradise home: sharing a brushing card
 * through a fake WeChat, claiming the unlock quest's coins, and opening the quiz. Quest rows are
 * tapped by adapter position, on their bg view: 0 for the share card, 1 for the quiz and 2 for the
 * unlock quest. Coins are taken through collect, which checks the amount the ReceiveCoinDialog
 * offers before tapping receive. Backend user fields are read under the backend lock.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.installWeChat
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.start.weChatAnswersShare
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.click
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.coins
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.dialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.open
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.shows
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.tapItem
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.text
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    /**
     * This expects the coin dialog to offer exactly coins, taps receive, then calls runFor(600) so
     * the home's count can change.
     */
    private fun ParadiseActivity.collect(coins: Int) {
        val dialog = dialog("ReceiveCoinDialog")
        assertEquals(getString(R.string.coin) + " $coins", dialog.requireView().text(R.id.content))
        dialog.click(R.id.receive_btn)
        runFor(600)
    }

    @Test
    fun aSharedCardMarksTheQuestAndItsCoinsAreCollected() {
        val user = signIn { guides += 4; lastLogin = LocalDate.now() }
        // WeChat is installed before the home opens; weChatAnswersShare later completes the share
        // that wechat_share starts.
        installWeChat()
        val home = open()
        home.click(R.id.quest_iv)
        val quests = home.dialog("TaskDialog")
        runUntil { texts(quests.requireView()).contains("Share your brushing card") }
        quests.requireView().tapItem(R.id.rv, 0, R.id.bg)
        val share = home.dialog("ShareDialog")
        runUntil { share.requireView().findViewById<View>(R.id.image_layout)!!.isShown }
        val now = LocalDate.now()
        // The card shows today's two-digit day, and month_year_tv ends with the current year.
        assertEquals(now.format(DateTimeFormatter.ofPattern("dd")), share.requireView().text(R.id.day_tv))
        assertTrue(share.requireView().text(R.id.month_year_tv).endsWith(" ${now.year}"))
        share.click(R.id.wechat_share)
        weChatAnswersShare()
        // After the share, the first row offers receive_coin and the backend counts one completion
        // of task 1.
        runUntil { texts(quests.requireView()).contains(home.getString(R.string.receive_coin)) }
        assertEquals(1, synchronized(backend) { user.taskTimes[1] })

        // Tapping the same row again pays 5 coins, shown at home and stored as gold, and the row
        // then reads completed.
        quests.requireView().tapItem(R.id.rv, 0, R.id.bg)
        home.collect(5)
        runUntil { home.coins() == "5" }
        assertEquals(5, synchronized(backend) { user.gold })
        assertTrue(texts(quests.requireView()).contains(home.getString(R.string.completed)))
    }

    @Test
    fun theUnlockQuestPaysOnceSomethingIsUnlocked() {
        // The user starts with taskDay today, taskTimes[3] at 1 and unlockClaim set, so the row at
        // position 2 is claimable at once. Collecting its 10 coins clears unlockClaim.
        val user = signIn { guides += 4; lastLogin = LocalDate.now(); taskDay = LocalDate.now(); taskTimes[3] = 1; unlockClaim = true }
        val home = open()
        home.click(R.id.quest_iv)
        val quests = home.dialog("TaskDialog")
        runUntil { texts(quests.requireView()).contains(home.getString(R.string.receive_coin)) }
        quests.requireView().tapItem(R.id.rv, 2, R.id.bg)
        home.collect(10)
        runUntil { home.coins() == "10" }
        assertFalse(synchronized(backend) { user.unlockClaim })
    }

    @Test
    fun theQuizQuestOpensTheQuiz() {
        signIn { guides += 4; lastLogin = LocalDate.now() }
        val home = open()
        home.click(R.id.quest_iv)
        val quests = home.dialog("TaskDialog")
        runUntil { texts(quests.requireView()).contains("Answer quiz questions") }
        quests.requireView().tapItem(R.id.rv, 1, R.id.bg)
        runFor(100)
        val quiz = shadowOf(home).nextStartedActivity
        assertEquals(AnswerActivity::class.java.name, quiz.component!!.className)
        // Extras are read with 0 as the default, so a missing one fails. The quiz gets task_gold
        // 3, task_id 4 and task_kind 2, and the quest dialog closes.
        assertEquals(listOf(3, 4, 2), listOf("task_gold", "task_id", "task_kind").map { quiz.getIntExtra(it, 0) })
        assertFalse(home.shows("TaskDialog"))
    }
}
