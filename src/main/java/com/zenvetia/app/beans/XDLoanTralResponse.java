/*
 * Serializable trial response pairing an AccountInfo fee string with plan entries typed as
 * XDRralPlanResponse. Because of that type, each entry also inherits code and msg.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.List;

public class XDLoanTralResponse extends TTBaseResponse implements Serializable {

    public Data data;
    public class Data implements Serializable {
        public AccountInfo accountInfo;
        public List<XDRralPlanResponse> repayPlans;
    }
    public class AccountInfo implements Serializable {
        public String fee;
    }
}
