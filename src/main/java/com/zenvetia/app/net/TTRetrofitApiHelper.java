/*
 * Routes the app from a user action to one of several screens, choosing the target from a stored
 * date or from a server answer. getLoanList and xdToAuthCenterActivity show a loading dialog and
 * send an asynchronous request. When the answer arrives, they dismiss the dialog and then start an
 * activity, show a toast or dialog, or send the user to log in again. The debug flag set by init
 * is kept on the instance and passed on to LogUtil. Callers should call getInstance with the
 * current screen right before any other method, since every method reads the static context.
 */
package com.zenvetia.app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvetia.app.R;
import com.zenvetia.app.activity.LoanListWebView;
import com.zenvetia.app.activity.TTAuthCenterActivity;
import com.zenvetia.app.activity.TTBorrowRecordActivity;
import com.zenvetia.app.activity.TTIdAuthActivity;
import com.zenvetia.app.activity.TTSmartRecommendActivity;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.beans.LoanListResponse;
import com.zenvetia.app.beans.LoanMarketRequest;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.utils.DateUtil;
import com.zenvetia.app.utils.IntentUtil;
import com.zenvetia.app.utils.LogUtil;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.app.utils.TTToastUtil;
import com.zenvetia.app.utils.TTToolsUtil;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton that keeps only the Context from the latest getInstance call. Every method below acts
 * on that context, whichever caller obtained the instance; a request's answer acts on the one
 * current when it was sent.
 */
public class TTRetrofitApiHelper {
    private static TTRetrofitApiHelper instance = null;
    private static Context context;

    /**
     * Synchronized so that two threads cannot both create the instance. Each call, even on an
     * existing instance, replaces the shared context, so the latest caller wins.
     */
    public synchronized static TTRetrofitApiHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new TTRetrofitApiHelper();
        }
        TTRetrofitApiHelper.context = mContext;
        return instance;
    }

    /**
     * 初始化
     *
     */
    public void init(boolean debug) {
        mIsDebug = debug;
        LogUtil.setDebug(debug);
    }

    /**
     * False until init is called; read through isDebug.
     */
    private boolean mIsDebug;

    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 推荐产品页
     */
    public void xdToRecommendActivity() {
        // Only the first call on a given day opens the recommendation screen. The stored date is
        // compared with today's yyyy-MM-dd string, and a missing or different value is replaced
        // with today's before the screen starts. Later calls that same day fetch the loan list
        // instead.
        String recommendDate = TTSharedUtil.getString(context, TTConstants.RECOMMEND_TIME);
        String currentDate = DateUtil.getCurrentDate("yyyy-MM-dd");
        if (TextUtils.isEmpty(recommendDate) || !recommendDate.equals(currentDate)) {
            TTSharedUtil.putString(context, TTConstants.RECOMMEND_TIME, currentDate);
            // The shared context must be an Activity here, or the cast throws ClassCastException.
            IntentUtil.startActivity((Activity) context, TTSmartRecommendActivity.class, null, false);
        } else {
            getLoanList();
        }
    }

    /**
     * 一次性网络请求产品List
     */
    public void getLoanList() {
        // The answer goes to the screen that asked, even when another one takes the helper meanwhile.
        final Context context = TTRetrofitApiHelper.context;
        // The dialog is shown and dismissed only for a BaseActivity; any other Context gets the
        // request without it.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        // A new service proxy is made on each call. enqueue returns at once, and the callbacks
        // below run once the request finishes.
        TTRetrofitNetHelper.getInstance(context)
                .RequestByPost()
                .create(TTRetrofitService.class)
                .getLoanList(new LoanMarketRequest("1"))
                .enqueue(new Callback<LoanListResponse>() {
                    @Override
                    public void onResponse(Call<LoanListResponse> call, Response<LoanListResponse> response) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).disLoadingDialog();
                        }
                        // A response without a parsed body only dismisses the dialog; nothing else
                        // is shown.
                        if (response != null && response.body() != null) {
                            // Codes 2 and 3 send the user to log in again, telling reLogin whether
                            // the context is an Activity. Code 5 shows a maintenance dialog with
                            // the server message, code 0 carries the list, and any other code
                            // shows its message as a toast.
                            if ((response.body().code == 3) || (response.body().code == 2)) {
                                TTToolsUtil.reLogin(context, context instanceof Activity);
                            } else if (response.body().code == 5) {
                                BaseApplication.showMaintainDialog(context, response.body().msg);
                            } else if (response.body().code == 0) {
                                List<LoanListResponse.LoanBean> loanList = response.body().data;
                                // A null or empty list shows a toast instead of opening the list
                                // page.
                                if (loanList != null && loanList.size() > 0) {
                                    Intent intentWeb = new Intent(context, LoanListWebView.class);
                                    // The whole list goes to LoanListWebView as one Serializable
                                    // extra named loanList.
                                    intentWeb.putExtra("loanList", (Serializable) loanList);
                                    context.startActivity(intentWeb);
                                } else {
                                    TTToastUtil.showCustomToast(context, "暂无可推荐产品");
                                }
                            } else {
                                TTToastUtil.showCustomToast(context, response.body().msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoanListResponse> call, Throwable t) {
                        // Network errors and errors in building the request or parsing the reply
                        // land here. The toast text comes from the net_error string resource.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).disLoadingDialog();
                        }
                        TTToastUtil.showCustomToast(context, context.getString(R.string.net_error));
                    }
                });
    }

    /**
     * 认证中心
     */
    public void xdToAuthCenterActivity() {
        // Captured locally so the callback below acts on the screen that made the request, even if
        // the shared context changes meanwhile.
        final Context context = TTRetrofitApiHelper.context;
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        // The answer is handled in the lambda, which checks for a null response before reading it.
        TTRetrofitNetHelper.getInstance(context).queryAuthConfig(context, authConfigResponse -> {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).disLoadingDialog();
            }
            if (authConfigResponse != null && authConfigResponse.data != null) {
                Bundle bundle = new Bundle();
                // An idCardStatus of 0 opens the identity step first with authState 0. Any other
                // value opens the auth center with the whole config.
                if (authConfigResponse.data.idCardStatus == 0) {
                    bundle.putInt("authState", 0);
                    if (authConfigResponse.data.authProgress != null) {
                        // Turns a fraction into the nearest whole percent, e.g. 0.29 gives 29 (its
                        // double times 100 lies just below). A null authProgress leaves the extra unset.
                        bundle.putInt("authProgress", (int) Math.round(authConfigResponse.data.authProgress.doubleValue() * 100));
                    }
                    // Started for a result with request code 0, so the calling Activity receives
                    // the outcome in onActivityResult with that code.
                    IntentUtil.startActivityForResult((Activity) context, TTIdAuthActivity.class, bundle, false, 0);
                } else {
                    // The config object is passed as a Serializable under the key authConfig.
                    bundle.putSerializable("authConfig", authConfigResponse.data);
                    IntentUtil.startActivity((Activity) context, TTAuthCenterActivity.class, bundle, false);
                }
            } else if (authConfigResponse != null && !TextUtils.isEmpty(authConfigResponse.msg)) {
                TTToastUtil.showCustomToast(context, authConfigResponse.msg);
            }
        });

    }

    /**
     * 借款记录
     */
    public void xdToBorrowRecordActivity() {
        // Opens the borrowing record screen directly, without any request. The shared context must
        // be an Activity.
        IntentUtil.startActivity((Activity) context, TTBorrowRecordActivity.class, null, false);
    }
}
