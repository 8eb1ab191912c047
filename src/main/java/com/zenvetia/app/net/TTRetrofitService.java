/*
 * Declares the backend endpoints as a Retrofit interface; each is a POST whose reply Gson maps to
 * the named response bean. Arguments marked @Body are serialized to JSON, and methods without one
 * send a POST with an empty body. TTRetrofitNetHelper creates proxies of it from its cached
 * Retrofit instance and enqueues the returned calls.
 */
package com.zenvetia.app.net;

import com.zenvetia.app.beans.CeaseAuthReasonReq;
import com.zenvetia.app.beans.ContactData;
import com.zenvetia.app.beans.ContactResponse;
import com.zenvetia.app.beans.CreditDetailRequest;
import com.zenvetia.app.beans.GetCreditDetail;
import com.zenvetia.app.beans.IDCardRequest;
import com.zenvetia.app.beans.LoanListResponse;
import com.zenvetia.app.beans.LoanMarketAccessRecord;
import com.zenvetia.app.beans.LoanMarketRequest;
import com.zenvetia.app.beans.ReqRepayDetailInfo;
import com.zenvetia.app.beans.ReqRepayPlanInfo;
import com.zenvetia.app.beans.ReqUserLoanInfo;
import com.zenvetia.app.beans.SaveProtocolUpdateRequest;
import com.zenvetia.app.beans.TTAuthConfigResponse;
import com.zenvetia.app.beans.TTBaseResponse;
import com.zenvetia.app.beans.TTLimitInfo;
import com.zenvetia.app.beans.UserIdCardResponse;
import com.zenvetia.app.beans.UserPersonResponse;
import com.zenvetia.app.beans.VersionUpdateResponse;
import com.zenvetia.app.beans.XDCreditLineResponse;
import com.zenvetia.app.beans.XDRepayDetailResponse;
import com.zenvetia.app.beans.XDRepayPlanResponse;
import com.zenvetia.app.beans.XDUserLoanListResponse;
import com.zenvetia.app.beans.XDUserLoanResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every path starts with "/", so Retrofit resolves it from the root of the base URL's host and
 * ignores any path segment in the base URL.
 */
public interface TTRetrofitService {

    @POST("/api/user/auth/item/query")
    Call<TTAuthConfigResponse> checkAuth();//检测用户哪些项目认证了

    @POST("/api/config/app/versionUpgradeConfig")
    Call<VersionUpdateResponse> checkVersion();

    //----------------------------------个人可用额度------------------------------------------
    @POST("/api/personal/app/creditQuota/query")
    Call<TTLimitInfo> getCredit();

    //----------------------------------额度变动记录------------------------------------------
    @POST("/api/personal/app/creditQuota/detail/query")
    Call<GetCreditDetail> getCreditDetail(@Body CreditDetailRequest request);

    /**
     * Takes no parameters, so the apply request goes out as a POST with an empty body.
     */
    @POST("/api/personal/app/creditQuota/apply")
    Call<XDCreditLineResponse> creditApply();

    /**
     * IDCardRequest carries the OCR and face order identifiers that
     * TTRetrofitNetHelper.commitUserDataIdCard fills in.
     */
    @POST("/api/user/auth/idCard/commit")
    Call<UserIdCardResponse> commitUserIdCardInfo(@Body IDCardRequest idCardRequest);

    @POST("/api/market/app/loanProduct/queryList")
    Call<LoanListResponse> getLoanList(@Body LoanMarketRequest marketRequest);

    @POST("/api/loan/getWithdrawLoanList")
    Call<XDUserLoanListResponse> loanList();

    @POST("/api/loan/getWithdrawLoan")
    Call<XDUserLoanResponse> userLoan(@Body ReqUserLoanInfo loanInfo);

    @POST("/api/account/repayPlanList")
    Call<XDRepayPlanResponse> repayPlan(@Body ReqRepayPlanInfo repayPlanInfo);

    @POST("/api/account/repayDetail")
    Call<XDRepayDetailResponse> repayDetail(@Body ReqRepayDetailInfo reqRepayDetailInfo);

    @POST("/api/user/auth/contact/commit")
    Call<ContactResponse> updateContact(@Body ContactData contactData);

    @POST("/api/market/app/accessRecord/handle")
    Call<TTBaseResponse> uploadAccessRecord(@Body LoanMarketAccessRecord accessRecord);

    @POST("/api/user/config/agreement/save")
    Call<TTBaseResponse> saveProtocolUpdate(@Body SaveProtocolUpdateRequest request);

    /**
     * Shares UserIdCardResponse with commitUserIdCardInfo, so the commit and query replies reach
     * the same auth callback in TTRetrofitNetHelper.
     */
    @POST("/api/user/auth/idCard/query")
    Call<UserIdCardResponse> queryIdCardInfo();

    @POST("/api/user/auth/base/query")
    Call<UserPersonResponse> queryBaseInfo();

    /**
     * Sends only the nested Data part of a base-info reply as the body, so data read through
     * queryBaseInfo can be sent back in the same shape.
     */
    @POST("/api/user/auth/base/commit")
    Call<TTBaseResponse> commitBaseInfo(@Body UserPersonResponse.Data data);

    @POST("/api/user/config/ceaseReason/save")
    Call<TTBaseResponse> saveCeaseAuthReason(@Body CeaseAuthReasonReq reason);

}
