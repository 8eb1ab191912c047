/*
 * Runs a two-stage WeChat bill authorization screen. Stage one shows an eight-page instruction
 * carousel, the receiving email with a copy button, and a WeChat id field. Stage two shows a
 * two-page carousel and a code field for submitting. Both stages are panels in one layout switched
 * by visibility, and isStep1 records which is showing so the lifecycle methods start and stop the
 * matching carousel. Edits to the id field are debounced through a main-looper Handler into
 * textDescriptions, which is serialized into an analytics point on moving to stage two. Submitting
 * sends id, code and email through TTApiImp.wechatAuth and branches on the response's code field.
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
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.zenvetia.app.utils.TTJsonUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil

import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Holds every view reference and the stage flag as mutable fields; all are assigned in onCreate
 * and read with !! afterwards, so no handler may run before onCreate has finished its lookups.
 */
class TTWechatAuthActivity : BaseActivity() {

    companion object {
        /**
         * Puts both values under the same extra keys that onCreate reads back. loanLimit must be
         * non-null, because onCreate dereferences it to place the highlight spans.
         */
        fun startActivity(context: Context, loanLimit: String?,emailAddress:String?) {
            var intent = Intent(context, TTWechatAuthActivity::class.java)
            intent.putExtra("loanLimit", loanLimit)
            intent.putExtra("emailAddress", emailAddress)
            context.startActivity(intent)
        }
    }

    private var loanLimit: String? = null //可获取贷款额度
    private var emailAddress: String? = null //邮箱地址
    private var clipboardManager: ClipboardManager? = null //引用系统剪切板
    private var step1TopLayout: ConstraintLayout? = null
    private var step2TopLayout: ConstraintLayout? = null
    private var step1MiddleLayout: ConstraintLayout? = null
    private var step2MiddleLayout: ConstraintLayout? = null
    private var step2BtnLayout: ConstraintLayout? = null
    private var nextBtn: Button? = null
    private var previousStepBtn: Button? = null
    private var commitBtn: Button? = null
    private var step1BannerView: ConvenientBanner<Int>? = null
    private var step2BannerView: ConvenientBanner<Int>? = null
    private var step1ProcessTv: TextView? = null
    private var step2ProcessTv: TextView? = null
    private var enterWechatIv: ImageView? = null
    private var step1LeftArrowIv: ImageView? = null
    private var step1RightArrowIv: ImageView? = null
    private var wechatEdt: EditText? = null
    private var copyEmailTv: TextView? = null
    private var wechatTv: TextView? = null
    private var decodeEdt: EditText? = null


    /**
     * Icons and titles are parallel lists: onPageSelected uses the carousel position to index the
     * title list, so each title list must be at least as long as its icon list (8 and 8, 2 and 2
     * here).
     */
    private val step1Icons = ArrayList<Int>()
    private val step2Icons = ArrayList<Int>()
    private val step1Titles = ArrayList<String>()
    private val step2Titles = ArrayList<String>()


    /**
     * True while stage one is visible; flipped by the next and previous buttons and read by
     * onResume and onPause to pick which carousel to start or stop.
     */
    private var isStep1 = true


    /**
     * One snapshot of the trimmed id field text, paired with the wall-clock millisecond time it
     * was taken.
     */
    private class TextDescription(private val text: String, private val time: Long)

    /**
     * Only ever appended to, so snapshots from every idle pause accumulate across repeated
     * switches between the stages and are all sent with each next-step event.
     */
    private val textDescriptions: MutableList<TextDescription> = ArrayList()

    /**
     * Time of the most recent edit; each delayed message carries the value current when it was
     * posted, and only the message matching the latest value records a snapshot.
     */
    private var lastTime: Long? = null

    // Records the WeChat id once input has been idle for the delay set in afterTextChanged
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Kotlin == on the boxed Long compares by value. Example: edits at 1000 and 1300 post
            // messages due at 1600 and 1900; at 1600 lastTime is 1300, so nothing is recorded, and
            // at 1900 it matches and the text is stored.
            val obj = msg.obj as Long
            if (lastTime == obj) {
                textDescriptions.add(
                    TextDescription(
                        wechatEdt!!.text.toString().trim { it <= ' ' },
                        System.currentTimeMillis()
                    )
                )
            }
        }
    }


    /**
     * Reads the extras first because the heading text depends on them, then fills the carousel
     * data, binds views, and wires every listener before sending the enter_page analytics point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_wechat_auth_activity, ToolBarType.NO)
        JFStatusBarUtil.setPaddingSmart(this, findViewById(R.id.root_layout))
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        loanLimit = intent.getStringExtra("loanLimit")
        emailAddress = intent.getStringExtra("emailAddress")
        // The amount is highlighted by locating its first occurrence in the sentence. Example:
        // loanLimit "5000" gives content "最高可获取 5000 额度", where indexOf returns 6, so both spans
        // cover 6 to 10.
        val content = "最高可获取 $loanLimit 额度"
        val spannableString = SpannableString(content)
        spannableString.setSpan(
            RelativeSizeSpan(1.35f),
            content.indexOf(loanLimit!!),
            content.indexOf(loanLimit!!) + loanLimit!!.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#3385FF")),
            content.indexOf(loanLimit!!),
            content.indexOf(loanLimit!!) + loanLimit!!.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.desc_tv2).text = spannableString
        findViewById<TextView>(R.id.email_tv).text = "接收邮箱：$emailAddress"
        // The order of these resources is the page order shown and the order passed to the preview
        // screen, matching the titles added below.
        step1Icons.add(R.mipmap.wechat_auth_step1_icon)
        step1Icons.add(R.mipmap.wechat_auth_step2_icon)
        step1Icons.add(R.mipmap.wechat_auth_step3_icon)
        step1Icons.add(R.mipmap.wechat_auth_step4_icon)
        step1Icons.add(R.mipmap.wechat_auth_step5_icon)
        step1Icons.add(R.mipmap.wechat_auth_step6_icon)
        step1Icons.add(R.mipmap.wechat_auth_step7_icon)
        step1Icons.add(R.mipmap.wechat_auth_step8_icon)
        step2Icons.add(R.mipmap.wechat_auth_step9_icon)
        step2Icons.add(R.mipmap.wechat_auth_step10_icon)
        step1Titles.add("步骤1：微信搜索账单")
        step1Titles.add("步骤2：点击常见问题")
        step1Titles.add("步骤3：点击下载账单")
        step1Titles.add("步骤4：选择证明材料")
        step1Titles.add("步骤5：选择近3月")
        step1Titles.add("步骤6：输入接收邮箱")
        step1Titles.add("步骤7：确认身份")
        step1Titles.add("步骤8：提交申请")
        step2Titles.add("步骤1：搜索微信支付")
        step2Titles.add("步骤2：输入解压码")
        step1TopLayout = findViewById(R.id.step1_top_layout)
        step2TopLayout = findViewById(R.id.step2_top_layout)
        step1MiddleLayout = findViewById(R.id.step1_middle_layout)
        step2MiddleLayout = findViewById(R.id.step2_middle_layout)
        step2BtnLayout = findViewById(R.id.step2_btn_layout)
        nextBtn = findViewById(R.id.next_btn)
        previousStepBtn = findViewById(R.id.previous_step_btn)
        commitBtn = findViewById(R.id.commit_btn)
        step1BannerView = findViewById(R.id.step1_banner_view)
        step2BannerView = findViewById(R.id.step2_banner_view)
        step1ProcessTv = findViewById(R.id.step1_process_tv)
        step2ProcessTv = findViewById(R.id.step2_process_tv)
        enterWechatIv = findViewById(R.id.enter_wechat_iv)
        step1LeftArrowIv = findViewById(R.id.step1_left_arrow_iv)
        step1RightArrowIv = findViewById(R.id.step1_right_arrow_iv)
        wechatEdt = findViewById(R.id.wechat_edt)
        copyEmailTv = findViewById(R.id.copy_email_tv)
        wechatTv = findViewById(R.id.wechat_tv)
        decodeEdt = findViewById(R.id.decode_edt)
        // Each carousel page inflates the shared item layout and binds one drawable id through
        // StepHolderView; selecting a page updates the caption beneath it.
        step1BannerView!!.setPages(object : CBViewHolderCreator {
            override fun createHolder(view: View): StepHolderView {
                return StepHolderView(view)
            }

            override fun getLayoutId(): Int {
                return R.layout.wechat_auth_banner_item_view
            }
        }, step1Icons).setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            override fun onPageSelected(position: Int) {
                step1ProcessTv!!.text = step1Titles[position]
            }
        }).setOnItemClickListener {
            // Passes the tapped position and the whole icon list, so the preview can open at the
            // same page.
            TTAuthStepPreviewActivity.startActivity(this@TTWechatAuthActivity, "微信认证", it, step1Icons)

        }
            .setPageIndicator(
                intArrayOf(
                    R.drawable.wechat_auth_normal_indicator,
                    R.drawable.wechat_auth_selected_indicator
                )
            )
        step2BannerView!!.setPages(object : CBViewHolderCreator {
            override fun createHolder(view: View): StepHolderView {
                return StepHolderView(view)
            }

            override fun getLayoutId(): Int {
                return R.layout.wechat_auth_banner_item_view
            }
        }, step2Icons).setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            override fun onPageSelected(position: Int) {
                step2ProcessTv!!.text = step2Titles[position]
            }

        }).setOnItemClickListener {
            TTAuthStepPreviewActivity.startActivity(this@TTWechatAuthActivity, "微信认证", it, step2Icons)

        }
            .setPageIndicator(
                intArrayOf(
                    R.drawable.wechat_auth_normal_indicator,
                    R.drawable.wechat_auth_selected_indicator
                )
            )
        findViewById<View>(R.id.back_iv).setOnClickListener {
            onBackPressed()
        }
        enterWechatIv!!.setOnClickListener {
            (application as TTApplication).uploadPointData(
                "android_wechat_auth_page",
                "微信认证",
                "enter_wechat",
                "进入微信"
            )
            // Launches WeChat's launcher activity by explicit component. NEW_TASK starts it in its
            // own task, and when the package is absent, startActivity throws
            // ActivityNotFoundException, which is turned into a toast.
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                TTToastUtil.showToast(this@TTWechatAuthActivity, "您手机尚未安装微信，请安装后使用该功能")
            }
        }
        // Arrows step the carousel one page relative to its current item, with animation; what
        // happens past either end is left to ConvenientBanner.
        step1LeftArrowIv!!.setOnClickListener {
            step1BannerView!!.setCurrentItem(step1BannerView!!.currentItem - 1, true)
        }
        step1RightArrowIv!!.setOnClickListener {
            step1BannerView!!.setCurrentItem(step1BannerView!!.currentItem + 1, true)
        }
        findViewById<View>(R.id.step2_left_arrow_iv).setOnClickListener {
            step2BannerView!!.setCurrentItem(step2BannerView!!.currentItem - 1, true)
        }
        findViewById<View>(R.id.step2_right_arrow_iv).setOnClickListener {
            step2BannerView!!.setCurrentItem(step2BannerView!!.currentItem + 1, true)
        }
        copyEmailTv!!.setOnClickListener {
            (application as TTApplication).uploadPointData(
                "android_wechat_auth_page",
                "微信认证",
                "copy_email",
                "复制邮箱"
            )
            // Copies the email passed in the extras as plain text with the label "text", then
            // confirms with a toast.
            val clipData: ClipData = ClipData.newPlainText("text", emailAddress)
            clipboardManager!!.primaryClip = clipData
            TTToastUtil.showToast(this@TTWechatAuthActivity, "内容已成功粘贴到剪贴板")
        }
        nextBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This trim drops leading and trailing characters up to and including space, so
                // control characters are removed along with blanks.
                val wechatId = wechatEdt!!.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(wechatId)) {
                    TTToastUtil.showToast(this@TTWechatAuthActivity, "请输入微信号")
                    return
                }
                // Requires a letter followed by 5 to 19 letters, digits, underscores or hyphens,
                // so 6 to 20 characters in all. For example "a12345" passes, while "1abcde" (digit
                // first) and "abcde" (5 chars) fail.
                val pattern = Pattern.compile("^[a-zA-Z][-_a-zA-Z0-9]{5,19}+$")
                if (!pattern.matcher(wechatId).matches()) {
                    TTToastUtil.showToast(
                        this@TTWechatAuthActivity,
                        "微信号必须以字母开头，可以使用6-20位数字、字母、下划线、减号或它们的组合"
                    )
                    return
                }
                // Switching stages stops the visible carousel before starting the other one,
                // mirroring what onPause and onResume do for the current stage. The id shown on
                // wechatTv is the validated value.
                isStep1 = false
                step1BannerView!!.stopTurning()
                step2BannerView!!.startTurning()
                enterWechatIv!!.visibility = View.GONE
                step1TopLayout!!.visibility = View.GONE
                step1MiddleLayout!!.visibility = View.GONE
                nextBtn!!.visibility = View.GONE
                step2TopLayout!!.visibility = View.VISIBLE
                step2MiddleLayout!!.visibility = View.VISIBLE
                step2BtnLayout!!.visibility = View.VISIBLE
                wechatTv!!.text = "微信号：$wechatId"
                (application as TTApplication).uploadPointData(
                    "android_wechat_auth_page",
                    "微信认证",
                    "next_step_btn",
                    "下一步"
                )
                (application as TTApplication).uploadPointData(
                    "android_wechat_auth_page",
                    "微信认证",
                    "wechat_number_change",
                    "微信号输入监听",
                    TTJsonUtils.objectToStr(textDescriptions)
                )
            }
        })
        // Reverses every visibility and carousel change made by the next button; neither input
        // field is cleared, so the typed id and code survive the round trip.
        previousStepBtn!!.setOnClickListener {
            (application as TTApplication).uploadPointData(
                "android_wechat_auth_page",
                "微信认证",
                "previous_step_btn",
                "上一步"
            )
            isStep1 = true
            step1BannerView!!.startTurning()
            step2BannerView!!.stopTurning()
            enterWechatIv!!.visibility = View.VISIBLE
            step1TopLayout!!.visibility = View.VISIBLE
            step1MiddleLayout!!.visibility = View.VISIBLE
            nextBtn!!.visibility = View.VISIBLE
            step2TopLayout!!.visibility = View.GONE
            step2MiddleLayout!!.visibility = View.GONE
            step2BtnLayout!!.visibility = View.GONE
        }
        commitBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Validation order is code present, then network available; either failure returns
                // before any analytics point or request is made.
                val decodeCode = decodeEdt!!.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(decodeCode)) {
                    TTToastUtil.showToast(this@TTWechatAuthActivity, "请输入解压码")
                    return
                }
                if (!TTNetWorkUtils.isNetAvailable(this@TTWechatAuthActivity)) {
                    TTToastUtil.showCustomToast(
                        this@TTWechatAuthActivity,
                        getString(R.string.no_net)
                    )
                    return
                }
                // The id is read from the field again rather than saved at the stage switch; it
                // was validated when the next button was pressed.
                val wechatId = wechatEdt!!.text.toString().trim { it <= ' ' }
                (application as TTApplication).uploadPointData(
                    "android_wechat_auth_page",
                    "微信认证",
                    "commit_btn",
                    "提交"
                )
                // The loading dialog shown here is dismissed in both callbacks below, so each path
                // through the request closes it.
                showLoadingDialog()
                TTApiImp.wechatAuth(
                    this@TTWechatAuthActivity,
                    wechatId,
                    decodeCode,
                    emailAddress,
                    object : CallBack {
                        override fun onSuccess(result: String, url: String) {
                            // The dialog is dismissed before parsing. An unparseable response
                            // shows the network error and leaves the screen usable.
                            disLoadingDialog()
                            try {
                                val jsonObject = JSONObject(result)
                                // Code 0 closes the screen, 2 and 3 both force a re-login, and any
                                // other code shows the server's msg. A missing code or msg key
                                // throws inside the try and falls through to the generic network
                                // error toast.
                                when (jsonObject.getInt("code")) {
                                    0 -> {
                                        finish()
                                    }
                                    2 -> {
                                        TTToolsUtil.reLogin(this@TTWechatAuthActivity, true)
                                    }
                                    3 -> {
                                        TTToolsUtil.reLogin(this@TTWechatAuthActivity, true)
                                    }
                                    else -> {
                                        TTToastUtil.showToast(
                                            this@TTWechatAuthActivity,
                                            jsonObject.getString("msg")
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                TTToastUtil.showToast(this@TTWechatAuthActivity, resources.getString(R.string.net_error))
                            }
                        }

                        // The failure message is not shown; only the loading dialog is dismissed,
                        // so the user can submit again.
                        override fun onFails(msg: String) {
                            disLoadingDialog()
                        }
                    })
            }
        })
        wechatEdt!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Every edit posts a fresh message due 600 ms later tagged with its own timestamp, so
            // only a pause of at least 600 ms after the last keystroke produces a snapshot.
            override fun afterTextChanged(s: Editable) {
                lastTime = System.currentTimeMillis()
                // Message.obtain takes a message from the shared pool; its obj carries the boxed
                // timestamp that handleMessage compares with lastTime.
                val message = Message.obtain()
                message.obj = lastTime
                handler.sendMessageDelayed(message, 600)
            }

        })
        (application as TTApplication).uploadPointData(
            "android_wechat_auth_page",
            "微信认证",
            "enter_page",
            "进入界面"
        )
    }

    /**
     * Only the carousel of the visible stage auto-scrolls; the other one stays stopped because the
     * stage switches stop it.
     */
    override fun onResume() {
        super.onResume()
        if (isStep1) {
            step1BannerView!!.startTurning()
        } else {
            step2BannerView!!.startTurning()
        }
    }

    /**
     * Stops the same carousel onResume started, so no page turning continues while the screen is
     * in the background.
     */
    override fun onPause() {
        super.onPause()
        if (isStep1) {
            step1BannerView!!.stopTurning()
        } else {
            step2BannerView!!.stopTurning()
        }
    }


    /**
     * Binds one drawable resource id per carousel page; initView must run before updateUI, since
     * the image view is only assigned there and is read with !!.
     */
    private class StepHolderView(itemView: View?) : Holder<Int>(itemView) {

        private var stepIv: ImageView? = null

        override fun initView(view: View) {
            stepIv = view.findViewById(R.id.step_iv)
        }

        override fun updateUI(data: Int?) {
            // Glide loads the Int as a resource id, and with(itemView) ties the request to that
            // view's lifecycle.
            Glide.with(itemView).load(data).into(stepIv!!)
        }


    }


}
