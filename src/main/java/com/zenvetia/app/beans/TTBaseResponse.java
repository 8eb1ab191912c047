/*
 * Shared base for responses: an integer code and message text.
 */
package com.zenvetia.app.beans;

public class TTBaseResponse {
    public int code;
    public String msg;
}
