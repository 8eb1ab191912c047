package com.zenvetia.app.utils;

import android.content.Context;

public class TTToastUtil {

    /**
     * 弹出Toast
     */
    public static void showToast(Context context, String msg) {
        JFUtils.showToast(context,msg,0,false);
    }

    /**
     * This differs from showToast only in passing 1 instead of 0 as the third argument.
     */
    public static void showLongToast(Context context,String msg){
        JFUtils.showToast(context,msg,1,false);
    }


    /**
     * This passes exactly the same arguments as showToast.
     */
    public static void showCustomToast(Context context, String cont) {

        JFUtils.showToast(context,cont,0,false);
    }

}
