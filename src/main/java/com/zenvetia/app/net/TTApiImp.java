/*
 * Static request helpers. Most of them copy their arguments into a String map, pair it with a path
 * from TTApi, and start a fresh TTAsyncTask. That task posts the map as JSON and reports back
 * through the CallBack. saveCeaseAuthReason goes through Retrofit instead, with a typed request
 * object, and reports only success or "-1". The two uploadUserAccessRecord overloads pass a
 * CallBack that does nothing, so callers learn nothing about the result. Parameter keys here must
 * match the server's field names exactly.
 */
package com.zenvetia.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.zenvetia.app.beans.CeaseAuthReasonReq;
import com.zenvetia.app.beans.TTBaseResponse;
import com.zenvetia.app.beans.UserAccessRecord;
import com.zenvetia.app.others.CallBack;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求接口
 */

public class TTApiImp {
    //查询订单分享信息
    public static void getShareInfo(Context context, CallBack callback) {
        // The map stays empty because this endpoint takes no fields, but a JSON body is still
        // posted.
        HashMap<String, String> param = new HashMap<>();
        // A new task is created on every call because an AsyncTask instance can only be executed
        // once.
        new TTAsyncTask(context, TTApi.GET_SHARE_INFO, param, callback).execute();
    }

    //支付宝授权
    public static void alipayAuth(Context context, String fileMailbox, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // The key names in each map are what the server reads. Renaming a key here changes the
        // request, even if the Java parameter keeps its name.
        param.put("fileMailbox", fileMailbox);
        new TTAsyncTask(context, TTApi.ALIPAY_AUTH, param, callback).execute();
    }

    //微信授权
    public static void wechatAuth(Context context, String wechatNo, String unzipCode, String fileMailbox, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // All three values are sent as given, including nulls.
        param.put("wechatNo", wechatNo);
        param.put("unzipCode", unzipCode);
        param.put("fileMailbox", fileMailbox);
        new TTAsyncTask(context, TTApi.WECHAT_AUTH, param, callback).execute();
    }

    //修改手机号
    public static void modifyPhone(Context context, String oldMobile, String newMobile, String smsCode, String flag, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("oldMobile", oldMobile);
        param.put("newMobile", newMobile);
        param.put("smsCode", smsCode);
        // flag is forwarded unchanged; nothing here checks its value.
        param.put("flag", flag);
        new TTAsyncTask(context, TTApi.MODIFY_PHONE, param, callback).execute();
    }

    //换绑手机号
    public static void changeMobile(Context context, String card, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // The single field is sent under the key "card".
        param.put("card", card);
        new TTAsyncTask(context, TTApi.CHANGE_MOBILE, param, callback).execute();
    }

    //验证身份证号
    public static void checkIdCard(Context context, String idCard, final String idName, String mobileToken, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("idCard", idCard);
        param.put("idName", idName);
        param.put("mobileToken", mobileToken);
        // scene is fixed at "3" for this check. getTXAuthUrl sends "1" to a different endpoint.
        param.put("scene", "3");
        new TTAsyncTask(context, TTApi.CHECK_ID_CARD, param, callback).execute();
    }

    //用户行为采点数据
    public static void uploadUserAccessRecord(Context context, String type, String pageId, String pageName,
                                              String elementId, String elementName, String elementPosition, String remark, Long stayTime) {
        // Null arguments are still put into the map as null values.
        HashMap<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("pageId", pageId);
        param.put("pageName", pageName);
        param.put("elementId", elementId);
        param.put("elementName", elementName);
        param.put("elementPosition", elementPosition);
        param.put("remark", remark);
        // stayTime is added only when it is non-null, so the field is missing rather than "null".
        // A value such as 1500L is sent as "1500".
        if (stayTime != null) {
            param.put("stayTime", String.valueOf(stayTime));
        }
        // This CallBack does nothing but must not be null, because TTAsyncTask calls it without a
        // null check. Results and failures are dropped.
        new TTAsyncTask(context, TTApi.UPLOAD_USER_ACCESS_RECORD, param, new CallBack() {
            @Override
            public void onSuccess(String result, String url) {}

            @Override
            public void onFails(String error) {}
        }).execute();
    }

    //用户行为采点数据
    public static void uploadUserAccessRecord(Context context, UserAccessRecord record) {
        // record is used without a null check, so it must not be null.
        HashMap<String, String> param = new HashMap<>();
        param.put("type", record.type);
        param.put("remark", record.remark);
        param.put("pageId", record.pageId);
        param.put("pageName", record.pageName);
        param.put("elementId", record.elementId);
        param.put("elementName", record.elementName);
        // elementPosition is left out when it is null or "". The other overload always puts it,
        // even as "".
        if (!TextUtils.isEmpty(record.elementPosition)) {
            param.put("elementPosition", record.elementPosition);
        }
        if (record.stayTime != null) {
            param.put("stayTime", String.valueOf(record.stayTime));
        }
        // Fire-and-forget, the same as the overload above.
        new TTAsyncTask(context, TTApi.UPLOAD_USER_ACCESS_RECORD, param, new CallBack() {
            @Override
            public void onSuccess(String result, String url) {}

            @Override
            public void onFails(String error) {}
        }).execute();
    }


    //提交中止授权原因
    public static void saveCeaseAuthReason(Context context, String reasons, final CallBack callback) {
        // This method does not use the TTAsyncTask path. It gets the shared Retrofit helper and
        // creates a TTRetrofitService proxy for this call.
        TTRetrofitNetHelper helper = TTRetrofitNetHelper.getInstance(context);
        TTRetrofitService retrofitService = helper.RequestByPost().create(TTRetrofitService.class);
        // The request is a typed object instead of a String map, so the field name comes from
        // CeaseAuthReasonReq.
        CeaseAuthReasonReq req = new CeaseAuthReasonReq();
        req.reasons = reasons;
        // enqueue runs the call asynchronously, and exactly one of the two callbacks below runs.
        retrofitService.saveCeaseAuthReason(req).enqueue(new Callback<TTBaseResponse>() {
            @Override
            public void onResponse(Call<TTBaseResponse> call, Response<TTBaseResponse> response) {
                // A non-2xx HTTP status reports "-1" without reading the body.
                if (!response.isSuccessful()) {
                    callback.onFails("-1");
                    return;
                }
                TTBaseResponse baseResponse = response.body();
                if (baseResponse != null) {
                    // Only code 0 counts as success. Any other code reports "-1", including 5,
                    // which TTAsyncTask would turn into a maintenance dialog. onSuccess gets empty
                    // strings, so callers cannot read the response.
                    if (baseResponse.code == 0) {
                        callback.onSuccess("", "");
                    } else {
                        callback.onFails("-1");
                    }
                } else {
                    // An empty body is treated as a failure too.
                    callback.onFails("-1");
                }
            }

            @Override
            public void onFailure(Call<TTBaseResponse> call, Throwable t) {
                // Network and conversion errors arrive here and report the same "-1" as server
                // rejections.
                callback.onFails("-1");
            }
        });
    }


    //登录
    public static void login(Context context, String mobile, String passwordEnc, CallBack callback) {
        // The request goes through TTCaller, whose client carries NetCryptoIntercept.
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        // passwordEnc is forwarded exactly as the caller supplies it.
        param.put("passwordEnc", passwordEnc);
        new TTAsyncTask(context, TTApi.LOGIN, param, callback).execute();
    }

    //获取短信
    public static void getSmsCode(Context context, String mobile, String scene, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        // The caller supplies scene, which is passed through unchanged.
        param.put("scene", scene);
        new TTAsyncTask(context, TTApi.GET_SMS_CODE, param, callback).execute();
    }

    //获取验证码
    public static void getPicCode(Context context, String mobile, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // The graphic code request only needs the mobile number.
        param.put("mobile", mobile);
        new TTAsyncTask(context, TTApi.GET_PIC_CODE, param, callback).execute();
    }

    //校验图片验证码
    public static void verifyPicCode(Context context, String mobile, String graphicCode, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        // mobile is sent with the code so both refer to the same number.
        param.put("graphicCode", graphicCode);
        new TTAsyncTask(context, TTApi.VERIFY_PIC_CODE, param, callback).execute();
    }

    //短信登录
    public static void loginBySmsCode(Context context, String mobile, String smsCode, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        // The code from getSmsCode is sent back together with the same mobile.
        param.put("smsCode", smsCode);
        new TTAsyncTask(context, TTApi.SMS_LOGIN, param, callback).execute();
    }

    //一键登陆
    public static void oneKeyLogin(Context context, String token, String accessToken, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        // Both tokens come from the caller and are sent as given.
        param.put("accessToken", accessToken);
        new TTAsyncTask(context, TTApi.ONE_KEY_LOGIN, param, callback).execute();
    }

    //获取一键登录信息
    public static void fetchLoginInfo(Context context, String oneKeyUuid, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Only oneKeyUuid is sent.
        param.put("oneKeyUuid", oneKeyUuid);
        new TTAsyncTask(context, TTApi.FETCH_LOGIN_INFO, param, callback).execute();
    }

    //修改密码
    public static void modifyPassword(Context context, String mobile, String smsCode, String newPasswordOne, String newPasswordTwo, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("smsCode", smsCode);
        // Both new password fields are sent; nothing here compares them.
        param.put("newPasswordOne", newPasswordOne);
        param.put("newPasswordTwo", newPasswordTwo);
        new TTAsyncTask(context, TTApi.MODIFY_PASSWORD, param, callback).execute();
    }

    //注销
    public static void logOff(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // No fields are sent; the result goes to callback.
        new TTAsyncTask(context, TTApi.LOG_OFF, param, callback).execute();
    }

    //退出登录
    public static void logOut(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Empty body. The CallBack receives the raw result.
        new TTAsyncTask(context, TTApi.LOG_OUT, param, callback).execute();
    }

    //获取授权状态
    public static void checkAllStatus(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Empty map; only the endpoint path identifies the query.
        new TTAsyncTask(context, TTApi.CHECK_ALL_STATUS, param, callback).execute();
    }

    //上传认证内容
    public static void uploadAuthData(Context context, String dataBody, int type, CallBack callback) {
        // This is a raw HashMap, so it compiles with an unchecked warning. The type is turned into
        // text by string concatenation, so 2 becomes "2".
        HashMap param = new HashMap();
        param.put("dataBody", dataBody);
        param.put("type", type + "");
        new TTAsyncTask(context, TTApi.UPLOAD_AUTH_DATA, param, callback).execute();
    }

    //上传base64文件
    public static void UploadImage(Context context, String fileBase64, String fileBusType, String fileName, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // The whole file travels inside the JSON body as one base64 string.
        param.put("fileBase64", fileBase64);
        param.put("fileBusType", fileBusType);
        param.put("fileName", fileName);
        new TTAsyncTask(context, TTApi.UPLOAD_BASE64_FILE, param, callback).execute();
    }

    //获取ocr信息
    public static void ocrByApi(Context context, String ocrUrl, String ocrSource, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ocrUrl", ocrUrl);
        // ocrUrl and ocrSource are passed through unchanged.
        param.put("ocrSource", ocrSource);
        new TTAsyncTask(context, TTApi.OCR_BY_API, param, callback).execute();
    }

    //获取ocr信息
    public static void ocrBySdk(Context context, String ocrUrl, String ocrSource, String orderNo, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("ocrUrl", ocrUrl);
        param.put("ocrSource", ocrSource);
        // Same fields as ocrByApi plus orderNo, sent to the SDK endpoint.
        param.put("orderNo", orderNo);
        new TTAsyncTask(context, TTApi.OCR_BY_SDK, param, callback).execute();
    }

    //获取腾讯ocr信息
    public static void getTXOcrSign(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // No fields are sent; the endpoint returns the OCR config.
        new TTAsyncTask(context, TTApi.GET_TX_OCR_SIGN, param, callback).execute();
    }

    //获取腾讯人脸信息
    public static void getTXAuthUrl(Context context, String idCard, String idName, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("idCard", idCard);
        param.put("idName", idName);
        // scene is fixed at "1" here, unlike the "3" sent by checkIdCard.
        param.put("scene", "1");
        new TTAsyncTask(context, TTApi.GET_TX_AUTH_URL, param, callback).execute();
    }

    //查询省市
    public static void queryProCity(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // level is fixed at "3".
        param.put("level", "3");
        new TTAsyncTask(context, TTApi.GET_GEO_CODE_BUSINESS, param, callback).execute();
    }

    //获取中止授权原因
    public static void getCeaseAuthReason(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // The reasons come from the shared dictionary endpoint, selected by these two fixed keys.
        // The chosen reasons are later sent by saveCeaseAuthReason.
        param.put("system", "assist");
        param.put("typeCode", "ceaseAuthReason");
        new TTAsyncTask(context, TTApi.GET_DICT_INFO_BY_CODE, param, callback).execute();
    }

    //获取紧急联系人配置
    public static void getContact(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Empty map; the endpoint needs no input.
        new TTAsyncTask(context, TTApi.GET_CONTACT, param, callback).execute();
    }

    //获取公共配置
    public static void getConfig(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Same pattern as above: empty map, raw result to callback.
        new TTAsyncTask(context, TTApi.GET_CONFIG, param, callback).execute();
    }

    //获取协议更新信息
    public static void getProtocolUpdateInfo(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // No fields are sent.
        new TTAsyncTask(context, TTApi.GET_PROTOCOL_UPDATE_INFO, param, callback).execute();
    }

    //获取首页配置信息
    public static void getHomePageConfigures(Context context, CallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        // Empty request body.
        new TTAsyncTask(context, TTApi.GET_HOME_PAGE_CONFIGURES, param, callback).execute();
    }

    //获取借款信息
    public static void getLoanInfo(Context context, CallBack callback) {
        // Empty map; the path alone identifies the request.
        HashMap<String, String> param = new HashMap<>();
        new TTAsyncTask(context, TTApi.GET_LOAN_INFO, param, callback).execute();
    }
}
