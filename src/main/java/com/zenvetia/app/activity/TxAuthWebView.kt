package com.zenvetia.app.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity

/**
 * Face-check page from extra "url". The page ends by going to
 * txauth://result?result=<URL-encoded JSON {code, msg, getDataH5Url, faceOrderNo}>; that JSON
 * text is returned with RESULT_OK as extra "photoUrl". Back returns RESULT_CANCELED.
 */
class TxAuthWebView : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tx_auth_web_view)
        mToolBarHelper!!.setToolbarTitle("人脸识别")
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null || !url.startsWith(RESULT_URL)) return false
                setResult(Activity.RESULT_OK, Intent().putExtra("photoUrl", Uri.parse(url).getQueryParameter("result")))
                finish()
                return true
            }
        }
        // The page films the face; the callers asked for CAMERA before opening it.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                request.grant(request.resources)
            }
        }
        webView.loadUrl(intent.getStringExtra("url"))
    }

    companion object {
        const val RESULT_URL = "txauth://result"
    }
}
