/*
 * Holds the server addresses and the relative endpoint paths used by the request helpers. H5_URL
 * and H5_STATIC_URL choose between the release and test web hosts, and the two agreement page URLs
 * are built on top of H5_STATIC_URL. The API paths carry no host. TTAsyncTask puts a fixed host in
 * front of them before posting, so each constant is only the part after the host.
 */
package com.zenvetia.app.net;

/**
 * Every member is a static final String built from literals, so each one is a compile-time
 * constant. Classes that read these constants copy the values in when they are compiled. After
 * editing a value here, recompile those classes as well, or they keep the old text.
 */
public class TTApi {
    //正式服务器地址
    private static final String H5_URL_RELEASE = "https://loanh5.example";
    /**
     * Static resource host. PRIVACY_PROTOCOL and USER_PROTOCOL reach it through H5_STATIC_URL.
     */
    private static final String H5_STATIC_URL_RELEASE = "https://res.example";
    //测试服务器地址
    private static final String H5_URL_DEBUG = "https://test-loanh5.example";
    /**
     * Test host for static pages. Pointing H5_STATIC_URL here also moves both agreement page
     * links, because they concatenate H5_STATIC_URL.
     */
    private static final String H5_STATIC_URL_DEBUG = "https://test-res.example";

    /**
     * Picks the release web host. Switching environments means changing this line to the DEBUG
     * constant.
     */
    public static final String H5_URL = H5_URL_RELEASE;
    /**
     * Base for the two agreement page URLs below, which append "/app/…html" to it. For example,
     * the privacy page becomes H5_STATIC_URL + "/app/YSXY.html".
     */
    public static final String H5_STATIC_URL = H5_STATIC_URL_RELEASE;

    //隐私协议
    public static final String PRIVACY_PROTOCOL = H5_STATIC_URL + "/app/YSXY.html";
    //用户协议
    public static final String USER_PROTOCOL = H5_STATIC_URL + "/app/YHXY.html";
    // 微信授权
    public static final String WECHAT_AUTH = "/api/auth/wechat";
    //支付宝授权
    public static final String ALIPAY_AUTH = "/api/auth/alipay";
    //修改手机号
    public static final String MODIFY_PHONE = "/api/user/mobile/commit";
    //换绑手机号
    public static final String CHANGE_MOBILE = "/api/api/commitChangeMobile";
    //验证身份证号
    public static final String CHECK_ID_CARD = "/api/user/mobile/idCard/commit";
    //用户行为采点数据
    public static final String UPLOAD_USER_ACCESS_RECORD = "/api/bhv/user/saveUserAccessRecord";
    //提交中止授权原因
    public static final String SAVE_CEASE_AUTH_REASON = "/api/user/config/ceaseReason/save";
    //获取公共配置
    public static final String GET_CONFIG = "/api/user/config/app";
    //登录
    public static final String LOGIN = "/api/user/login/password";
    //获取手机验证码
    public static final String GET_SMS_CODE = "/api/user/sms/send";
    //获取图形验证码
    public static final String GET_PIC_CODE = "/api/user/graphicCode/get";
    //校验图形验证码
    public static final String VERIFY_PIC_CODE = "/api/user/graphicCode/verify";
    //短信登录
    public static final String SMS_LOGIN = "/api/user/login/sms";
    //一键登录
    public static final String ONE_KEY_LOGIN = "/api/user/login/oneKey/mobile";
    //获取一键登录信息
    public static final String FETCH_LOGIN_INFO = "/api/user/login/oneKey";
    //修改密码
    public static final String MODIFY_PASSWORD = "/api/user/password/modifyBySms";
    //注销
    public static final String LOG_OFF = "/api/user/cancellation";
    //退出登录
    public static final String LOG_OUT = "/api/user/login/loginOut";
    //获取用户授权状态
    public static final String CHECK_USER_AUTH = "/api/user/auth/item/query";
    //查询授权内容
    public static final String CHECK_ALL_STATUS = "/api/user/auth/upload/query";
    //上传认证数据
    public static final String UPLOAD_AUTH_DATA = "/api/user/auth/upload/commit";
    //基础信息授权-录入时的默认基础信息
    public static final String QUERY_BASE_INFO = "/api/user/auth/base/query";
    //身份证信息录入
    public static final String COMMIT_USER_ID_CARD_INFO = "/api/user/auth/idCard/commit";
    //身份证信息录入-录入时的默认身份证信息
    public static final String QUERY_ID_CARD_INFO = "/api/user/auth/idCard/query";
    //紧急联系人录入
    public static final String UPDATE_CONTACT = "/api/user/auth/contact/commit";
    //版本升级配置
    public static final String CHECK_VERSION = "/api/config/app/versionUpgradeConfig";
    //提交 基础信息
    public static final String COMMIT_BASE_INFO = "/api/user/auth/base/commit";
    //上传base64文件
    public static final String UPLOAD_BASE64_FILE = "/api/config/common/uploadBase64File";
    //文件类型为ocr图片上传地址信息
    public static final String OCR_BY_API = "/api/user/authTool/ocrByApi";
    //进行身份证ocr信息提取
    public static final String OCR_BY_SDK = "/api/user/authTool/ocrBySDK";
    //获取腾讯ocr配置
    public static final String GET_TX_OCR_SIGN = "/api/user/authTool/ocrBySDK/config";
    //获取人脸链接
    public static final String GET_TX_AUTH_URL = "/api/user/authTool/faceVerify/url";
    //查询省市
    public static final String GET_GEO_CODE_BUSINESS = "/api/config/geocode/v1/total";
    //录入紧急联系人所需配置
    public static final String GET_CONTACT = "/api/user/auth/contact/query";
    //获取协议更新信息
    public static final String GET_PROTOCOL_UPDATE_INFO = "/api/user/config/agreement/query";
    //保存协议更新信息
    public static final String SAVE_PROTOCOL_UPDATE_INFO = "/api/user/config/agreement/save";
    //借款产品列表
    public static final String LOAN_MARKET_URL = "/api/market/app/loanProduct/queryList";
    //应用分发访问记录
    public static final String LOAN_MARKET_ACCESS_RECORD = "/api/market/app/accessRecord/handle";
    //获取首页配置信息
    public static final String GET_HOME_PAGE_CONFIGURES = "/api/user/config/homePage";
    //获取借款信息
    public static final String GET_LOAN_INFO = "/api/aggregation/orderInfo";
    //申请额度
    public static final String APPLY_CREDIT = "/api/personal/app/creditQuota/apply";
    //查看额度
    public static final String GET_CREDIT = "/api/personal/app/creditQuota/query";
    //查看额度详细信息
    public static final String GET_CREDIT_DETAIL = "/api/personal/app/creditQuota/detail/query";
    //提现
    public static final String GETUSER_LOAN = "/api/loan/getWithdrawLoan";
    //批量查询提现审核结果
    public static final String GETUSER_LOANLIST = "/api/loan/getWithdrawLoanList";
    //查询订单分享信息
    public static final String GET_SHARE_INFO = "/api/config/common/qryShareTemplate";
    //查询数据字典值
    public static final String GET_DICT_INFO_BY_CODE = "/api/config/dict/getDictInfoOneByCode";

    //查询账户详情
    public static final String REPAY_DETAIL = "/api/account/repayDetail";
    //查询账户还款计划
    public static final String REPAY_PLANLIST = "/api/account/repayPlanList";
}
