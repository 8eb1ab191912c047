/*
 * Login result carrying two token pairs and the mobile number.
 */
package com.zenvetia.app.beans;

public class TTGUserInfo extends TTBaseResponse {
    public String refreshToken;
    public String accessToken;
    public String mobile;
    public String accessTokenHst;
    public String refreshTokenHst;
}
