/*
 * Lists area codes from the bundled area_codes.json. On a tap it returns that row's areaCode under
 * "phoneCode" with RESULT_OK.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.PhoneAreaCodeAdapter
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.bean.CityCodeModel
import kotlinx.android.synthetic.main.activity_phone_area_code.*

/**
 * 选择手机区号, 以 "phoneCode" 返回
 */
class PhoneAreaCodeActivity : BaseActivity() {

    private val mAdapter = PhoneAreaCodeAdapter()

    override fun getLayoutResId() = R.layout.activity_phone_area_code

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
    }

    override fun initData() {
        // The JSON array is parsed once when the screen starts; an absent or malformed file throws
        // from onCreate.
        mAdapter.setNewData(assets.open("area_codes.json").reader().use { Gson().fromJson(it, Array<CityCodeModel>::class.java) }.toList())
    }

    override fun initListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            setResult(RESULT_OK, Intent().putExtra("phoneCode", mAdapter.data[position].areaCode))
            finish()
        }
    }
}
