// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner), written from the app's calls: one banner page.
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    /** Called once after the holder is made (not from this constructor, so subclass fields are set). */
    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
