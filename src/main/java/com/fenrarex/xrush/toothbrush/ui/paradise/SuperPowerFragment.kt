/*
 * Shows the user's super powers in a list, lets them unlock a locked one, pick one, and make it
 * the one in use. fetchData starts the load, and the mSuperpower observer fills the list, records
 * the current power id and saves that power's video URL under "superpowerUrl". Item clicks only
 * move the selection and, for locked items, ask the view model to unlock. The change button then
 * switches the power in use. Both paths change the adapter's item objects in place and redraw with
 * notifyDataSetChanged.
 */
package com.fenrarex.xrush.toothbrush.ui.paradise

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.adapter.SuperPowerAdapter
import com.fenrarex.xrush.toothbrush.base.BaseLazyVMFragment
import com.fenrarex.xrush.toothbrush.bean.SuperPowerInfo
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.ParadiseViewMode
import com.fenrarex.xrush.toothbrush.widget.MediaPlayerUtil
import kotlinx.android.synthetic.main.fragment_super_power.*
import org.jetbrains.anko.toast

class SuperPowerFragment: BaseLazyVMFragment<ParadiseViewMode>() {
    private val superPowerAdapter: SuperPowerAdapter by lazy {SuperPowerAdapter()}
    /**
     * The item last clicked or made current. It stays null until a click, or until a loaded list
     * contains the current power id.
     */
    var selectedSP: SuperPowerInfo? = null
    /**
     * Id of the power in use, -1 until the first mSuperpower result arrives. It is compared with
     * selectedSP so the power already in use is not sent again.
     */
    private var currentSPId = -1
    override fun getLayoutResId(): Int {
        return R.layout.fragment_super_power
    }

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = superPowerAdapter
        superPowerAdapter.setOnItemClickListener { adapter, _, position ->
            if (!superPowerAdapter.data[position].unlocked_status) {
                // A locked item triggers an unlock request with item type 2. Success is reported
                // through the mUnlockItem observer, while this lambda works with the code and
                // message of the object it is given.
                mViewModel.unlockItems(SPUtil.getString("userID"), 2, superPowerAdapter.data[position].powers_id) {
                    when (it.code) {
                        // These three codes get a dialog that shows the returned message. Any
                        // other code gets a short toast and a stack trace.
                        100, 101, 1001 -> {
                            FailureDialog.newInstance(getString(R.string.sure), null, it.msg)
                                .show(parentFragmentManager, "FailureDialog")
                        }
                        else -> {
                            Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                            it.printStackTrace()
                        }
                    }
                }
            }
            // This runs whether or not the item is unlocked, so a locked item can still become
            // selectedSP. Matching by powers_id leaves only the matching items selected.
            superPowerAdapter.data.forEach {
                if (it.powers_id == superPowerAdapter.data[position].powers_id) {
                    it.selected = true
                    selectedSP = it
                } else {
                    it.selected = false
                }
            }
            adapter.notifyDataSetChanged()
        }

        change_super_power_btn.setOnClickListener {
            if (selectedSP == null) {
                Toast.makeText(context, R.string.choose_sp_to_change, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // For example, pressing change while the current power is selected only shows a toast
            // and sends nothing.
            if (selectedSP!!.powers_id == currentSPId) {
                Toast.makeText(context, R.string.sp_be_using, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            mViewModel.changePowers(SPUtil.getString("userID"), selectedSP!!.powers_id)
            // Local state is updated right after the request is sent, without waiting for a
            // response. The chosen item gets selected and using, every other item loses both
            // flags, and the chosen item's video URL is saved.
            superPowerAdapter.data.forEach {
                if (it.powers_id == selectedSP!!.powers_id) {
                    it.selected = true
                    it.using = true
                    selectedSP = it
                    currentSPId = it.powers_id
                    SPUtil.saveValue("superpowerUrl", selectedSP!!.powers_video_url)
                } else {
                    it.selected = false
                    it.using = false
                }
            }
            superPowerAdapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
    }

    override fun fetchData() {
        // The fetch reuses changePowers with a null id. The loading indicator stays visible until
        // requestSuccess or onError hides it.
        mViewModel.changePowers(SPUtil.getString("userID"), null)
        loading.visibility = View.VISIBLE
    }

    override fun requestSuccess(requestSuccess: Boolean) {
        super.requestSuccess(requestSuccess)
        loading.visibility = View.GONE
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.let { it.toast(R.string.request_failed_try_again) }
        loading.visibility = View.GONE
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mSuperpower.observe(this, Observer {
            currentSPId = it.currentSuperpowers
            // Only the item whose id matches currentSuperpowers is flagged here; the other items
            // keep the flags they arrived with.
            it.superPowerInfo.forEach { info ->
                if (info.powers_id == currentSPId) {
                    info.selected = true
                    info.using = true
                    selectedSP = info
                    SPUtil.saveValue("superpowerUrl", selectedSP!!.powers_video_url)
                }
            }
            // This list becomes the adapter data that later clicks and the unlock observer change
            // in place.
            superPowerAdapter.setNewData(it.superPowerInfo)
            superPowerAdapter.notifyDataSetChanged()
        })
        mViewModel.mUnlockItem.observe(this, Observer {
            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show()
            superPowerAdapter.data.forEach { info ->
                if (it.superPower?.let { sp -> info.powers_id == sp.powers_id } == true) {
                    info.unlocked_status = true
                }
            }
            context?.let { context ->
                MediaPlayerUtil.getInstance()?.playMP3(context, "unlock_success.mp3", null)
            }
            superPowerAdapter.notifyDataSetChanged()
            // Posts "refreshParadise" on the bus after every successful unlock.
            Bus.post("refreshParadise", true)
        })
    }

    companion object {
        fun newInstance(args: Bundle? = null): SuperPowerFragment {
            val superPowerFragment = SuperPowerFragment()
            superPowerFragment.arguments = args
            return superPowerFragment
        }
    }
}
