/*
 * Has the same term fields as XDRepayPlanResponse.Data, but as a top-level class that also
 * inherits code and msg.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class XDRralPlanResponse extends TTBaseResponse implements Serializable {

    public int id;
    public String currTerm;
    public int status;
    public String statusDesc;
    public String shouldRepayAmount;
    public String overDueDays;
    public String expireDate;
    public String uuid;
}
