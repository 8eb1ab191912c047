/*
 * Token refresh request. The constructor takes userUuid second and deviceType third, which differs
 * from the field declaration order.
 */
package com.zenvetia.app.beans;

public class ReqRefreshTokenInfo {
    public String refreshToken;
    public String deviceType;
    public String userUuid;

    public ReqRefreshTokenInfo(String refreshToken, String userUuid, String deviceType) {
        this.refreshToken = refreshToken;
        this.userUuid = userUuid;
        this.deviceType = deviceType;
    }
}
