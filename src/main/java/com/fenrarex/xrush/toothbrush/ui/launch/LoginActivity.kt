/*
 * Runs a login screen with SMS-code phone login, phone-and-password login, and Facebook, WeChat
 * and Google sign-in. Every route ends in registerLogin, which builds a parameter map keyed by a
 * numeric loginType and hands it to the view model. startObserve routes view-model results back:
 * the sent code goes into phoneCode, a password check triggers a type-4 login, and login results
 * go to RegisterObserver. Google and Facebook results return through onActivityResult, and WeChat
 * results through a "wxLogin" event-bus message. A first-run agreement dialog hosts a web page in
 * AgentWeb, whose lifecycle is forwarded from onPause, onResume and onDestroy, and the activity's
 * MainScope is cancelled in onDestroy.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.qmuiteam.qmui.kotlin.onDebounceClick
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.XrushApp
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.mine.ToolbarActivity
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.DisplayUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import com.fenrarex.xrush.toothbrush.uitl.restartApp
import com.fenrarex.xrush.toothbrush.uitl.systemCurrentLocal
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

/**
 * description:登录页面
 */
class LoginActivity : BaseVMAppCompatActivity<LoginViewMode>(), CoroutineScope by MainScope() {

    override fun getLayoutResId(): Int = R.layout.activity_login
    /**
     * Guards every cancel of countDownTimer, which is lateinit and would throw if touched before
     * assignment; this file only clears the flag, in onKeyDown.
     */
    var isRunning = false
    lateinit var countDownTimer: CountDownTimer   //验证码倒计时对象
    /**
     * Filled by the mPhoneCode observer and compared with the typed code in login_btn; an empty
     * input is rejected before that comparison, so the initial empty value can never match.
     */
    private var phoneCode: String = ""
    /**
     * Compared with the trimmed phone input when logging in by code; nothing in this file assigns
     * it.
     */
    var codePhone = ""   //验证码发往的手机号
    /**
     * Recreated on each Facebook click in loginFaceBook; onActivityResult forwards every result to
     * it once it is non-null.
     */
    private var callbackManager: CallbackManager? = null   //FB回调
    private var mAgentWeb: AgentWeb? = null
    private lateinit var protocolDialog: AlertDialog
    lateinit var registeredDialog: AlertDialog
    lateinit var notReceiveCodeDialog: AlertDialog
    /**
     * expand and fold both animate 0 to 1; their isRunning flags block a new animation, and
     * language taps, while either is playing.
     */
    private val expand = ValueAnimator.ofFloat(0F, 1F)
    private val fold = ValueAnimator.ofFloat(0F, 1F)
    /**
     * Flipped only when an animation frame reports progress exactly 1, so an interrupted animation
     * leaves it unchanged.
     */
    private var isExpaned = false   //展开的布局是否展开


    override fun initView() {
        //设置文字下划线
        login_by_third_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        login_by_third_btn.paint.isAntiAlias = true//抗锯齿
        login_by_phone_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        login_by_phone_btn.paint.isAntiAlias = true//抗锯齿
        register_btn.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        register_btn.paint.isAntiAlias = true//抗锯齿

        //显示协议弹窗
        if (!SPUtilNO.getBoolean("isShowProtocol"))
            showProtocolDialog()

        //输入手机号弹出提示
        input_phone_number_et.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Toast.makeText(
                    this,
                    resources.getString(R.string.only_chinese_mobile_number_can_login),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Highlights the active language: "en" or "zh" directly, and "follow_system" (the default)
        // by checking the system locale; any other stored value highlights neither.
        when (SPUtil.getString("language_type", "follow_system")) {
            "en" -> {
                language_english_tv.setTextColor(Color.parseColor("#2BC183"))
            }
            //   简体中文
            "zh" -> {
                language_chinese_tv.setTextColor(Color.parseColor("#2BC183"))
            }
            "follow_system" -> {
                val curLanguage = systemCurrentLocal().language
                // For example, a system language of "en" highlights English, while "zh" or any
                // other code highlights Chinese.
                if (curLanguage.endsWith("en")) {
                    language_english_tv.setTextColor(Color.parseColor("#2BC183"))
                } else {
                    language_chinese_tv.setTextColor(Color.parseColor("#2BC183"))
                }
            }
        }
        initProtocolSpannableString()
    }


    /**
     * Shows a full-width, non-cancelable dialog at 70% of the screen height (a 2000 px screen
     * gives 1400 px); disagreeing ends the process, and agreeing records the choice so initView
     * skips the dialog next time.
     */
    private fun showProtocolDialog() {
        protocolDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_protocol_layout)
            .setWidthAndHeight(
                DisplayUtil.getScreenWidth(this),
                (DisplayUtil.getScreenHeight(this) * 0.7).toInt()
            )
            .setOnClickListener(
                R.id.disagree_protocol_btn,
                View.OnClickListener {
                    protocolDialog.cancel()
                    System.exit(0)
                }
            )
            .setOnClickListener(
                R.id.agree_protocol_btn,
                View.OnClickListener {
                    protocolDialog.cancel()
                    SPUtilNO.saveValue("isShowProtocol", true)
                }
            ).setOnKeyListener { _, keyCode, event ->
                if (event!!.action == KeyEvent.ACTION_UP //按键动作
                    && keyCode == KeyEvent.KEYCODE_BACK  //返回键
                    && event.repeatCount == 0
                ) {
                    //返回键交给网页处理
                    mAgentWeb?.handleKeyEvent(keyCode, event)
                }
                // Returning true consumes every key event, so back never closes the dialog; a
                // single back release is passed to the web page instead so it can navigate.
                return@setOnKeyListener true
            }
            .setCancelable(false)
            .fullWidth()
            .show()


        // The coroutine runs on the main dispatcher after show() has been called, so
        // protocolDialog is assigned and its protocol_layout can parent the web view; the page
        // follows getLanguageStr.
        launch {
            mAgentWeb = AgentWeb.with(this@LoginActivity)
                .setAgentWebParent(
                    protocolDialog.findViewById<FrameLayout>(R.id.protocol_layout),
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                )
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(
                    if (getLanguageStr() == "en") "http://203.0.113.10:8020/LoginEnglish.html"
                    else "http://203.0.113.10:8020/Login.html"
                )
        }
    }


    //初始化协议点击事件
    private fun initProtocolSpannableString() {
        val protocolSS: SpannableString
        if (getLanguageStr() == "en") {
            protocolSS = SpannableString("I have read and agree ${getString(R.string.service_agreement_and_privacy)}")
            protocolSS.setSpan(UserProtocolClickableSpan(), 22, 55, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            protocolSS.setSpan(PrivacyProtocolClickableSpan(), 58, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            protocolSS = SpannableString("我已阅读并同意${getString(R.string.service_agreement_and_privacy)}")
            protocolSS.setSpan(UserProtocolClickableSpan(), 7, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            protocolSS.setSpan(PrivacyProtocolClickableSpan(), 23, 38, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        protocol.apply {
            // A transparent highlight stops a tapped link from leaving a coloured background.
            setHighlightColor(Color.TRANSPARENT)
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
            text = protocolSS
        }
    }

    override fun initData() {
        // WeChat results arrive as a "wxLogin" event; on true, the id is read from the
        // "registeredId" preference rather than from the event and sent as loginType 1.
        LiveEventBus.get("wxLogin", Boolean::class.java).observe(this, {
            if (it)
                registerLogin(1, null, SPUtil.getString("registeredId"))
        })
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel) {
            //接口返回数据
            mPhoneCode.observe(this@LoginActivity, {
                // Kept only for the local comparison in login_btn.
                phoneCode = it.code
            })
            mVerifyPassword.observe(this@LoginActivity, {
                // Password login completes here: once verification reports back, the phone from
                // the password form is sent as a type-4 login.
                registerLogin(4, input_phone_by_password_et.text.toString())
            })
            //登录成功
            mLogin.observe(this@LoginActivity, RegisterObserver(this@LoginActivity))
        }

    }


    override fun onError(e: RequestException) {
        super.onError(e)
        // Code 100 and code 2022 show fixed localized messages; any other code shows the
        // exception's own msg.
        when (e.code) {
            //请求异常
            100 -> {
                Toast.makeText(this, getString(R.string.request_failed_try_again), Toast.LENGTH_SHORT).show()
            }
            //三方登录失败
            2022 -> {
                Toast.makeText(this, getString(R.string.tripartite_login_fail), Toast.LENGTH_SHORT).show()
            }
            //普通类型，弹出Toast
            else -> {
                Toast.makeText(this, e.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here, so the activity never finishes on back; it only stops a
        // running countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //监听返回键
            if (isRunning) {
                countDownTimer.cancel()
                isRunning = false
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initListener() {

        //快捷登录点击事件
        login_btn.setOnClickListener {
            // Checks run in order: agreement ticked, code entered, then the code equals phoneCode
            // and the trimmed phone equals codePhone; the first failure shows a toast and stops.
            if (!protocol_cb.isChecked) {
                Toast.makeText(this, getString(R.string.please_read_and_agree_service_agreement_and_privacy), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (input_code_et.text.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.input_code), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (input_code_et.text.toString() != phoneCode || input_phone_number_et.text.toString().trim() != codePhone) {
                Toast.makeText(this, getString(R.string.verification_code_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            registerLogin(4, input_phone_number_et.text.toString())
        }

        //密码登录点击事件
        sign_in_by_password_btn.setOnClickListener {
            if (!protocol_cb.isChecked) {
                Toast.makeText(this, getString(R.string.please_read_and_agree_service_agreement_and_privacy), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            if (input_phone_by_password_et.text.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.input_phone_number), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (input_password_et.text.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.input_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Does not log in directly; a successful verification arrives through mVerifyPassword,
            // which then calls registerLogin.
            mViewModel.verifyPassword(input_phone_by_password_et.text.toString(), input_password_et.text.toString())
        }

        cant_get_verification_code_btn.setOnClickListener(NotReceiveCodeClickListener(this))
        get_code_tv.setOnClickListener(GetCodeClickListener(this))

        //登录方式 FB
        facebook.setOnClickListener {
            if (!protocol_cb.isChecked) {
                Toast.makeText(this, getString(R.string.please_read_and_agree_service_agreement_and_privacy), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // The stored loginType also encodes locale: zh gives 3 for Facebook (1 for WeChat, 2
            // for Google), other languages give 6, 4 and 5. These differ from the loginType values
            // used by registerLogin.
            SPUtil.saveValue("loginType", if (resources.configuration.locale.language == "zh") 3 else 6)
            // The callback must be registered before logInWithReadPermissions starts the flow, so
            // the result has a handler.
            loginFaceBook()
            LoginManager.getInstance().loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
            LoginManager.getInstance().logInWithReadPermissions(this, arrayListOf("public_profile"))
        }

        //登录方式 wx
        wx.setOnClickListener {
            if (!protocol_cb.isChecked) {
                Toast.makeText(this, getString(R.string.please_read_and_agree_service_agreement_and_privacy), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // If BaseTool.checkPackage reports the WeChat package missing, the click does nothing
            // and shows no message.
            if (BaseTool.checkPackage("com.tencent.mm", this)) {
                //保存当前登录方式为微信
                SPUtil.saveValue("loginType", if (resources.configuration.locale.language == "zh") 1 else 4)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo" //获取用户信息
                // The state value is echoed back with the authorization response.
                req.state = "diandi_wx_login"// 用于保持请求和回调的状态，授权请求后原样带回给第三方。
                XrushApp.mWxApi.sendReq(req)
            }
        }

        //登录方式 谷歌
        google.setOnClickListener {
            if (!protocol_cb.isChecked) {
                Toast.makeText(this, getString(R.string.please_read_and_agree_service_agreement_and_privacy), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            SPUtil.saveValue("loginType", if (resources.configuration.locale.language == "zh") 2 else 5)
            // The request code 9681 is the one onActivityResult matches to handle the Google
            // result.
            initGoogle(this, getString(R.string.server_client_id), 9681)
        }

        //切换语言
        switch_language_btn.visibility = View.GONE
        switch_language_btn.setOnClickListener {
            expandSwitchView()
        }
        language_chinese_tv.setOnClickListener {
            // Language taps are ignored mid-animation. Below Android N the app is restarted
            // through restartApp; from N on the activity is recreated so initView picks up the new
            // language.
            if (expand.isRunning || fold.isRunning)
                return@setOnClickListener
            SPUtil.saveValue("language_type", "zh")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                restartApp(this)
            } else {
                recreate()
            }
        }
        language_english_tv.setOnClickListener {
            if (expand.isRunning || fold.isRunning)
                return@setOnClickListener
            SPUtil.saveValue("language_type", "en")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                restartApp(this)
            } else {
                recreate()
            }
        }


        //注册点击事件
        register_btn.onDebounceClick {
            // RegisterActivity receives type 0 for registration and 1 for forgotten password.
            startActivity(Intent(this, RegisterActivity::class.java).apply {
                putExtra("type", 0)
            })
        }
        //忘记密码点击事件
        forget_password_btn.onDebounceClick {
            startActivity(Intent(this, RegisterActivity::class.java).apply {
                putExtra("type", 1)
            })
        }
        //手机登录之间切换
        login_by_phone_btn.onDebounceClick {
            // Hides third-party login and toggles between the code and password forms; the
            // register button and divider show only with the password form.
            tripartite_login_layout.visibility = View.GONE
            if (phone_login_layout.visibility == View.GONE) {
                phone_login_layout.visibility = View.VISIBLE
                password_login_layout.visibility = View.GONE
                register_btn.visibility = View.GONE
                login_type_line_one.visibility = View.GONE
                login_by_phone_btn.setText(R.string.login_by_phone)
            } else {
                phone_login_layout.visibility = View.GONE
                password_login_layout.visibility = View.VISIBLE
                register_btn.visibility = View.VISIBLE
                login_type_line_one.visibility = View.VISIBLE
                login_by_phone_btn.setText(R.string.login_by_code)
            }
        }
        login_by_third_btn.onDebounceClick {
            // Shows only the third-party panel; because the code form is now hidden, the next tap
            // on login_by_phone_btn opens the code form.
            tripartite_login_layout.visibility = View.VISIBLE
            phone_login_layout.visibility = View.GONE
            password_login_layout.visibility = View.GONE
            register_btn.visibility = View.GONE
            login_type_line_one.visibility = View.GONE
            login_by_phone_btn.setText(R.string.login_by_code)
        }

    }

    /**
     * Expanding widens the button in the first half (50 dp to 90 dp; at 0.25 it is 70 dp) and
     * raises its height in the second half (40 dp to 100 dp). Folding reverses this: height falls
     * first, from 100 dp to 40 dp, then width falls from 90 dp to 50 dp. The arrow turns from 180°
     * to 360° and back.
     */
    private fun expandSwitchView() {
        if (expand.isRunning || fold.isRunning)
            return
        if (isExpaned) {
            with(fold) {
                duration = 500
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val progress = it.animatedValue as Float
                    val layoutParam = switch_language_btn.layoutParams
                    if (progress <= 0.5F) {
                        layoutParam.height = (DisplayUtil.dip2px(this@LoginActivity, 40F) + ((0.5F - progress) * DisplayUtil.dip2px(this@LoginActivity, 60F) * 2)).toInt()
                    } else {
                        layoutParam.width = (DisplayUtil.dip2px(this@LoginActivity, 50F) + ((1F - progress) * DisplayUtil.dip2px(this@LoginActivity, 40F) * 2)).toInt()
                    }
                    switch_language_btn.layoutParams = layoutParam
                    arrow.rotation = 360F - 180F * progress
                    if (progress == 1F) {
                        isExpaned = false
                    }
                }
                start()
            }
        } else {
            with(expand) {
                duration = 500
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val progress = it.animatedValue as Float
                    val layoutParam = switch_language_btn.layoutParams
                    if (progress <= 0.5F) {
                        layoutParam.width = (DisplayUtil.dip2px(this@LoginActivity, 50F) + DisplayUtil.dip2px(this@LoginActivity, 40F) * progress * 2).toInt()
                    } else {
                        layoutParam.height = (DisplayUtil.dip2px(this@LoginActivity, 40F) + (progress - 0.5F) * DisplayUtil.dip2px(this@LoginActivity, 60F) * 2).toInt()
                    }
                    switch_language_btn.layoutParams = layoutParam
                    arrow.rotation = 180F + 180F * progress
                    if (progress == 1F) {
                        isExpaned = true
                    }
                }
                start()
            }
            // Sets the arrow's starting angle right after start() is called.
            arrow.rotation = 180F
        }
    }

    /**
     * Requests an ID token for the given server client id plus the email, then launches the
     * sign-in screen for a result under selfRequestCode.
     */
    private fun initGoogle(context: Activity, clientID: String, selfRequestCode: Int) {
        val mGoogleSignInClient = GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
            ).requestIdToken(clientID).requestEmail().build()
        )
        val signInIntent = mGoogleSignInClient.signInIntent
        context.startActivityForResult(signInIntent, selfRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook CallbackManager first; only Google results are
        // filtered by request code.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9681) {
            try {
                val signInAccountTask: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                // getResult throws ApiException when sign-in failed, which lands in the catch and
                // shows a toast; on success the account id is stored and then sent as loginType 2.
                val account = signInAccountTask.getResult(ApiException::class.java)
                SPUtil.saveValue("registeredId", account?.id!!)
                registerLogin(2, null, account!!.id!!)
            } catch (e: ApiException) {
                //请求失败
                Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    //登录Facebook
    private fun loginFaceBook() {
        // Each call replaces callbackManager with a fresh instance before registering the
        // callback.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // On success the Facebook user id is stored and sent as loginType 3, then an
                // asynchronous profile request for id, name, gender and picture is handed to
                // UserInfoCallback.
                SPUtil.saveValue("registeredId", result.accessToken.userId)
                registerLogin(3, null, result.accessToken.userId)
                val parameters = Bundle().apply { putString("fields", "id,name,gender,picture") }
                val request = GraphRequest.newMeRequest(result.accessToken, UserInfoCallback)
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Toast.makeText(this@LoginActivity, getString(R.string.login_cancel), Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: FacebookException) {
                Toast.makeText(this@LoginActivity, getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Always includes loginType, and adds one id field by type: 1 wechatId, 2 googleId, 3
     * facebookId, 4 telOrEmail; for example (2, null, "abc") gives {loginType=2, googleId="abc"}.
     * The argument that type needs must be non-null, and other types send only loginType.
     */
    private fun registerLogin(loginType: Int, phone: String?, registeredId: String? = null) {
        val params = hashMapOf("loginType" to loginType as Any)
        when (loginType) {
            1 -> params["wechatId"] = registeredId!!
            2 -> params["googleId"] = registeredId!!
            3 -> params["facebookId"] = registeredId!!
            4 -> params["telOrEmail"] = phone!!
        }
        mViewModel.registerLogin(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checked first so the lateinit timer is touched only when a countdown was marked running.
        if (isRunning)
            countDownTimer.cancel()
        mAgentWeb?.webLifeCycle?.onDestroy()
        // Cancels the MainScope, so a protocol-page coroutine still pending cannot run after
        // destruction.
        cancel()
    }

    override fun onPause() {
        // Pauses the hosted web view along with the activity.
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        // Resumes the hosted web view along with the activity.
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    //用户协议
    inner class UserProtocolClickableSpan : ClickableSpan() {
        /**
         * Draws the link white and underlined, overriding the default link colour.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#ffffff")
            ds.isUnderlineText = true
        }


        /**
         * Opens ToolbarActivity with the English or Chinese user-agreement page, chosen by
         * getLanguageStr, and an empty title.
         */
        override fun onClick(widget: View) {
            startActivity<ToolbarActivity>(
                "url" to if (getLanguageStr() == "en") "http://203.0.113.10:8020/UseProtocolEnglish.html" else "http://203.0.113.10:8020/UseProtocol.html",
                "Title" to ""
            )
        }

    }

    //隐私条约
    inner class PrivacyProtocolClickableSpan : ClickableSpan() {
        /**
         * Same white, underlined styling as the user-agreement link.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#ffffff")
            ds.isUnderlineText = true
        }

        /**
         * Opens ToolbarActivity with the English or default privacy page, chosen by
         * getLanguageStr, and an empty title.
         */
        override fun onClick(widget: View) {
            startActivity<ToolbarActivity>(
                "url" to if (getLanguageStr() == "en") "https://privacy.example/English" else "https://privacy.example/",
                "Title" to ""
            )
        }
    }

}
