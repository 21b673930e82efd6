// Stand-in for JCore/JPush (cn.jpush.android.service), not served by Maven Central: the service the app's
// push service extends; it does nothing and cannot be bound.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
