/*
 * Carries the sign-up reply data: access and refresh tokens, mobile number and user UUID.
 */
package com.zenvetia.app.beans;

/**
 * 闲蛋用户注册响应bean
 */

public class XDUserResponse extends TTBaseResponse {
    public Data data;

    public class Data {
        public String accessToken;
        public String refreshToken;
        public String mobile;
        public String userUuid;
    }
}
