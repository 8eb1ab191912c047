/*
 * Share response that declares its own code and msg instead of extending TTBaseResponse.
 */
package com.zenvetia.app.beans;

public class ShareResponse {

    public int code;
    public String msg;
    public ShareInfoData data;
}
