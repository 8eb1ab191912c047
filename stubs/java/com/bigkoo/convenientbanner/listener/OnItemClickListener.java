// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner), written from the app's calls: page clicks.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
