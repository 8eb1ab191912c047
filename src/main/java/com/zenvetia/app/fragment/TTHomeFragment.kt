/*
 * Drives a home screen that shows an announcement ticker, a loan-user count, six image carousels
 * and one loan product card, and sends taps on them to web pages, login or other screens. A load
 * starts in onResume or on pull-to-refresh with getHomePageConfigures. That call fills the ticker
 * and carousels and, when login info is stored, chains into loadHomeCardData to replace the
 * product card. The swipe spinner and loading dialog are cleared at the end of that chain or on an
 * error path. Two companion flags let other code make the next onResume skip the reload or show a
 * countdown dialog instead. Carousel turning starts on resume and stops in onStop, and a
 * visibility timestamp feeds the stay time sent with each tap record.
 */
package com.zenvetia.app.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenvetia.app.R
import com.zenvetia.app.activity.TTH5WebViewActivity
import com.zenvetia.app.activity.TTHomePageActivity
import com.zenvetia.app.activity.TTWithdrawWebView
import com.zenvetia.app.adapter.LoanProductAdapter
import com.zenvetia.app.base.TTBaseFragment
import com.zenvetia.app.beans.TTHomeConfigures
import com.zenvetia.app.beans.TTHomePageResponse
import com.zenvetia.app.beans.TTLoanProductBean
import com.zenvetia.app.beans.UserAccessRecord
import com.zenvetia.app.dialog.TTCountDownDialog
import com.zenvetia.app.dialog.TTServicePhoneDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitApiHelper
import com.zenvetia.app.others.BaseApplication
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.JFStatusBarUtil
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTJsonUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil
import com.zenvetia.app.utils.TTUtils
import com.zenvetia.app.view.TTScrollTextView

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

/**
 * Serves as its own refresh listener for the swipe layout and its own click listener for the
 * message icon. Every view field is nullable and is only filled in initViews, so the callbacks
 * here depend on initViews having run first.
 */
class TTHomeFragment : TTBaseFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    companion object {
        /**
         * Preference key holding the yyyy-MM-dd string of the last automatic recommend jump, which
         * lets loadHomeCardData make that jump at most once per calendar day.
         */
        private val LAST_RECOMMEND_TIME = "lastRecommendTime"
        @JvmField
        var needRefresh = true
        /**
         * Only read when needRefresh is true. A true value is cleared, and for that one resume the
         * countdown dialog replaces the full reload.
         */
        @JvmField
        var needCountDown = false
    }

    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var centerBanner: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var banner21: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var banner22: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var banner31: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var banner32: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var banner33: ConvenientBanner<TTHomeConfigures.Banner>? = null
    private var scrollTextView: TTScrollTextView? = null
    private var protocolTv: TextView? = null
    private var loanUserNumTv: TextView? = null
    private var leftLineIv: ImageView? = null
    private var rightLineIv: ImageView? = null
    private var productAdapter: LoanProductAdapter? = null
    /**
     * Backing list shared with productAdapter. The code here always clears it before adding
     * exactly one bean, either the logged-out placeholder or the loaded card.
     */
    private val productList = ArrayList<TTLoanProductBean>()
    private var recyclerView: RecyclerView? = null
    /**
     * Last parsed configuration response; the success callback reads it with !! right after
     * assigning it, so a null parse result ends up in the catch block.
     */
    private var homeConfigures: TTHomeConfigures? = null
    private var homePageResponse: TTHomePageResponse? = null
    /**
     * Millisecond timestamp of the last time the page became visible; stayTime measures from here.
     */
    private var enterTime: Long = 0
    /**
     * Mirrors the last onHiddenChanged value. While it is true, loads run without the loading
     * dialog and onResume leaves the stay timer alone.
     */
    private var pageIsHidden: Boolean = false
    /**
     * Adds the status bar height as a top margin so the title bar starts below it. Carousel sizes
     * are then derived from the screen width, so the aspect ratios hold on any device.
     */
    override fun initViews(view: View) {
        val layout = view.findViewById<RelativeLayout>(R.id.home_title_layout)
        val layoutParams = layout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, JFStatusBarUtil.getStatusBarHeight(context), 0, 0)
        layout.layoutParams = layoutParams

        mSwipeLayout = view.findViewById(R.id.main_srl)
        mSwipeLayout?.setOnRefreshListener(this)
        mSwipeLayout?.setColorSchemeResources(R.color.blue_color)
        scrollTextView = view.findViewById(R.id.tv_scroll)
        protocolTv = view.findViewById(R.id.protocol_tv)
        // The service phone dialog is suppressed while a one-key login is running, the same guard
        // used by the other tap handlers.
        view.findViewById<View>(R.id.iv_right).setOnClickListener {
            if (TTHomePageActivity.isOneKeyLogining)
                return@setOnClickListener
            showServicePhoneDialog()
        }
        centerBanner = view.findViewById(R.id.center_xbanner)
        val dm = resources.displayMetrics
        //左边距+右边距+中间间距=42dp
        var centerWidth = ((dm.widthPixels - 42 * dm.density) / 2).toInt()
        var centerHeight = centerWidth * 176 / 167
        var layoutParam = centerBanner!!.layoutParams as RelativeLayout.LayoutParams
        layoutParam.width = centerWidth
        layoutParam.height = centerHeight
        centerBanner!!.layoutParams = layoutParam
        setBannerCorner(centerBanner)

        // The two middle carousels only get rounded corners; their size comes from the layout
        // file.
        banner21 = view.findViewById(R.id.banner21)
        setBannerCorner(banner21)
        banner22 = view.findViewById(R.id.banner22)
        setBannerCorner(banner22)
        //左边距+右边距+中间间距=52dp
        centerWidth = ((dm.widthPixels - 52 * dm.density) / 3).toInt()
        centerHeight = centerWidth * 65 / 108
        banner31 = view.findViewById(R.id.banner31)
        var linearParam = banner31!!.layoutParams as LinearLayout.LayoutParams
        linearParam.width = centerWidth
        linearParam.height = centerHeight
        banner31!!.layoutParams = linearParam
        setBannerCorner(banner31)
        banner32 = view.findViewById(R.id.banner32)
        linearParam = banner32!!.layoutParams as LinearLayout.LayoutParams
        linearParam.width = centerWidth
        linearParam.height = centerHeight
        banner32!!.layoutParams = linearParam
        setBannerCorner(banner32)
        banner33 = view.findViewById(R.id.banner33)
        linearParam = banner33!!.layoutParams as LinearLayout.LayoutParams
        linearParam.width = centerWidth
        linearParam.height = centerHeight
        banner33!!.layoutParams = linearParam
        setBannerCorner(banner33)

        view.findViewById<View>(R.id.msg_iv).setOnClickListener(this)
        loanUserNumTv = view.findViewById(R.id.user_number_tv)
        leftLineIv = view.findViewById(R.id.left_line_iv)
        rightLineIv = view.findViewById(R.id.right_line_iv)

        recyclerView = view.findViewById(R.id.recycler_view)
        productAdapter = LoanProductAdapter(context, productList,
                object : LoanProductAdapter.OnBtnClickListener {
                    // Builds one access record, chooses a target from login state, then
                    // loanStatus, then creditStatus, and overwrites elementName to name the branch
                    // taken. The record is uploaded at the end unless an early return fires first.
                    override fun onOperationBtnClick(productBean: TTLoanProductBean) {
                        val userAccessRecord = UserAccessRecord()
                        userAccessRecord.pageId = "3001"
                        userAccessRecord.pageName = "首页"
                        userAccessRecord.elementId = "withdraw_btn"
                        userAccessRecord.elementName = "激活额度"
                        userAccessRecord.stayTime = stayTime

                        // Placeholder bean for a logged-out user: asks the activity to log in. The
                        // record is still uploaded afterwards with its default element name.
                        if (!productBean.isLogin) {
                            if (TTHomePageActivity.isOneKeyLogining)
                                return
                            (activity as TTHomePageActivity).login(false)
                        } else {
                            // Returning here skips the upload, so a tap without network leaves no
                            // record.
                            if (!TTNetWorkUtils.isNetAvailable(context)) {
                                TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
                                return
                            }

                            // The safe call on loanData means a null loanData gives a null status,
                            // which matches no numeric branch and falls through to the
                            // creditStatus dispatch.
                            val loanStatus = productBean.data!!.loanData?.loanStatus
                            when (loanStatus) {
                                // For 70, 30 and 50 the page depends on isRepaying. A value of 1
                                // opens a link that carries the product platform; any other value
                                // opens the shared link type 2.
                                70 -> {
                                    val it = Intent(activity, TTWithdrawWebView::class.java)
                                    if (productBean.data!!.loanData.isRepaying == 1) {
                                        userAccessRecord.elementName = "支付中"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=7&source=APP&platform=${productBean.data!!.platform}")
                                    } else {
                                        userAccessRecord.elementName = "去支付"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=2&source=APP")
                                    }
                                    startActivity(it)
                                }
                                30 -> {
                                    val it = Intent(activity, TTWithdrawWebView::class.java)
                                    if (productBean.data!!.loanData.isRepaying == 1) {
                                        userAccessRecord.elementName = "还款中"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=6&source=APP&platform=${productBean.data!!.platform}")
                                    } else {
                                        userAccessRecord.elementName = "立即还款-无逾期"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=2&source=APP")
                                    }
                                    startActivity(it)
                                }
                                50 -> {
                                    val it = Intent(activity, TTWithdrawWebView::class.java)
                                    if (productBean.data!!.loanData.isRepaying == 1) {
                                        userAccessRecord.elementName = "还款中"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=6&source=APP&platform=${productBean.data!!.platform}")
                                    } else {
                                        userAccessRecord.elementName = "立即还款-已逾期"
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=2&source=APP")
                                    }
                                    startActivity(it)
                                }
                                // 10 and 20 share one details link that passes the status value
                                // through as a query parameter, for example loanStatus=20.
                                10, 20 -> {
                                    val it = Intent(activity, TTWithdrawWebView::class.java)
                                    it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=14&source=APP&loanStatus=$loanStatus")
                                    startActivity(it)
                                    userAccessRecord.elementName = "查看详情-待放款"
                                }
                                // 40 sends users with rejectedUserConfig 1 to the recommend screen
                                // and everyone else to the same details link that 10 and 20 use.
                                40 -> {
                                    if (productBean.data!!.rejectedUserConfig == 1) {
                                        TTRetrofitApiHelper.getInstance(context).xdToRecommendActivity()
                                        userAccessRecord.elementName = "更多产品-提现失败"
                                    } else {
                                        val it = Intent(activity, TTWithdrawWebView::class.java)
                                        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=14&source=APP&loanStatus=$loanStatus")
                                        startActivity(it)
                                        userAccessRecord.elementName = "查看详情-提现失败"
                                    }
                                }
                                else -> {
                                    // creditStatus values outside 1 to 6 only upload the record.
                                    // For 1, 4 and 6 the default element name stays, because only
                                    // 2 overwrites it in that branch.
                                    when (productBean.data!!.creditStatus) {
                                        1, 2, 4 -> {
                                            TTRetrofitApiHelper.getInstance(activity).xdToAuthCenterActivity()
                                            if (productBean.data!!.creditStatus == 2)
                                                userAccessRecord.elementName = "查看详情-额度评估中"
                                        }
                                        3 -> {//提现禁闭期
                                            // Only rejectedUserConfig 1 reaches the recommend
                                            // screen; any other value shows a toast and keeps the
                                            // user on this page.
                                            if (productBean.data!!.rejectedUserConfig == 1)
                                                TTRetrofitApiHelper.getInstance(context).xdToRecommendActivity()
                                            else
                                                TTToastUtil.showCustomToast(activity, "您的资质不符合贷款要求")
                                            userAccessRecord.elementName = "立即提现-禁闭期"
                                        }
                                        5 -> {//正常可提现
                                            // Opens the withdraw page for this credit application
                                            // id through toWithDraw.
                                            toWithDraw(productBean.data!!.creditApplyId)
                                            userAccessRecord.elementName = "立即提现-正常"
                                        }
                                        6 -> {
                                            TTRetrofitApiHelper.getInstance(activity).xdToAuthCenterActivity()
                                        }
                                    }
                                }
                            }
                        }
                        TTApiImp.uploadUserAccessRecord(activity, userAccessRecord)
                    }
                })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = productAdapter

        val holderIV = view.findViewById<ImageView>(R.id.product_holder_iv)
        // Rounds the placeholder image with a 12 dp radius, which is 36 px at density 3. The
        // clipToOutline call below is what makes the outline actually crop the drawing.
        holderIV.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val corner = resources.displayMetrics.density * 12
                outline.setRoundRect(0, 0, view.width, view.height, corner)
            }
        }
        holderIV.clipToOutline = true
    }

    /**
     * Clips a carousel to a 9 dp rounded rectangle and skips a null banner. The outline reads the
     * view size each time it is computed, so it follows later layout changes.
     */
    private fun setBannerCorner(banner: ConvenientBanner<TTHomeConfigures.Banner>?) {
        banner?.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val corder = resources.displayMetrics.density * 9
                outline.setRoundRect(0, 0, view.width, view.height, corder)
            }
        }
        banner?.clipToOutline = true
    }


    /**
     * User info is read once at the start. It decides whether the placeholder card is shown now
     * and whether the card request follows a successful response.
     */
    private fun getHomePageConfigures() {
        val userInfo = TTSPUtils.get(activity, TTConstants.USER_INFO, "") as String
        if (TextUtils.isEmpty(userInfo)) {
            // Logged out: the placeholder row appears right away, before the network check and
            // whatever its result.
            productList.clear()
            productList.add(TTLoanProductBean(null, false))
            productAdapter?.notifyDataSetChanged()
        }
        // Without network only the spinner is reset; the loading dialog has not been shown yet, so
        // nothing else needs undoing.
        if (!TTNetWorkUtils.isNetAvailable(context)) {
            TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
            mSwipeLayout!!.isRefreshing = false
            return
        }
        if (!pageIsHidden) {
            showLoadingDialog()
        }

        TTApiImp.getHomePageConfigures(activity, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                // The fragment may be detached when the response arrives. In that case only the
                // dialog and spinner are cleared, and no views or resources are touched.
                if (!isAdded) {
                    disLoadingDialog()
                    mSwipeLayout?.isRefreshing = false
                    return
                }
                // Any parse or missing-field exception lands in the catch, which clears the dialog
                // and spinner so the page is not left in a loading state.
                try {
                    val gson = Gson()
                    homeConfigures = gson.fromJson(result, TTHomeConfigures::class.java)
                    when (homeConfigures!!.code) {
                        0 -> {
                            protocolTv?.visibility = View.VISIBLE
                            scrollTextView?.setList(homeConfigures!!.data.announcement)
                            scrollTextView?.startScroll()

                            // NumberFormat.getInstance uses the default locale, so 1234567 appears
                            // as 1,234,567 in an English locale.
                            var loanUserText = NumberFormat.getInstance().format(homeConfigures!!.data.loanUserNumber) + " 用户已成功放款"
                            loanUserNumTv?.text = loanUserText
                            leftLineIv?.setImageResource(R.drawable.home_left_gradient_line)
                            rightLineIv?.setImageResource(R.drawable.home_right_gradient_line)

                            val bannerList = homeConfigures?.data?.advSpaceMap?.adv1_1?.advDetailList
                            // An empty or missing list leaves the center carousel with whatever
                            // pages it already had.
                            if (!bannerList.isNullOrEmpty()){
                                // The item click listener receives a page index, which is mapped
                                // back into the same list that was handed to setPages.
                                centerBanner!!.setPages(object : CBViewHolderCreator {
                                    override fun getLayoutId(): Int {
                                        return R.layout.tt_home_banner_item
                                    }

                                    override fun createHolder(itemView: View): BannerImageHolderView {
                                        return BannerImageHolderView(itemView, activity!!)
                                    }
                                }, bannerList).setOnItemClickListener { onBannerClick(bannerList[it]) }

                                // Indicator dots and looping are set only for two or more pages; a
                                // single page is set not to loop.
                                if (bannerList.size > 1) {
                                    //设置指示器
                                    centerBanner!!.setPageIndicator(intArrayOf(R.drawable.home_banner_normal_indicator,
                                            R.drawable.home_banner_selected_indicator))
                                    centerBanner!!.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT)
                                    // Moves the library's indicator container to 20 dp from the
                                    // left and 12 dp from the bottom. The cast needs that
                                    // container to sit in a RelativeLayout.
                                    val loPageTurningPoint = centerBanner!!.findViewById<ViewGroup>(R.id.loPageTurningPoint)
                                    val lp = loPageTurningPoint?.layoutParams as RelativeLayout.LayoutParams
                                    lp.leftMargin = (resources.displayMetrics.density * 20).toInt()
                                    lp.bottomMargin = (resources.displayMetrics.density * 12).toInt()
                                    loPageTurningPoint?.layoutParams = lp

                                    //开始自动翻页
                                    centerBanner!!.setCanLoop(true)
                                    // rotationInterval is in seconds and may be fractional: 2.5
                                    // becomes 2500 ms.
                                    centerBanner?.startTurning(homeConfigures!!.data.advSpaceMap.adv1_1.rotationInterval.toDouble().times(1000).toLong())
                                } else
                                //不循环
                                    centerBanner!!.setCanLoop(false)
                            }

                            // Each smaller carousel is filled from its own slot. A null slot or an
                            // empty list leaves that carousel unchanged.
                            homeConfigures?.data?.advSpaceMap?.apply {
                                resetAdvertise(adv2_1, banner21)
                                resetAdvertise(adv2_2, banner22)
                                resetAdvertise(adv3_1, banner31)
                                resetAdvertise(adv3_2, banner32)
                                resetAdvertise(adv3_3, banner33)
                            }
                            // A logged-out user has no card to fetch, so the load ends here.
                            // Otherwise loadHomeCardData clears the spinner and dialog when it
                            // finishes.
                            if (TextUtils.isEmpty(userInfo)) {
                                mSwipeLayout!!.isRefreshing = false
                                disLoadingDialog()
                            } else
                                loadHomeCardData()
                        }
                        // Codes 2 and 3 hand the user over to re-login.
                        2, 3 -> {
                            TTToolsUtil.reLogin(activity, true)
                        }
                        // Code 5 clears the loading state and shows the maintenance dialog with
                        // the server message.
                        5 -> {
                            mSwipeLayout!!.isRefreshing = false
                            disLoadingDialog()
                            BaseApplication.showMaintainDialog(activity, homeConfigures!!.msg)
                        }
                        else -> {
                            mSwipeLayout!!.isRefreshing = false
                            disLoadingDialog()
                            TTToastUtil.showCustomToast(activity, homeConfigures!!.msg)
                        }
                    }
                } catch (e: Exception) {
                    mSwipeLayout!!.isRefreshing = false
                    disLoadingDialog()
                    e.printStackTrace()
                }

            }

            // On network failure the same detach guard applies; otherwise the spinner and dialog
            // are cleared and the generic network error is shown.
            override fun onFails(code: String) {
                if (!isAdded) {
                    disLoadingDialog()
                    return
                }
                mSwipeLayout!!.isRefreshing = false
                disLoadingDialog()
                TTToastUtil.showCustomToast(activity, resources.getString(R.string.net_error))
            }
        })
    }

    /**
     * Uses the same page, click and looping setup as the center carousel but adds no indicators.
     * The banner is asserted non-null only once the slot has pages.
     */
    private fun resetAdvertise(advertise: TTHomeConfigures.Advertise?, banner: ConvenientBanner<TTHomeConfigures.Banner>?) {
        advertise?.let { adv ->
            val bannerList = adv.advDetailList
            if (bannerList.isNullOrEmpty()) return
            banner!!.setPages(object : CBViewHolderCreator {
                override fun getLayoutId(): Int {
                    return R.layout.tt_home_banner_item
                }

                override fun createHolder(itemView: View): BannerImageHolderView {
                    return BannerImageHolderView(itemView, activity!!)
                }
            }, bannerList).setOnItemClickListener { onBannerClick(bannerList[it]) }
            if (bannerList.size > 1) {
                //开始自动翻页
                banner.setCanLoop(true)
                // Interval in seconds converted to milliseconds, for example 3 becomes 3000.
                banner.startTurning(adv.rotationInterval.toDouble().times(1000).toLong())
            } else
            //不循环
                banner.setCanLoop(false)
        }
    }

    /**
     * Inner class built per carousel page. The activity is kept for Glide, so image loads follow
     * that activity's lifecycle.
     */
    inner class BannerImageHolderView(itemView: View, val activity: Activity) : Holder<TTHomeConfigures.Banner>(itemView) {
        private var imageView: ImageView? = null

        /**
         * The image view lookup happens once per holder here; updateUI then only loads a new image
         * URL into it.
         */
        override fun initView(itemView: View) {
            imageView = itemView.findViewById(R.id.image_view)
        }

        override fun updateUI(data: TTHomeConfigures.Banner) {
            Glide.with(activity).load(data.imgUrl).into(imageView!!)
        }

    }

    /**
     * Returns silently for banners without an image URL. The access record is uploaded before the
     * login and network gates, so blocked taps are recorded too.
     */
    private fun onBannerClick(banner: TTHomeConfigures.Banner) {
        if (TextUtils.isEmpty(banner.imgUrl)) return
        val userAccessRecord = UserAccessRecord()
        userAccessRecord.pageId = "android_home_page"
        userAccessRecord.pageName = "金融中心"
        userAccessRecord.elementId = banner.uuid
        userAccessRecord.elementName = banner.title
        userAccessRecord.stayTime = stayTime
        TTApiImp.uploadUserAccessRecord(activity, userAccessRecord)

        if (TTHomePageActivity.isOneKeyLogining)
            return
        val userInfo = TTSPUtils.get(activity, TTConstants.USER_INFO, "") as String
        // Login is only demanded when the banner has loginNeed 1; other banners still open for
        // logged-out users.
        if (TextUtils.isEmpty(userInfo) && banner.loginNeed == 1) {
            (activity as TTHomePageActivity).login(false)
            return
        }
        if (!TTNetWorkUtils.isNetAvailable(context)) {
            TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
            return
        }

        // jumpMethod 1 and 2 behave the same. Any other value, or a URL that TTUtils.isValidate
        // rejects, means the tap does nothing beyond the record.
        if (banner.jumpMethod == 1 || banner.jumpMethod == 2) {
            if (TTUtils.isValidate(banner.jumpUrl)) {
                val it = Intent(activity, TTH5WebViewActivity::class.java)
                it.putExtra("title", banner.title)
                it.putExtra("url", banner.jumpUrl)
                activity?.startActivity(it)
            }
        }
    }

    override fun layoutResourceId(): Int {
        return R.layout.tt_home_fragment
    }

    /**
     * Becoming visible restarts the stay timer; becoming hidden only sets the flag that suppresses
     * the loading dialog.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        pageIsHidden = isHidden
        if (!isHidden) {//开始计时
            enterTime = System.currentTimeMillis()
        }
    }

    /**
     * Whole seconds since enterTime with truncation, so 12,800 ms gives 12.
     */
    private val stayTime: Long//停留时间
        get() {
            return (System.currentTimeMillis() - enterTime) / 1000
        }

    /**
     * Today's date in the default time zone as yyyy-MM-dd, with a new formatter built on each
     * call. Two calls on the same day return equal strings, which is what the recommend gate
     * compares.
     */
    private val currentDate: String
        get() {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            return formatter.format(Date())
        }

    /**
     * Restarts the stay timer only when the page is not hidden, then picks exactly one of three
     * paths: skip, countdown dialog, or full reload.
     */
    override fun onResume() {
        super.onResume()
        if (!pageIsHidden) {
            enterTime = System.currentTimeMillis()
        }
        // A skipped reload still restarts the banners that onStop stopped.
        if (!needRefresh) {
            needRefresh = true
        } else if (needCountDown) {
            needCountDown = false
            showCountDownDialog()
        } else
            getHomePageConfigures()
        // Banner turning is restarted on every resume, and stopped in onStop.
        // Exceptions are swallowed so a banner without pages cannot break resume.
        try {
            centerBanner?.startTurning()
            banner21?.startTurning()
            banner22?.startTurning()
            banner31?.startTurning()
            banner32?.startTurning()
            banner33?.startTurning()
        } catch (e: Exception) {
        }
    }

    /**
     * The countdown dialog's callback loads only the product card, not the configuration. The
     * activity must be attached when this runs.
     */
    private fun showCountDownDialog() {
        TTCountDownDialog(activity!!) {
            loadHomeCardData()
        }.show()
    }


    override fun onStop() {
        super.onStop()
        try {
            centerBanner?.stopTurning()
            banner21?.stopTurning()
            banner22?.stopTurning()
            banner31?.stopTurning()
            banner32?.stopTurning()
            banner33?.stopTurning()
        } catch (e: Exception) {
        }
    }

    /**
     * Handles the message icon. The gates run in order: one-key login in progress, missing login,
     * then missing network. Only msg_iv leads anywhere.
     */
    override fun onClick(v: View) {
        if (TTHomePageActivity.isOneKeyLogining)
            return
        val userInfo = TTSPUtils.get(activity, TTConstants.USER_INFO, "") as String
        if (TextUtils.isEmpty(userInfo)) {
            (activity as TTHomePageActivity).login(false)
            return
        }
        if (!TTNetWorkUtils.isNetAvailable(context)) {
            TTToastUtil.showCustomToast(activity, getString(R.string.no_net))
            return
        }

        if (v.id==R.id.msg_iv){
            val it = Intent(activity, TTWithdrawWebView::class.java)
            it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=12&source=APP")
            startActivity(it)
        }
    }

    /**
     * Appends creditApplyId as a query parameter to the withdraw link, so 42 gives
     * creditApplyId=42.
     */
    private fun toWithDraw(creditApplyId: Long) {
        val it = Intent(activity, TTWithdrawWebView::class.java)
        it.putExtra("url", "https://h5.app.example/#/transferpage?linkType=1&source=APP&creditApplyId=$creditApplyId")
        startActivity(it)
    }

    /**
     * Pull-to-refresh runs the same load as a normal resume. The spinner is cleared by whichever
     * step ends the chain.
     */
    override fun onRefresh() {
        getHomePageConfigures()
    }

    //客服电话
    private fun showServicePhoneDialog() {
        // Reads the phone and description from the cached config JSON. optString with a null
        // fallback yields null for a missing key, so no number means no dialog.
        var phoneString: String? = null
        var phoneDesc: String? = null
        val data = TTSPUtils.get(context, TTConstants.CONFIG_DATA, "") as String
        if (!TextUtils.isEmpty(data)) {
            val json = JSONObject(data)
            phoneString = json.optString("customerPhone", null)
            phoneDesc = json.optString("customerPhoneDesc", null)
        }
        if (TextUtils.isEmpty(phoneString)) return

        val phone = phoneString!!

        val dialog = TTServicePhoneDialog.getInstance(phone, phoneDesc)
        dialog.setOnCallListener {
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        }
        dialog.show(childFragmentManager, "servicePhoneDialog")
    }


    /**
     * Fetches the product card. On success it ends the loading state before parsing, so any later
     * return or exception still leaves the page idle.
     */
    private fun loadHomeCardData() {
        TTApiImp.getLoanInfo(activity, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                if (!isAdded) {
                    disLoadingDialog()
                    return
                }
                disLoadingDialog()
                mSwipeLayout?.isRefreshing = false
                try {
                    homePageResponse = TTJsonUtils.fromJson(result, TTHomePageResponse::class.java)
                    // A null parse result ends the callback with no message.
                    if (homePageResponse == null) return
                    when (homePageResponse!!.code) {
                        2, 3 -> {
                            TTToolsUtil.reLogin(activity, true)
                        }
                        0 -> {
                            if (homePageResponse!!.data == null) return
                            (activity as TTHomePageActivity).refreshAccountPage()
                            // Replaces the placeholder or the previous card with one bean built
                            // from the response.
                            productList.clear()
                            productList.add(TTLoanProductBean(homePageResponse!!.data))

                            // A positive rest time in seconds starts the adapter's countdown.
                            // Otherwise any running countdown is cancelled and the list is
                            // redrawn.
                            if (homePageResponse!!.data.availableCreditRestSecs > 0) {
                                productAdapter?.startCountDown(homePageResponse!!.data.availableCreditRestSecs)
                            } else {
                                productAdapter?.cancelCountDown()
                                productAdapter?.notifyDataSetChanged()
                            }

                            // Matches creditStatus 3 together with loanStatus -1 or 60, and also
                            // loanStatus 40 on its own, because && binds tighter than ||.
                            if (homePageResponse!!.data.creditStatus == 3
                                    && (homePageResponse!!.data.loanData.loanStatus == -1
                                            || homePageResponse!!.data.loanData.loanStatus == 60)
                                    || homePageResponse!!.data.loanData.loanStatus == 40) {
                                if (homePageResponse!!.data.rejectedUserConfig == 1) {
                                    val lastRecommendTime = TTSharedUtil.getString(activity, LAST_RECOMMEND_TIME)
                                    val curDate = currentDate
                                    // The stored date allows one automatic recommend jump per day.
                                    // The date is saved before the jump, so a second load on the
                                    // same day skips it.
                                    if (curDate != lastRecommendTime) {
                                        TTSharedUtil.putString(activity, LAST_RECOMMEND_TIME, curDate)
                                        TTRetrofitApiHelper.getInstance(context).xdToRecommendActivity()
                                    }
                                }
                            }
                        }
                        else -> {
                            // Other codes show the server message as a toast, and the card is left
                            // as it was.
                            TTToastUtil.showCustomToast(activity, homePageResponse!!.msg)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFails(code: String) {
                if (!isAdded) {
                    disLoadingDialog()
                    return
                }
                mSwipeLayout?.isRefreshing = false
                disLoadingDialog()
                TTToastUtil.showCustomToast(activity, resources.getString(R.string.net_error))
            }
        })
    }
}
