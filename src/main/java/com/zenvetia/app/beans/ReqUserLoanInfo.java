/*
 * Request body with a single user loan uuid, which the constructor sets.
 */
package com.zenvetia.app.beans;

public class ReqUserLoanInfo {
    public String userLoanUuid;

    public ReqUserLoanInfo(String userLoanUuid) {
        this.userLoanUuid = userLoanUuid;
    }
}
