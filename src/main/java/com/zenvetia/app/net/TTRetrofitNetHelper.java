/*
 * Sends the app's POST requests through one lazily built Retrofit client and turns each reply into
 * a callback value. Each request method gets the shared instance, lets RequestByPost build or
 * reuse the Retrofit object, creates a TTRetrofitService proxy and enqueues one call. Most replies
 * follow the same pattern: a missing body or a failure yields null, often with a network-error
 * toast, and a body whose code is 2 or 3 starts a re-login. A static context is shared by all
 * callers and is replaced by init and by every getInstance call, so loginExpire and the
 * context-free methods act on whichever context was passed last.
 */
package com.zenvetia.app.net;

import android.app.Activity;
import android.content.Context;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.zenvetia.app.R;
import com.zenvetia.app.beans.CreditDetailRequest;
import com.zenvetia.app.beans.GetCreditDetail;
import com.zenvetia.app.beans.IDCardRequest;
import com.zenvetia.app.beans.ReqRepayDetailInfo;
import com.zenvetia.app.beans.ReqRepayPlanInfo;
import com.zenvetia.app.beans.ReqUserLoanInfo;
import com.zenvetia.app.beans.SaveProtocolUpdateRequest;
import com.zenvetia.app.beans.TTAuthConfigResponse;
import com.zenvetia.app.beans.TTBaseResponse;
import com.zenvetia.app.beans.TTLimitInfo;
import com.zenvetia.app.beans.UserIdCardResponse;
import com.zenvetia.app.beans.UserPersonResponse;
import com.zenvetia.app.beans.XDCreditLineResponse;
import com.zenvetia.app.beans.XDRepayDetailResponse;
import com.zenvetia.app.beans.XDRepayPlanResponse;
import com.zenvetia.app.beans.XDUserLoanListResponse;
import com.zenvetia.app.beans.XDUserLoanResponse;
import com.zenvetia.app.others.AuthInterface;
import com.zenvetia.app.others.BaseCallback;
import com.zenvetia.app.others.UserIdCardInterface;
import com.zenvetia.app.others.UserPersonInterface;
import com.zenvetia.app.others.XDCreditInter;
import com.zenvetia.app.others.XDGetCreditDetialInter;
import com.zenvetia.app.others.XDGetCreditInter;
import com.zenvetia.app.others.XDHKPlanListInter;
import com.zenvetia.app.others.XDLoanListInter;
import com.zenvetia.app.others.XDRepayDetailInter;
import com.zenvetia.app.others.XDUserLoanInter;
import com.zenvetia.app.utils.TTToastUtil;
import com.zenvetia.app.utils.TTToolsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TTRetrofitNetHelper {
    /**
     * Shared by every request. init and each getInstance call overwrite it, and loginExpire,
     * getCredit and getCreditDetail read it, so it must be set before those run.
     */
    private static Context context;
    /**
     * Created lazily under the class lock in getInstance, so one helper, and with it one Retrofit
     * client, serves the whole process.
     */
    private static TTRetrofitNetHelper instance;

    /**
     * Built on the first RequestByPost call and reused afterwards. The OkHttpClient inside it
     * keeps the context that was current at that moment for NetCryptoIntercept, and later context
     * changes do not reach it.
     */
    private Retrofit retrofit;

    public static void init(Context mContext) {
        context = mContext;
    }

    /**
     * Returns the singleton and also makes mContext the shared context, even when the instance
     * already existed.
     */
    public static synchronized TTRetrofitNetHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new TTRetrofitNetHelper();
        }
        context = mContext;
        return instance;
    }

    /**
     * Only builds or returns the cached Retrofit object. The HTTP method of each request comes
     * from the TTRetrofitService annotations.
     */
    public Retrofit RequestByPost() {
        if (this.retrofit != null) {
            return this.retrofit;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At BODY level the logger writes headers and the full request and response bodies of
        // every call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order they are added. So the logger sees a request
        // after NetCryptoIntercept has handled it, and sees a response before NetCryptoIntercept
        // does. Connect, read and write each get a separate 30 second limit.
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .addInterceptor(new NetCryptoIntercept(context))
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .dns(new Dns() {

                    // resolves through HTTPDNS; the resolver returns ";"-separated addresses, "0" for none
                    @Override
                    public List<InetAddress> lookup(String hostname) {
                        // Uses the HTTPDNS resolver instead of the system resolver, so every host
                        // this client contacts is resolved through it.
                        String ip = MSDKDnsResolver.getInstance().getAddrByName(hostname);
                        String[] ips = ip.split(";");
                        // OkHttp fails the call with UnknownHostException when lookup returns an
                        // empty list, and that failure reaches the request's onFailure.
                        if (ips.length == 0) {
                            return Collections.emptyList();
                        }

                        List<InetAddress> list = new ArrayList<>(ips.length);

                        // Skips "0" entries and silently drops any entry that getByName cannot
                        // resolve. The returned list can therefore be empty even when ips is not.
                        for (String s : ips) {
                            if (!"0".equals(s)) {
                                try {
                                    // When given a literal IP string, getByName only parses it and
                                    // does no further lookup.
                                    InetAddress address = InetAddress.getByName(s);
                                    list.add(address);
                                } catch (UnknownHostException e) {
                                }
                            }
                        }

                        return list;
                    }
                })
                .build();

        // Gson turns request beans into JSON and JSON replies into the bean types. Service paths
        // that start with "/" are resolved against the host of this base URL.
        this.retrofit = new Retrofit
                .Builder()
                .baseUrl("https://api.credit.example")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * On an expired session (code 2 or 3) this method calls reLogin with true and never calls
     * dataInterface, so the caller gets no callback on that path. A missing body or a failure
     * delivers null.
     */
    public void queryAuthConfig(final Context mContext, final AuthInterface dataInterface) {
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class)
                .checkAuth()
                .enqueue(new Callback<TTAuthConfigResponse>() {
                    @Override
                    public void onResponse(Call<TTAuthConfigResponse> call, Response<TTAuthConfigResponse> response) {
                        // Retrofit leaves body null for non-2xx HTTP statuses, so those replies
                        // are reported like a missing result.
                        if (null == response || response.body() == null) {
                            dataInterface.auth(null);
                        } else {
                            // Across this class, codes 2 and 3 mark an expired session.
                            if (response.body().code == 2 || response.body().code == 3) {
                                TTToolsUtil.reLogin(mContext, true);
                            } else {
                                dataInterface.auth(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TTAuthConfigResponse> call, Throwable t) {
                        dataInterface.auth(null);
                        // Retrofit runs this callback on the Android main thread by default, which
                        // is where the toast is shown.
                        TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
                    }
                });
    }

    /**
     * The caller receives null for a failure, a missing body and an expired session alike, so the
     * value alone cannot tell these apart. Any other body is passed through whatever its code.
     */
    public void applyCredit(Context mContext, final XDCreditInter xdCreditInter) {
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class).creditApply().enqueue(new Callback<XDCreditLineResponse>() {
            @Override
            public void onResponse(Call<XDCreditLineResponse> call, Response<XDCreditLineResponse> response) {
                if (null == response || null == response.body()) {
                    xdCreditInter.credit(null);
                } else if (response.body().code == 2 || response.body().code == 3) {
                    xdCreditInter.credit(null);
                    // The callback runs before loginExpire, so the caller sees null before the
                    // re-login starts.
                    loginExpire();
                } else {
                    xdCreditInter.credit(response.body());
                }
            }

            @Override
            public void onFailure(Call<XDCreditLineResponse> call, Throwable t) {
                xdCreditInter.credit(null);
                TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
            }
        });
    }

    /**
     * upload id card
     */
    public void commitUserDataIdCard(Context mContext, String frontId, String backId, String faceOrderNo, final UserIdCardInterface dataInterface) {
        // Copies the front, back and face order identifiers into IDCardRequest as ocrUuid,
        // backOcrUuid and faceOrderNo, and sends it as the JSON body.
        TTRetrofitService service = getInstance(mContext).RequestByPost().create(TTRetrofitService.class);

        IDCardRequest idCardRequest = new IDCardRequest();
        idCardRequest.ocrUuid = frontId;
        idCardRequest.backOcrUuid = backId;
        idCardRequest.faceOrderNo = faceOrderNo;

        service.commitUserIdCardInfo(idCardRequest).enqueue(new Callback<UserIdCardResponse>() {
            @Override
            public void onResponse(Call<UserIdCardResponse> call, Response<UserIdCardResponse> response) {
                if (response == null || response.body() == null) {
                    dataInterface.auth(null);
                } else {
                    if (response.body().code == 2 || response.body().code == 3) {
                        dataInterface.auth(null);
                        loginExpire();
                    } else {
                        dataInterface.auth(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserIdCardResponse> call, Throwable t) {
                dataInterface.auth(null);
                TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
            }
        });
    }

    /**
     * 借款列表
     */
    public void getUserLoanList(Context mContext, final XDLoanListInter xdLoanListInter) {
        // Follows the same outcome rules as applyCredit: null with a re-login on code 2 or 3, and
        // null with a toast on failure.
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class)
                .loanList()
                .enqueue(new Callback<XDUserLoanListResponse>() {
                    @Override
                    public void onResponse(Call<XDUserLoanListResponse> call, Response<XDUserLoanListResponse> response) {
                        if (null == response || response.body() == null) {
                            xdLoanListInter.loanList(null);
                        } else {
                            if (response.body().code == 2 || response.body().code == 3) {
                                xdLoanListInter.loanList(null);
                                loginExpire();
                            } else {
                                xdLoanListInter.loanList(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<XDUserLoanListResponse> call, Throwable t) {
                        xdLoanListInter.loanList(null);
                        TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
                    }
                });
    }


    /**
     * 立即借款
     */
    public void getUserLoan(Context mContext, ReqUserLoanInfo reqLoanInfo, final XDUserLoanInter xdUserLoanInter) {
        // reqLoanInfo is sent unchanged as the request body. Outcomes follow the applyCredit
        // rules.
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class)
                .userLoan(reqLoanInfo)
                .enqueue(new Callback<XDUserLoanResponse>() {
                    @Override
                    public void onResponse(Call<XDUserLoanResponse> call, Response<XDUserLoanResponse> response) {
                        if (null == response || response.body() == null) {
                            xdUserLoanInter.userLoan(null);
                        } else {
                            if (response.body().code == 2 || response.body().code == 3) {
                                xdUserLoanInter.userLoan(null);
                                loginExpire();
                            } else {
                                xdUserLoanInter.userLoan(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<XDUserLoanResponse> call, Throwable t) {
                        xdUserLoanInter.userLoan(null);
                        TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
                    }
                });
    }


    /**
     * 还款计划列表
     */
    public void repayPlanList(Context mContext, ReqRepayPlanInfo reqRepayPlanInfo, final XDHKPlanListInter xdhkPlanListInter) {
        // reqRepayPlanInfo is sent unchanged as the body. Outcomes follow the applyCredit rules.
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class)
                .repayPlan(reqRepayPlanInfo)
                .enqueue(new Callback<XDRepayPlanResponse>() {
                    @Override
                    public void onResponse(Call<XDRepayPlanResponse> call, Response<XDRepayPlanResponse> response) {
                        if (response == null || response.body() == null) {
                            xdhkPlanListInter.hkPlanList(null);
                        } else {
                            if (response.body().code == 2 || response.body().code == 3) {
                                xdhkPlanListInter.hkPlanList(null);
                                loginExpire();
                            } else {
                                xdhkPlanListInter.hkPlanList(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<XDRepayPlanResponse> call, Throwable t) {
                        xdhkPlanListInter.hkPlanList(null);
                        TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
                    }
                });
    }


    /**
     * 还款详情
     */
    public void getRepayDetail(Context mContext, ReqRepayDetailInfo reqRepayDetailInfo, final XDRepayDetailInter xdRepayDetailInter) {
        // reqRepayDetailInfo is sent unchanged as the body. Outcomes follow the applyCredit rules.
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class)
                .repayDetail(reqRepayDetailInfo)
                .enqueue(new Callback<XDRepayDetailResponse>() {
                    @Override
                    public void onResponse(Call<XDRepayDetailResponse> call, Response<XDRepayDetailResponse> response) {
                        if (null == response || response.body() == null) {
                            xdRepayDetailInter.repayDetailCall(null);
                        } else {
                            if (response.body().code == 2 || response.body().code == 3) {
                                xdRepayDetailInter.repayDetailCall(null);
                                loginExpire();
                            } else {
                                xdRepayDetailInter.repayDetailCall(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<XDRepayDetailResponse> call, Throwable t) {
                        xdRepayDetailInter.repayDetailCall(null);
                        TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
                    }
                });
    }

    /**
     * 查看额度信息
     */
    public void getCredit(final XDGetCreditInter xdGetCreditInter) {
        // Reads the shared context instead of taking one as a parameter. getLimit runs only when
        // the code is 0. Any other non-expired code toasts the server's msg, and a failure or
        // missing body only toasts, so the caller may never hear back.
        getInstance(context).RequestByPost().create(TTRetrofitService.class).getCredit().enqueue(new Callback<TTLimitInfo>() {
            @Override
            public void onResponse(Call<TTLimitInfo> call, Response<TTLimitInfo> response) {
                if (response == null || response.body() == null) {
                    TTToastUtil.showCustomToast(context, context.getString(R.string.net_error));
                } else {
                    if (response.body().code == 2 || response.body().code == 3) {
                        loginExpire();
                    } else {
                        if (response.body().code == 0) {
                            xdGetCreditInter.getLimit(response.body());
                        } else {
                            TTToastUtil.showCustomToast(context, response.body().msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TTLimitInfo> call, Throwable t) {
                TTToastUtil.showCustomToast(context, context.getString(R.string.net_error));
            }
        });
    }

    /**
     * 查看额度变动记录
     */
    public void getCreditDetail(int currentPage, final XDGetCreditDetialInter xdGetCreditDetialInter) {
        // currentPage is the first CreditDetailRequest argument. The page size is always 10.
        getInstance(context).RequestByPost().create(TTRetrofitService.class).getCreditDetail(new CreditDetailRequest(currentPage, 10)).enqueue(new Callback<GetCreditDetail>() {
            // Follows the same outcome rules as getCredit: getGreditDetial runs only for code 0,
            // and every other path ends in a toast or a re-login.
            @Override
            public void onResponse(Call<GetCreditDetail> call, Response<GetCreditDetail> response) {
                if (response == null || response.body() == null) {
                    TTToastUtil.showCustomToast(context, context.getString(R.string.net_error));
                } else {
                    if (response.body().code == 2 || response.body().code == 3) {
                        loginExpire();
                    } else {
                        if (response.body().code == 0) {
                            xdGetCreditDetialInter.getGreditDetial(response.body());
                        } else {
                            TTToastUtil.showCustomToast(context, response.body().msg);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<GetCreditDetail> call, Throwable t) {
                TTToastUtil.showCustomToast(context, context.getString(R.string.net_error));
            }
        });
    }

    /**
     * Passes whether the shared context is an Activity as the second reLogin argument, whereas
     * queryAuthConfig always passes true.
     */
    private void loginExpire() {
        TTToolsUtil.reLogin(context, context instanceof Activity);
    }

    /**
     * uploading protocol update
     */
    public void saveProtocolUpdate(SaveProtocolUpdateRequest request) {
        // Fire and forget: both callbacks are empty, so neither the result nor a failure is
        // reported. It uses this instance directly and leaves the shared context unchanged.
        RequestByPost().create(TTRetrofitService.class)
                .saveProtocolUpdate(request)
                .enqueue(new Callback<TTBaseResponse>() {
                    @Override
                    public void onResponse(Call<TTBaseResponse> call, Response<TTBaseResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<TTBaseResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * query id card info
     */
    public void queryIdCardInfo(Context mContext, final UserIdCardInterface dataInterface) {
        // Follows the same outcome rules as commitUserDataIdCard and reports through the same
        // UserIdCardInterface.auth.
        getInstance(mContext).RequestByPost().create(TTRetrofitService.class).queryIdCardInfo().enqueue(new Callback<UserIdCardResponse>() {
            @Override
            public void onResponse(Call<UserIdCardResponse> call, Response<UserIdCardResponse> response) {
                if (response == null || response.body() == null) {
                    dataInterface.auth(null);
                } else {
                    if (response.body().code == 2 || response.body().code == 3) {
                        dataInterface.auth(null);
                        loginExpire();
                    } else {
                        dataInterface.auth(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserIdCardResponse> call, Throwable t) {
                dataInterface.auth(null);
                TTToastUtil.showCustomToast(mContext, mContext.getString(R.string.net_error));
            }
        });
    }

    /**
     * query user base info
     */
    public void queryBaseInfo(final UserPersonInterface userPersonInterface) {
        // Leaves the shared context unchanged. A network failure delivers null without the toast
        // that most other methods show.
        RequestByPost().create(TTRetrofitService.class)
                .queryBaseInfo()
                .enqueue(new Callback<UserPersonResponse>() {
                    @Override
                    public void onResponse(Call<UserPersonResponse> call, Response<UserPersonResponse> response) {
                        if (null == response || response.body() == null) {
                            userPersonInterface.personInfo(null);
                        } else {
                            if (response.body().code == 2 || response.body().code == 3) {
                                userPersonInterface.personInfo(null);
                                loginExpire();
                            } else {
                                userPersonInterface.personInfo(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserPersonResponse> call, Throwable t) {
                        userPersonInterface.personInfo(null);
                    }
                });
    }

    /**
     * 提交基本信息
     */
    public void commitBaseInfo(UserPersonResponse.Data data, final BaseCallback callback) {
        // Passes any body through without checking its code. A reply with code 2 or 3 therefore
        // reaches the callback and starts no re-login. Null means a failure or a missing body.
        RequestByPost().create(TTRetrofitService.class)
                .commitBaseInfo(data)
                .enqueue(new Callback<TTBaseResponse>() {
                    @Override
                    public void onResponse(Call<TTBaseResponse> call, Response<TTBaseResponse> response) {
                        if (response != null && response.body() != null) {
                            callback.call(response.body());
                        } else {
                            callback.call(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<TTBaseResponse> call, Throwable t) {
                        callback.call(null);
                    }
                });
    }

}
