/*
 * Scans with EasyBLE and lists devices that the system has not connected and whose name contains
 * "Xr". The activity registers as scan listener in initData, and in onDestroy it unregisters and
 * stops the scan. Tapping a row saves the address as "bleMac", connects to it and closes the
 * screen.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.callback.ScanListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import kotlinx.android.synthetic.main.activity_search_ble.*

/**
 * 搜索并绑定牙刷
 */
class SearchBleActivity : BaseActivity(), ScanListener {

    private val mAdapter = object : BaseQuickAdapter<Device, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(helper: BaseViewHolder, item: Device) {
            // Each row shows the device name and address, separated by two spaces.
            helper.setText(android.R.id.text1, item.name + "  " + item.address)
        }
    }

    override fun getLayoutResId() = R.layout.activity_search_ble

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
    }

    override fun initData() {
        // The listener is added before the scan starts, so early results reach it.
        EasyBLE.getInstance().addScanListener(this)
        EasyBLE.getInstance().startScan()
    }

    override fun initListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            SPUtil.saveValue("bleMac", mAdapter.data[position].address)
            // Connects to the address just saved, using a default ConnectionConfiguration.
            EasyBLE.getInstance().connect(SPUtil.getString("bleMac"), ConnectionConfiguration())
            finish()
        }
    }

    override fun onScanStart() {
    }

    override fun onScanStop() {
        // The not-found hint appears only if no device was listed by the time the scan stops.
        if (mAdapter.data.isEmpty()) search_tip_tv.setText(R.string.no_toothbrush_found)
    }

    override fun onScanResult(device: Device, isConnectedBySys: Boolean) {
        // The "Xr" check is case-sensitive.
        if (!isConnectedBySys && device.name.contains("Xr")) mAdapter.addData(listOf(device))
    }

    override fun onScanError(errorCode: Int, errorMsg: String) {
        search_tip_tv.setText(
            when (errorCode) {
                // Code 0 shows the location-permission hint and code 1 the location-service hint;
                // any other code shows a generic failure.
                0 -> R.string.lack_of_location_permissions
                1 -> R.string.turn_on_location_service
                else -> R.string.search_failed
            }
        )
    }

    override fun onDestroy() {
        EasyBLE.getInstance().removeScanListener(this)
        EasyBLE.getInstance().stopScanQuietly()
        super.onDestroy()
    }
}
