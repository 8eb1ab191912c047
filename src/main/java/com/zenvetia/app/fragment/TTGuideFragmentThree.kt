/*
 * The last guide page fills the shared guide layout with third-page images and shows the start
 * button. Tapping the button records that the guide was shown, opens the home page and finishes
 * the host activity.
 */
package com.zenvetia.app.fragment

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zenvetia.app.R
import com.zenvetia.app.activity.TTHomePageActivity
import com.zenvetia.app.base.TTBaseFragment
import com.zenvetia.app.utils.TTSharedUtil

class TTGuideFragmentThree : TTBaseFragment() {
    override fun layoutResourceId(): Int {
        return R.layout.tt_guide_item
    }

    override fun initViews(view: View) {
        view.findViewById<ImageView>(R.id.bg_iv).setImageResource(R.mipmap.guide_bg3)
        view.findViewById<ImageView>(R.id.title_tv).setImageResource(R.mipmap.guide_title3)
        val startBtn = view.findViewById<Button>(R.id.start_btn)
        startBtn.visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.indicator_iv).setImageResource(R.mipmap.guide_indicator3)

        // This cast needs the button's parent in tt_guide_item to be a RelativeLayout.
        val params = startBtn.layoutParams as RelativeLayout.LayoutParams
        // The 20 dp top margin is converted to pixels, so a density of 3 gives 60 px.
        params.setMargins(0,(20*resources.displayMetrics.density).toInt(),0,0)
        startBtn.layoutParams = params

        startBtn.setOnClickListener {
            // This flag, stored under "hasShowGuide", marks the guide as seen.
            TTSharedUtil.putBoolean(activity,"hasShowGuide",true)
            startActivity(Intent(activity, TTHomePageActivity::class.java))
            activity!!.finish()
        }
    }
}
