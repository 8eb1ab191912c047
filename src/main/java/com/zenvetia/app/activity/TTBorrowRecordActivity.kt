/*
 * Shows the user's loan records. On creation the screen fetches the list behind a loading dialog,
 * and each pull-to-refresh fetches it again without one. The network callback stops both
 * indicators. It then either hands the reply to updateUI or shows the server's message. updateUI
 * switches between the list and the empty view, and creates the adapter or refreshes it.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import com.zenvetia.app.R
import com.zenvetia.app.adapter.TTBorrowRecordAdapter
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.XDUserLoanListResponse
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.utils.TTToastUtil

/**
 * 借款记录
 */
class TTBorrowRecordActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Empty-state view: hidden at start and shown by updateUI only when a reply carries no
     * records.
     */
    private lateinit var ivDefault: LinearLayout
    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Null until the first reply with data arrives; updateUI uses that null check to choose
     * between creating the adapter and updating it.
     */
    private var borrowRecordAdapter: TTBorrowRecordAdapter? = null

    private lateinit var lvListView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tt_borrow_record_activity)

        refreshLayout = findViewById(R.id.mySwiperereshlayout)
        refreshLayout.setColorSchemeResources(R.color.blue_color)
        refreshLayout.setOnRefreshListener(this)

        mToolBarHelper!!.setToolbarTitle("借款记录")

        lvListView = findViewById(R.id.lv_listView)
        ivDefault = findViewById(R.id.iv_default)
        ivDefault.visibility = View.GONE
        queryLoanList(true)
    }


    /**
     * isShowLoading is true only for the first load, because a pull-to-refresh already shows the
     * swipe spinner and onRefresh passes false.
     */
    private fun queryLoanList(isShowLoading: Boolean) {
        if (isShowLoading) {
            showLoadingDialog()
        }

        TTRetrofitNetHelper.getInstance(this@TTBorrowRecordActivity).getUserLoanList(this@TTBorrowRecordActivity) { xdUserLoanListResponse ->

            refreshLayout.isRefreshing = false
            // Both indicators are cleared on every reply, whichever of them was started.
            disLoadingDialog()

            // A null response leaves the screen as it was; a response without data shows its msg
            // as a toast instead.
            if (xdUserLoanListResponse != null) {
                if (xdUserLoanListResponse.data != null) {

                    updateUI(xdUserLoanListResponse)

                } else {
                    TTToastUtil.showCustomToast(this@TTBorrowRecordActivity, xdUserLoanListResponse.msg)
                }
            }


        }
    }

    private fun updateUI(xdUserLoanListInfo: XDUserLoanListResponse) {
        if (xdUserLoanListInfo != null) {

            // For example, an empty data list shows the empty view and hides the whole refresh
            // layout together with its list.
            if (xdUserLoanListInfo.data != null && xdUserLoanListInfo.data.size > 0) {
                ivDefault.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
            } else {
                ivDefault.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
            }

        }

        // The adapter is built and bound once; later replies only pass their new data to it.
        if(borrowRecordAdapter == null){
            borrowRecordAdapter = TTBorrowRecordAdapter(this, xdUserLoanListInfo.data)
            lvListView.adapter = borrowRecordAdapter
        }else{
            borrowRecordAdapter!!.updateList(xdUserLoanListInfo.data)
        }

    }

    override fun onRefresh() {
        queryLoanList(false)
    }

}
