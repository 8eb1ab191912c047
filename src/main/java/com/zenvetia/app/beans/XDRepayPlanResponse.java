/*
 * Response listing plan terms. Each has an id, term, status code and text, amount due, overdue
 * days, expiry and plan uuid. Amounts, days and dates are strings and need parsing before any
 * arithmetic.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.List;

public class XDRepayPlanResponse extends TTBaseResponse {
    public List<Data> data;

    public class Data implements Serializable {

        public int id;
        public String currTerm;
        public int status;
        public String statusDesc;
        public String shouldRepayAmount;
        public String overDueDays;
        public String expireDate;
        public String uuid; // 还款计划uuid
    }
}
