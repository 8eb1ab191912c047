/*
 * Lists the repayment records of one loan, identified by the "loanUuid" extra, and supports
 * pull-to-refresh. initView reads the uuid, so it must run before the first queryRepayDetail. Each
 * request callback stops both the loading dialog and the refresh spinner. It then either shows the
 * list or the no-record layout, and feeds the data to an adapter that is created on first data and
 * updated on later refreshes.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.adapter.TTRepayRecordAdapter
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.ReqRepayDetailInfo
import com.zenvetia.app.beans.XDRepayDetailResponse
import com.zenvetia.app.net.TTRetrofitNetHelper

/**
 * 还款记录
 */
 class TTRepayRecordActivity : BaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var refreshLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var loanUuid: String? = null // 借款UUID
    private var llNoRecord: LinearLayout? = null //无还款记录布局
    private var repayRecordAdapter: TTRepayRecordAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_repay_record_activity)
        setNavigateColor(R.color.main_bg)
        initView()
        queryRepayDetail(true)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "还款记录"
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swiperereshlayout)
        refreshLayout?.setColorSchemeResources(
            R.color.blue_color,
            R.color.blue_color,
            R.color.blue_color
        )
        refreshLayout?.setOnRefreshListener(this)
        listView = findViewById<ListView>(R.id.lv_listView)
        llNoRecord = findViewById<LinearLayout>(R.id.ll_noRecord)
        val bundle = intent.extras
        // Throws if the intent has no extras. A missing key leaves loanUuid null, and null is
        // still sent in the request.
        loanUuid = bundle!!.getString("loanUuid")
    }

    // 我的还款详情
    private fun queryRepayDetail(isShowLoading: Boolean) {
        // Only the first load shows the dialog; a swipe refresh relies on the layout's own
        // spinner.
        if (isShowLoading) {
            showLoadingDialog()
        }
        TTRetrofitNetHelper.getInstance(this).getRepayDetail(
            this,
            ReqRepayDetailInfo(loanUuid)
        ) { // 列表的回调方法
                xdRepayDetailInfo ->
            disLoadingDialog()
            // The spinner is cleared on every callback, whether or not data came back.
            refreshLayout!!.isRefreshing = false
            // A null response and a null data list are both treated as having no records.
            if (xdRepayDetailInfo?.data != null) {
                updateListUI(xdRepayDetailInfo)
            } else {
                llNoRecord!!.visibility = View.VISIBLE
                refreshLayout!!.visibility = View.GONE
            }
        }
    }

    //更新列表信息
    private fun updateListUI(xdRepayDetailInfo: XDRepayDetailResponse) {
        // A non-empty list shows the records, for example 3 items; an empty list swaps in the
        // no-record layout.
        if (xdRepayDetailInfo.data!!.size > 0) {
            llNoRecord!!.visibility = View.GONE
            refreshLayout!!.visibility = View.VISIBLE
        } else {
            llNoRecord!!.visibility = View.VISIBLE
            refreshLayout!!.visibility = View.GONE
        }
        // The adapter is built once, on the first response, and later refreshes reuse it through
        // updateList.
        if (repayRecordAdapter == null) {
            repayRecordAdapter = TTRepayRecordAdapter(this, xdRepayDetailInfo.data)
            listView!!.adapter = repayRecordAdapter
        } else {
            repayRecordAdapter!!.updateList(xdRepayDetailInfo.data)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
        }
    }

    override fun onRefresh() {
        // Passing false skips the loading dialog, because the swipe already shows a spinner.
        queryRepayDetail(false)
    }
}
