/*
 * Request body with a single loan uuid, set directly on the public field.
 */
package com.zenvetia.app.beans;

public class ReqJKProInfo {
    public String loanUuid;
}
