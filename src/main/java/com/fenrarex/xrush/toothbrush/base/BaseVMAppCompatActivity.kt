/*
 * Activity base that builds its view model by reflection through ViewModelFactory, registers the
 * model as a lifecycle observer in onCreate and unregisters it in onDestroy. The model's
 * exception, loading and success streams are forwarded, with this activity as owner, to empty
 * hooks that subclasses override.
 */
package com.fenrarex.xrush.toothbrush.base

import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fenrarex.xrush.toothbrush.exception.RequestException
import java.lang.reflect.ParameterizedType

/**
 * viewModel 的基类
 */
abstract class BaseVMAppCompatActivity<VM : BaseViewModel> : BaseActivity(), LifecycleObserver {

    lateinit var mViewModel: VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so whatever the superclass's onCreate does can already read
        // mViewModel.
        createViewModel()
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(mViewModel)
        startObserve()
    }

    open fun startObserve() {
        mViewModel.mException.observe(
            this,
            Observer {
                onError(it)
            }
        )
        mViewModel.mLoading.observe(
            this,
            Observer {
                requestLoading(it)
            }
        )
        mViewModel.mRequestSuccess.observe(
            this,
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
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    private fun createViewModel() {
        // 通过反射来创建viewModel
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // The first type argument of the direct generic superclass picks the model class; a
            // non-class argument falls back to BaseViewModel.
            val modelClass = type.actualTypeArguments[0] as? Class<*> ?: BaseViewModel::class.java
            mViewModel = ViewModelProvider(this, ViewModelFactory())[modelClass as Class<BaseViewModel>] as VM
        }

    }

}
