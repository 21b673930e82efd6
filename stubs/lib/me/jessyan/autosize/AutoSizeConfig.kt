// Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by Maven Central: the settings are kept,
// but screen density is left as the system sets it (the stand-in is inert).
package me.jessyan.autosize

class AutoSizeConfig private constructor() {
    var isExcludeFontScale = false
    var isCustomFragment = false

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
