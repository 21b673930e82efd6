// Stand-in for Lighter (me.samlss.lighter.shape), not served by Maven Central: a rounded-rectangle highlight.
package me.samlss.lighter.shape

class RectShape(val xRadius: Float, val yRadius: Float, val blurRadius: Float)
