// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner), written from the app's calls: page changes.
package com.bigkoo.convenientbanner.listener;

import android.support.v7.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /** index is the page's position in the list handed to setPages. */
    void onPageSelected(int index);
}
