/*
 * Shows a loan's repayment schedule in one of two modes picked by the "from" extra. In mode 0 the
 * trial result, config and amount arrive as intent extras and are rendered at once. In any other
 * mode a loan-progress record arrives as the "info" extra. Its userLoanUuid is sent to the
 * repayment-plan request, and the callback copies each returned term into repayPlans before
 * rendering. initView must run before either path, because both write to the views and to the
 * adapter it creates. updateListUI fills the header from whichever source the mode uses, then
 * hands repayPlans to the adapter.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.adapter.TTRepayPlanAdapter
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.ReqRepayPlanInfo
import com.zenvetia.app.beans.XDConfigTwoResponse
import com.zenvetia.app.beans.XDLoanTralResponse
import com.zenvetia.app.beans.XDRralPlanResponse
import com.zenvetia.app.beans.XDUserLoanResponse
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.utils.ArithUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.view.AutoHightListView

/**
 * 还款计划
 */
 class TTRepayPlanActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only 0 reads the plan from extras; every other value, not just 1, takes the network path.
     */
    private var from = 0// 0:借款审批过程  1: 贷款详情
    private var llFeeContent: LinearLayout? = null // 信息费
    private var tvHKWay: TextView? = null
    private var tvBorrowMoney:TextView? = null  // 借款金额
    private var tvSXF:TextView? = null //手续费
    private var tvYQF:TextView? = null// 逾期费
    private var overdueFeeLayout: LinearLayout? = null //逾期费布局
    private var lvListView:AutoHightListView? = null// 信息列表
    private var repayPlanAdapter: TTRepayPlanAdapter? = null
    private var checkConfigInfo: XDConfigTwoResponse? = null // 确认信息返回的数据
    private var trialData: XDLoanTralResponse.Data? = null // 试算返回的数据
    private var useAmount // 试算时使用的金额
            = 0
    private var scContent // 内容
            : ScrollView? = null
    private var checkInfo: XDUserLoanResponse.Data? = null // 借款进度查询接口返回的数据
    private var repayPlans: MutableList<XDRralPlanResponse>? = null// 试算分期数据/还款计划接口中的分期数据
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_repay_plan_activity)
        setNavigateColor(R.color.main_bg)
        val extras = intent.extras
        // Without extras, initView never runs and no data is loaded, so the screen stays as
        // inflated.
        if (extras != null) {
            from = extras.getInt("from")
            initView()
            if (from == 0) {
                trialData =
                    extras.getSerializable("INFO") as XDLoanTralResponse.Data?
                checkConfigInfo =
                    extras.getSerializable("ConfigInfo") as XDConfigTwoResponse?
                useAmount = extras.getInt("useAmount")
                // No request is needed here, so the content is revealed immediately rather than in
                // a callback.
                scContent!!.visibility = View.VISIBLE
                updateListUI()
            } else {
                checkInfo =
                    extras.getSerializable("info") as XDUserLoanResponse.Data?
                queryRepayPlan()
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "还款计划"
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        scContent = findViewById<ScrollView>(R.id.sl_content)
        // Hidden until data is ready: mode 0 reveals it in onCreate, the other mode in the request
        // callback.
        scContent!!.visibility = View.GONE
        llFeeContent = findViewById<LinearLayout>(R.id.ll_FeeContent)
        tvHKWay = findViewById<TextView>(R.id.tv_HKWay)
        overdueFeeLayout = findViewById<LinearLayout>(R.id.overdue_fee_layout)
        tvBorrowMoney = findViewById<TextView>(R.id.tv_borrowMoney)
        tvSXF = findViewById<TextView>(R.id.tv_SXF)
        tvYQF = findViewById<TextView>(R.id.tv_YQF)
        lvListView = findViewById<AutoHightListView>(R.id.lv_listView)
        // The adapter gets this empty list, which the network callback fills in place. Mode 0
        // replaces the reference with the trial list instead, so the adapter only sees it through
        // updateList.
        repayPlans = ArrayList()
        repayPlanAdapter = TTRepayPlanAdapter(
            this, repayPlans, from
        )
        lvListView!!.setAdapter(repayPlanAdapter)
    }

    // 查询还款计划
    private fun queryRepayPlan() {
        showLoadingDialog()
        TTRetrofitNetHelper.getInstance(this).repayPlanList(
            this,
            ReqRepayPlanInfo(
                checkInfo!!.userLoanUuid
            ),
            { response -> // 还款计划的回调方法
                scContent!!.visibility = View.VISIBLE
                // A null response leaves the content visible but empty, with no toast.
                disLoadingDialog()
                if (response != null) {
                    if (response.data != null) {
                        // Only six fields are copied into fresh objects; nothing else from each
                        // returned term reaches the list.
                        for (data in response.data) {
                            val info =
                                XDRralPlanResponse()
                            info.expireDate = data.expireDate // 还款日期
                            info.shouldRepayAmount = data.shouldRepayAmount // 当前期的金额
                            info.status = data.status // 当前期的状态
                            info.currTerm = data.currTerm //  期次
                            info.statusDesc = data.statusDesc //  状态描述
                            info.overDueDays = data.overDueDays //  逾期天数
                            // Terms are appended without clearing, and this request runs once per
                            // onCreate.
                            repayPlans!!.add(info)
                        }
                        // 更新列表数据
                        updateListUI()
                    } else {
                        // When data is null, the server's msg is shown as a toast and the list
                        // stays empty.
                        TTToastUtil.showCustomToast(this, response.msg)
                    }
                }
            })
    }

    // 更新列表数据
    private fun updateListUI() {
        if (from == 0) {
            tvBorrowMoney!!.setText(
                ArithUtils.round2(
                    useAmount
                )
            )
            // In mode 0 the overdue row is hidden and tvYQF is never set.
            llFeeContent!!.gravity = Gravity.RIGHT
            overdueFeeLayout!!.visibility = View.GONE
            tvSXF!!.setText(trialData!!.accountInfo.fee)
            tvHKWay!!.setText(checkConfigInfo!!.config.repayTypeDes)
            // The trial's own list becomes repayPlans. If it is null, the adapter receives null.
            repayPlans = trialData!!.repayPlans
        } else {
            tvHKWay!!.setText(checkInfo!!.productSnapshot.repayTypeDes)
            overdueFeeLayout!!.visibility = View.VISIBLE
            tvBorrowMoney!!.setText(
                ArithUtils.round2(
                    checkInfo!!.amount.toDouble()
                )
            )
            // A null or empty fee is shown as blank text; the same rule applies to totalDueAmount
            // below.
            if (TextUtils.isEmpty(checkInfo!!.totalFee)) {
                tvSXF!!.setText("")
            } else {
                tvSXF!!.setText(checkInfo!!.totalFee)
            }
            if (TextUtils.isEmpty(checkInfo!!.totalDueAmount)) {
                tvYQF!!.setText("")
            } else {
                tvYQF!!.setText(checkInfo!!.totalDueAmount)
            }
        }
        // The adapter is updated even when the list is null or empty.
        repayPlanAdapter!!.updateList(repayPlans)
        if (repayPlans != null) {
            if (repayPlans!!.size > 0) {
                repayPlanAdapter!!.updateList(repayPlans)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
        }
    }
}
