package com.zenvetia.app.activity

import android.content.Intent
import android.os.Bundle
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.dialog.TTProtocolAlertDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.others.TTApplication
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTSharedUtil
import org.json.JSONObject

/**
 * Launcher. First start: consent dialog, then TTApplication.init(). Every start stores the app
 * config and opens the guide (until it was shown once) or home.
 */
class TTSplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_splash_activity, ToolBarType.NO)
        // With consent stored, TTApplication.onCreate has already run init().
        if (TTSharedUtil.getBoolean(this, TTConstants.HAS_AGREE_PROTOCOL, false)) {
            getConfig()
        } else {
            // "continue" stores the consent and dismisses; "exit" finishes this activity.
            TTProtocolAlertDialog(this, object : TTProtocolAlertDialog.ContinueListener {
                override fun onContinue() {
                    TTApplication.getInstance().init()
                    getConfig()
                }
            }).show()
        }
    }

    /**
     * Stores the config's data object as CONFIG_DATA (read by home) and its agreementPopup as
     * SHOW_PROTOCOL_DIALOG (read by the auth screens). Any failure just moves on.
     */
    private fun getConfig() {
        TTApiImp.getConfig(this, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                try {
                    val json = JSONObject(result)
                    val data = json.optJSONObject("data")
                    if (json.optInt("code", -1) == 0 && data != null) {
                        TTSPUtils.put(this@TTSplashActivity, TTConstants.CONFIG_DATA, data.toString())
                        TTSPUtils.put(this@TTSplashActivity, TTConstants.SHOW_PROTOCOL_DIALOG, data.optInt("agreementPopup", 1))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                next()
            }

            override fun onFails(error: String) {
                next()
            }
        })
    }

    private fun next() {
        val target = if (TTSharedUtil.getBoolean(this, "hasShowGuide", false)) TTHomePageActivity::class.java else TTGuideActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }
}
