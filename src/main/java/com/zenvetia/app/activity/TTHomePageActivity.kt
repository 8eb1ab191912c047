/*
 * Hosts the app's two-tab main screen (home and mine fragments), runs the chain of startup dialogs
 * and handles one-pass login through the QuickLogin library. onCreate first reads the stored
 * config, which may open a version-update dialog. If it does not, showHomeDialog runs: it checks
 * for protocol updates when user info is stored, and every branch then reaches the once-per-day
 * benefit dialog. A tab switch swaps fragments by tag in one transaction and uploads a dwell-time
 * record. login prefetches the mobile number, gets a token with onePass, exchanges it for a uuid
 * and then for user info, and stores that under USER_INFO; each failed step opens the password
 * login screen.
 */
package com.zenvetia.app.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.beans.ProtocolUpdateInfoBean
import com.zenvetia.app.beans.SaveProtocolUpdateRequest
import com.zenvetia.app.beans.TTVersionUpdateConfig
import com.zenvetia.app.beans.UserAccessRecord
import com.zenvetia.app.dialog.ProtocolUpdateDialog
import com.zenvetia.app.dialog.TTNewPersonBenefitDialogFragment
import com.zenvetia.app.dialog.TTVersionUpdateDialog
import com.zenvetia.app.fragment.TTHomeFragment
import com.zenvetia.app.fragment.TTMineFragment
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitApiHelper
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.others.TTQuickLoginUiConfig
import com.zenvetia.app.utils.JFUtils
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class TTHomePageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept as a field so the dialog object outlives parseConfigData; it is only created when
     * constraintUpdate is 1 or 2.
     */
    private var versionUpdateDialog: TTVersionUpdateDialog? = null
    /**
     * Only parseConfigData sets this and nothing resets it; onNewIntent and fetchLoginInfo call
     * showHomeDialog without checking it.
     */
    private var updateDialogIsShowing = false
    /**
     * Time in ms of the last accepted login call; login drops calls less than a second after it.
     */
    private var lastClickTime: Long = 0
    /**
     * Set by login; when true, a successful fetchLoginInfo refreshes both fragments directly and
     * then clears it.
     */
    private var toAccount = false
    /**
     * Created in onCreate, and created again in login if it is still null.
     */
    private var quickLogin: QuickLogin? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag already holds while the base class's onCreate
        // runs.
        isHomePage = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_home_page_activity, ToolBarType.NO)
        // Cached here because setTabSelection, hideFragment and the refresh methods dereference it
        // with !!, so it must be set before initView.
        fragmentManager = supportFragmentManager
        if (savedInstanceState != null) {
            val fragments = supportFragmentManager.fragments
            fragments?.clear()
        }
        // Runs before showHomeDialog. When the config shows the update dialog (constraintUpdate 1
        // for an optional update, 2 for a forced one), updateDialogIsShowing turns true and the
        // protocol and daily dialogs are skipped for this launch.
        parseConfigData()
        if (!updateDialogIsShowing)
            showHomeDialog()
        // initTab fills imgBtn and txtBtn, which setTabSelection(0) in initView indexes, so this
        // order is required.
        initTab()
        initView()
        quickLogin = QuickLogin.getInstance(applicationContext, businessId)

        quickLogin?.setUnifyUiConfig(TTQuickLoginUiConfig.getDialogUiConfig(this, quickLogin))
        // The startup prefetch has empty listeners; login prefetches again and acts on that
        // result.
        quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) {}
            override fun onGetMobileNumberError(token: String, msg: String) {}
        })
        // Clears an in-progress flag that the companion object may still hold from an earlier
        // instance.
        isOneKeyLogining = false

        // Stored user info marks a logged-in user, and only then is getCeaseAuthReason called.
        val userInfo = TTSPUtils.get(this, TTConstants.USER_INFO, "") as String
        if (!TextUtils.isEmpty(userInfo))
            getCeaseAuthReason()

    }

    /**
     * Logged-out users go straight to the daily dialog, while logged-in users see pending protocol
     * updates first.
     */
    private fun showHomeDialog() {
        val userInfo = TTSPUtils.get(this, TTConstants.USER_INFO, "") as String
        val notLogIn = TextUtils.isEmpty(userInfo)
        if (notLogIn) {
            fetchUserRoleInfo()
        } else {
            fetchProtocolUpdateInfo()
        }
    }

    /**
     * Code 0 with a non-empty data array shows the protocol dialog. A non-zero code, an empty
     * array, a parse error or a network failure all fall through to fetchUserRoleInfo, so the
     * daily dialog is still considered.
     */
    private fun fetchProtocolUpdateInfo() {
        TTApiImp.getProtocolUpdateInfo(this, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.getInt("code")
                    if (code == 0) {
                        // The TypeToken keeps the list's element type, which Gson cannot get from
                        // a plain generic class.
                        val list = Gson().fromJson<List<ProtocolUpdateInfoBean>>(
                            jsonObject.getJSONArray("data").toString(),
                            object : TypeToken<List<ProtocolUpdateInfoBean>>() {}.type
                        )
                        if (list.isNotEmpty())
                            showProtocolUpdateDialog(list)
                        else {
                            fetchUserRoleInfo()
                        }
                    } else {
                        fetchUserRoleInfo()
                    }

                } catch (e: Exception) {
                    fetchUserRoleInfo()
                }
            }

            override fun onFails(fail: String) {
                fetchUserRoleInfo()
            }
        })
    }

    /**
     * The protocol update dialog waits until the user acknowledges. The whole list shown is then
     * saved as read, and the daily dialog follows.
     */
    private fun showProtocolUpdateDialog(list: List<ProtocolUpdateInfoBean>) {
        val dialog = ProtocolUpdateDialog.getInstance(list)
        // In this branch the daily dialog waits until the protocol dialog is acknowledged. The
        // save request is sent without waiting for its result.
        dialog.setOnKnowListener {
            val protocolUpdateRequest = SaveProtocolUpdateRequest()
            protocolUpdateRequest.agreementReadList = list
            TTRetrofitNetHelper.getInstance(this).saveProtocolUpdate(protocolUpdateRequest)
            fetchUserRoleInfo()
        }
        dialog.show(supportFragmentManager, "protocolUpdateDialog")
    }

    /**
     * Only forwards to showOrHideDialog; every branch of the dialog chain ends here.
     */
    private fun fetchUserRoleInfo() {
        showOrHideDialog()
    }

    /**
     * 首页对话框每天只弹一次
     */
    private fun showOrHideDialog() {
        // Dates are compared as formatted strings. On the first open of a new day they differ, so
        // the dialog shows and today's date is written; later opens on the same day match and skip
        // it.
        val time = TTSharedUtil.getString(this, LAST_OPEN_TIME)
        val currentDate = fetchCurrentDate()
        if (currentDate != time) {
            TTNewPersonBenefitDialogFragment.getInstance().show(supportFragmentManager, "loanAlertDialog")
            TTSharedUtil.putString(this, LAST_OPEN_TIME, currentDate)
        }
    }

    private fun fetchCurrentDate(): String {
        // Uses the device's default locale and time zone, so the day rolls over at local midnight.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(Date())
    }

    private fun parseConfigData() {
        try {
            // An empty CONFIG_DATA value means there is nothing to parse and no update dialog.
            val configData = TTSPUtils.get(this, TTConstants.CONFIG_DATA, "")as String
            if (!TextUtils.isEmpty(configData)) {
                val jsonObject = JSONObject(configData)
                // Runs before updateConfig is read. A missing updateConfig key or bad JSON throws,
                // is caught below and leaves updateDialogIsShowing false, so showHomeDialog still
                // runs.
                TTRetrofitApiHelper.getInstance(this).init(false)

                val gson = Gson()
                val versionUpdateConfig = gson.fromJson(jsonObject.getString("updateConfig"), TTVersionUpdateConfig::class.java)
                // Any other value, 0 included, shows no dialog.
                when (versionUpdateConfig.constraintUpdate) {
                    1, 2 -> {
                        versionUpdateDialog = TTVersionUpdateDialog(this, versionUpdateConfig)
                        versionUpdateDialog!!.show()
                        updateDialogIsShowing = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Indexed by tab, 0 for home and 1 for mine, matching imgIds and txtIds in initTab;
     * changeNormal and setTabSelection rely on this order.
     */
    private val tabNormal = intArrayOf(
        R.mipmap.tt_home_normal_icon,
        R.mipmap.tt_mine_normal_icon
    )

    private val tabChecked = intArrayOf(
        R.mipmap.tt_home_checked_icon,
        R.mipmap.tt_mine_checked_icon
    )

    /**
     * The tags let setTabSelection find an existing fragment and reuse it instead of adding a
     * second copy.
     */
    private val container = R.id.home_container_layout
    private val homePage = "home_page"
    private val minePage = "mine_page"
    private lateinit var txtBtn: Array<TextView?>
    private lateinit var imgBtn: Array<ImageView?>
    /**
     * -1 means no tab is shown yet, so the first setTabSelection uploads no access record.
     */
    private var currentIndex = -1
    private var fragmentManager: FragmentManager? = null
    private val businessId = "YOUR_QUICKLOGIN_BUSINESS_ID"

    companion object {
        /**
         * Key under which showOrHideDialog stores the date it last showed the daily dialog.
         */
        private const val LAST_OPEN_TIME: String = "lastOpenTime"
        /**
         * Shared across instances, so a login running in one instance blocks login in another.
         * JvmField exposes it to Java callers as a plain static field.
         */
        @JvmField
        var isOneKeyLogining = false

    }

    private fun initTab() {
        val imgIds = intArrayOf(
            R.id.home_tab_iv, R.id.mine_tab_iv
        )

        val txtIds = intArrayOf(
            R.id.home_tab_tv, R.id.mine_tab_tv
        )

        // Each array has exactly two slots, one per tab, filled in tab order.
        imgBtn = arrayOfNulls(2)
        txtBtn = arrayOfNulls(2)
        for (i in 0..1) {
            imgBtn[i] = findViewById(imgIds[i])
            txtBtn[i] = findViewById(txtIds[i])
        }
    }

    private fun initView() {
        // Both tab layouts route to onClick, which maps them to index 0 or 1.
        findViewById<View>(R.id.home_tab_layout).setOnClickListener(this)
        findViewById<View>(R.id.mine_tab_layout).setOnClickListener(this)
        setTabSelection(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_tab_layout -> setTabSelection(0)
            R.id.mine_tab_layout -> setTabSelection(1)
        }
    }

    /**
     * Start, in ms, of the current tab visit; reset in onResume and on each tab switch.
     */
    private var enterTime: Long = 0
    private fun setTabSelection(index: Int) {
        // Reselecting the current tab does nothing: no record is sent and no transaction is run.
        if (index == currentIndex) return
        if (currentIndex != -1) {
            val leaveTime = System.currentTimeMillis()
            val userAccessRecord = UserAccessRecord()
            userAccessRecord.pageId = "3001"
            userAccessRecord.pageName = "首页"
            // Whole seconds, truncated: entering at 10,000 ms and leaving at 25,500 ms gives 15.
            // The page id and name are fixed, and the element fields come from the tab being
            // switched to.
            userAccessRecord.stayTime = (leaveTime - enterTime) / 1000
            when (index) {
                0 -> {
                    userAccessRecord.elementId = "home_tab"
                    userAccessRecord.elementName = "首页tab"
                    TTApiImp.uploadUserAccessRecord(this, userAccessRecord)
                }
                1 -> {
                    userAccessRecord.elementId = "mine_tab"
                    userAccessRecord.elementName = "我的tab"
                    TTApiImp.uploadUserAccessRecord(this, userAccessRecord)
                }
            }
            // The next visit starts at the moment this one ends.
            enterTime = leaveTime
        }
        currentIndex = index
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        // Both fragments are hidden and both tabs reset first, so only the chosen tab ends up
        // shown and highlighted.
        hideFragment(fragmentTransaction)
        changeNormal()
        val selectedColor = Color.parseColor("#415FCD")
        when (index) {
            0 -> {
                imgBtn[0]!!.setImageResource(tabChecked[0])
                txtBtn[0]!!.setTextColor(selectedColor)
                // No fragment under the tag means it was never added, so it is added once and
                // afterwards only shown or hidden.
                val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
                if (homeFragment == null) {
                    fragmentTransaction.add(container, TTHomeFragment(), homePage)
                } else {
                    fragmentTransaction.show(homeFragment)
                }
            }
            1 -> {
                imgBtn[1]!!.setImageResource(tabChecked[1])
                txtBtn[1]!!.setTextColor(selectedColor)
                val mineFragment = fragmentManager!!.findFragmentByTag(minePage) as TTMineFragment?
                if (mineFragment == null) {
                    fragmentTransaction.add(container, TTMineFragment(), minePage)
                } else {
                    fragmentTransaction.show(mineFragment)
                    // Only a mine fragment that already exists is refreshed here; a new one is
                    // just added.
                    mineFragment.refreshUserInfo()
                }
            }
        }

        // Commits even if the activity state has already been saved, in which case the change may
        // be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The "toHome" extra switches to the home tab, and the "showHomeDialog" extra reruns the
        // dialog chain.
        val toHome = intent.getBooleanExtra("toHome", false)
        if (toHome) {
            setTabSelection(0)
        }
        if (toAccount) {
            toAccount = false
        }
        if (intent.getBooleanExtra("showHomeDialog", false))
            showHomeDialog()

    }

    /**
     * Hides whichever of the two fragments have been added and skips any that have not.
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment)
        }
        val mineFragment = fragmentManager!!.findFragmentByTag(minePage) as TTMineFragment?
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment)
        }
    }

    private fun changeNormal() {
        // Puts each tab back to its normal icon and the grey text color.
        for (i in imgBtn.indices) {
            imgBtn[i]!!.setImageResource(tabNormal[i])
            txtBtn[i]!!.setTextColor(Color.parseColor("#C8CBD4"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the dwell timer on return, so time spent away from the activity is not counted
        // toward the tab.
        enterTime = System.currentTimeMillis()
    }

    /**
     * Refreshes whichever fragments exist; fetchLoginInfo uses this after a login that did not set
     * toAccount.
     */
    fun refreshHomePage() {
        val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
        if (homeFragment != null) {
            homeFragment.onRefresh()
        }
        val mineFragment = fragmentManager!!.findFragmentByTag(minePage) as TTMineFragment?
        if (mineFragment != null) {
            mineFragment.refreshUserInfo()
        }
    }

    /**
     * Does the same mine-fragment refresh as refreshHomePage, but ignores any exception.
     */
    fun refreshAccountPage() {
        try {
            val mineFragment = fragmentManager!!.findFragmentByTag(minePage) as TTMineFragment?
            if (mineFragment != null) {
                mineFragment.refreshUserInfo()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Loading state is handed to the home fragment; if that fragment has not been added, nothing
     * is shown.
     */
    override fun showLoadingDialog() {
        val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
        if (homeFragment != null) {
            homeFragment.showLoadingDialog()
        }
    }

    override fun disLoadingDialog() {
        val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
        if (homeFragment != null) {
            homeFragment.disLoadingDialog()
        }
    }


    /**
     * Starts one-pass login; toAccount is stored for fetchLoginInfo to read once login succeeds.
     */
    fun login(toAccount: Boolean) {
        val current = System.currentTimeMillis()
        // A call at 5,000 ms followed by one at 5,800 ms is dropped because 800 < 1000, while a
        // call at 6,100 ms goes through.
        if (current - lastClickTime < 1000) return
        lastClickTime = current
        // Stored before the in-progress check, so a call made during a running login still
        // overwrites it even though it then returns.
        this.toAccount = toAccount
        if (isOneKeyLogining) {
            return
        }
        showLoadingDialog()
        // Builds the QuickLogin instance and its UI config if none exists yet.
        if (quickLogin == null) {
            quickLogin = QuickLogin.getInstance(applicationContext, businessId)

            quickLogin?.setUnifyUiConfig(TTQuickLoginUiConfig.getDialogUiConfig(this, quickLogin))
        }


        // The prefetch result picks the route: success goes on to onePass, and an error goes
        // straight to password login.
        quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) {
                disLoadingDialog()
                onePass()
            }

            override fun onGetMobileNumberError(token: String, msg: String) {
                disLoadingDialog()
                goPswLogin()
            }

        })
    }

    private fun onePass() {

        quickLogin?.onePass(object : QuickLoginTokenListener() {

            // The flag is only set once a token arrives, and every failure branch below clears it
            // before falling back to password login. quitActivity closes the library's login
            // screen before the server call.
            override fun onGetTokenSuccess(token: String, accessCode: String) {
                showLoadingDialog()
                isOneKeyLogining = true
                quickLogin?.quitActivity()
                TTHomeFragment.needRefresh = false
                TTApiImp.oneKeyLogin(this@TTHomePageActivity, token, accessCode, object : CallBack {
                    override fun onSuccess(result: String, url: String) {
                        try {
                            val jsonObject = JSONObject(result)
                            val code = jsonObject.getInt("code")
                            if (code == 0) {
                                // "data" is read as a string and parsed again into its own object.
                                val dataJson = JSONObject(jsonObject.getString("data"))
                                val oneKeyUuid = dataJson.getString("oneKeyUuid")
                                // An empty uuid is treated as a failure.
                                if (!TextUtils.isEmpty(oneKeyUuid)) {
                                    fetchLoginInfo(oneKeyUuid)
                                } else {
                                    isOneKeyLogining = false
                                    disLoadingDialog()
                                    goPswLogin()
                                }
                            } else {
                                isOneKeyLogining = false
                                disLoadingDialog()
                                TTToastUtil.showToast(this@TTHomePageActivity, jsonObject.getString("msg"))
                                goPswLogin()
                            }
                        } catch (e: Exception) {
                            isOneKeyLogining = false
                            e.printStackTrace()
                            disLoadingDialog()
                            goPswLogin()
                        }
                    }

                    override fun onFails(fail: String) {
                        isOneKeyLogining = false
                        TTToastUtil.showToast(this@TTHomePageActivity, fail)
                        disLoadingDialog()
                        goPswLogin()
                    }

                })
            }

            override fun onGetTokenError(token: String, msg: String) {
                disLoadingDialog()
                goPswLogin()
            }

        })
    }


    /**
     * Second step of one-pass login: trades the uuid for user info.
     */
    internal fun fetchLoginInfo(oneKeyUuid: String) {
        TTApiImp.fetchLoginInfo(this, oneKeyUuid, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.getInt("code")
                    if (code == 0) {
                        // Storing the data under USER_INFO is what makes onCreate and
                        // showHomeDialog treat the user as logged in.
                        TTSPUtils.put(this@TTHomePageActivity, TTConstants.USER_INFO, jsonObject.getString("data"))
                        isOneKeyLogining = false
                        // With toAccount set, the refresh happens here and the flag is cleared, so
                        // a later login without it takes the refreshHomePage branch.
                        if (toAccount) {
                            val homeFragment = fragmentManager!!.findFragmentByTag(homePage) as TTHomeFragment?
                            if (homeFragment != null) {
                                homeFragment.onRefresh()
                            }
                            val mineFragment = fragmentManager!!.findFragmentByTag(minePage) as TTMineFragment?
                            if (mineFragment != null) {
                                mineFragment.refreshUserInfo()
                            }
                            toAccount = false
                        } else {
                            refreshHomePage()
                        }
                        JFUtils.showToast(this@TTHomePageActivity, "登录成功", Toast.LENGTH_SHORT, true)
                        // With USER_INFO now set, this takes the logged-in branch and checks for
                        // protocol updates.
                        showHomeDialog()
                    } else {
                        isOneKeyLogining = false
                        TTToastUtil.showToast(this@TTHomePageActivity, jsonObject.getString("msg"))
                        disLoadingDialog()
                        goPswLogin()
                    }
                } catch (e: Exception) {
                    isOneKeyLogining = false
                    disLoadingDialog()
                    goPswLogin()
                }

            }

            override fun onFails(fail: String) {
                isOneKeyLogining = false
                disLoadingDialog()
                goPswLogin()
            }

        })
    }

    /**
     * Every failed step of the one-pass flow ends here.
     */
    internal fun goPswLogin() {
        TTLoginActivity.startActivity(this, false)
    }

    /**
     * Back is consumed and sends the user to the launcher, so the activity keeps running instead
     * of finishing; other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
