/*
 * The second guide page puts second-page images into the shared layout's background, indicator and
 * title image views. It leaves the start button as the layout defines it.
 */
package com.zenvetia.app.fragment

import android.view.View
import android.widget.ImageView

import com.zenvetia.app.R
import com.zenvetia.app.base.TTBaseFragment

class TTGuideFragmentTwo : TTBaseFragment() {
    override fun layoutResourceId(): Int {
        return R.layout.tt_guide_item
    }

    override fun initViews(view: View) {
        view.findViewById<ImageView>(R.id.bg_iv).setImageResource(R.mipmap.guide_bg2)
        view.findViewById<ImageView>(R.id.indicator_iv).setImageResource(R.mipmap.guide_indicator2)
        view.findViewById<ImageView>(R.id.title_tv).setImageResource(R.mipmap.guide_title2)
    }
}
