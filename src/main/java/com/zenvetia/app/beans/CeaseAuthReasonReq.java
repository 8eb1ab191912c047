/*
 * Request body carrying the chosen reasons packed into one string.
 */
package com.zenvetia.app.beans;

public class CeaseAuthReasonReq {
    public String reasons;
}
