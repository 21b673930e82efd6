/*
 * Confirms an exchange. When the view is set up, it asks the view model to run sureExchange with
 * the stored user ID and 0 as the second argument. It subscribes to mSureExchange with an observer
 * that takes no action.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import androidx.lifecycle.Observer

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.GrowValueExchangeViewMode

//确认兑换
class SureExchangeActivity :BaseVMAppCompatActivity<GrowValueExchangeViewMode>(){
    override fun getLayoutResId() = R.layout.activity_sure_exchange

    override fun initView() {
        mViewModel.sureExchange(SPUtil.getString("userID"),0)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mSureExchange.observe(this, Observer {

        })
    }

    override fun initData() {

    }

    override fun initListener() {

    }

}
