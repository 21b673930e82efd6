// Stand-in for Lighter (me.samlss.lighter.interfaces), not served by Maven Central: overlay shown/dismissed.
package me.samlss.lighter.interfaces

import me.samlss.lighter.Lighter

interface OnLighterListener {
    fun onShow(lighter: Lighter?)

    fun onDismiss()
}
