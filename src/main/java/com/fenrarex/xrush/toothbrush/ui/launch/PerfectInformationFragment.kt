/*
 * One page of the baby-profile flow; its position argument picks the visible input and what the
 * buttons do. Each page writes its answer into the shared info map and sends position + 1 on the
 * Bus "next" channel. The uploading page sends info and an avatar part through LoginViewMode, and
 * the mUploadBabyInfo result saves the launch flags and opens ParadiseActivity.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMFragment
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.Bus
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode
import kotlinx.android.synthetic.main.fragment_perfect_information.*
import okhttp3.MultipartBody

/**
 * 完善宝宝信息的一步: 0 昵称头像, 1 性别, 2 生日, 3 惯用手, 4 三个月换牙刷, 5 每天刷两次(上传)
 */
class PerfectInformationFragment : BaseVMFragment<LoginViewMode>() {

    lateinit var cameraDialog: AlertDialog

    /**
     * requireArguments throws if the fragment was not built through newInstance.
     */
    private val position by lazy { requireArguments().getInt("position") }

    companion object {
        // 各步的答案, 最后一步一起上传
        private val info = HashMap<String, Any>()

        fun newInstance(position: Int) = PerfectInformationFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_perfect_information

    override fun initView() {
        name_layout.isVisible = position == 0
        birthday_dp.isVisible = position == 2
        choose_layout.isVisible = position == 1 || position == 3
        // The Continue button shows whenever the two-choice layout is hidden, that is on every
        // position except 1 and 3.
        next_tv.isVisible = !choose_layout.isVisible
        civ.setOnClickListener(HeadImageClickListener(this))
        choose_one_tv.setText(if (position == 1) R.string.baby_boy else R.string.left_hand)
        choose_two_tv.setText(if (position == 1) R.string.baby_girl else R.string.right_hand)
        next_tv.setText(R.string.Continue)
        val key = if (position == 1) "sex" else "hand"
        // The first option stores 0 and the second stores 1, under "sex" on position 1 and under
        // "hand" otherwise.
        choose_one_tv.setOnClickListener { next(key, 0) }
        choose_two_tv.setOnClickListener { next(key, 1) }
        next_tv.setOnClickListener(when (position) {
            0 -> View.OnClickListener {
                // A blank name is ignored without any feedback.
                if (name_et.text.isNotBlank())
                    // Base64.DEFAULT appends a line break to the encoded text.
                    next("nick_name", Base64.encodeToString(name_et.text.toString().toByteArray(), Base64.DEFAULT))
            }
            // DatePicker months are zero-based, so month 0 is stored as 01 and month 11 as 12; the
            // day is dropped.
            2 -> View.OnClickListener { next("birthday", "%d-%02d".format(birthday_dp.year, birthday_dp.month + 1)) }
            4 -> ReplaceToothbrushNextClickListener
            else -> View.OnClickListener {
                info["user_id"] = SPUtil.getString("userID")
                val img = SPUtil.getString("cameraUrl")
                mViewModel.uploadBabyInfo(
                    info,
                    if (img.isEmpty()) MultipartBody.Part.createFormData("", "")
                    else BaseTool.filesToMultipartBodyParts(requireContext(), img)
                )
            }
        })
    }

    override fun initData() {
    }

    private fun next(key: String, value: Any) {
        info[key] = value
        Bus.sendData("next", position + 1)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mUploadBabyInfo.observe(viewLifecycleOwner, Observer {
            // Both flags are saved before leaving, and the host activity is finished so that Back
            // does not return to the form.
            SPUtil.saveValue("launch", true)
            SPUtil.saveValue("Guide", true)
            startActivity(Intent(context, ParadiseActivity::class.java))
            activity?.finish()
        })
    }

    override fun onError(e: RequestException) {
        Toast.makeText(context, R.string.request_failed_try_again, Toast.LENGTH_SHORT).show()
    }
}
