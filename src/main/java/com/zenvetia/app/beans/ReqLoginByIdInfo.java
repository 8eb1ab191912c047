/*
 * Login request filled in one constructor call from a session key and three device identifiers.
 * The arguments follow the field order.
 */
package com.zenvetia.app.beans;

public class ReqLoginByIdInfo {
    public String sessionKey;
    public String imei;
    public String oaid;
    public String registration_id;

    public ReqLoginByIdInfo(String sessionKey, String imei, String oaid, String registration_id) {
        this.sessionKey = sessionKey;
        this.imei = imei;
        this.oaid = oaid;
        this.registration_id = registration_id;
    }
}
