package com.fenrarex.xrush.toothbrush

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Between two tests, waits until the app's worker threads (OkHttp's calls, the coroutines' IO, Glide's loads) are
 * idle. A result they deliver after a test is posted to the main looper. Robolectric drops what is there when it sets
 * up the next test, but it runs what lands later in that set-up before the new ActivityThread is in place, and a
 * layout pass there throws (ActivityThread.currentApplication() finds none). The surefire configuration names this.
 */
class QuietBetweenTests : RunListener() {
    override fun testFinished(description: Description) {
        val end = System.currentTimeMillis() + 5000
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            val busy = Thread.getAllStackTraces().keys.any {
                (it.name.startsWith("OkHttp") || it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("glide-")) &&
                    (it.state == Thread.State.RUNNABLE || it.state == Thread.State.BLOCKED)
            }
            quiet = if (busy) 0 else quiet + 1
        }
    }
}
