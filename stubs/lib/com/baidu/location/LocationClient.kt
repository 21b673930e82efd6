// Stand-in for Baidu Location (com.baidu.location), not served by Maven Central: location is an outside
// service, so start() reports LocationClient.mockLocation (set by a run) to the listeners on the main Looper,
// or nothing when it is null; stop() ends the reports.
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class LocationClientOption {
    var coorType = "gcj02"
    var isNeedAddress = false
        private set

    fun setIsNeedAddress(need: Boolean) {
        isNeedAddress = need
    }
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

class LocationClient(context: Context) {
    var locOption = LocationClientOption()
    private val listeners = ArrayList<BDAbstractLocationListener>()
    var isStarted = false
        private set

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        if (isStarted) return
        isStarted = true
        val location = mockLocation ?: return
        Handler(Looper.getMainLooper()).post { if (isStarted) listeners.forEach { it.onReceiveLocation(location) } }
    }

    fun stop() {
        isStarted = false
    }

    companion object {
        @JvmField
        var mockLocation: BDLocation? = null
    }
}
