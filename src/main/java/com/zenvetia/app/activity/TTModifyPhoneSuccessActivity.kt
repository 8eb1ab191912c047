/*
 * Final screen after a phone number change, shown without a toolbar and with the title layout
 * padded for the status bar. Its button clears the stored USER_INFO entry, opens
 * TTHomePageActivity and finishes itself. Because back presses do nothing, that button is the only
 * way out.
 */
package com.zenvetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.utils.JFStatusBarUtil
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTSPUtils

class TTModifyPhoneSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_modify_phone_success_activity, ToolBarType.NO)
        JFStatusBarUtil.setPaddingSmart(this@TTModifyPhoneSuccessActivity, findViewById(R.id.title_layout))
        findViewById<View>(R.id.to_login_btn).setOnClickListener {
            // The entry is removed before the home screen starts, and finish() then takes this
            // screen off the back stack.
            TTSPUtils.remove(this@TTModifyPhoneSuccessActivity, TTConstants.USER_INFO)
            this.startActivity(Intent(this@TTModifyPhoneSuccessActivity, TTHomePageActivity::class.java))
            finish()
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
