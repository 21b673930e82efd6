/*
 * Fragment base that, once the view exists, creates its view model by reflection through
 * ViewModelFactory, adds the model as an observer of the fragment's lifecycle, and forwards its
 * exception, loading and success streams to overridable hooks. The observers are bound to
 * viewLifecycleOwner, so they stop with the view even while the fragment lives on.
 */
package com.fenrarex.xrush.toothbrush.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fenrarex.xrush.toothbrush.exception.RequestException
import java.lang.reflect.ParameterizedType

/**
 * viewModel 基类
 */
abstract class BaseVMFragment<VM: BaseViewModel> : BaseFragment() {

    protected lateinit var mViewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so initView and initData from BaseFragment execute
        // before mViewModel is assigned.
        createViewModel()
        lifecycle.addObserver(mViewModel)
        startObserve()
    }

    open fun startObserve() {
        mViewModel.mException.observe(
            viewLifecycleOwner,
            Observer {
                onError(it)
            }
        )
        mViewModel.mLoading.observe(
            viewLifecycleOwner,
            Observer {
                requestLoading(it)
            }
        )
        mViewModel.mRequestSuccess.observe(
            viewLifecycleOwner,
            Observer {
                requestSuccess(it)
            }
        )
    }

    open fun requestSuccess(requestSuccess: Boolean) {

    }

    open fun requestLoading(loading: Boolean) {

    }

    open fun onError(e: RequestException) {

    }

    override fun onDestroy() {
        // Added in onViewCreated and removed here, in the fragment's own onDestroy.
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    private fun createViewModel() {
        // 通过反射来创建viewModel
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val modelClass = type.actualTypeArguments[0] as? Class<*> ?: BaseViewModel::class.java
            mViewModel = ViewModelProvider(this, ViewModelFactory())[modelClass as Class<BaseViewModel>] as VM
        }

    }
}
