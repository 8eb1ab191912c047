/*
 * Shows a full-screen pager of drawable resource ids under a title. The companion startActivity
 * packs the title, the starting page and the id list into intent extras, and onCreate reads the
 * same three keys back, so the key strings in both places must match. StepHolderView renders each
 * page by loading one id into an ImageView with Glide.
 */
package com.zenvetia.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.utils.JFStatusBarUtil

class TTAuthStepPreviewActivity : BaseActivity() {

    private var bannerView: ConvenientBanner<Int>? = null
    private var title: String? = null
    /**
     * Falls back to page 0 when the extra is missing, and is handed to setCurrentItem once the
     * pages are set.
     */
    private var position: Int = 0
    /**
     * Stays null when the extra is absent; the list is passed to setPages exactly as received.
     */
    private var icons: ArrayList<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_auth_step_preview_activity, ToolBarType.NO) // 设置布局
        JFStatusBarUtil.setPaddingSmart(this@TTAuthStepPreviewActivity, findViewById(R.id.root_layout))
        title = intent.getStringExtra("title") // 组装数据
        position = intent.getIntExtra("position", 0)
        icons = intent.getIntegerArrayListExtra("icons")

        val titleTv = findViewById<TextView>(R.id.title_tv) // 显示标题
        titleTv.text = title
        bannerView = findViewById(R.id.banner_view) // 显示内容
        // Every page inflates wechat_auth_banner_item_view, whose step_iv is what StepHolderView
        // looks up. The chain then adds a two-drawable indicator (normal, selected) and jumps to
        // position with animation.
        this.bannerView!!.setPages(object : CBViewHolderCreator {
            override fun getLayoutId(): Int {
                return R.layout.wechat_auth_banner_item_view
            }
            override fun createHolder(v: View): Holder<*> { // 初始化组件 Holder
                return StepHolderView(v)
            }
        }, icons)
            .setPageIndicator(intArrayOf(R.drawable.auth_step_normal_indicator, R.drawable.auth_step_selected_indicator))
            .setCurrentItem(position, true)

        val backIv = findViewById<View>(R.id.back_iv) // 返回
        backIv.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Holder，展示 icon
     */
    private class StepHolderView(itemView: View) : Holder<Int>(itemView) {

        /**
         * Set in initView; updateUI dereferences it with !!, so initView must run before any bind.
         */
        private var stepIv: ImageView? = null

        override fun initView(itemView: View) { // 初始化视图
            stepIv = itemView.findViewById(R.id.step_iv)
        }

        override fun updateUI(icon: Int?) {
            // The Int is loaded as a resource id.
            Glide.with(itemView).load(icon).into(stepIv!!)
        }
    }

    companion object {

        /**
         * 打开认证步骤预览页面
         */
        fun startActivity(context: Context, title: String?, position: Int, icons: ArrayList<Int>?) {
            // These extra keys must stay identical to the ones onCreate reads.
            val intent = Intent(context, TTAuthStepPreviewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("position", position)
            intent.putIntegerArrayListExtra("icons", icons)
            context.startActivity(intent)
        }
    }
}
