/*
 * Loads the stored user-info string through TTSPUtils with an empty default and parses it into a
 * TTGUserInfo, so nothing stored yields null.
 */
package com.zenvetia.app.utils;

import android.content.Context;

import com.zenvetia.app.beans.TTGUserInfo;

public class TTGUserUtils {

    public static TTGUserInfo getUserInfo(Context context){
        String userInfo = (String) TTSPUtils.get(context, TTConstants.USER_INFO, "");
        return TTJsonUtils.fromJson(userInfo, TTGUserInfo.class);
    }
}
