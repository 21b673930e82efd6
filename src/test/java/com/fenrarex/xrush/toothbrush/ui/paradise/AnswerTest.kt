/*
 * Plays the daily quiz screen as a child would, using the first kind-2 task from the backend.
 * Tests open AnswerActivity with the extras the task dialog passes. They answer the question on
 * screen, right or wrong, by working out the answer from the backend word list or from the picture
 * digits. They then check the result text, the tries left, the coins credited, the sound and the
 * bus message. Running out of tries ends in a tips dialog that closes the screen, and reopening
 * shows that dialog at once.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.server.User
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.recordSounds
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.TipsDialog
import com.fenrarex.xrush.toothbrush.uitl.Bus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnswerTest {

    /**
     * Read when the test instance is built; the tests take this task's id, gold and try count from
     * it.
     */
    private val quiz = synchronized(backend) { backend.tasks.first { it.kind == 2 } }

    /** The quiz as TaskDialog's "answer" opens it. */
    private fun openQuiz(): AnswerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AnswerActivity::class.java)
            .putExtra("task_gold", quiz.gold).putExtra("task_id", quiz.id).putExtra("task_kind", quiz.kind)
        return Robolectric.buildActivity(AnswerActivity::class.java, intent).setup().get()
    }

    private fun AnswerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The number a picture digit shows (small_3, big_12, ...). */
    private fun AnswerActivity.digit(id: Int) =
        resources.getResourceEntryName(shadowOf(findViewById<ImageView>(id).background).createdFromResId)
            .substringAfter('_').toInt()

    /** Answers the question on screen, as a child who knows (or not) the answer. */
    private fun AnswerActivity.answer(right: Boolean) {
        // A word question is answered by looking its word up in the backend. The option equal to
        // that word's right answer is chosen, or the one not equal to it for a wrong answer.
        val choice = if (findViewById<View>(R.id.text_answer_layout).isShown) {
            val word = synchronized(backend) { backend.words.first { it.word == text(R.id.answer_title) } }
            listOf(R.id.answer_1, R.id.answer_2).first { (text(it) == word.right) == right }
        } else {
            // For arithmetic, the symbol's resource name sets the sign. With 7 minus 3 the sum is
            // 7 + (-1) × 3 = 4, and the first box showing 4 is clicked, or the first box not
            // showing 4 for a wrong answer.
            val minus = resources.getResourceEntryName(
                shadowOf(findViewById<ImageView>(R.id.symbol_tv).background).createdFromResId) == "minus"
            val sum = digit(R.id.one_digital) + (if (minus) -1 else 1) * digit(R.id.two_digital)
            listOf(R.id.left_top_digital, R.id.right_top_digital, R.id.left_bottom_digital, R.id.right_bottom_digital)
                .first { (digit(it) == sum) == right }
        }
        findViewById<View>(choice).performClick()
    }

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun left(n: Int) = "Questions left today: $n times~"

    /**
     * Counts the tries this user has spent on the quiz, which is 0 before any answer.
     */
    private fun User.answered() = synchronized(backend) { taskTimes[quiz.id] ?: 0 }

    @Test
    fun aRightAnswerIsMarkedAndPaid() {
        val user = signIn()
        val sounds = recordSounds()
        val paid = mutableListOf<Any>()
        // Collects every value posted on the coin-refresh bus, so the payout to the home can be
        // checked.
        Bus.with<Any>("refreshParadiseCoinByPlus").observeForever { paid += it }
        val quizActivity = openQuiz()
        runUntil { quizActivity.text(R.id.count).isNotEmpty() }
        assertEquals(left(quiz.total), quizActivity.text(R.id.count))
        val gold = synchronized(backend) { user.gold }

        // The result text appears at once. The try count reaches the backend and the screen later,
        // hence the wait on both.
        quizActivity.answer(right = true)
        assertEquals("Correct! You got ${quiz.gold}Coins", quizActivity.text(R.id.result_tv))
        runUntil { user.answered() == 1 && quizActivity.text(R.id.count).contains("${quiz.total - 1}") }
        assertEquals(left(quiz.total - 1), quizActivity.text(R.id.count))

        assertEquals(str(R.string.receive), quizActivity.text(R.id.bt))
        // Receiving pays the coins. The button turns to Continue once the backend has credited
        // them.
        quizActivity.findViewById<View>(R.id.bt).performClick()
        runUntil { quizActivity.text(R.id.bt) == str(R.string.Continue) }
        assertEquals(gold + quiz.gold, synchronized(backend) { user.gold })
        assertEquals(str(R.string.success), ShadowToast.getTextOfLatestToast())
        // Waits so that the coin sound and the bus post have happened before they are checked.
        runFor(200)
        assertEquals(listOf("get_coin.mp3"), sounds)
        assertEquals(listOf<Any>(quiz.gold), paid)           // the home counts the coins up

        // Continue hides the result and shows the next question, in either the picture layout or
        // the word layout.
        quizActivity.findViewById<View>(R.id.bt).performClick()
        assertTrue(quizActivity.findViewById<View>(R.id.result_layout).visibility == View.GONE)
        assertTrue(quizActivity.findViewById<View>(R.id.answer_layout).isShown ||
            quizActivity.findViewById<View>(R.id.text_answer_layout).isShown)
    }

    @Test
    fun wrongAnswersAreMarkedUnpaidUntilNoTriesAreLeft() {
        val user = signIn()
        val quizActivity = openQuiz()
        runUntil { quizActivity.text(R.id.count).isNotEmpty() }
        val gold = synchronized(backend) { user.gold }
        // Each wrong answer spends one try and leaves Continue as the button. The count then shows
        // the total minus the tries spent.
        for (tries in 1..quiz.total) {
            quizActivity.answer(right = false)
            assertEquals(str(R.string.answer_wrong_keep_going), quizActivity.text(R.id.result_tv))
            runUntil { user.answered() == tries && quizActivity.text(R.id.count).contains("${quiz.total - tries}") }
            assertEquals(str(R.string.Continue), quizActivity.text(R.id.bt))
            quizActivity.findViewById<View>(R.id.bt).performClick()
        }
        // Wrong answers pay no gold.
        assertEquals(gold, synchronized(backend) { user.gold })
        runFor(100)
        // After the last try, a TipsDialog says the tries are used up, and confirming it finishes
        // the screen.
        val tips = quizActivity.supportFragmentManager.findFragmentByTag("TipsDialog") as TipsDialog
        assertEquals(str(R.string.out_of_answer), tips.requireView().findViewById<TextView>(R.id.content_tv).text.toString())
        tips.requireView().findViewById<Button>(R.id.confirm_btn).performClick()
        assertTrue(quizActivity.isFinishing)

        // the next time, the quiz says so at once
        val again = openQuiz()
        runUntil { again.supportFragmentManager.findFragmentByTag("TipsDialog") != null }
        runFor(100)
        (again.supportFragmentManager.findFragmentByTag("TipsDialog") as TipsDialog).requireView()
            .findViewById<Button>(R.id.cancel).performClick()
        assertTrue(again.isFinishing)
    }
}
