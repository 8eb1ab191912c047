// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner), written from the app's calls: makes the pages.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
