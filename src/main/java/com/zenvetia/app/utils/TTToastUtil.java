package com.zenvetia.app.utils;

import android.content.Context;
import android.widget.Toast;

public class TTToastUtil {

    /**
     * 弹出Toast
     */
    public static void showToast(Context context, String msg) {
        JFUtils.showToast(context,msg,Toast.LENGTH_SHORT,false);
    }

    /**
     * This differs from showToast only in passing Toast.LENGTH_LONG instead of Toast.LENGTH_SHORT
     * as the duration.
     */
    public static void showLongToast(Context context,String msg){
        JFUtils.showToast(context,msg,Toast.LENGTH_LONG,false);
    }


    /**
     * This passes exactly the same arguments as showToast.
     */
    public static void showCustomToast(Context context, String cont) {

        JFUtils.showToast(context,cont,Toast.LENGTH_SHORT,false);
    }

}
