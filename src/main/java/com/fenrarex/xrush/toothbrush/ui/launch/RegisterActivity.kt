/*
 * Registers a user or, when started with a nonzero "type" extra, recovers a password, both by
 * phone verification code. Tapping get_code_tv starts a 60-second countdown, records the phone
 * number and asks the view model to send a code. The mPhoneCode observer then stores the returned
 * code. Tapping login_btn compares the typed code and phone against those stored values and calls
 * registerLogin, and the mLogin observer opens ChangePasswordActivity. isRunning and
 * countDownTimer are shared by the click handler, the back key and onDestroy, and the timer is
 * cancelled only while isRunning is true.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.mine.ToolbarActivity
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode

import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseVMAppCompatActivity<LoginViewMode>(), CoroutineScope by MainScope() {

    /**
     * Assigned on each get_code_tv tap that passes validation; until then it is uninitialized, so
     * every cancel call is guarded by isRunning.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Set true by the timer's ticks and false on finish or on back; while true, get_code_tv taps
     * are ignored.
     */
    private var isRunning = false

    private lateinit var notReceiveCodeDialog :AlertDialog
    /**
     * Read once from the launching intent; 0, which is also the default when the extra is absent,
     * means register, and any other value means password recovery.
     */
    private val rType by lazy {
        intent.getIntExtra("type",0);
    }

    override fun initData() {
    }

    override fun initView() {
        input_phone_number_et.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Toast.makeText(this@RegisterActivity,getString(R.string.only_chinese_mobile_number_can_login),Toast.LENGTH_LONG).show()//"只支持中国大陆手机号登录"
            }
        }
        initProtocolSpannableString()

        // In recovery mode the agreement checkbox and text are hidden, and login_btn skips the
        // agreement check.
        if(rType==0){
            title_tv.text = getString(R.string.register)
        }else{
            title_tv.text = getString(R.string.get_back_password)
            protocol_cb.visibility = View.GONE
            protocol.visibility = View.GONE
        }


    }

    /**
     * Builds the agreement sentence with two clickable spans, one for each document, in the
     * current language.
     */
    private fun initProtocolSpannableString(){
        val spannableString: SpannableString
        if (getLanguageStr() == "en") {
             spannableString = SpannableString("I have read and agree "+getString(R.string.service_agreement_and_privacy))
            //注意setSpan索引包左不包右  [0,2)
             val userProtocolClickableSpan = UserProtocolClickableSpan()
            // Span offsets are fixed character positions in the combined text, so changing the
            // prefix or the service_agreement_and_privacy resource shifts the text they cover.
            spannableString.setSpan(userProtocolClickableSpan, 22, 55, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

             val privacyProtocolClickableSpan = PrivacyProtocolClickableSpan()
            spannableString.setSpan(privacyProtocolClickableSpan, 58, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }else{
            spannableString = SpannableString("我已阅读并同意"+getString(R.string.service_agreement_and_privacy))
            //注意setSpan索引包左不包右  [0,2)
            val userProtocolClickableSpan = UserProtocolClickableSpan()
            spannableString.setSpan(userProtocolClickableSpan, 7, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            val privacyProtocolClickableSpan = PrivacyProtocolClickableSpan()
            spannableString.setSpan(privacyProtocolClickableSpan, 23, 38, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }


        // LinkMovementMethod makes the spans receive taps; the transparent highlight hides the
        // pressed background.
        protocol.highlightColor = Color.TRANSPARENT
        protocol.movementMethod = LinkMovementMethod.getInstance()
        protocol.text=spannableString
    }

    override fun startObserve() {
        super.startObserve()
        // Keeps the latest code returned by the server; login_btn checks the typed code against
        // it.
        mViewModel.mPhoneCode.observe(this,Observer{
            phoneCode = it.code
        })

        // Forwards the mode as type 1 for registration or 2 for recovery, plus the trimmed phone
        // number and the returned user_id.
        mViewModel.mLogin.observe(this,Observer{
            var intent = intentFor<ChangePasswordActivity>()
            if(rType==0){
                intent.putExtra("type",1)
            }else{
                intent.putExtra("type",2)
            }
            intent.putExtra("phone",input_phone_number_et.text.toString().trim())
            intent.putExtra("userId",it.user_id)
            startActivity(intent)
        })
    }

    /**
     * Codes 100 and 2022 get fixed messages; any other error shows the server-supplied msg.
     */
    override fun onError(e: RequestException) {
        super.onError(e)
        when (e.code) {
            100 -> {
                Toast.makeText(this@RegisterActivity,R.string.request_failed_try_again,Toast.LENGTH_SHORT).show()
            }
            //第三方登录失败
            2022-> {
                Toast.makeText(this@RegisterActivity,R.string.tripartite_login_fail,Toast.LENGTH_SHORT).show()
            }
            else -> Toast.makeText(this@RegisterActivity,e.msg,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Stops the countdown when leaving by back, so its callbacks no longer update the label;
        // the back press is then handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRunning) {
            countDownTimer.cancel()
            isRunning = false
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun initListener() {


        // Checks run in order: agreement (register only), then a non-empty code, then a match of
        // code and phone; the first failure shows a toast and stops.
        login_btn.setOnClickListener {
            if(rType==0){
                if (!protocol_cb.isChecked){
                    Toast.makeText(this@RegisterActivity,R.string.please_read_and_agree_service_agreement_and_privacy,Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            if(input_code_et.text.isNullOrEmpty()){
                Toast.makeText(this@RegisterActivity,R.string.input_code, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The phone is trimmed and compared with codePhone, so editing the number after
            // requesting a code fails this check even if the code is right.
            if(input_code_et.text.toString()!=phoneCode || input_phone_number_et.text.toString().trim()!=codePhone){
                Toast.makeText(this@RegisterActivity,R.string.verification_code_error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Passes the phone untrimmed, unlike the comparison above.
            registerLogin(4, input_phone_number_et.text.toString())

        }

        cant_get_verification_code_btn.setOnClickListener {
            notReceiveCodeDialog = AlertDialog.Builder(this).setContentView(R.layout.dialog_not_receive_code_layout)
                .setOnClickListener(R.id.not_receive_code_layout, View.OnClickListener { notReceiveCodeDialog.dismiss() }).fullWidth().show()
        }

        get_code_tv.setOnClickListener {
            // Prevents a second code request while the countdown runs.
            if (isRunning){
                return@setOnClickListener
            }
            if(input_phone_number_et.text.toString().isEmpty()){
                Toast.makeText(this@RegisterActivity,R.string.input_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only a minimum of 6 trimmed characters is checked here.
            if(input_phone_number_et.text.toString().trim().length<6){
                Toast.makeText(this@RegisterActivity,R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Runs for 60 seconds with 1-second ticks; the label shows the whole seconds left,
            // e.g. 59000 ms left shows "59S".
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    isRunning = false
                    get_code_tv.text = resources.getText(R.string.get_verification_code)
                }
                override fun onTick(millisUntilFinished: Long) {
                    isRunning = true
                    get_code_tv.text = (millisUntilFinished / 1000).toString() + "S"
                }
            }
            countDownTimer.start()
            // Saved so that login_btn can confirm the code was sent to this number.
            codePhone = input_phone_number_et.text.toString().trim()
            // The area code text must contain "+" or the [1] index throws; e.g. "+86" and
            // "13800000000" send "86|13800000000".
            mViewModel.sendPhoneCode(phone_area_code.text.toString().trim().split("+")[1]+"|" + input_phone_number_et.text.toString().trim())

        }

    }

    /**
     * Builds the request map keyed by loginType. Types 1 to 3 put registeredId under a provider id
     * key and throw if it is null. Type 4 puts the phone under telOrEmail, and any other type
     * sends only loginType.
     */
    private fun registerLogin(loginType:Int,phone:String?,registeredId : String?=null){
        val map= HashMap<String,Any>()
        map["loginType"]=loginType
        if(loginType==1){
            map["wechatId"]=registeredId!!
        }else if(loginType==2){
            map["googleId"]=registeredId!!
        }else if(loginType==3){
            map["facebookId"]=registeredId!!
        }else if(loginType==4){
            map["telOrEmail"]=phone!!
        }
        mViewModel.registerLogin(map)
    }

    /**
     * Draws the link white and underlined, and on tap opens ToolbarActivity with a
     * language-dependent page address and an empty title.
     */
    inner class UserProtocolClickableSpan : ClickableSpan() {

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.color = Color.parseColor("#ffffff")
            paint.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            var url = ""
            if (getLanguageStr() == "en") {
                url = "http://203.0.113.10:8020/UseProtocolEnglish.html"
            } else {
                url = "http://203.0.113.10:8020/UseProtocol.html"
            }
            startActivity<ToolbarActivity>(Pair("url",url),"Title" to "")
        }
    }

    /**
     * Same styling and behaviour as UserProtocolClickableSpan, for the privacy page.
     */
    inner class PrivacyProtocolClickableSpan : ClickableSpan() {
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.color = Color.parseColor("#ffffff")
            paint.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            var url = ""
            if (getLanguageStr() == "en") {
                url = "https://privacy.example/English"
            } else {
                url = "https://privacy.example/"
            }
            startActivity<ToolbarActivity>(Pair("url",url),"Title" to "")
        }
    }



    /**
     * Empty until mPhoneCode delivers a value; while it is empty, any non-empty typed code fails
     * the match.
     */
    private var phoneCode = ""
    private var codePhone = ""   //验证码发往的手机号

    override fun getLayoutResId(): Int= R.layout.activity_register

    /**
     * cancel() ends the coroutines of the MainScope this class delegates to; the timer is
     * cancelled only if it was started and is still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(isRunning){
            countDownTimer.cancel()
        }
        cancel()
    }

}
