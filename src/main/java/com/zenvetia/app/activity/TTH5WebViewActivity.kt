package com.zenvetia.app.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity

/**
 * In-app page: extra "title" in the title bar, and extra "url" loaded, or, without a url, extra
 * "content" shown as the page (TTBorrowDetailActivity's agreements).
 */
class TTH5WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_h5_web_view_activity)
        mToolBarHelper!!.setToolbarTitle(intent.getStringExtra("title"))
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page, not in a browser.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url")
        if (url != null) {
            webView.loadUrl(url)
        } else {
            webView.loadDataWithBaseURL(null, intent.getStringExtra("content") ?: "", "text/html", "UTF-8", null)
        }
    }
}
