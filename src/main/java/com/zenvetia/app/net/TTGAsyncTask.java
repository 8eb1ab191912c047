/*
 * Works like TTAsyncTask, but posts through TTGCaller. Because TTGApiUrl.BASE_URL is empty, url
 * must be a full address. The reply is parsed as TTBaseResponse. Codes 2 and 3 close the loading
 * dialog and start a re-login, and code 5 shows the maintenance dialog. In those cases the
 * CallBack is not called. Other parsed replies go to onSuccess, and empty replies or parse errors
 * go to onFails("0").
 */
package com.zenvetia.app.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.beans.TTBaseResponse;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.utils.TTJsonUtils;
import com.zenvetia.app.utils.TTToolsUtil;

import java.util.HashMap;

/**
 * 请求服务器
 */

public class TTGAsyncTask extends AsyncTask<Void, Void, String> {
    private String url;
    private HashMap<String, String> param;
    private CallBack callBack;
    private Context context;

    public TTGAsyncTask(Context context, String url, HashMap<String, String> param, CallBack callBack) {
        this.url = url;
        this.param = param;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The prefix is empty, so url is used exactly as given.
        return TTGCaller.doPost(context, TTGApiUrl.BASE_URL + this.url, this.param);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null && result.length() > 0) {
            try {
                TTBaseResponse base = TTJsonUtils.fromJson(result, TTBaseResponse.class);
                // The second reLogin argument is true only for an Activity other than
                // TTHomePageActivity. A home page or an application context passes false.
                if (base != null && (base.code == 3 || base.code == 2)) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).disLoadingDialog();
                    }
                    TTToolsUtil.reLogin(context, (context instanceof Activity && !(context instanceof TTHomePageActivity)));
                } else if (base != null && base.code == 5) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).disLoadingDialog();
                    }
                    BaseApplication.showMaintainDialog(context, base.msg);
                } else {
                    callBack.onSuccess(result, url);
                }
            } catch (Exception e) {
                // Unlike TTAsyncTask, this branch does not print the exception.
                callBack.onFails("0");
            }
        } else {
            callBack.onFails("0");
        }
    }
}
