// Stand-in for Anko sdk27 listeners (org.jetbrains.anko.sdk27.listeners), not served by Maven Central.
package org.jetbrains.anko.sdk27.listeners

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }
