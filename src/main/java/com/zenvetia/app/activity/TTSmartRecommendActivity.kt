/*
 * Plays a timed five-second progress screen. onCreate binds five icon and spinner pairs, a
 * percentage label and a circular bar, then starts a ValueAnimator running from 0 to 100. Each
 * update writes the value to the label and the bar, and at 20, 40, 60, 80 and 100 it swaps one
 * spinner for its icon. At 100 the next button appears and the loan list is requested through
 * TTRetrofitApiHelper; tapping the button sends the request again. finish cancels the animator and
 * drops its listeners.
 */
package com.zenvetia.app.activity

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.net.TTRetrofitApiHelper
import com.zenvetia.app.utils.JFStatusBarUtil

import io.feeeei.circleseekbar.CircleSeekBar

class TTSmartRecommendActivity : BaseActivity(), View.OnClickListener {

    private var valueAnimator: ValueAnimator? = null
    private var iv1: ImageView? = null
    private var iv2: ImageView? = null
    private var iv3: ImageView? = null
    private var iv4: ImageView? = null
    private var iv5: ImageView? = null
    /**
     * Each pbN pairs with ivN: spinner N is hidden at the moment icon N is shown.
     */
    var pb1: ProgressBar? = null
    var pb2: ProgressBar? = null
    var pb3: ProgressBar? = null
    var pb4: ProgressBar? = null
    var pb5: ProgressBar? = null
    var progressTv: TextView? = null
    var circleSeekBar: CircleSeekBar? = null
    var btn: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_smart_recommend_activity, ToolBarType.NO)
        JFStatusBarUtil.setPaddingSmart(this, findViewById(R.id.toolbar_parent))
        setNavigateColor(R.color.recommend_blue_color)
        iv1 = findViewById(R.id.iv1)
        iv2 = findViewById(R.id.iv2)
        iv3 = findViewById(R.id.iv3)
        iv4 = findViewById(R.id.iv4)
        iv5 = findViewById(R.id.iv5)
        pb1 = findViewById(R.id.pb1)
        pb2 = findViewById(R.id.pb2)
        pb3 = findViewById(R.id.pb3)
        pb4 = findViewById(R.id.pb4)
        pb5 = findViewById(R.id.pb5)
        progressTv = findViewById(R.id.tv_present)
        btn = findViewById(R.id.btn_next)
        btn!!.setOnClickListener(this)
        circleSeekBar = findViewById(R.id.seekbar)
        setProgress()
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setProgress() {
        // Integer values let the when below match exact milestones.
        valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator!!.addUpdateListener {
            // animatedValue is typed Any, but ofInt produces Int values, so the cast holds.
            val value = it.animatedValue as Int
            progressTv!!.text = "$value%"
            circleSeekBar!!.setCurProcess(value)
            when (value) {
                20 -> {
                    iv1!!.visibility = View.VISIBLE
                    pb1!!.visibility = View.GONE
                }
                40 -> {
                    iv2!!.visibility = View.VISIBLE
                    pb2!!.visibility = View.GONE
                }
                60 -> {
                    iv3!!.visibility = View.VISIBLE
                    pb3!!.visibility = View.GONE
                }
                80 -> {
                    iv4!!.visibility = View.VISIBLE
                    pb4!!.visibility = View.GONE
                }
                100 -> {
                    iv5!!.visibility = View.VISIBLE
                    pb5!!.visibility = View.GONE
                    btn!!.visibility = View.VISIBLE
                    fetchLoanList()

                }
            }
        }
        // Spreading 0..100 over 5000 ms gives about 50 ms per percent.
        valueAnimator!!.duration = 5000
        valueAnimator!!.start()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> {//进入下一个获取申请
               // This is the same request as the automatic one at 100, and every tap sends it
               // again.
               fetchLoanList()
            }
        }
    }

    /**
     * What happens with the loan list is decided inside TTRetrofitApiHelper.getLoanList.
     */
    private fun fetchLoanList(){
        TTRetrofitApiHelper.getInstance(this).getLoanList()
    }

    override fun finish() {
        super.finish()
        // Cancelling and removing the listeners stops further updates from writing to this
        // finishing activity's views.
        if (valueAnimator != null) {
            valueAnimator?.cancel()
            valueAnimator?.removeAllUpdateListeners()
        }
    }


}
