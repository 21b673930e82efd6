// Stand-in for JAnalytics (cn.jiguang.analytics.android.api), not served by Maven Central: analytics is an
// outside service, so the events are only recorded in JAnalyticsInterface.events; nothing is sent anywhere.
package cn.jiguang.analytics.android.api

import android.content.Context

class CountEvent(val eventId: String)

object JAnalyticsInterface {
    val events = mutableListOf<CountEvent>()

    fun onEvent(context: Context?, event: CountEvent) {
        events.add(event)
    }
}
