/*
 * Sets a password in one of three flows chosen by the intent's "type": 0 changes it, 1 registers
 * and 2 recovers it. The button checks the two password fields and calls changePassword with a
 * user id: the one saved in SPUtil for type 0, or the one from the intent for types 1 and 2. When
 * mChangePassword succeeds, a success dialog opens and its callback decides the next step. Type 0
 * finishes the screen. Type 1 logs in by phone through registerLogin, and type 2 returns to
 * LoginActivity. A login result on mLogin shows a second dialog and, after one second, routes on
 * is_info.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.content.Intent
import android.os.Handler
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.onDebounceClick
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.exception.RequestException
import com.fenrarex.xrush.toothbrush.ui.dialog.ChangePasswordSuccessDialog
import com.fenrarex.xrush.toothbrush.ui.dialog.NoLeakDialogFragment
import com.fenrarex.xrush.toothbrush.ui.paradise.ParadiseActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.initJPush
import com.fenrarex.xrush.toothbrush.viewmodel.LoginViewMode
import com.fenrarex.xrush.toothbrush.widget.RightMarkView
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

/**
 * description ： 修改密码
 */
class ChangePasswordActivity : BaseVMAppCompatActivity<LoginViewMode>() {
    /**
     * Read once from the intent extra "type" and 0 when the extra is absent. It picks the title,
     * where the user id comes from and what happens after success.
     */
    private val cType by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * The user id for types 1 and 2. It may be null, which the click handler checks before sending
     * anything.
     */
    private val userId by lazy {
        intent.getStringExtra("userId")
    }

    /**
     * Passed with !! in the type 1 success callback, so a type 1 launch must supply this extra.
     */
    internal val phone by lazy {
        intent.getStringExtra("phone")
    }

    /**
     * Assigned only when a login result arrives. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var registeredDialog: AlertDialog
    override fun getLayoutResId()=R.layout.activity_change_password

    override fun initData() {
    }

    override fun initView() {
        // Any type other than 0, 1 or 2 keeps the layout's own title text.
        when(cType){
            0->{
                findViewById<TextView>(R.id.title_tv).text=getText(R.string.change_password)
            }
            1->{
                findViewById<TextView>(R.id.title_tv).text=getText(R.string.register)
            }
            2->{
                findViewById<TextView>(R.id.title_tv).text=getText(R.string.get_back_password)
            }
        }

        findViewById<ImageView>(R.id.back_iv).onDebounceClick {
            finish()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Reached after registerLogin succeeds. The dialog shows the login-successful tip and its
        // animation, and after 1000 ms it is dismissed and the next screen is chosen from is_info.
        mViewModel.mLogin.observe(this, Observer {
            registeredDialog = AlertDialog.Builder(this)
                    .setContentView(R.layout.dialog_register_make_view_layout)
                    .fullWidth()
                    .show()
            registeredDialog.findViewById<TextView>(R.id.tip).text=resources.getText(R.string.login_successful)
            registeredDialog.findViewById<RightMarkView>(R.id.rmv).startAnimator()
            Handler().postDelayed({
                registeredDialog.dismiss()
                when (it.is_info) {

                    // With is_info 0, PerfectInformationActivity opens in a new task that clears
                    // the old one, which also removes this screen.
                    0 -> {
                        intentFor<PerfectInformationActivity>()
                                .newTask()
                                .clearTask()
                                .apply {
                                    startActivity(this)
                                }
                    }
                    1 -> {
                        // JPush is set up only if "launch" was already true before this login.
                        // "launch" is then saved as true, so the first login through here skips
                        // the setup.
                        if (SPUtil.getBoolean("launch")) {
                            applicationContext.initJPush()
                        }

                        startActivity(Intent(this,ParadiseActivity::class.java))
                        finish()
                        // Called right after startActivity and finish, so the fade replaces the
                        // default transition.
                        @Suppress("DEPRECATION")
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        SPUtil.saveValue("launch", true)
                        SPUtil.saveValue("Guide", true)
                    }
                }
                // Runs for every is_info value, including values other than 0 and 1, which only
                // save the id.
                SPUtil.saveValue("userID", it.user_id)
            }, 1000)

        })
        // Each flow passes its own argument to the dialog (2, 0 or 1), and only the dialog's
        // callback moves on.
        mViewModel.mChangePassword.observe(this, Observer {
            when(cType){
                0->{
                    ChangePasswordSuccessDialog
                            .newInstance(2)
                            .setCustomCallback(object :NoLeakDialogFragment.CustomCallback{
                                override fun callback(type: Int, data: Any?) {
                                    finish()
                                }
                            })
                            .show(supportFragmentManager,"")
                }
                1->{
                    ChangePasswordSuccessDialog
                            .newInstance(0)
                            .setCustomCallback(object :NoLeakDialogFragment.CustomCallback{
                                override fun callback(type: Int, data: Any?) {
                                    // After registering, the new account logs in by phone with
                                    // loginType 4. Its result comes back through the mLogin
                                    // observer above.
                                    registerLogin(4, phone!!)
                                }
                            })
                            .show(supportFragmentManager,"")
                }
                2->{
                    ChangePasswordSuccessDialog
                            .newInstance(1)
                            .setCustomCallback(object :NoLeakDialogFragment.CustomCallback{
                                override fun callback(type: Int, data: Any?) {
                                    // Recovery ends on LoginActivity in a new, cleared task.
                                    intentFor<LoginActivity>()
                                            .newTask()
                                            .clearTask()
                                            .apply {
                                                startActivity(this)
                                            }
                                }
                            })
                            .show(supportFragmentManager,"")
                }
            }

        })
    }


    /**
     * Base handling runs first. Codes 2022 and 100 then map to fixed messages, and any other code
     * shows the server's msg.
     */
    override fun onError(e: RequestException) {
        super.onError(e)
        when(e.code){
            2022->{
                Toast.makeText(this,R.string.tripartite_login_fail,Toast.LENGTH_SHORT).show()
            }
            100->{
                Toast.makeText(this,R.string.request_failed_try_again,Toast.LENGTH_SHORT).show()
            }
            else->{
                Toast.makeText(this,e.msg,Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun initListener() {
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            // Both fields must be non-blank and equal as strings. For example, "abc" and "abc "
            // fail the second check and no request is sent.
            if (findViewById<EditText>(R.id.input_code_et).text.isNullOrBlank()||findViewById<EditText>(R.id.input_code_two_et).text.isNullOrBlank()){
                Toast.makeText(this,R.string.input_password,Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.input_code_et).text.toString()!=findViewById<EditText>(R.id.input_code_two_et).text.toString()){
                Toast.makeText(this, R.string.password_not_same,Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            when(cType){
                0->{
                    // Type 0 changes the password of the signed-in user, whose id was saved under
                    // "userID".
                    mViewModel.changePassword(SPUtil.getString("userID"),
                            findViewById<EditText>(R.id.input_code_et).text.toString())
                }
                1,2->{
                    // A null or blank intent id stops the request with a data-error toast.
                    if (userId.isNullOrBlank()){
                        Toast.makeText(this,R.string.data_error,Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    mViewModel.changePassword(userId!!,
                            findViewById<EditText>(R.id.input_code_et).text.toString())
                }
            }

        }
    }

    /**
     * Builds the request as loginType plus one id key chosen by type: 1 wechatId, 2 googleId, 3
     * facebookId, 4 telOrEmail. The matching argument must be non-null or !! throws. Any other
     * type sends only loginType. For example, (4, "x") gives {loginType=4, telOrEmail=x}.
     */
    private fun registerLogin(loginType: Int, tel: String?,registeredId:String?=null) {
        val map = HashMap<String, Any>()
        map["loginType"] = loginType
        when (loginType) {
            1 -> {
                map["wechatId"] = registeredId!!
            }
            2 -> {
                map["googleId"] = registeredId!!

            }
            3 -> {
                map["facebookId"] = registeredId!!
            }
            4 -> {
                map["telOrEmail"] = tel!!
            }
        }
        mViewModel.registerLogin(map)
    }
}
