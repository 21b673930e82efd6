/*
 * Keeps one lazily created instance bound to whichever NetworkRequest the first getInstance call
 * supplies, and ignores the arguments of later calls.
 */
package com.fenrarex.xrush.toothbrush.repository

import com.fenrarex.xrush.toothbrush.network.NetworkRequest

class MineRepository(private val request: NetworkRequest) {

    companion object {

        @Volatile
        private var instance: MineRepository? = null

        fun getInstance(netWork: NetworkRequest) =
            instance ?: synchronized(this) {
                instance ?: MineRepository(netWork).also { instance = it }
            }

    }
}
