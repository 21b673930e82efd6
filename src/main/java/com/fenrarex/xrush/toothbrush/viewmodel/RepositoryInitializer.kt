/*
 * Supplies the repository from InjectorUtil as a function object invoked with no arguments.
 */
package com.fenrarex.xrush.toothbrush.viewmodel

import com.fenrarex.xrush.toothbrush.network.InjectorUtil
import com.fenrarex.xrush.toothbrush.repository.Repository

internal object RepositoryInitializer : () -> Repository {
    override fun invoke(): Repository = InjectorUtil.getRepository()
}
