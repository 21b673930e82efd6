/*
 * Drives the achievement dialog of the paradise home. It covers the rank page, driven by the
 * backend's monthly gold, and the check-in page with its calendar and medals. ParadiseHome helpers
 * open the home, click views, find dialogs by tag and pick pages, and each test seeds its
 * signed-in user before the home opens. Expected ranks are recomputed from all backend users, so
 * the checks hold whatever other users are seeded.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.RankAdapter
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.installWeChat
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.start.weChatAnswersShare
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.click
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.dialog
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.open
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.page
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.shows
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.tapItem
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseHome.text
import com.fenrarex.xrush.toothbrush.widget.CheckInItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.YearMonth
import java.util.Base64
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AchievementTest {
    /**
     * Nicknames are stored Base64-encoded; this turns one back into text for comparison.
     */
    private fun name(base64: String) = String(Base64.getDecoder().decode(base64))

    @Test
    fun rankShowsTheTopThreeAndMyRankWithTheirNames() {
        val me = signIn {
            guides += 4; lastLogin = LocalDate.now()
            nick = Base64.getEncoder().encodeToString("Mia".toByteArray()); monthGold[YearMonth.now().toString()] = 100
        }
        val home = open()
        home.click(R.id.achievement_btn)
        val rank = home.dialog("AchievementDialog").page<RankFragment>()
        runUntil { rank.requireView().findViewById<View>(R.id.total_layout)!!.isShown }
        val month = YearMonth.now().toString()
        // Orders users by this month's gold, highest first, with a missing month counted as 0 and
        // ties broken by ascending numeric id. The page is expected to use the same order.
        val all = synchronized(backend) { backend.users.values.sortedWith(compareBy({ -(it.monthGold[month] ?: 0) }, { it.id.toLong() })) }
        val top = all.take(3).map { name(it.nick) + " " + (it.monthGold[month] ?: 0) }
        val v = rank.requireView()
        assertEquals(top, listOf(R.id.first_name_tv to R.id.first_score_tv, R.id.second_name_tv to R.id.second_score_tv,
            R.id.third_name_tv to R.id.third_score_tv).map { v.text(it.first) + " " + v.text(it.second) })
        // My row shows my decoded name, my gold and my 1-based place in that order.
        assertEquals(listOf("Mia", "100", "${all.indexOf(me) + 1}"), listOf(v.text(R.id.mine_rank_name), v.text(R.id.coin_value_tv), v.text(R.id.mine_rank_tv)))

        // loaded again (as when the screen is built anew): the list under the first three still starts at the fourth
        synchronized(backend) { me.monthGold[month] = 101 }
        rank.fetchData()
        runUntil { v.text(R.id.coin_value_tv) == "101" }
        runFor(200)
        // The list under the top three runs from rank 4 up to at most 20. With 25 users it holds
        // ranks 4 to 20; with 3 users the range 4..3 is empty.
        assertEquals((4..minOf(all.size, 20)).toList(), (v.findViewById<RecyclerView>(R.id.rv)!!.adapter as RankAdapter).data.map { it.rank })
    }

    @Test
    fun aRankOfOneShowsTheFirstPlaceAlone() {
        val me = signIn { guides += 4; lastLogin = LocalDate.now(); nick = Base64.getEncoder().encodeToString("Mia".toByteArray()) }
        val others = synchronized(backend) { backend.users.values.filter { it !== me }.onEach { backend.users.remove(it.id) } }
        try {
            val home = open()
            home.click(R.id.achievement_btn)
            val rank = home.dialog("AchievementDialog").page<RankFragment>()
            runUntil { rank.requireView().findViewById<View>(R.id.total_layout)!!.isShown }
            runFor(200)
            val v = rank.requireView()
            assertEquals("Mia", v.text(R.id.first_name_tv))
            // With a single user, the second name and third score are hidden and the list is
            // empty.
            assertFalse(v.findViewById<View>(R.id.second_name_tv)!!.isShown || v.findViewById<View>(R.id.third_score_layout)!!.isShown)
            assertEquals(0, v.findViewById<RecyclerView>(R.id.rv)!!.adapter!!.itemCount)
        } finally {
            synchronized(backend) { others.forEach { backend.users[it.id] = it } }
        }
    }

    @Test
    fun checkInCalendarMarksTodayAndAnEarnedMedalIsSharedToWeChat() {
        signIn { guides += 4; lastLogin = LocalDate.now(); punches[LocalDate.now()] = booleanArrayOf(true, false) }
        installWeChat()
        val home = open()
        home.click(R.id.achievement_btn)
        val achievements = home.dialog("AchievementDialog")
        // The check-in page is the second page of the pager.
        achievements.requireView().findViewById<ViewPager>(R.id.rank_vp)!!.currentItem = 1
        val checkIn = achievements.page<CheckInFragment>().requireView()
        runUntil { checkIn.findViewById<RecyclerView>(R.id.medal_rv)!!.adapter?.itemCount ?: 0 > 0 }
        runFor(100)
        assertEquals(YearMonth.now().toString(), checkIn.text(R.id.data))
        // Calendar cells begin with blanks for the weekdays before the 1st. If the 1st is a
        // Wednesday, DAY_OF_WEEK is 4 and first is 3, so day 10 sits at position 3 + 10 - 1 = 12.
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1
        val today = checkIn.findViewById<RecyclerView>(R.id.check_in_rv)!!
            .findViewHolderForAdapterPosition(first + LocalDate.now().dayOfMonth - 1)!!.itemView
        assertEquals("${LocalDate.now().dayOfMonth}", today.text(R.id.data))
        // Reads a private field of today's CheckInItemView by reflection.
        fun state(name: String) = CheckInItemView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(today.findViewById(R.id.civ))
        assertEquals(96 to true, state("state") to state("today")) // brushed and checked in this morning

        checkIn.tapItem(R.id.medal_rv, 2) // "One week", not earned
        runFor(200)
        // An unearned medal opens no dialog, even after waiting.
        assertFalse(home.shows("medalDialog"))
        checkIn.tapItem(R.id.medal_rv, 1) // "First check-in", earned today
        val medal = home.dialog("medalDialog")
        assertEquals("First check-in", medal.requireView().text(R.id.medal_title))
        // Sharing to WeChat records the analytics event id the test expects and passes a share to
        // WeChat.
        medal.click(R.id.media_wx)
        assertEquals("114", JAnalyticsInterface.events.last().eventId)
        assertTrue(weChatAnswersShare() != null)
    }
}
