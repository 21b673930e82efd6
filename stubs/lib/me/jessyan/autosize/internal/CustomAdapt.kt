// Stand-in for AndroidAutoSize (me.jessyan.autosize.internal), not served by Maven Central: the markers that
// pick a design size per screen or turn adaptation off; the inert stand-in reads neither.
package me.jessyan.autosize.internal

interface CustomAdapt {
    fun isBaseOnWidth(): Boolean

    fun getSizeInDp(): Float
}

interface CancelAdapt
