// Stand-in for AgentWeb (com.just.agentweb), not served by Maven Central: an android.webkit.WebView
// (with an optional progress bar and error page) added to the given parent, loading the given URL.
package com.just.agentweb

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class DefaultWebClient {
    enum class OpenOtherPageWays { DERECT, ASK, DISALLOW }
}

class AgentWeb private constructor(builder: Builder) {
    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    class Builder internal constructor(internal val activity: Activity) {
        internal lateinit var parent: ViewGroup
        internal lateinit var layoutParams: ViewGroup.LayoutParams
        internal var indicator = true
        internal var errorLayout = 0
        internal var errorClickId = -1
        internal var openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK
        internal var interceptUnknownUrl = false

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }

        fun closeIndicator() = apply { indicator = false }

        fun setMainFrameErrorView(layoutRes: Int, clickViewId: Int) = apply {
            errorLayout = layoutRes
            errorClickId = clickViewId
        }

        /**
         * The type is ignored here; in AgentWeb it chooses how strictly the JavaScript interfaces
         * added to the page are checked.
         */
        fun setSecurityType(type: SecurityType) = this

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }

        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }

        fun createAgentWeb() = AgentWeb(this)
    }

    class WebLifeCycle internal constructor(private val webView: WebView) {
        /**
         * Only the WebView's own pause and resume run here; AgentWeb's lifecycle also calls
         * pauseTimers and resumeTimers, which pause and resume JavaScript timers for every WebView
         * in the process.
         */
        fun onPause() = webView.onPause()

        fun onResume() = webView.onResume()

        fun onDestroy() {
            webView.stopLoading()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    private val activity = builder.activity
    private val layout = FrameLayout(activity)
    private val progressBar: ProgressBar? =
        if (builder.indicator) ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal) else null
    private var errorView: View? = null
    val webView = WebView(activity)
    val webLifeCycle = WebLifeCycle(webView)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        layout.addView(webView, FrameLayout.LayoutParams(-1, -1))
        progressBar?.let {
            it.max = 100
            layout.addView(it, FrameLayout.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
        }
        if (builder.errorLayout != 0) {
            val error = LayoutInflater.from(activity).inflate(builder.errorLayout, layout, false)
            error.visibility = View.GONE
            val click = if (builder.errorClickId == -1) error else error.findViewById(builder.errorClickId) ?: error
            click.setOnClickListener { webView.reload() }
            layout.addView(error)
            errorView = error
        }
        builder.parent.addView(layout, builder.layoutParams)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                errorView?.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) errorView?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                openOther(request.url.toString(), builder)
        }
    }

    private fun openOther(url: String, builder: Builder): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            return builder.interceptUnknownUrl
        }
        if (intent.resolveActivity(activity.packageManager) == null) return builder.interceptUnknownUrl
        when (builder.openOtherPageWays) {
            DefaultWebClient.OpenOtherPageWays.DERECT -> activity.startActivity(intent)
            DefaultWebClient.OpenOtherPageWays.ASK -> AlertDialog.Builder(activity)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.startActivity(intent) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            DefaultWebClient.OpenOtherPageWays.DISALLOW -> {}
        }
        return true
    }

    fun ready() = this

    fun go(url: String?) = apply { if (url != null) webView.loadUrl(url) }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
