/*
 * A guide page that shows the shared guide layout as inflated, with no further view setup.
 */
package com.zenvetia.app.fragment

import android.view.View

import com.zenvetia.app.R
import com.zenvetia.app.base.TTBaseFragment

class TTGuideFragmentOne : TTBaseFragment() {
    override fun layoutResourceId(): Int {
        return R.layout.tt_guide_item
    }

    override fun initViews(view: View) {


    }
}
