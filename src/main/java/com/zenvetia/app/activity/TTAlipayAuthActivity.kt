/*
 * Shows a guide for sending Alipay bill records to an email address, then submits the Alipay check
 * to the server. The companion's startActivity passes the loan limit and the email as intent
 * extras, and onCreate reads them back. onCreate reuses the WeChat auth layout, relabels it for
 * Alipay and hides the WeChat input. It also fills a banner with seven step images whose caption
 * follows the selected page. Buttons open Alipay, copy the email, page the banner and submit
 * through TTApiImp.alipayAuth, each sending a tracking event through TTApplication, and the banner
 * auto-turns only between onResume and onPause.
 */
package com.zenvetia.app.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.bumptech.glide.Glide
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.others.TTApplication
import com.zenvetia.app.utils.JFStatusBarUtil
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil
import org.json.JSONObject

class TTAlipayAuthActivity : BaseActivity() {

    companion object {
        /**
         * Both extras may be null; the keys must match the getStringExtra calls in onCreate.
         */
        fun startActivity(context: Context, loanLimit: String?, emailAddress: String?) {
            val intent = Intent(context, TTAlipayAuthActivity::class.java)
            intent.putExtra("loanLimit", loanLimit)
            intent.putExtra("emailAddress", emailAddress)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onCreate and used by the copy-email click to put emailAddress on the clipboard.
     */
    private var clipboardManager: ClipboardManager?                   = null
    private var loanLimit: String?                                    = null
    private var emailAddress:String?                                  = null
    private var enterWechatIv: ImageView?                             = null
    private var step1ProcessTv: TextView?                             = null
    private var nextBtn: Button?                                      = null
    /**
     * Banner of drawable resource ids; its pages come from step1Icons, and the selected page index
     * picks the caption from step1Titles.
     */
    private var step1BannerView: ConvenientBanner<Int>?                = null
    /**
     * Seven step image ids, kept in the same order as step1Titles so one index serves both lists.
     */
    private val step1Icons: ArrayList<Int>                            = ArrayList()
    private val step1Titles: ArrayList<String>                        = ArrayList()
    private var step1LeftArrowIv: ImageView?                          = null
    private var step1RightArrowIv: ImageView?                         = null
    private var copyEmailTv: TextView?                                = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shared with the WeChat flow, so the steps below relabel, hide and adjust
        // its views for Alipay.
        setContentView(R.layout.tt_wechat_auth_activity, ToolBarType.NO)
        JFStatusBarUtil.setPaddingSmart(this, findViewById(R.id.root_layout))

        clipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        this.loanLimit   = this.intent.getStringExtra("loanLimit")
        this.emailAddress= this.intent.getStringExtra("emailAddress")

        // For a limit of 5000 the text reads 最高可获取 5000 额度, and the spans below mark the limit
        // inside it.
        val string: SpannableString                                   = SpannableString("最高可获取 ${this.loanLimit} 额度")

        // Scales the first occurrence of the limit by 1.35, from its indexOf start to start plus
        // length; for 5000 that is start 6 (five characters and a space come first) and exclusive
        // end 10.
        string.setSpan(RelativeSizeSpan(1.35F), string
                .indexOf(loanLimit!!), string.indexOf(loanLimit!!) + loanLimit!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Colors the same range blue, so the limit stands out in both size and color.
        string.setSpan(ForegroundColorSpan(Color.parseColor("#3385FF")), string.indexOf(loanLimit!!), string.indexOf(loanLimit!!) + loanLimit!!.length,  Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        //获取得到
        val getLoanTv = findViewById<TextView>(R.id.desc_tv2)
        getLoanTv.text = string
        //邮箱
        val emailTv = findViewById<TextView>(R.id.email_tv)
        emailTv.text = "接收邮箱：" + this.emailAddress

        // Sets the top margin of the email row's ConstraintLayout parent to zero; the params are
        // cast, changed and assigned back so the parent picks up the new margin.
        val emailTvParent: ConstraintLayout = emailTv.parent as ConstraintLayout
        val layoutParams: ConstraintLayout.LayoutParams = emailTvParent.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = 0
        emailTvParent.layoutParams = layoutParams

        findViewById<TextView>(R.id.desc_tv1).text = "上传支付宝账单信息"

        findViewById<TextView>(R.id.title_tv).text = "支付宝认证"
        //隐藏掉输入微信号的内容
        findViewById<View>(R.id.wechat_edt).visibility = View.GONE


        // Seven images, one per step, shown by the banner in this order.
        this.step1Icons.add(R.mipmap.alipay_auth_step1_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step2_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step3_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step4_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step5_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step6_icon)
        this.step1Icons.add(R.mipmap.alipay_auth_step7_icon)

        
        // Titles line up with step1Icons by index; onPageSelected reads this list with the page
        // index, so both lists must keep the same length.
        this.step1Titles.add("步骤1：支付宝搜索账单")
        this.step1Titles.add("步骤2：点击右上角更多按钮")
        this.step1Titles.add("步骤3：选择开具交易流水证明")
        this.step1Titles.add("步骤4：选择用于材料证明")
        this.step1Titles.add("步骤5：选择近3月全部交易")
        this.step1Titles.add("步骤6：输入接收邮箱")
        this.step1Titles.add("步骤7：完成")


        this.nextBtn                  = this.findViewById(R.id.next_btn)
        this.step1BannerView          = this.findViewById(R.id.step1_banner_view)
        this.step1ProcessTv           = this.findViewById(R.id.step1_process_tv)
        this.enterWechatIv            = this.findViewById(R.id.enter_wechat_iv)
        this.step1LeftArrowIv         = this.findViewById(R.id.step1_left_arrow_iv)
        this.step1RightArrowIv        = this.findViewById(R.id.step1_right_arrow_iv)
        this.copyEmailTv              = this.findViewById(R.id.copy_email_tv)

        this.enterWechatIv!!.setImageResource(R.mipmap.enter_alipay_icon)
        // Starts on the first title to match the banner's first page.
        this.step1ProcessTv!!.text    = "步骤1：支付宝搜索账单"
        this.nextBtn!!.text           = "提交"


        // Each page holder finds step_iv in wechat_auth_banner_item_view and loads its Int
        // resource id into it with Glide. A click opens TTAuthStepPreviewActivity with the clicked
        // position and the whole icon list, and the two drawables are the normal and selected page
        // indicators.
        this.step1BannerView!!.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<Int> {
                return object : Holder<Int>(itemView) {
                    private var stepIv: ImageView? = null
                    override fun initView(itemView: View) {
                        this.stepIv = itemView.findViewById(R.id.step_iv)
                    }

                    override fun updateUI(data: Int?) {
                        Glide.with(this.itemView).load(data).into(this.stepIv!!)
                    }

                }
            }

            override fun getLayoutId(): Int {
                return R.layout.wechat_auth_banner_item_view
            }

        }, this.step1Icons).setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            // Keeps the step caption in step with the page now shown.
            override fun onPageSelected(index: Int) {
                this@TTAlipayAuthActivity.step1ProcessTv!!.text = this@TTAlipayAuthActivity.step1Titles[index]
            }

        }).setOnItemClickListener { currentPosition ->
            TTAuthStepPreviewActivity.startActivity(this@TTAlipayAuthActivity, "支付宝认证", currentPosition, this@TTAlipayAuthActivity.step1Icons)
        }.setPageIndicator(intArrayOf(R.drawable.wechat_auth_normal_indicator, R.drawable.wechat_auth_selected_indicator))

        findViewById<View>(R.id.back_iv).setOnClickListener {
            this.onBackPressed()
        }
        // Logs an enter_alipay event, then starts the Alipay login activity by explicit component
        // name as a new task.
        this.enterWechatIv!!.setOnClickListener {
            (this.application as TTApplication).uploadPointData("android_alipay_auth_page", "支付宝认证", "enter_alipay", "进入支付宝")
            try{
                val intent = Intent(Intent.ACTION_MAIN)
                val componentName = ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = componentName
                this@TTAlipayAuthActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // startActivity throws ActivityNotFoundException when that component is not on the
                // device, and this shows a toast asking the user to install Alipay.
                TTToastUtil.showToast(this@TTAlipayAuthActivity, "您手机尚未安装支付宝，请安装后使用该功能")
            }
        }
        this.step1LeftArrowIv!!.setOnClickListener {
            // Moves the banner one page back from currentItem, animated; the right arrow does the
            // same one page forward.
            this.step1BannerView!!.setCurrentItem(this.step1BannerView!!.currentItem - 1, true)
        }
        this.step1RightArrowIv!!.setOnClickListener {
            this.step1BannerView!!.setCurrentItem(this.step1BannerView!!.currentItem + 1, true)
        }
        // Logs a copy_email event and puts emailAddress on the clipboard as plain text, ready to
        // paste at the step that asks for the receiving email.
        this.copyEmailTv!!.setOnClickListener {
            (this.application as TTApplication).uploadPointData("android_alipay_auth_page", "支付宝认证", "copy_email", "复制邮箱")
            val clipData = ClipData.newPlainText("text", this.emailAddress)
            this.clipboardManager!!.setPrimaryClip(clipData)
            TTToastUtil.showToast(this@TTAlipayAuthActivity, "内容已成功粘贴到剪贴板")
        }
        this.nextBtn!!.setOnClickListener {
            // The network check comes first. Only when a connection exists does the click log
            // commit_btn, show the loading dialog and call alipayAuth with the email, so a repeat
            // tap with no network only shows the no_net toast.
            if (!TTNetWorkUtils.isNetAvailable(this@TTAlipayAuthActivity)) {
                TTToastUtil.showCustomToast(this@TTAlipayAuthActivity, this@TTAlipayAuthActivity.getString(R.string.no_net))
            } else {
                (this.application as TTApplication).uploadPointData("android_alipay_auth_page", "支付宝认证", "commit_btn", "提交")
                this.showLoadingDialog()
                TTApiImp.alipayAuth(this@TTAlipayAuthActivity, this.emailAddress, object : CallBack{
                    override fun onSuccess(result: String, url: String) {
                        // The dialog opened before the request is dismissed before the reply is
                        // parsed, so it closes whatever the code turns out to be.
                        this@TTAlipayAuthActivity.disLoadingDialog()
                        try {
                            val jsonObject = JSONObject(result)
                            // A code of 0 closes this screen, 2 or 3 sends the user to log in
                            // again, and any other code shows the server's msg. A reply that is
                            // not JSON or lacks code or msg shows the network error.
                            when(jsonObject.getInt("code")) {
                                0 -> {
                                    this@TTAlipayAuthActivity.finish()
                                }
                                2, 3 ->  {
                                    TTToolsUtil.reLogin(this@TTAlipayAuthActivity, true)
                                }
                                else -> {
                                    TTToastUtil.showToast(this@TTAlipayAuthActivity, jsonObject.getString("msg"))
                                }
                            }
                        } catch (e: Exception) {
                            TTToastUtil.showToast(this@TTAlipayAuthActivity, resources.getString(R.string.net_error))
                        }
                    }

                    override fun onFails(code: String) {
                        // On failure only the loading dialog is dismissed; the code argument is
                        // not shown to the user.
                        this@TTAlipayAuthActivity.disLoadingDialog()
                    }

                })
            }
        }

        (this.application as TTApplication).uploadPointData("android_alipay_auth_page", "支付宝认证", "enter_page", "进入界面")
    }

    override fun onResume() {
        super.onResume()
        // Auto-paging runs only while the screen is in the foreground, and the stopTurning call in
        // onPause ends it.
        this.step1BannerView!!.startTurning()
    }

    override fun onPause() {
        super.onPause()
        this.step1BannerView!!.stopTurning()
    }
}
