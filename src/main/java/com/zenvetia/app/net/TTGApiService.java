/*
 * Convenience overloads for sending behaviour tracking events. All of them end in
 * TTApiImp.uploadUserAccessRecord, which posts through TTAsyncTask.
 */
package com.zenvetia.app.net;

import android.content.Context;

import com.zenvetia.app.others.CallBack;

/**
 * 请求
 */

public class TTGApiService {

    //用户行为采点数据
    public static void uploadPointData(Context context, String type, String pageId, String pageName,
                                       String elementId, String elementName, String elementPosition, String remark, CallBack callback) {
        // callback is not passed on and stayTime is null, so no stayTime field is sent.
        uploadPointDataWithTime(context, type, pageId, pageName, elementId, elementName, elementPosition, remark, null);
    }

    //用户行为采点数据
    public static void uploadPointData(Context context, String type, String pageId, String pageName,
                                       String elementId, String elementName, String remark, CallBack callback) {
        // elementPosition is passed as "", and the string overload sends it as an empty value
        // rather than leaving it out.
        uploadPointData(context, type, pageId, pageName, elementId, elementName, "", remark, callback);
    }

    //用户行为采点数据
    public static void uploadPointDataWithTime(Context context, String type, String pageId, String pageName,
                                       String elementId, String elementName, String elementPosition, String remark, Long stayTime) {
        // Results are discarded further down, because TTApiImp passes a no-op CallBack.
        TTApiImp.uploadUserAccessRecord(context, type, pageId, pageName, elementId, elementName, elementPosition, remark, stayTime);
    }
}
