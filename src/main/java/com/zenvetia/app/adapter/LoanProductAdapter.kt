/*
 * Renders each loan product row: onBindViewHolder fills the title, amount, description, button,
 * colors and typeface from the login flag, then the loan status, then the credit status,
 * overwriting blue-style defaults branch by branch. A main-looper handler runs one countdown
 * shared by all rows. startCountDown seeds restTime in seconds, and each tick formats day, hour
 * and minute strings, decrements, reschedules itself a second later and calls notifyDataSetChanged
 * so bind copies the strings into the clock views. cancelCountDown, or binding a logged-out item,
 * stops the countdown, and button taps pass the bound bean to OnBtnClickListener.
 */
package com.zenvetia.app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.beans.TTLoanProductBean
import kotlin.math.roundToInt

class LoanProductAdapter(
    private val context: Context?,
    private var data: List<TTLoanProductBean>,
    private val clickListener: OnBtnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var defaultTypeface: Typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    /**
     * Loaded from assets when the adapter is built; because of the non-null assertion, a null
     * context throws here.
     */
    private var amountTypeface: Typeface = Typeface.createFromAsset(context!!.assets, "fonts/home_amount.ttf")
    private var currentTypeface: Typeface? = null
    /**
     * Seconds left on the shared countdown; bind shows the clock on logged-in rows only while this
     * is above zero.
     */
    private var restTime = 0L
    /**
     * day is the day count rounded up, day2 the floored count; both are written by the handler and
     * read by bind.
     */
    private var day = ""
    private var day2 = ""
    private var hour = ""
    private var minute = ""
    private var handle: CountDownHandle = CountDownHandle()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LoanProductViewHolder(LayoutInflater.from(context).inflate(R.layout.loan_product_item, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every bind starts again from the blue style and default texts, because holders are recycled
     * and a red style left by an earlier status-50 row would otherwise stay.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LoanProductViewHolder
        val productBean = data[position]

        // 默认背景样式
        holder.middleLayout.setBackgroundResource(R.drawable.product_item_middle_blue_gradient_bg)
        holder.lineView.setBackgroundResource(R.drawable.product_item_blue_gradient_line)
        holder.iconIv.setImageResource(R.mipmap.product_blue_icon)
        var btnColor = Color.parseColor("#1D3AB0")

        currentTypeface = amountTypeface
        var popVisibility = View.GONE
        var title = "可用额度(元)"
        var amount = "200,000"
        var desc = "贷款利息年化8.5%-36%，放款快至30分钟"
        var btnText = "激活额度"
        var popText = ""
        var size = 37f

        if (productBean.isLogin) {
            // If loanData is null, status is null, no status test below matches, and the
            // credit-status branch is taken.
            val status = productBean.data!!.loanData?.loanStatus
            if (status == 70) {
                title = "待还金额(元)"
                amount = productBean.data!!.loanData.repayAmount
                desc = productBean.data!!.loanData.repayRemindDesc
                btnText = if (productBean.data!!.loanData.isRepaying == 1) {
                    "支付中…"
                } else {
                    "去支付"
                }
            } else if (status == 30 || status == 50) {
                title = "待还金额(元)"
                amount = productBean.data!!.loanData.repayAmount
                desc = productBean.data!!.loanData.repayRemindDesc
                if (productBean.data!!.loanData.isRepaying == 1) {
                    btnText = "还款中…"
                } else {
                    btnText = "立即还款"
                    // The red style applies only to status 50 when no repayment is in progress;
                    // otherwise the blue defaults stay.
                    if (status == 50) {
                        // 红色样式
                        holder.middleLayout.setBackgroundResource(R.drawable.product_item_middle_red_gradient_bg)
                        holder.lineView.setBackgroundResource(R.drawable.product_item_red_gradient_line)
                        holder.iconIv.setImageResource(R.mipmap.product_red_icon)
                        btnColor = Color.parseColor("#E93422")
                    }
                }
            } else if (status == 10 || status == 20) {
                // Text-only amounts use a smaller size and the bold default typeface instead of
                // the amount font.
                size = 25f
                currentTypeface = defaultTypeface
                amount = "打款提现中…"
                desc = "恭喜你！成功提交提现申请"
                btnText = "查看详情"
            } else if (status == 40) {
                size = 25f
                currentTypeface = defaultTypeface
                amount = "提现失败"
                desc = "很遗憾！本次提现审核失败"
                // A rejectedUserConfig of 0 leads to details; any other value offers more
                // products.
                if (productBean.data!!.rejectedUserConfig == 0) {
                    btnText = "查看详情"
                }else{
                    btnText = "更多产品"
                }
            } else {
                when (productBean.data!!.creditStatus) {
                    1, 4, 6 -> {
                        //额度
                        val availableAmount = productBean.data!!.availableCredit
                        // When the server sends exactly "200000", the formatted default "200,000"
                        // is kept; any other value is shown as sent.
                        if ("200000" != availableAmount) {
                            amount = availableAmount
                        }

                        // 认证进度转为百分比
                        val progressStr = productBean.data!!.authProgress.toDouble().times(100).roundToInt().toString()
                        popVisibility = View.VISIBLE
                        title = "可申请额度(元)"
                        popText = "进度${progressStr}%"
                    }
                    2 -> {
                        size = 25f
                        title = "已完成相关资料认证"
                        currentTypeface = defaultTypeface
                        amount = "额度评估中…"
                        btnText = "查看详情"
                    }
                    3, 5 -> {
                        //额度
                        val availableAmount = productBean.data!!.availableCredit
                        if ("200000" != availableAmount) {
                            amount = availableAmount
                        }
                        desc = "最长可分12期，最快10分钟到账，逾期上报征信"
                        btnText = "立即提现"
                    }
                    else -> {
                        // Any other credit status keeps the default amount, description and button
                        // text and changes only the title.
                        title = "可申请额度(元)"
                    }
                }
            }
        } else {
            //页面切换为去登录/去认证状态
            restTime = 0
            // restTime and the handler are shared, so binding any logged-out item stops the
            // countdown for every row.
            handle.removeCallbacksAndMessages(null)
            btnText = "激活额度"
            title = "可申请额度(元)"
            popVisibility = View.GONE
        }

        if(productBean.isLogin) {
            if (restTime > 0) {
                holder.clockLayout.visibility = View.VISIBLE
                holder.dayTv2.typeface = amountTypeface
                holder.dayTv.typeface = amountTypeface
                holder.hourTv.typeface = amountTypeface
                holder.minuteTv.typeface = amountTypeface
                holder.dayTv.text = day
                holder.dayTv2.text = day2
                holder.hourTv.text = hour
                holder.minuteTv.text = minute
            } else {
                holder.clockLayout.visibility = View.GONE
            }
        }else{
            holder.clockLayout.visibility = View.GONE
        }

        holder.titleTv.text = title
        holder.amountTv.text = amount
        holder.amountTv.typeface = currentTypeface
        holder.amountTv.textSize = size
        holder.descTv.text = desc
        holder.operationTv.text = btnText
        holder.operationTv.setTextColor(btnColor)
        holder.popTv.visibility = popVisibility
        holder.popTv.text = popText

        // Set again on each bind so the click reports the bean now bound, not one from a recycled
        // position.
        holder.operationTv.setOnClickListener {
            clickListener.onOperationBtnClick(productBean)
        }

    }

    /**
     * Clearing pending messages first keeps repeated calls from stacking several one-second loops;
     * the first tick runs at once.
     */
    fun startCountDown(time: Long) {
        this.restTime = time
        handle.removeCallbacksAndMessages(null)
        handle.sendEmptyMessage(1)
    }

    /**
     * Only the next bind hides the clocks, since no tick remains to call notifyDataSetChanged.
     */
    fun cancelCountDown() {
        restTime = 0
        handle.removeCallbacksAndMessages(null)
    }

    /**
     * Bound to the main looper, so ticks and notifyDataSetChanged run on the UI thread.
     */
    inner class CountDownHandle : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (restTime > 0) {
                // restTime counts seconds. Example: 90061 gives restDay 1 and restSecondsOfDay 3661, so
                // day "2", day2 "1", hour "01", minute "01". Minutes are floored, so leftover
                // seconds are dropped.
                val restDay = restTime / 86400
                val restSecondsOfDay = restTime % 86400
                // Whole days give equal day fields, e.g. 172800 gives day and day2 "2", hour "00",
                // minute "00".
                if (restSecondsOfDay == 0L) { //整天
                    day = restDay.toString()
                    day2 = restDay.toString()
                    hour = "00"
                    minute = "00"
                } else { //非整天
                    day = (restDay + 1).toString()
                    day2 = restDay.toString()
                    hour = (restSecondsOfDay / 3600).toString()
                    if (hour.length == 1) hour = "0" + hour
                    minute = (restSecondsOfDay % 3600 / 60).toString()
                    if (minute.length == 1) minute = "0" + minute
                    // With under a minute left, e.g. restTime 30, the floored clock would read all
                    // zeros, so minute is forced to "01" while time remains.
                    if (day2 == "0" && hour == "00" && minute == "00") {
                        minute = "01"
                    }
                }
                // After restTime reaches 0 no message is sent again, but the tick already queued
                // still runs, skips the formatting and calls notifyDataSetChanged once more, so
                // bind hides the clock.
                restTime--
                sendEmptyMessageDelayed(1, 1000)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up each view once per inflated row, so binds don't search the layout again.
     */
    private inner class LoanProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val middleLayout: ConstraintLayout = itemView.findViewById(R.id.middle_layout)
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val amountTv: TextView = itemView.findViewById(R.id.amount_tv)
        val descTv: TextView = itemView.findViewById(R.id.desc_tv)
        val lineView: View = itemView.findViewById(R.id.line_view)
        val iconIv: ImageView = itemView.findViewById(R.id.product_icon_iv)
        val operationTv: TextView = itemView.findViewById(R.id.operation_tv)
        val popTv: TextView = itemView.findViewById(R.id.pop_tv)

        val clockLayout: ConstraintLayout = itemView.findViewById(R.id.clock_layout)
        val dayTv: TextView = itemView.findViewById(R.id.day_tv)
        val dayTv2: TextView = itemView.findViewById(R.id.day_tv2)
        val hourTv: TextView = itemView.findViewById(R.id.hour_tv)
        val minuteTv: TextView = itemView.findViewById(R.id.minute_tv)
    }

    /**
     * Implemented by the owner of the adapter; it receives the bean whose operation button was
     * tapped.
     */
    interface OnBtnClickListener {
        fun onOperationBtnClick(productBean: TTLoanProductBean)
    }

}
