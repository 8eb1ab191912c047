/*
 * Renders the account page: a header with an avatar, a title and a masked phone number, a
 * RecyclerView of three fixed entries, and a set of tappable shortcuts. Each tap first fills a
 * shared access record with the element id and name and the seconds since the page was last shown,
 * then uploads it. Most targets then check the cached user and, when it is null, ask the host
 * activity to log in instead of opening the target. Otherwise the tap opens TTWithdrawWebView with
 * a per-target URL, or opens the settings screen. userInfo is re-read on every resume, so the
 * login gating in the click handlers uses the state from the last resume or the last explicit
 * refreshUserInfo call.
 */
package com.zenvetia.app.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.activity.TTHomePageActivity
import com.zenvetia.app.activity.TTSettingActivity
import com.zenvetia.app.activity.TTWithdrawWebView
import com.zenvetia.app.base.TTBaseFragment
import com.zenvetia.app.beans.TTGUserInfo
import com.zenvetia.app.beans.UserAccessRecord
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitApiHelper
import com.zenvetia.app.utils.TTGUserUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil

class TTMineFragment : TTBaseFragment(), View.OnClickListener {

    /**
     * Mirrors the last value passed to onHiddenChanged, so that onResume does not restart the stay
     * timer while the fragment is hidden among sibling fragments.
     */
    private var pageIsHidden: Boolean = false
    private var loanRecyclerView: RecyclerView? = null
    /**
     * Filled once in initViews with three entries whose ids (1, 2, 3) are the keys that the
     * adapter's click listener switches on.
     */
    private val loanItems = ArrayList<LoanOrConsumeItem>()
    private var loanItemAdapter: LoanItemAdapter? = null
    /**
     * Snapshot taken in refreshUserInfo; null means logged out, and every gated click branch tests
     * it.
     */
    private var userInfo: TTGUserInfo? = null
    private var headIv: ImageView? = null
    private var tvLoginStatus: TextView? = null
    private var nameTv: TextView? = null
    /**
     * Wall-clock milliseconds at which the page last became visible; fetchStayTime measures from
     * here.
     */
    private var enterTime: Long = 0
    /**
     * One record object is reused for every upload: pageId and pageName are set once in initViews,
     * and the element fields and stayTime are overwritten before each upload.
     */
    private val accessRecord = UserAccessRecord()

    override fun initViews(view: View) {
        loanRecyclerView = view.findViewById(R.id.loan_recycler_view)
        // These ids must match the branches in LoanItemAdapter's click listener; an entry with any
        // other id renders but does nothing on tap.
        loanItems.add(LoanOrConsumeItem(1, R.mipmap.coupon_icon, "优惠券", null))
        loanItems.add(LoanOrConsumeItem(2, R.mipmap.settle_icon, "结清证明", null))
        loanItems.add(LoanOrConsumeItem(3, R.mipmap.ace_benefits_icon, "黑尊卡", null))

        loanItemAdapter = LoanItemAdapter()

        loanRecyclerView?.layoutManager = LinearLayoutManager(context)
        loanRecyclerView?.adapter = loanItemAdapter

        tvLoginStatus = view.findViewById(R.id.tv_login_status)

        headIv = view.findViewById<ImageView>(R.id.head_iv)
        nameTv = view.findViewById(R.id.tv_leftTitle)
        // head_iv and info_layout have no branch of their own in onClick, so they fall to the else
        // branch, which only prompts a logged-out user to log in.
        headIv!!.setOnClickListener(this)
        view.findViewById<View>(R.id.auth_data_tv).setOnClickListener(this)
        view.findViewById<View>(R.id.repayment_tv).setOnClickListener(this)
        view.findViewById<View>(R.id.borrow_tv).setOnClickListener(this)
        view.findViewById<View>(R.id.bankcard_tv).setOnClickListener(this)
        view.findViewById<View>(R.id.help_center_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.focus_wechat_layout).setOnClickListener(this)
        view.findViewById<View>(R.id.msg_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.setting_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.info_layout).setOnClickListener(this)

        // Page identity stays fixed for this fragment; only the element fields change per click.
        accessRecord.pageId = "14001"
        accessRecord.pageName = "我的"
    }

    override fun onResume() {
        super.onResume()
        // A resume while hidden leaves enterTime alone; onHiddenChanged(false) resets it when the
        // page is actually shown.
        if (!pageIsHidden) {
            enterTime = System.currentTimeMillis()
        }
        // Runs on every resume, so returning from the login flow updates both the header and the
        // login gating in onClick.
        refreshUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pageIsHidden = hidden
        if (!hidden) {
            // Showing the page restarts the timer; hiding it records nothing.
            enterTime = System.currentTimeMillis()
        }
    }

    private fun fetchStayTime(): Long {
        // Integer division truncates to whole seconds, e.g. enterTime 10,000 ms and now 12,500 ms
        // gives 2.
        return (System.currentTimeMillis() - enterTime) / 1000
    }

    /**
     * Dereferences headIv, nameTv and tvLoginStatus with !!, so it needs initViews to have bound
     * them before it is called.
     */
    public fun refreshUserInfo() {
        userInfo = TTGUserUtils.getUserInfo(context)
        if (userInfo != null) {
            headIv!!.setImageResource(R.mipmap.account_photo)
            // The regex needs 11 consecutive digits, e.g. "13812345678" becomes "138****5678"; a
            // mobile value with no such run is shown unchanged.
            nameTv!!.text = "我的"
            // Mask the middle four digits of the mobile number
            tvLoginStatus!!.text = "(\\d{3})\\d{4}(\\d{4})".toRegex().replace(userInfo!!.mobile, "$1****$2")

            // The header has already been filled at this point, so it shows the cached user even
            // when this offline toast appears.
            if (!TTNetWorkUtils.isNetAvailable(context)) {
                TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
                return
            }

        } else {
            // Logged-out header; tapping the avatar then reaches the login prompt through
            // onClick's else branch.
            headIv!!.setImageResource(R.mipmap.unlogin_head)
            nameTv!!.text = "登录/注册"
            tvLoginStatus!!.text = "点击头像登录"
        }
    }

    /**
     * Every named branch uploads the record before the login check, so taps are recorded even for
     * logged-out users. The casts assume the host is TTHomePageActivity and throw otherwise.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.auth_data_tv -> {
                accessRecord.elementId = "auth_info_btn"
                accessRecord.elementName = "认证资料"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                    return
                }
                // Only this branch checks the network before handing off; the web-view branches
                // start the activity regardless.
                if (!TTNetWorkUtils.isNetAvailable(context)) {
                    TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
                    return
                }
                TTRetrofitApiHelper.getInstance(activity).xdToAuthCenterActivity()
            }
            R.id.repayment_tv -> {
                accessRecord.elementId = "bill_btn"
                accessRecord.elementName = "账单"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                    return
                }
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                // The web-view targets share one transfer page and differ only by the linkType
                // value: 2 bill, 5 bank card, 4 borrow record, 13 help, 12 messages.
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=2&source=APP")
                startActivity(intent)
            }
            R.id.bankcard_tv -> {
                accessRecord.elementId = "bankcard_manage_btn"
                accessRecord.elementName = "银行卡管理"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                    return
                }
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=5&source=APP")
                startActivity(intent)
            }
            R.id.borrow_tv -> {
                accessRecord.elementId = "borrow_record_btn"
                accessRecord.elementName = "借款记录"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                    return
                }
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=4&source=APP")
                startActivity(intent)
            }
            // Help center, the WeChat page and settings open without a login check.
            R.id.help_center_layout -> {
                accessRecord.elementId = "help_center_btn"
                accessRecord.elementName = "帮助中心"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=13&source=APP")
                startActivity(intent)
            }
            R.id.focus_wechat_layout -> {
                accessRecord.elementId = "focus_wechat_btn"
                accessRecord.elementName = "关注公众号"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                // This is the only target that passes a title extra alongside the url.
                intent.putExtra("title", "关注公众号")
                intent.putExtra("url", "https://res.app.example/static/wechataccount/index.html")
                startActivity(intent)
            }
            R.id.msg_iv -> {
                accessRecord.elementId = "message_btn"
                accessRecord.elementName = "我的消息"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                    return
                }
                val intent = Intent(activity, TTWithdrawWebView::class.java)
                intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=12&source=APP")
                startActivity(intent)
            }
            R.id.setting_iv -> {
                accessRecord.elementId = "setting_btn"
                accessRecord.elementName = "设置"
                accessRecord.stayTime = fetchStayTime()
                TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                val intent = Intent(activity, TTSettingActivity::class.java)
                startActivity(intent)
            }
            else -> {
                // No access record is uploaded on this path, unlike in the named branches.
                if (userInfo == null) {
                    (activity as TTHomePageActivity).login(true)
                }
            }
        }
    }

    override fun layoutResourceId(): Int {
        return R.layout.tt_mine_fragment
    }

    /**
     * The item's extra is appended to text when it is non-empty; all three items in initViews pass
     * null.
     */
    private inner class LoanOrConsumeItem(var id: Int, var imgResId: Int, var text: String, var extra: String?)

    /**
     * Reads loanItems and the fragment's access record, user and activity directly, so this
     * adapter only works inside TTMineFragment.
     */
    private inner class LoanItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            //在该方法中设置各个View对应的布局
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.tt_mine_page_item, viewGroup, false)
            // ItemViewHolder is a nested, not inner, class, so it holds only the two views and has
            // no reference to the fragment.
            return TTMineFragment.ItemViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as ItemViewHolder
            // The icon goes at the start edge (left in LTR layouts); 0 for the other sides means
            // no drawable.
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(loanItems[position].imgResId, 0, 0, 0)
            val item = loanItems[position]
            // For example, text "A" with extra "B" shows "AB", and with a null or empty extra it
            // shows just "A".
            holder.textView.text = if (TextUtils.isEmpty(item.extra)) item.text else item.text + item.extra

            // A new listener is set on each bind. It looks up the item through
            // holder.adapterPosition at tap time rather than the bound position, so it follows the
            // holder's current position.
            holder.rootLayout.setOnClickListener {
                // 在这里监听各种事件
                when (loanItems[holder.adapterPosition].id) {
                    // Same sequence as onClick: record, upload, login gate, then the web page with
                    // linkType 8, 9 or 3.
                    1 -> {
                        accessRecord.elementId = "coupon_btn"
                        accessRecord.elementName = "优惠券"
                        accessRecord.stayTime = fetchStayTime()
                        TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                        if (userInfo == null) {
                            (activity as TTHomePageActivity).login(true)
                            return@setOnClickListener
                        }
                        val intent = Intent(activity, TTWithdrawWebView::class.java)
                        intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=8&source=APP")
                        startActivity(intent)
                    }
                    2 -> {
                        accessRecord.elementId = "settle_prove_btn"
                        accessRecord.elementName = "结清证明"
                        accessRecord.stayTime = fetchStayTime()
                        TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                        if (userInfo == null) {
                            (activity as TTHomePageActivity).login(true)
                            return@setOnClickListener
                        }
                        val intent = Intent(activity, TTWithdrawWebView::class.java)
                        intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=9&source=APP")
                        startActivity(intent)
                    }
                    3 -> {
                        accessRecord.elementId = "ace_benefit_btn"
                        accessRecord.elementName = "黑尊卡"
                        accessRecord.stayTime = fetchStayTime()
                        TTApiImp.uploadUserAccessRecord(activity, accessRecord)
                        if (userInfo == null) {
                            (activity as TTHomePageActivity).login(true)
                            return@setOnClickListener
                        }
                        val intent = Intent(activity, TTWithdrawWebView::class.java)
                        intent.putExtra("url", "https://h5.app.example/#/transferpage?linkType=3&source=APP")
                        startActivity(intent)
                    }
                }
            }
        }

        /**
         * Always three after initViews, since the list is never modified afterwards.
         */
        override fun getItemCount(): Int {
            //获取数据的数量
            return loanItems.size
        }
    }

    private class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootLayout: LinearLayout
        var textView: TextView

        /**
         * The item layout must contain root_layout and text; findViewById returns null otherwise,
         * and that null goes into these non-null properties.
         */
        init {
            // 通过findViewById()方法实例化布局
            rootLayout = itemView.findViewById(R.id.root_layout)
            textView = itemView.findViewById(R.id.text)
        }
    }
}
