/*
 * Shows a credit quota summary passed in through the launching intent, then loads paged credit
 * detail records into a ListView. onCreate reads the "limitInfo" extra, initView fills the header
 * amounts and status badge and adds a footer with a load button, and only then fetchLimitDetail
 * asks for page pageNo. Each reply reaches updateUI only if it still matches pageNo. updateUI
 * appends the records to one shared list, advances pageNo, and hides the footer once the server
 * reports no further page.
 */
package com.zenvetia.app.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.adapter.LimitDetailAdapter
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.GetCreditDetail
import com.zenvetia.app.beans.TTLimitInfo
import com.zenvetia.app.net.TTRetrofitNetHelper

class TTLimitCenterActivity : BaseActivity() {
    private var limitInfo: TTLimitInfo? = null

    private var listView: ListView? = null

    private var bottomView: View? = null

    /**
     * Next page to request; starts at 1 and grows only when a reply brings a non-empty list.
     */
    private var pageNo = 1

    private var resultLists: MutableList<GetCreditDetail.ResultList?>? = null

    private var limitDetailAdapter: LimitDetailAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_limit_center_activity)
        mToolBarHelper!!.setToolbarTitle("额度中心")
        setNavigateColor(R.color.main_bg)
        // The intent must carry a TTLimitInfo under "limitInfo", because initView dereferences it
        // with !! and a missing extra would throw there.
        this.limitInfo =
            this.intent.getSerializableExtra("limitInfo") as TTLimitInfo?
        this.initView()
        // Must follow initView, since updateUI relies on listView, bottomView and resultLists
        // created there.
        this.fetchLimitDetail()
    }


    private fun initView() {
        findViewById<TextView>(R.id.total_amount_tv).text =
            "" + this.limitInfo!!.data.totalQuota

        findViewById<TextView>(R.id.tv_balance_position).text =
            "" + this.limitInfo!!.data.balanceQuota

        findViewById<TextView>(R.id.tv_already_position).text =
            this.limitInfo!!.data.usedQuota.toString()

        findViewById<TextView>(R.id.invalid_position_tv).text =
            this.limitInfo!!.data.invalidQuota.toString()

        val statusDescTv =
            findViewById<TextView>(R.id.status_desc_tv)
        // Status 5 shows the end date on a blue badge, status 6 shows an expiry notice and also
        // swaps the top banner background, and any other value hides the badge.
        when (this.limitInfo!!.data.status) {
            5 -> {
                statusDescTv.text = "有效期至：" + this.limitInfo!!.data.endTime;
                statusDescTv.setTextColor(Color.parseColor("#4463E1"))
                statusDescTv.setBackgroundResource(R.mipmap.limit_center_date_bg1)
            }
            6 -> {
                statusDescTv.text = "额度过期，请重新评估"
                statusDescTv.setTextColor(Color.parseColor("#B18F47"))
                statusDescTv.setBackgroundResource(R.mipmap.limit_center_date_bg2)
                findViewById<View>(R.id.top_view).setBackgroundResource(R.drawable.limit_center_top_corner2)
            }
            else -> {
                statusDescTv.visibility = View.GONE
            }
        }
        this.listView = findViewById<ListView>(R.id.lv)
        this.resultLists = ArrayList()
        this.bottomView = this.layoutInflater.inflate(R.layout.bottom, null)
        // Each tap requests the current pageNo, which only moves on after a non-empty page has
        // been added.
        this.bottomView!!.findViewById<Button>(R.id.load).setOnClickListener { // 加载更多
            fetchLimitDetail()
        }
        this.listView!!.addFooterView(this.bottomView)
    }

    private fun fetchLimitDetail() {
        // Captured so the asynchronous callback can tell whether pageNo has moved on since this
        // request.
        val page = pageNo
        TTRetrofitNetHelper.getInstance(this).getCreditDetail(page) {
            // A null response is dropped without changing state, so tapping the load button
            // retries the same page. A second answer for a page already added is dropped too.
            if (null != it && page == pageNo) {
                this.updateUI(it)
            }
        }
    }

    private fun updateUI(creditDetail: GetCreditDetail) {
        // Once hidden, the footer is never shown again, so no further pages can be requested.
        if (!creditDetail.hasNextPage) {
            bottomView!!.visibility = View.GONE
        }
        if (creditDetail.data.list != null) {
            // An empty page leaves pageNo unchanged; for example, page 1 with 10 records makes the
            // list 10 long and pageNo 2, while an empty page 2 keeps pageNo at 2.
            if (creditDetail.data.list!!.size > 0) {
                resultLists!!.addAll(creditDetail.data.list!!)
                pageNo++
            }
            if (resultLists!!.size > 0) {
                // The adapter is created on the first non-empty result, and later calls hand the
                // same list instance to updateList.
                if (null == limitDetailAdapter) {
                    limitDetailAdapter =
                        LimitDetailAdapter(this, resultLists)
                    listView!!.adapter = limitDetailAdapter
                } else {
                    limitDetailAdapter!!.updateList(resultLists)
                }
            }
        }
    }
}
