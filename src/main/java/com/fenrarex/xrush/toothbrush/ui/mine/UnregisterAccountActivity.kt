/*
 * Lets the user cancel their account after ticking an agreement checkbox, and part of the
 * agreement text links to a cancellation page. The button passes the stored "userID" to
 * unregisterAccount. When mUnregisterAccount emits, stored preferences are wiped except the guide
 * flag and language choice, and the app restarts at the login screen.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import com.fenrarex.xrush.toothbrush.viewmodel.SettingViewMode

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class UnregisterAccountActivity : BaseVMAppCompatActivity<SettingViewMode>() {


    override fun getLayoutResId()=R.layout.activity_unregister_account

    override fun initView() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<Button>(R.id.unregister_btn).setOnClickListener {
            // If the box is not ticked, the agreement string is shown as a toast and no request is
            // sent.
            if(!findViewById<CheckBox>(R.id.cb).isChecked){
                Toast.makeText(this,R.string.AgreeXrushAccountCancellationAgreement,Toast.LENGTH_SHORT).show()
            }else{
                mViewModel.unregisterAccount(SPUtil.getString("userID"))
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        initProtocolSpannableString()
    }

    private fun initProtocolSpannableString() {
        val spannableString =
            SpannableString(getString(R.string.AgreeXrushAccountCancellationAgreement))  //高亮
        //第一个字符的索引为0
        if(getLanguageStr()=="en"){
            spannableString.setSpan(
                UserProtocolClickableSpan(),
                7,
                spannableString.length - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }else{
            spannableString.setSpan(
                UserProtocolClickableSpan(),
                3,
                spannableString.length - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val agreement = findViewById<TextView>(R.id.agreement)
        agreement.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        agreement.movementMethod = LinkMovementMethod.getInstance()
        agreement.text = spannableString
    }
    override fun startObserve() {
        mViewModel.mUnregisterAccount.observe(this, Observer {

            Toast.makeText(this,R.string.cancellationsuccess,Toast.LENGTH_SHORT).show()
            // The language is read before clear() wipes everything and is written back afterwards.
            // If none was stored, "follow_system" is kept.
            val language = SPUtil.getString("language_type","follow_system")
            SPUtil.clear()
            SPUtil.saveValue("Guide",true)
            SPUtil.saveValue("language_type",language)
            val intent =  intentFor<LoginActivity>()
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from
            // login cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        })

    }

    //这个类主要是用来处理可点击的文字的点击事件的响应
    inner class UserProtocolClickableSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#2EBF83") //设置协议颜色
            ds.isUnderlineText = false //设置是否需要下划线,此处不需要
        }

        /**
         * Opens the English or the default page with an empty title and no "type" extra, so no
         * userId is appended.
         */
        override fun onClick(widget: View) {
            startActivity<ToolbarActivity>( "url" to if(getLanguageStr()=="en")"http://203.0.113.10:8020/CancellationEnglish.html" else "http://203.0.113.10:8020/Cancellation.html", "Title" to "")
        }
    }

}
