/*
 * Screen for changing the account's phone number. The flow is to request an SMS code, enter it,
 * and submit. Requesting a code starts a 60-second countdown that blocks repeat requests. It also
 * records the number the code was sent to and asks the view model to send the code. The view
 * model's reply is observed and stored in phoneCode. Submit checks the entered code and number
 * against these two stored values before calling modifyPhone. Success and failure are both shown
 * in a FailureDialog.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.FailureDialog
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode

class ModifyPhoneActivity : BaseVMAppCompatActivity<LoginViewMode>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_phone
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        // Opens a full-width help dialog that closes when its own layout is tapped.
        findViewById<TextView>(R.id.cant_get_verification_code_btn).setOnClickListener {
            notReceiveCodeDialog = AlertDialog.Builder(this).setContentView(R.layout.dialog_not_receive_code_layout)
                .setOnClickListener(R.id.not_receive_code_layout) {
                    notReceiveCodeDialog?.dismiss()
                }

                .fullWidth()
                .show()
        }

        findViewById<TextView>(R.id.get_code_tv).setOnClickListener {
            // While the countdown runs, taps on the button are ignored.
            if (isRunning) {
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.input_phone_number_et).text.toString().isEmpty()) {
                Toast.makeText(this, R.string.input_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Requesting a code needs at least 11 trimmed characters.
            if (findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim().length < 11) {
                Toast.makeText(this, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Counts down 60 s in 1 s steps and shows the remaining seconds as the button text,
            // then restores the label and unlocks the button.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    isRunning = true
                    findViewById<TextView>(R.id.get_code_tv).text = "${millisUntilFinished / 1000}S"
                }

                override fun onFinish() {
                    isRunning = false
                    findViewById<TextView>(R.id.get_code_tv).text = resources.getText(R.string.get_verification_code)
                }

            }
            countDownTimer.start()
            // Stored so that submit can reject a number that was changed after the code was
            // requested.
            codePhone = findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim()
            // The area code label is split on "+" and the part after it is joined to the number
            // with "|". For example, "+86" and "13800000000" become "86|13800000000".
            mViewModel.sendPhoneCode("${findViewById<TextView>(R.id.phone_area_code).text.toString().trim().split("+")[1]}|${findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim()}")
        }

        findViewById<Button>(R.id.submit_btn).setOnClickListener {

            if (findViewById<EditText>(R.id.input_phone_number_et).text.toString().isEmpty()) {
                Toast.makeText(this, R.string.input_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // At submit time the length threshold is 6 characters.
            if (findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim().length < 6) {
                Toast.makeText(this, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.input_code_et).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The entered code must equal the code the server returned, and the number must equal
            // the one it was sent to.
            if (findViewById<EditText>(R.id.input_code_et).text.toString() != phoneCode || findViewById<EditText>(R.id.input_phone_number_et).text.toString().trim() != codePhone) {
                Toast.makeText(this, R.string.verification_code_error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The lambda shows the error message from a failed request.
            mViewModel.modifyPhone(SPUtil.getString("userID"), codePhone){
                FailureDialog.newInstance(getString(R.string.sure),
                    null, it.msg)
                    .show(supportFragmentManager, "FailureDialog")
            }
        }
    }

    override fun initListener() {

    }

    override fun onDestroy() {
        // The timer only exists after a valid code request, so it is checked before being
        // cancelled. Cancelling stops ticks after the views are gone.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
        super.onDestroy()
    }

    override fun startObserve() {
        mViewModel.mPhoneCode.observe(this, Observer {
            phoneCode = it.code
        })

        // Any value emitted here is treated as success and shows the celebration dialog.
        mViewModel.mModifyPhone.observe(this, Observer {
            FailureDialog.newInstance(getString(R.string.sure),
                null, getString(R.string.success)
            , false, R.mipmap.dzl_celebrate)
                .show(supportFragmentManager, "FailureDialog")
        })
    }


    private var phoneCode = ""
    private var codePhone = ""   //验证码发往的手机号
    private var notReceiveCodeDialog: AlertDialog? = null
    private lateinit var countDownTimer: CountDownTimer
    private var isRunning = false

}
