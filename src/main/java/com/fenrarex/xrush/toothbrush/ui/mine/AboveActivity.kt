/*
 * Shows an about screen with the app version from BaseTool, a fixed support contact, and one
 * agreement text in which two ranges become clickable links. Where those ranges fall depends on
 * whether getLanguageStr reports "en". Each link's onClick opens ToolbarActivity with a "url"
 * extra, chosen by the same language check, and an empty "Title". The back button only finishes
 * the activity.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseActivity
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import org.jetbrains.anko.startActivity

class AboveActivity : BaseActivity() {
    override fun initData() {

    }

    override fun initView() {
        val version_code = findViewById<TextView>(R.id.version_code)
        version_code.text = BaseTool.getVersionName(this)
        val email = findViewById<TextView>(R.id.email)
        email.text = "support@vendor.example"
        initProtocolSpannableString()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_above

    /**
     * The span offsets are fixed per language, so they must line up with the text of the
     * service_agreement_and_privacy resource; setSpan throws when an end passes the string length.
     * In English the user link covers characters 0 to 32 and the privacy link 36 to 81; otherwise
     * they cover 0 to 14 and 16 to 30.
     */
    private fun initProtocolSpannableString() {
        val spannableString =
            SpannableString(getString(R.string.service_agreement_and_privacy))
        if (getLanguageStr().equals("en")) {
            spannableString.setSpan(
                UserProtocolClickableSpan(),
                0, 33, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                PrivacyProtocolClickableSpan(),
                36, 82, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                UserProtocolClickableSpan(),
                0, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                PrivacyProtocolClickableSpan(),
                16, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.agreement).apply {
            // The transparent highlight stops a coloured box from being drawn while a link is
            // pressed. LinkMovementMethod is what routes touches to the ClickableSpans, and
            // without it taps on the links do nothing.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString
        }

    }

    inner class UserProtocolClickableSpan : ClickableSpan() {
        /**
         * Keeps the default link paint, then replaces its colour and turns off the underline; the
         * privacy span below draws the same way.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#2EBF83")
            ds.isUnderlineText = false
        }

        /**
         * Anko's startActivity puts the pairs into the intent extras. The address is chosen by the
         * language at click time, not when the span was built.
         */
        override fun onClick(widget: View) {
            startActivity<ToolbarActivity>(
                "url" to
                        if (getLanguageStr() == "en"){
                            "http://203.0.113.10:8020/UseProtocolEnglish.html"
                        }else{
                            "http://203.0.113.10:8020/UseProtocol.html"
                        },
                "Title" to ""
            )
        }
    }

    inner class PrivacyProtocolClickableSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#2EBF83")
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            startActivity<ToolbarActivity>(
                "url" to if (getLanguageStr() == "en") {
                    "https://privacy.vendor.example/English"
                } else {
                    "https://privacy.vendor.example/"
                }, "Title" to ""
            )
        }
    }
}
