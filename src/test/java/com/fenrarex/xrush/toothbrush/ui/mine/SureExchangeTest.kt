/*
 * Checks that exchanging an item spends grow value through the SureExchange view model. One
 * exchange of item 1 succeeds and a second is refused for lack of value, so the exchanged count
 * stays at one.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import com.fenrarex.xrush.toothbrush.server.Brush
import com.fenrarex.xrush.toothbrush.signIn
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.start.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class SureExchangeTest {

    @Test
    fun sureExchangeSpendsGrowValue() {
        // three brushings with 100 % clean: 3 × (1 + 10) = 33 grow value
        val user = signIn { repeat(3) { brushes += Brush(LocalDateTime.now(), 120, 100, 25, 25, 25, 25, "", true) } }
        val vm = Robolectric.buildActivity(SureExchangeActivity::class.java).setup().get().mViewModel
        // on open the screen asks for item 0, which the backend doesn't have
        runUntil { vm.mException.value != null }
        assertEquals("No such item", vm.mException.value!!.msg)

        // Item 1 must cost more than half of the 33 earned and no more than 33. One exchange
        // succeeds and a second fails, so the price is above 16.5.
        vm.sureExchange(user.id, 1)
        runUntil { vm.mSureExchange.value != null }
        assertEquals(mapOf(1 to 1), synchronized(backend) { user.exchanged.toMap() })
        vm.sureExchange(user.id, 1)
        runUntil { vm.mException.value!!.msg.startsWith("Not enough") }
        assertEquals(mapOf(1 to 1), synchronized(backend) { user.exchanged.toMap() })
    }
}
