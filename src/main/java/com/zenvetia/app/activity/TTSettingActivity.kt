/*
 * Builds the settings screen. onCreate binds the rows, restores the recommend switch from shared
 * preferences, hides account rows when no user is stored, and sends taps to onClick. onClick
 * dispatches by view id to the share, version check, feedback, permission, protocol, phone change,
 * logout and logoff screens or dialogs, or to the cache clearer. After a successful fetch, share
 * data stays in shareInfo so later taps skip the network. The cache size label and clearCache both
 * work on the parent of Glide's photo cache directory, so the figure shown matches what gets
 * removed.
 */
package com.zenvetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.ShareInfoData
import com.zenvetia.app.beans.ShareResponse
import com.zenvetia.app.beans.VersionUpdateResponse
import com.zenvetia.app.dialog.TTLogOffDialog
import com.zenvetia.app.dialog.TTLogOutDialog
import com.zenvetia.app.dialog.TTShareDialog
import com.zenvetia.app.dialog.TTVersionUpdateDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.net.TTRetrofitService
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.TTGUserUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil

import java.io.File
import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TTSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Whether recommendations are on. onCreate seeds it from shared preferences, defaulting to
     * true when nothing is stored, and each tap on recommendIv flips it.
     */
    private var recommendToggle = true

    /**
     * Holds the update dialog from the most recent version check that offered an update; each such
     * check replaces it.
     */
    private var versionUpdateDialog: TTVersionUpdateDialog? = null

    private var shareLayout: RelativeLayout? = null

    private var logoffLayout: RelativeLayout? = null

    private var logoutBtn: TextView? = null

    private var cacheTv: TextView? = null

    private var recommendIv: ImageView? = null

    private var modifyPhoneLayout: RelativeLayout? = null

    /**
     * Share payload from the last successful fetch. It is null until then, and onClick uses that
     * null to decide whether to fetch before showing the share dialog.
     */
    var shareInfo: ShareInfoData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_setting_activity)
        mToolBarHelper!!.setToolbarTitle("设置")
        shareLayout = findViewById(R.id.share_layout)
        logoffLayout = findViewById(R.id.logoff_layout)
        logoutBtn = findViewById(R.id.logout_btn)
        cacheTv = findViewById(R.id.cache_tv)
        val versionTv = findViewById<TextView>(R.id.version_tv)
        versionTv.text = "当前版本V" + TTToolsUtil.getAppVersionName(this)
        // The cache size is measured on the main thread by walking the directory tree when the
        // screen opens.
        cacheTv!!.text = fetchCacheSize()
        recommendIv = findViewById(R.id.recommend_iv)
        recommendToggle = TTSharedUtil.getBoolean(this, RECOMMEND_TOGGLE, true)
        // The icon must match the stored value before any tap, since onClick flips from this
        // state.
        recommendIv!!.setImageResource(if (recommendToggle) R.mipmap.toggle_on else R.mipmap.toggle_off)
        modifyPhoneLayout = findViewById(R.id.modify_phone_layout)
        // With no stored user, the account-only rows are hidden. Their listeners are still
        // attached below, but views that are gone receive no taps.
        if (TTGUserUtils.getUserInfo(this) == null) {
            logoffLayout!!.visibility = View.GONE
            logoutBtn!!.visibility = View.GONE
            findViewById<View>(R.id.feedback_layout).visibility = View.GONE
        }
        shareLayout!!.setOnClickListener(this)
        findViewById<View>(R.id.permission_layout).setOnClickListener(this)
        findViewById<View>(R.id.feedback_layout).setOnClickListener(this)
        findViewById<View>(R.id.update_layout).setOnClickListener(this)
        findViewById<View>(R.id.clear_cache_layout).setOnClickListener(this)
        findViewById<View>(R.id.protocol_layout).setOnClickListener(this)
        logoffLayout!!.setOnClickListener(this)
        logoutBtn!!.setOnClickListener(this)
        recommendIv!!.setOnClickListener(this)
        modifyPhoneLayout!!.setOnClickListener(this)
    }

    /**
     * The loading dialog is shown only when showDialog is set, and every callback path dismisses
     * it under the same flag so the two stay paired. On code 0 with data, the result is cached in
     * shareInfo, and the share dialog opens only when showDialog is true.
     */
    private fun fetchShareInfo(showDialog: Boolean) {
        if (showDialog) {
            showLoadingDialog()
        }
        TTApiImp.getShareInfo(this, object : CallBack {

            override fun onSuccess(result: String, url: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                // Any Gson parse failure lands in the catch and is reported like a network error.
                try {
                    val gson = Gson()
                    val data: ShareResponse = gson.fromJson(result, ShareResponse::class.java)
                    if (data.code == 0) {
                        shareInfo = data.data
                        if (shareInfo == null) {//分享信息组失败
                            TTToastUtil.showToast(this@TTSettingActivity, resources.getString(R.string.net_error))
                        } else {
                            if (showDialog) {
                                showShareDialog()
                            }
                        }
                    } else {
                        // For a non-zero code, the server's msg is shown as it is.
                        TTToastUtil.showToast(this@TTSettingActivity, data.msg)
                    }
                } catch (ex: Exception) {
                    TTToastUtil.showToast(this@TTSettingActivity, resources.getString(R.string.net_error))
                }
            }

            override fun onFails(code: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                TTToastUtil.showToast(this@TTSettingActivity, resources.getString(R.string.net_error))
            }

        })
    }

    /**
     * Each branch is keyed on the clicked view's id; ids without a branch do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_layout -> {
                if (shareInfo == null) {
                    fetchShareInfo(true)
                } else {
                    showShareDialog()
                }
            }
            R.id.update_layout -> {
                // The offline check runs before the loading dialog is shown, so an early return
                // leaves no dialog on screen.
                if (!TTNetWorkUtils.isNetAvailable(this)) {
                    TTToastUtil.showCustomToast(this, getString(R.string.no_net))
                    return
                }
                showLoadingDialog()
                val call: Call<VersionUpdateResponse> = TTRetrofitNetHelper.getInstance(this).RequestByPost().create(TTRetrofitService::class.java).checkVersion()
                call.enqueue(object : Callback<VersionUpdateResponse> {
                    override fun onResponse(call: Call<VersionUpdateResponse>, response: Response<VersionUpdateResponse>) {
                        disLoadingDialog()
                        // Retrofit gives a null body for non-2xx responses, and that case is
                        // reported as a network error.
                        if (response.body() == null) {
                            TTToastUtil.showToast(this@TTSettingActivity, resources.getString(R.string.net_error))
                            return
                        }
                        val result = response.body()
                        if (result!!.code == 0) {
                            val data = result.data
                            // A constraintUpdate of 0 means no update is offered; any other value
                            // opens the update dialog with the whole data object.
                            if (data.constraintUpdate == 0) {
                                TTToastUtil.showToast(this@TTSettingActivity, "当前为最新版本无需更新")
                                return
                            }
                            versionUpdateDialog = TTVersionUpdateDialog(this@TTSettingActivity, data)
                            versionUpdateDialog!!.show()
                        } else {
                            TTToastUtil.showToast(this@TTSettingActivity, result.msg)
                        }
                    }

                    override fun onFailure(call: Call<VersionUpdateResponse>, t: Throwable) {
                        disLoadingDialog()
                        TTToastUtil.showToast(this@TTSettingActivity, resources.getString(R.string.net_error))

                    }
                })

            }
            R.id.feedback_layout -> {
                val intent = Intent(this, TTWithdrawWebView::class.java)
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=10&source=APP")
                startActivity(intent)
            }
            R.id.permission_layout -> startActivity(Intent(this, TTPermissionManageActivity::class.java))
            R.id.recommend_iv -> {
                // The flip, the redraw and the saved preference happen together, so the field, the
                // icon and the stored value stay in step.
                recommendToggle = !recommendToggle
                recommendIv!!.setImageResource(if (recommendToggle) R.mipmap.toggle_on else R.mipmap.toggle_off)
                TTSharedUtil.putBoolean(this, RECOMMEND_TOGGLE, recommendToggle)
            }
            R.id.protocol_layout -> {
                val intent = Intent(this, TTProtocolManageActivity::class.java)
                startActivity(intent)
            }
            R.id.logout_btn -> {
                val logoutDialog = TTLogOutDialog()
                logoutDialog.show(supportFragmentManager, "logoutDialog")
            }
            R.id.logoff_layout -> {
                val logOffDialog = TTLogOffDialog()
                logOffDialog.show(supportFragmentManager, "logoffDialog")
            }
            R.id.modify_phone_layout -> {
                val modifyIntent = Intent(this, TTModifyPhoneActivity::class.java)
                startActivity(modifyIntent)
            }
            R.id.clear_cache_layout -> {
                clearCache()
            }
        }
    }

    /**
     * Sums sizes by recursion: files add their length, and subdirectories add their own length
     * plus their contents. A null or non-directory argument gives 0. Example: a folder holding
     * files of 100 and 200 bytes returns 300.
     */
    private fun fetchDirSize(dir: File?): Long {
        if (dir == null) return 0
        if (!dir.isDirectory) return 0
        var dirSize: Long = 0
        val files = dir.listFiles()
        for (file in files!!) {
            if (file.isFile) {
                dirSize += file.length()

            } else if (file.isDirectory) {
                dirSize += file.length()
                dirSize += fetchDirSize(file) // 递归调用继续统计
            }
        }
        return dirSize
    }

    /**
     * Picks the largest unit the size reaches, dividing by the 1024-based constants. Example:
     * 1572864 bytes divided by MB is 1.5, so the result is "1.50MB". Below 1KB the raw double is
     * printed, so 512.0 gives "512.0B".
     */
    private fun byteConversionGBMBKB(byteSize: Double): String {
        // The pattern keeps exactly two fraction digits, so 2 becomes "2.00".
        val df = DecimalFormat("#.00")
        var resultStr = ""
        if (byteSize / GB >= 1) {
            //如果当前Byte的值大于等于1GB
            resultStr = df.format(byteSize / GB) + "GB"
        } else if (byteSize / MB >= 1) {
            //如果当前Byte的值大于等于1MB
            resultStr = df.format(byteSize / MB) + "MB"

        } else if (byteSize / KB >= 1) {
            //如果当前Byte的值大于等于1KB
            if (byteSize / KB < 10) resultStr = "0B" else resultStr = df.format(byteSize / KB) + "KB"
        } else {
            resultStr = byteSize.toString() + "B"
        }
        return resultStr
    }

    /**
     * Called from onClick once shareInfo is cached and from the fetch callback after it is set, so
     * shareInfo is non-null on both paths.
     */
    fun showShareDialog() {
        TTShareDialog.getInstance(shareInfo).show(supportFragmentManager, "shareDialog")
    }

    /**
     * Measures the parent of Glide's photo cache directory, the same directory deleteCacheDir
     * removes, and formats the result for cacheTv.
     */
    private fun fetchCacheSize(): String {
        val cacheDir = Glide.getPhotoCacheDir(this)
        val dir = cacheDir!!.parentFile
        val total = fetchDirSize(dir).toDouble()
        return byteConversionGBMBKB(total)
    }

    /**
     * Deletes depth first, because File.delete only removes empty directories, so children must go
     * before their parent. Stops at the first child that fails and returns false, leaving the
     * remaining entries in place.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.exists() && dir.isDirectory) {
            for (child in dir.list()!!) {
                val success = deleteDir(File(dir, child))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * Errors during deletion are swallowed, so clearCache carries on and resets the label either
     * way.
     */
    private fun deleteCacheDir() {
        try {
            val cacheDir = Glide.getPhotoCacheDir(this)
            deleteDir(cacheDir!!.parentFile)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletion runs on a worker thread, which keeps file I/O off the main thread. The label update
     * and dialog dismissal go back through runOnUiThread because views may only be touched there.
     */
    private fun clearCache() {
        showLoadingDialog()
        Thread {
            // Context.deleteDatabase removes the WebView database files by name before the cache
            // folder is cleared.
            deleteDatabase("webview.db")
            deleteDatabase("webviewCache.db")
            deleteCacheDir()
            runOnUiThread {
                // After deletion ends, the loading dialog stays up for another 300 ms. The label
                // is then set to "0B" without measuring again.
                cacheTv!!.postDelayed({
                    cacheTv!!.text = "0B"
                    disLoadingDialog()
                }, 300)
            }
        }.start()
    }

    companion object {
        private const val RECOMMEND_TOGGLE = "recommend_toggle"//推荐开关

        /**
         * Binary units: MB is 1048576 bytes and GB is 1073741824 bytes.
         */
        private const val KB: Double = 1024.00

        private const val MB: Double = KB * KB

        private const val GB: Double = MB * KB
    }
}
