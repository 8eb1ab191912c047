/*
 * Runs one POST per instance. On a background thread it hands the parameter map to TTCaller, using
 * a fixed host plus the relative path. Back on the main thread it reads the reply as a BaseBean.
 * Code 5 closes the loading dialog and shows the maintenance dialog instead of calling back. Any
 * other parsed reply goes to onSuccess with the raw text and the path. An empty reply or a parse
 * error gives onFails("0").
 */
package com.zenvetia.app.net;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.beans.BaseBean;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.others.CallBack;

import java.util.HashMap;

/**
 * 请求服务器
 */

public class TTAsyncTask extends AsyncTask<Void, Void, String> {
    private String url;
    private HashMap<String, String> param;
    private CallBack callBack;
    private Context context;

    public TTAsyncTask(Context context, String url, HashMap<String, String> param, CallBack callBack) {
        this.url = url;
        this.param = param;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return TTCaller.doPost(context, "https://api.example" + this.url, this.param);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null && result.length() > 0) {
            try {
                BaseBean base = new Gson().fromJson(result, BaseBean.class);
                // When code is 5, the caller gets neither onSuccess nor onFails, so the loading
                // dialog is closed here instead.
                if (base != null && base.code == 5) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).disLoadingDialog();
                    }
                    BaseApplication.showMaintainDialog(context, base.msg);
                } else {
                    // The unparsed JSON goes to the caller along with the relative path, so one
                    // CallBack can tell requests apart.
                    callBack.onSuccess(result, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onFails("0");
            }
        } else {
            // A null result, which TTCaller returns on any exception, lands here.
            callBack.onFails("0");
        }
    }
}
