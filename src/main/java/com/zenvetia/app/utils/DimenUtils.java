package com.zenvetia.app.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * Status bar height in px from the system dimension; 0 when it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
