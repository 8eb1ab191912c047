/*
 * Response with app configuration: update settings, contact links and phone, an image URL, an
 * integer agreementPopup flag and a regexMobile pattern. The pattern is held as a string and must
 * be compiled before matching.
 */
package com.zenvetia.app.beans;

public class ConfigResponse extends TTBaseResponse {
    public Config data;

    public class Config {
        public TTVersionUpdateConfig updateConfig;
        public String weixinLink;
        public String helpCenter;
        public String customerPhone;
        public String customerPhoneDesc;
        public String creditCenterImgUrl;
        public int agreementPopup;
        public String regexMobile;
    }
}
