/*
 * Base for dialogs that need a ViewModel. The ViewModel class is read by reflection from the
 * subclass's generic type argument and scoped to this fragment. Shared error, loading and success
 * streams are then observed for the lifetime of the view.
 */
package com.fenrarex.xrush.toothbrush.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fenrarex.xrush.toothbrush.base.BaseViewModel
import java.lang.reflect.ParameterizedType

abstract class BaseVMDialogFragment<VM : BaseViewModel> : BaseDialogFragment() {

    protected lateinit var mViewModel: VM


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel must exist before startObserve runs, because observing reads mViewModel.
        createViewModel()
        startObserve()
    }

    /**
     * 监听数据
     */
    open fun startObserve() {
        mViewModel.mException.observe(viewLifecycleOwner, Observer {
            onError()
        })
        mViewModel.mLoading.observe(viewLifecycleOwner, Observer {})
        mViewModel.mRequestSuccess.observe(viewLifecycleOwner, Observer {})
    }

    open fun onError() {

    }


    private fun createViewModel() {
        // Subclasses must extend this class directly with a concrete type argument. Otherwise
        // genericSuperclass is not parameterized, mViewModel is never assigned, and startObserve
        // throws on access.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val types = type.actualTypeArguments

            val tempClass: Class<out BaseViewModel> =
                if (types[0] is Class<*>) types[0] as Class<out BaseViewModel> else BaseViewModel::class.java
            mViewModel =
                ViewModelProviders.of(this).get(tempClass) as VM
        }
    }
}
