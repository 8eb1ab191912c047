/*
 * Runs a three-page intro. It creates the three guide fragments in a fixed order and hands them to
 * a pager adapter, which serves them by position.
 */
package com.zenvetia.app.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import com.zenvetia.app.R
import com.zenvetia.app.base.TTBaseFragment
import com.zenvetia.app.fragment.TTGuideFragmentOne
import com.zenvetia.app.fragment.TTGuideFragmentThree
import com.zenvetia.app.fragment.TTGuideFragmentTwo

class TTGuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the activity opens with no transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tt_guide_activity)

        val viewPager = findViewById<ViewPager>(R.id.tt_view_pager)

        // Page order follows list order, so index 0 is the first guide page.
        val fragments = mutableListOf<TTBaseFragment>()
        fragments.add(TTGuideFragmentOne())
        fragments.add(TTGuideFragmentTwo())
        fragments.add(TTGuideFragmentThree())

        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * Pages come straight from the fixed list, so getCount is 3 and getItem hands back the same
     * instances instead of creating new ones.
     */
    private class ViewPagerAdapter(fm: FragmentManager, private val list: List<TTBaseFragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = list[position]

        override fun getCount(): Int = list.size
    }


}
