/*
 * Hands out the Repository, wired to the one shared NetworkRequest instance.
 */
package com.fenrarex.xrush.toothbrush.network

import com.fenrarex.xrush.toothbrush.repository.Repository

object InjectorUtil {

    fun getRepository(): Repository {
        return Repository.getInstance(NetworkRequest.getInstance())
    }

}
