/*
 * Drives the language screen under Robolectric and checks that tapping the English or the Chinese
 * row switches the login string in the screen's own resources and in the application context
 * alike.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import com.fenrarex.xrush.toothbrush.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectLanguageTest {

    @Test
    fun chineseAndEnglishApplyToTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        screen.click(R.id.english_ll)
        assertEquals("Log in", screen.getString(R.string.login))
        // Checking the application as well shows that the switch reaches beyond the activity's own
        // configuration.
        assertEquals("Log in", app.getString(R.string.login))
        screen.click(R.id.chinese_ll)
        assertEquals("登录", screen.getString(R.string.login))
        assertEquals("登录", app.getString(R.string.login))
    }
}
