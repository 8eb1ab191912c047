/*
 * Builds a JSON string describing the app, the device and the stored user. App and device fields
 * come from TTConstants, TTGKeyConstants, TTToolsUtil and Build; token and mobile fields are added
 * only when TTGUserUtils finds stored user info. An exception during assembly is printed, and
 * whatever was put so far is still returned.
 */
package com.zenvetia.app.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenvetia.app.beans.TTGUserInfo;

import org.json.JSONObject;

public class TTUserUtils {

    public static TTGUserInfo getUserInfo(Context context){
        return TTGUserUtils.getUserInfo(context);
    }

    public static String getUserInfoJson(Context context){
        JSONObject object = new JSONObject();
        try {
            object.put("appPath", TTConstants.TT_PACKAGE_NAME);
            object.put("insideVersion",TTGKeyConstants.VERSION);

            object.put("channelId", TTToolsUtil.getChannel(context));
            object.put("deviceVersion", TTToolsUtil.getOSVersion());
            object.put("deviceId", TTToolsUtil.getIMEI(context));
            object.put("deviceType", "2");
            object.put("appVersion", TTToolsUtil.getAppVersionName(context));
            object.put("mchUuid", TTConstants.MCH_UUID);

            object.put("deviceModel", Build.MODEL);
            TTGUserInfo userInfo = getUserInfo(context);
            if (userInfo != null){
                object.put("accessToken", userInfo.accessToken);
                object.put("refreshToken",userInfo.refreshToken);
                object.put("mobile", userInfo.mobile);
                // The Hst tokens are written as "" when empty so their keys stay present; the
                // other three fields go in as-is, and JSONObject.put drops a key whose value is
                // null.
                object.put("accessTokenHst", TextUtils.isEmpty(userInfo.accessTokenHst)?"":userInfo.accessTokenHst);
                object.put("refreshTokenHst", TextUtils.isEmpty(userInfo.refreshTokenHst)?"":userInfo.refreshTokenHst);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return object.toString();
    }
}
