/*
 * Shows five agreement entries, and each one opens TTH5WebViewActivity with its own title and page
 * address. All rows share the activity's onClick, which first checks the network and stops with a
 * toast when there is none. The first two entries build an Intent with "title" and "url" extras
 * directly. The last three put the same keys in a Bundle and pass it to IntentUtil.startActivity.
 */
package com.zenvetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.utils.IntentUtil
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil

class TTProtocolManageActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_protocol_manage_activity)
        mToolBarHelper!!.setToolbarTitle("协议管理")

        // Every row uses this activity as its listener, so a new row needs both a registration
        // here and a matching branch in onClick.
        findViewById<View>(R.id.user_protocol_layout).setOnClickListener(this)
        findViewById<View>(R.id.privacy_protocol_layout).setOnClickListener(this)
        findViewById<View>(R.id.person_info_protocol_layout).setOnClickListener(this)
        findViewById<View>(R.id.third_party_protocol_layout).setOnClickListener(this)
        findViewById<View>(R.id.share_protocol_layout).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // This check comes before the when, so no entry opens while offline.
        if (!TTNetWorkUtils.isNetAvailable(this@TTProtocolManageActivity)) {
            TTToastUtil.showCustomToast(this@TTProtocolManageActivity, getString(R.string.no_net))
            return
        }

        // A view ID with no branch here does nothing.
        when (v.id) {
            R.id.user_protocol_layout -> {
                // The web screen receives "title" for its heading and "url" for the page, and the
                // Bundle branches below use the same keys.
                val intent = Intent(this@TTProtocolManageActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://protocol.example/docs/YHXY.html")
                startActivity(intent)
            }

            R.id.privacy_protocol_layout -> {
                val intent = Intent(this@TTProtocolManageActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "隐私协议")
                intent.putExtra("url", "https://protocol.example/docs/YSXY.html")
                startActivity(intent)
            }

            R.id.person_info_protocol_layout -> { // 个人信息收集协议
                val arguments = Bundle()
                arguments.putString("url", "https://protocol.example/docs/GRXXSJXY.html")
                arguments.putString("title", "个人信息收集协议")
                // The final false is passed through to IntentUtil unchanged, the same in all three
                // Bundle branches.
                IntentUtil.startActivity(this, TTH5WebViewActivity::class.java, arguments, false)
            }

            R.id.third_party_protocol_layout -> { // 第三方SDK采集个人信息清单
                val arguments = Bundle()
                arguments.putString("url", "https://protocol.example/docs/THIRDSDK.html")
                arguments.putString("title", "第三方SDK采集个人信息清单")
                IntentUtil.startActivity(
                        this,
                        TTH5WebViewActivity::class.java,
                        arguments,
                        false
                )
            }

            R.id.share_protocol_layout -> { // 用户个人信息共享授权书
                val arguments = Bundle()
                arguments.putString("url", "https://protocol.example/docs/YHGRXXGSSQS.html")
                arguments.putString("title", "用户个人信息共享授权书")
                IntentUtil.startActivity(this, TTH5WebViewActivity::class.java, arguments, false)
            }
        }
    }
}
