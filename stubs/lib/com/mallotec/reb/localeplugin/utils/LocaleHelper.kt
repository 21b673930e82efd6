// Stand-in for the ReB locale plugin (com.mallotec.reb.localeplugin.utils), not served by Maven Central:
// language(locale).apply(...) sets the default locale and the app's and activity's Configuration (Locale.ROOT as
// it is: the app's default resources), then calls the update listener, or recreates the activity if none is set.
package com.mallotec.reb.localeplugin.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

class ActivityHelper private constructor() {
    interface OnUpdateInterfaceListener {
        fun updateInterface(context: Context, intent: Intent?)
    }

    var listener: OnUpdateInterfaceListener? = null
        private set

    fun setOnUpdateInterfaceListener(listener: OnUpdateInterfaceListener?) {
        this.listener = listener
    }

    companion object {
        private val instance = ActivityHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

class LocaleHelper private constructor() {
    private var locale: Locale? = null

    fun language(locale: Locale): LocaleHelper {
        this.locale = locale
        return this
    }

    fun apply(activity: Activity, intent: Intent?, helper: ActivityHelper) {
        val locale = locale ?: return
        Locale.setDefault(locale)
        update(activity.applicationContext.resources, locale)
        update(activity.resources, locale)
        val listener = helper.listener
        if (listener != null) listener.updateInterface(activity, intent) else activity.recreate()
    }

    @Suppress("DEPRECATION")
    private fun update(resources: Resources, locale: Locale) {
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    companion object {
        private val instance = LocaleHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The plugin's per-activity language receiver; here it only forgets the activity's update listener. */
object BroadcastReceiverManager {
    fun unregisterBroadcastReceiver(activity: Activity) {
        val helper = ActivityHelper.getInstance()
        if (helper.listener === activity) helper.setOnUpdateInterfaceListener(null)
    }
}
