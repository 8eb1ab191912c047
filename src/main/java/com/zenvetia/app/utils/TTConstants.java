/*
 * Holds string constants for app, product and merchant codes, and for keys named after user info,
 * config data, protocol consent, region text and the cease-auth records.
 */
package com.zenvetia.app.utils;

public class TTConstants {

    /**
     * These fields are public static but not final, so any code can reassign them at run time.
     */
    public static String TT_PACKAGE_NAME="com.jiwind.loan";
    public static String TT_APP_CODE="tt";
    public static String TT_PRODUCT_CODE="ttfq";
    public static String TT_INSIDE_VERSION="1";
    public static String USER_INFO="user_info";
    public static String CONFIG_DATA="config_data";
    public static String RECOMMEND_TIME="recommend_time";
    public static String MCH_UUID="HST-TTFQ";

    public static String HAS_AGREE_PROTOCOL="has_agree_protocol";
    public static String HAS_AGREE_PROTOCOL_FOR_AUTH="has_agree_protocol_for_auth";
    public static String PRO_CITY_AREA_STR="pro_city_area_str";
    //最后一次触发放弃引导的时间
    public static String LAST_CEASE_AUTH_REASON_TIME="lastOpenCeaseAuthReasonTime";
    public static String CEASE_AUTH_REASON="ceaseAuthReason";

    public static String SHOW_PROTOCOL_DIALOG="show_protocol_dialog";



}
