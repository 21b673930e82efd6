// Stand-in for JPush (cn.jpush.android.api), not served by Maven Central: push is an outside service, so this
// only records what the app asks for (init, stopped flag, alias); nothing is sent anywhere.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    var initialized = false
    var stopped = false
    var alias: String? = null
    var aliasSequence = 0

    fun init(context: Context) {
        initialized = true
    }

    fun isPushStopped(context: Context) = stopped

    fun resumePush(context: Context) {
        stopped = false
    }

    fun stopPush(context: Context) {
        stopped = true
    }

    /**
     * Stored at once with no result callback, unlike JPush.
     */
    fun setAlias(context: Context, sequence: Int, alias: String) {
        aliasSequence = sequence
        this.alias = alias
    }
}
