/*
 * Request body with one loan uuid, which the constructor sets once.
 */
package com.zenvetia.app.beans;

public class ReqRepayPlanInfo {
    public String loanUuid;

    public ReqRepayPlanInfo(String loanUuid) {
        this.loanUuid = loanUuid;
    }
}
