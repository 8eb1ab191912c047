/*
 * Shows the auth centre: a progress header and two step rows, ID and basic info, built from a
 * TTAuthConfigResponse.Data that comes as an extra or is fetched from the server. show() stores
 * that data in config, and progress() reads it each time a row is opened, so show() must run
 * before any row can be clicked. The ID row starts TTIdAuthActivity. The basic-info row is started
 * for a result, and that screen's success code runs loadConfig() again, which rebuilds the header
 * and list from fresh data.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.widget.ListView
import com.zenvetia.app.R
import com.zenvetia.app.adapter.TTAuthListAdapter
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.AuthItem
import com.zenvetia.app.beans.TTAuthConfigResponse
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.others.AuthInterface
import com.zenvetia.app.utils.IntentUtil
import com.zenvetia.app.utils.TTToastUtil
import kotlin.math.roundToInt

/**
 * Auth centre: progress and the steps of extra "authConfig" (TTAuthConfigResponse.Data); without
 * it (after the ID step) the config is fetched. Each row opens its step.
 */
class TTAuthCenterActivity : BaseActivity() {

    /**
     * Last data given to show(). While it is still null, progress() yields 0.
     */
    private var config: TTAuthConfigResponse.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_auth_center_activity)
        mToolBarHelper!!.setToolbarTitle("认证中心")
        // A null extra is the only case that fetches the config from the server.
        val data = intent.getSerializableExtra("authConfig") as TTAuthConfigResponse.Data?
        if (data != null) show(data) else loadConfig()
    }

    private fun loadConfig() {
        showLoadingDialog()
        // The callback hides the loader first. A response with data is shown; one without data
        // shows its msg; a null response changes nothing on screen.
        TTRetrofitNetHelper.getInstance(this).queryAuthConfig(this, AuthInterface { response ->
            disLoadingDialog()
            if (response?.data != null) {
                show(response.data)
            } else if (response != null) {
                TTToastUtil.showCustomToast(this, response.msg)
            }
        })
    }

    private fun show(data: TTAuthConfigResponse.Data) {
        config = data
        // Missing titles fall back to a default headline or to empty text.
        setAuthProgress(progress(), data.topTitle ?: "完成认证", data.increaseTitle ?: "", data.baseTitle ?: "", R.mipmap.encrypt_alert_bg)
        // linkContent names the step the row opens.
        val items = listOf(
                AuthItem(data.idCardStatus, "身份认证", R.mipmap.camera_permission_icon, "idCard"),
                AuthItem(data.baseInfoStatus, "基本信息", R.mipmap.base_info_icon, "baseInfo"))
        val listView = findViewById<ListView>(R.id.auth_list_view)
        // The adapter's callback and a plain row click both go to open(), so either path starts
        // the same step.
        listView.adapter = TTAuthListAdapter(this, items) { open(it) }
        listView.setOnItemClickListener { _, _, position, _ -> open(items[position]) }
    }

    /**
     * authProgress is a fraction scaled to a percentage. For example, 0.456 becomes 45.6 and
     * rounds to 46, and a missing value gives 0.
     */
    private fun progress(): Int = ((config?.authProgress?.toDouble() ?: 0.0) * 100).roundToInt()

    private fun open(item: AuthItem) {
        val bundle = Bundle()
        bundle.putInt("authProgress", progress())
        if (item.linkContent == "idCard") {
            // Done: read only. Not done: the ID step opens a new auth centre when it succeeds.
            bundle.putInt("authState", if (item.authState == 0) 0 else 1)
            IntentUtil.startActivity(this, TTIdAuthActivity::class.java, bundle, item.authState == 0)
        } else {
            // The basic-info screen gets the raw state under a different key, authStatus.
            bundle.putInt("authStatus", item.authState)
            IntentUtil.startActivityForResult(this, TTPersonBasicInfoActivity::class.java, bundle, false, REQUEST_BASE_INFO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // TTPersonBasicInfoActivity answers 10 after a successful submit.
        if (requestCode == REQUEST_BASE_INFO && resultCode == 10) loadConfig()
    }

    companion object {
        /**
         * Request code that onActivityResult checks to recognise the basic-info screen's answer.
         */
        private const val REQUEST_BASE_INFO = 1
    }
}
