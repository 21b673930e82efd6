/*
 * Binds a phone number to an account after a third-party or other login. The user picks an area
 * code on PhoneAreaCodeActivity, requests a code once the number has 11 characters, then submits.
 * A code request starts a 60-second countdown on the button and sends "areaCode|number" through
 * the view model. The code delivered by mPhoneCode is kept in phoneCode and checked here against
 * the typed code and the number it was sent to. Only then is registerType called with a map built
 * from the saved login type; its result goes to BindPhoneRegisterObserver.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class BindPhoneActivity : BaseVMAppCompatActivity<LoginViewMode>(){

    /**
     * Reused on every submit and cleared first, so a key from an earlier attempt, such as a
     * different id key, cannot linger.
     */
    private var infoMap = HashMap<String, Any>()

    /**
     * Filled only by the mPhoneCode observer; while empty, no non-empty typed code can match it.
     */
    private var phoneCode = ""
    private var codePhone = ""   //验证码发往的手机号

    /**
     * 注册成功提示对话框
     */
    lateinit var registeredDialog: AlertDialog

    /**
     * 没有收到验证码提示对话框
     */
    lateinit var notReceiveCodeDialog: AlertDialog

    /**
     * Assigned only on the first code request, so onDestroy checks isInitialized and submit
     * cancels it only when isRunning is true.
     */
    lateinit var countDownTimer: CountDownTimer;

    /**
     * Set true on every tick and false on finish; submit reads it to decide whether to cancel the
     * countdown.
     */
    var isRunning = false

    override fun initData() {

    }

    override fun initView() {
        initViewStatus()
    }

    override fun initListener() {
        not_receive_code.setOnClickListener {
            notReceiveCodeDialog = AlertDialog.Builder(this@BindPhoneActivity)
                .setContentView(R.layout.dialog_not_receive_code_layout)
                .setOnClickListener(R.id.not_receive_code_layout, View.OnClickListener {
                    notReceiveCodeDialog.dismiss()
                })
                .fullWidth()
                .show()

        }
        phone_area_code.setOnClickListener {
            // Request code 2000 is matched in onActivityResult to read the chosen area code.
            startActivityForResult<PhoneAreaCodeActivity>(2000)
        }
    }

    /**
     * 初始化控件风格
     */
    private fun initViewStatus() {
        back.setOnClickListener {
            finish()
        }
        input_phone_code_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Next is highlighted only when the code is exactly 6 characters and the number
                // field is non-empty; any other length clears it.
                if (s != null && s.length == 6) {
                    name_next_ib.isSelected =
                        input_phone_number_et.text.toString().length > 0 && input_phone_code_et.text.toString().length > 0
                } else {
                    name_next_ib.isSelected = false
                }

            }
        })

        input_phone_number_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reaching 11 characters enables the code button and installs its click listener
                // again, replacing the previous one; other lengths only deselect the buttons.
                if (s != null && s.length == 11) {
                    name_next_ib.isSelected =
                        input_phone_number_et.text.toString().length > 0 && input_phone_code_et.text.toString().length > 0

                    get_phone_code_tv.isSelected = true
                    with(get_phone_code_tv) {
                        isEnabled = true
                        setOnClickListener {
                            if (BaseTool.checkPhoneNumber(input_phone_number_et.text.toString().trim())) {
                                this@with.isSelected = true
                                // Runs 60000 ms with 1000 ms ticks; with 45300 ms left, integer
                                // division shows "45S". onTick disables the button, so taps during
                                // the countdown do nothing.
                                countDownTimer = object : CountDownTimer(60000, 1000) {
                                    override fun onFinish() {
                                        this@with.isEnabled = true
                                        isRunning = false
                                        this@with.isSelected = true
                                        get_phone_code_tv.text = "重新获取"
                                        input_phone_number_et.isEnabled = true
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        this@with.isEnabled = false
                                        isRunning = true
                                        this@with.isSelected = false
                                        get_phone_code_tv.text = "${millisUntilFinished / 1000}S"
                                    }
                                }
                                countDownTimer.start()
                                // Remembers the number the code went to, so submit rejects the
                                // code if the number was edited afterwards.
                                codePhone = input_phone_number_et.text.trim().toString()
                                // The area code text, e.g. "+86", is split on "+" and index 1
                                // taken, giving "86", so the payload is "86|" followed by the
                                // number.
                                mViewModel.sendPhoneCode("${phone_area_code.text.trim()
                                    .split("+")[1]}|${input_phone_number_et.text.trim()}")
                            } else {
                                toast("请输入正确得手机号")
                            }
                        }
                    }
                } else {
                    get_phone_code_tv.isSelected = false
                    name_next_ib.isSelected = false
                }
            }

        })
        name_next_ib.setOnClickListener {

            if (input_phone_code_et.text.toString().length == 0) {
                toast("请输入验证码")
                return@setOnClickListener
            }
            if (input_phone_number_et.text.toString().length == 0) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            if (!BaseTool.checkPhoneNumber(input_phone_number_et.text.trim().toString())) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            // The code is checked locally against the value the view model delivered, not sent for
            // server checking here.
            if (input_phone_code_et.text.toString() != phoneCode || input_phone_number_et.text.trim().toString() != codePhone) {
                toast("验证码错误")
                return@setOnClickListener
            }
            infoMap.clear()
            infoMap["login_type"] = SPUtil.getInt("loginType")
            // Area code digits and number are joined with no separator, e.g. "+86" gives "86"
            // directly followed by the number.
            infoMap["tel_or_email"] = "${phone_area_code!!.text.trim().split("+")[1]}${input_phone_number_et!!.text.trim()}"
            // 1 or 4 stores wechat_id, 2 or 5 google_id, 3 or 6 facebook_id; any other type
            // overwrites tel_or_email with the saved registeredId.
            when (SPUtil.getInt("loginType")) {
                1, 4 -> infoMap["wechat_id"] = SPUtil.getString("registeredId")
                2, 5 -> infoMap["google_id"] = SPUtil.getString("registeredId")

                3, 6 -> infoMap["facebook_id"] = SPUtil.getString("registeredId")

                else -> infoMap["tel_or_email"] =
                    SPUtil.getString("registeredId")
            }
            // Stops the countdown before registering so its callbacks no longer update the button.
            if (isRunning) {
                countDownTimer.cancel()
            }
            mViewModel.registerType(infoMap)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            // Falls back to "+86" when the returned intent has no phoneCode extra.
            phone_area_code!!.text = data?.getStringExtra("phoneCode") ?: "+86"
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mPhoneCode.observe(this, Observer {
            phoneCode = it.code
        })
        // Registration results are handled by BindPhoneRegisterObserver, which receives this
        // activity.
        mViewModel.mRegisterType.observe(this, BindPhoneRegisterObserver(this@BindPhoneActivity))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun onDestroy() {
        // The timer exists only if a code was ever requested.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
        super.onDestroy()
    }
}
