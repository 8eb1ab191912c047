/*
 * Shows one loan, identified by the userLoanUuid intent extra. onCreate first binds views in
 * initView, which hides the main scroll content, then calls queryUserLoan. That call fetches the
 * loan under a loading dialog and either hands the data to updateUI and keeps it in checkInfo, or
 * shows the reload panel. updateUI picks a failure layout or the full detail layout, then fills
 * the repayment, amount, order-type and bank rows. onClick routes taps to the repayment record and
 * plan screens, which read checkInfo, and to two protocol pages that receive the uuid as JSON.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.ReqJKProInfo
import com.zenvetia.app.beans.ReqUserLoanInfo
import com.zenvetia.app.beans.XDUserLoanResponse
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.utils.ArithUtils
import com.zenvetia.app.utils.IntentUtil
import com.zenvetia.app.utils.TTJsonUtils
import com.zenvetia.app.utils.TTToastUtil
import java.text.SimpleDateFormat
import java.util.Date

class TTBorrowDetailActivity : BaseActivity(), View.OnClickListener {

    private var llFailContent: LinearLayout? = null
    private var tvFailJKDate: TextView? = null
    private var tvFailBorrowAmount: TextView? = null
    private var tvFailJKYT: TextView? = null
    private var tvFailJKQX: TextView? = null
    private var llReloadContent: LinearLayout? = null
    private var slContent: ScrollView? = null
    private var tvHKTitle: TextView? = null
    private var tvRepayEndDate: TextView? = null
    private var tvHKPlan: TextView? = null
    private var tvJKDate: TextView? = null
    private var tvJKUse: TextView? = null
    private var tvJKTerm: TextView? = null
    private var tvRepayWay: TextView? = null
    private var tvFKTime: TextView? = null
    private var tvDZMoney: TextView? = null
    private var tvOrderType: TextView? = null
    private var tvSKBank: TextView? = null
    private var tvOrderTypeResult: TextView? = null
    private var tvYHMoney: TextView? = null
    private var tvDHMoney: TextView? = null
    private var tvBorrowAmount: TextView? = null
    private var llBank: LinearLayout? = null
    private var icBank: View? = null

    /**
     * Read in initView, so it is set before queryUserLoan uses it. It also becomes loanUuid in the
     * protocol requests.
     */
    private var userLoanUuid: String? = null
    /**
     * Null until queryUserLoan gets data; the repayment record and plan handlers read it.
     */
    private var checkInfo: XDUserLoanResponse.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_borrow_detail_activity)
        initView()
        queryUserLoan()
    }

    private fun initView() {
        llFailContent = findViewById(R.id.ll_failContent)
        tvFailJKDate = findViewById(R.id.tv_failJKDate)
        tvFailBorrowAmount = findViewById(R.id.tv_failBorrowAmount)
        tvFailJKYT = findViewById(R.id.tv_failJKYT)
        tvFailJKQX = findViewById(R.id.tv_failJKQX)
        llReloadContent = findViewById(R.id.ll_reloadContent)
        slContent = findViewById(R.id.sl_content)
        // Hidden until a response arrives; updateUI or the error branches decide what becomes
        // visible.
        slContent!!.visibility = View.GONE
        tvHKTitle = findViewById(R.id.tv_HKTitle)
        tvHKPlan = findViewById(R.id.tv_HKPlan)
        tvJKDate = findViewById(R.id.tv_JKDate)
        tvJKUse = findViewById(R.id.tv_JKUse)
        tvJKTerm = findViewById(R.id.tv_JKTerm)
        tvRepayWay = findViewById(R.id.tv_repayWay)
        tvRepayEndDate = findViewById(R.id.tv_repayEndDate)
        tvFKTime = findViewById(R.id.tv_FKTime)
        tvOrderType = findViewById(R.id.tv_orderType)
        tvDZMoney = findViewById(R.id.tv_DZMoney)
        tvOrderTypeResult = findViewById(R.id.tv_orderTypeResult)
        tvSKBank = findViewById(R.id.tv_SKBank)
        tvYHMoney = findViewById(R.id.tv_YHMoney)
        tvDHMoney = findViewById(R.id.tv_DHMoney)
        tvBorrowAmount = findViewById(R.id.tv_borrowAmount)
        llBank = findViewById(R.id.ll_bank)
        icBank = findViewById(R.id.ic_bank)
        findViewById<View>(R.id.tv_JKProtect).setOnClickListener(this)
        findViewById<View>(R.id.tv_HKRecord).setOnClickListener(this)
        mToolBarHelper!!.setToolbarTitle(getString(R.string.title_borrow_record))

        userLoanUuid = intent.getStringExtra("userLoanUuid")

        findViewById<View>(R.id.guarantee_protocol_tv).setOnClickListener(this)

        //设置导航栏颜色
        setNavigateColor(R.color.main_bg)
    }

    private fun updateUI(info: XDUserLoanResponse.Data) {
        // Statuses "90" and "30" show only the failure panel and return before any detail field is
        // filled. That panel shows loanDate raw, without the date formatting used below.
        if ("90" == info.status || "30" == info.status) {
            llFailContent!!.visibility = View.VISIBLE
            slContent!!.visibility = View.GONE
            tvFailJKDate!!.text = info.loanDate
            tvFailBorrowAmount!!.text = ArithUtils.round2(info.amount.toDouble()) + "元"
            tvFailJKYT!!.text = info.productSnapshot.loanUseDes
            // The term and its unit text are joined with no separator, e.g. term "7" and unit
            // "days" show "7days".
            tvFailJKQX!!.text = info.term + info.productSnapshot.termTypeDes
            return
        } else {
            slContent!!.visibility = View.VISIBLE
        }
        // One period shows a single due date. More than one shows the plan link instead. A periods
        // value below 1 leaves both rows as the layout set them.
        if (info.periods == 1) {
            tvHKTitle!!.text = "到期还款日"
            tvRepayEndDate!!.visibility = View.VISIBLE
            tvRepayEndDate!!.text = info.endRepayDate
            tvHKPlan!!.visibility = View.GONE
        } else if (info.periods > 1) {
            tvHKTitle!!.text = "还款计划"
            tvHKPlan!!.visibility = View.VISIBLE
            // The listener is attached only here, so the plan link responds only for multi-period
            // loans.
            tvHKPlan!!.setOnClickListener(this)
            tvRepayEndDate!!.visibility = View.GONE
        }
        var jkd = ""
        try {
            // loanDate is read as epoch milliseconds. If it does not parse as a Long, the
            // exception is swallowed and jkd stays empty.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            jkd = sdf.format(Date(info.loanDate.toLong()))
        } catch (e: Exception) {
        }

        tvJKDate!!.text = jkd
        tvBorrowAmount!!.text = ArithUtils.round2(info.amount.toDouble()) + "元"
        tvJKUse!!.text = info.productSnapshot.loanUseDes
        tvJKTerm!!.text = info.term + info.productSnapshot.termTypeDes
        tvRepayWay!!.text = info.productSnapshot.repayTypeDes
        // A null or empty payDate shows blank text.
        if (TextUtils.isEmpty(info.payDate)) {
            tvFKTime!!.text = ""
        } else {
            tvFKTime!!.text = info.payDate
        }
        // Shows the same rounded amount as the borrow amount row.
        tvDZMoney!!.text = ArithUtils.round2(info.amount.toDouble()) + "元"
        //loanOrderType 订单类型 1 直充 2 到账
        if (info.loanOrderType == 1) {
            // Type 1 relabels the amount and result rows and hides the bank row and its icon. Type
            // 2 only relabels, and any other value keeps the layout's text.
            tvOrderType!!.text = "充值金额"
            tvOrderTypeResult!!.text = "充值游戏"
            llBank!!.visibility = View.GONE
            icBank!!.visibility = View.GONE
        } else if (info.loanOrderType == 2) {
            tvOrderType!!.text = "到账金额"
        }
        // A recharge order has no bank row, whatever bank the answer carries.
        if (info.loanOrderType == 1 || TextUtils.isEmpty(info.bankCard) || TextUtils.isEmpty(info.bankName)) {
            llBank!!.visibility = View.GONE
        } else {
            // icBank is hidden only for type 1, which never reaches this branch, so it keeps its
            // layout visibility here.
            llBank!!.visibility = View.VISIBLE
            val bankName = info.bankName
            val bankCard = info.bankCard
            // Keeps the card's last four characters, e.g. card "6222001234" under name X shows
            // "X(1234)".
            val realBankCard = bankCard.substring(bankCard.length - 4)
            val content = "$bankName($realBankCard)"
            tvSKBank!!.text = content
        }
        // Repayment totals are shown as received, with 元 appended and no rounding, unlike amount.
        if (TextUtils.isEmpty(info.totalAlreadyRepayAmount)) {
            tvYHMoney!!.text = ""
        } else {
            tvYHMoney!!.text = info.totalAlreadyRepayAmount + "元"
        }
        if (TextUtils.isEmpty(info.totalWaitRepayAmount)) {
            tvDHMoney!!.text = ""
        } else {
            tvDHMoney!!.text = info.totalWaitRepayAmount + "元"
        }
    }


    /**
     * 查询单笔借款信息
     */
    private fun queryUserLoan() {
        // The dialog is dismissed first in the callback, whatever the outcome.
        showLoadingDialog()
        TTRetrofitNetHelper.getInstance(this).getUserLoan(this, ReqUserLoanInfo(userLoanUuid)) { response ->
            disLoadingDialog()
            if (response != null) {
                if (response.data != null) {
                    // The reload panel is hidden before updateUI makes either the detail or the
                    // failure content visible.
                    llReloadContent!!.visibility = View.GONE
                    updateUI(response.data)
                    // Stored after updateUI; the record and plan handlers depend on it.
                    checkInfo = response.data
                } else {
                    // A response without data shows the server message and offers the reload
                    // panel.
                    TTToastUtil.showCustomToast(this@TTBorrowDetailActivity, response.msg)
                    slContent!!.visibility = View.GONE
                    llReloadContent!!.visibility = View.VISIBLE
                }
            } else {
                // A null response shows the reload panel with no toast.
                slContent!!.visibility = View.GONE
                llReloadContent!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_JKProtect -> goJKProtocol(true)
            R.id.tv_HKRecord -> {
                val bundleRecord = Bundle()
                // Sends the uuid carried in the loaded response, not the one from the intent.
                bundleRecord.putString("loanUuid", checkInfo!!.userLoanUuid)
                IntentUtil.startActivity(this@TTBorrowDetailActivity, TTRepayRecordActivity::class.java, bundleRecord, false)
            }
            // Reachable only when updateUI wired it for periods > 1.
            R.id.tv_HKPlan -> toHKPlan()
            R.id.guarantee_protocol_tv -> goJKProtocol(false)
        }
    }

    /**
     * 去查看协议
     *
     * @param isBorrowProtocol 是否为借款协议  true：借款协议  false：融资担保协议
     */
    private fun goJKProtocol(isBorrowProtocol: Boolean) {
        // Both protocol buttons send the same JSON built from the intent's uuid; only the title
        // differs.
        val reqJKProInfo = ReqJKProInfo()
        reqJKProInfo.loanUuid = userLoanUuid
        val jsonStr = TTJsonUtils.objectToStr(reqJKProInfo)
        val bundleProtocol = Bundle()
        bundleProtocol.putString("title", if (isBorrowProtocol) "借款协议" else "融资担保协议")
        bundleProtocol.putString("content", jsonStr)
        IntentUtil.startActivity(this@TTBorrowDetailActivity, TTH5WebViewActivity::class.java, bundleProtocol, false)
    }

    /**
     * 查看还款计划
     */
    private fun toHKPlan() {
        // Does nothing before the loan has loaded; otherwise it passes the whole loan object as
        // Serializable, together with from = 1.
        if (checkInfo != null) {
            val bundleRepay = Bundle()
            bundleRepay.putInt("from", 1)
            bundleRepay.putSerializable("info", checkInfo)
            IntentUtil.startActivity(this@TTBorrowDetailActivity, TTRepayPlanActivity::class.java, bundleRepay, false)
        }
    }

}
