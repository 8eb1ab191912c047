/*
 * Request body with a single loan uuid, which the constructor sets.
 */
package com.zenvetia.app.beans;

public class ReqRepayDetailInfo {
    public String loanUuid;

    public ReqRepayDetailInfo(String loanUuid) {
        this.loanUuid = loanUuid;
    }
}
