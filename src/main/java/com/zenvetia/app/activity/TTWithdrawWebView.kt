package com.zenvetia.app.activity

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.fragment.TTHomeFragment
import com.zenvetia.app.utils.TTUserUtils

/**
 * H5 container for the transfer pages (withdraw, bills, repay, feedback...). Extra "url" is
 * loaded; extra "title" is optional, else the page's own title is shown. The page reaches the app
 * through the "JSHook" object.
 */
class TTWithdrawWebView : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_withdraw_web_view)
        val title = intent.getStringExtra("title")
        mToolBarHelper!!.setToolbarTitle(title)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(JSHook(), "JSHook")
        webView.webViewClient = WebViewClient()
        if (title == null) {
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                    mToolBarHelper!!.setToolbarTitle(pageTitle)
                }
            }
        }
        webView.loadUrl(intent.getStringExtra("url"))
    }

    inner class JSHook {

        /** Device and token JSON, as LoanListWebView gives its pages. */
        @JavascriptInterface
        fun getUserInfo(): String = TTUserUtils.getUserInfoJson(this@TTWithdrawWebView)

        @JavascriptInterface
        fun close() {
            runOnUiThread { finish() }
        }

        /**
         * The page calls this once a withdrawal is submitted: the page closes and home shows the
         * countdown, then reloads the card.
         */
        @JavascriptInterface
        fun withdrawSuccess() {
            TTHomeFragment.needCountDown = true
            runOnUiThread { finish() }
        }
    }
}
