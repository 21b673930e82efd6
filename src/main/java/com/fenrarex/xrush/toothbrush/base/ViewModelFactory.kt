/*
 * Builds each requested ViewModel by reflection through its no-argument constructor, so a class
 * without an accessible one fails in create.
 */
package com.fenrarex.xrush.toothbrush.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * @Description: ViewModel 实例工厂类
 *
 */
class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return modelClass.newInstance()
    }
}
