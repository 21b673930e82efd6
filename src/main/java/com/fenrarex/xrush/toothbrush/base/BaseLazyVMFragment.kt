/*
 * Lazy-loading fragment with a view model created by reflection: fetchData runs once, and only
 * after the view has been created and the fragment has been marked visible to the user, in
 * whichever order those two events arrive. After the view is created, the model's exception,
 * loading and success streams are forwarded to overridable hooks tied to the view lifecycle.
 */
package com.fenrarex.xrush.toothbrush.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fenrarex.xrush.toothbrush.exception.RequestException
import java.lang.reflect.ParameterizedType

/**
 * 懒加载 Fragment
 */
abstract class BaseLazyVMFragment<VM : BaseViewModel> : BaseFragment() {

    private var isViewInitiated: Boolean = false
    private var isVisibleToUser: Boolean = false
    private var isDataInitiated: Boolean = false

    lateinit var mViewModel: VM
        protected set

    abstract fun fetchData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before prepareFetchData and startObserve, which both may read mViewModel.
        createViewModel()
        isViewInitiated = true
        prepareFetchData()
        startObserve()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        prepareFetchData()
    }

    private fun prepareFetchData(): Boolean {
        return prepareFetchData(false)
    }

    private fun prepareFetchData(forceUpdate: Boolean): Boolean {
        // Example: a visibility hint of true before the view exists leaves isViewInitiated false,
        // so nothing runs; onViewCreated then sets it and fetches. Later hints skip the fetch
        // because isDataInitiated is true, unless forceUpdate is set.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData()
            isDataInitiated = true
            return true
        }
        return false
    }

    open fun startObserve() {
        // 异常在此处不做处理
        mViewModel.mException.observe(
            viewLifecycleOwner,
            Observer<RequestException> {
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

    open fun onError(e: Throwable) {

    }

    override fun onDestroy() {
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    private fun createViewModel() {
        // 通过反射来创建viewModel
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            // Takes the first type argument of the direct generic superclass; a non-class argument
            // falls back to BaseViewModel.
            val modelClass = type.actualTypeArguments[0] as? Class<*> ?: BaseViewModel::class.java
            mViewModel = ViewModelProviders.of(this)[modelClass as Class<BaseViewModel>] as VM
        }

    }

}
