/*
 * Holds the parsed reply for one user loan order: the data field carries amounts, dates, card,
 * status and term details, and a nested product snapshot carries descriptive texts.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

/**
 * 用户订单详情 bean
 */
public class XDUserLoanResponse extends TTBaseResponse {
    public Data data;

    /**
     * Amount and date fields are kept as strings, so any arithmetic or date handling has to parse
     * them first.
     */
    public class Data implements Serializable {

        public String fee;
        public ProductSnapshot productSnapshot;
        public String totalDueAmount;
        public String loanDate;
        public String endRepayDate;
        public String bankCard;
        public String userLoanUuid;
        public String status;
        public int periods;
        public String totalFee;
        public String bankName;
        public String totalWaitRepayAmount;
        public String totalAlreadyRepayAmount;
        public String dueAmount;
        public String payDate;
        public int loanOrderType;
        public String amount;
        public String term;

    }

    public class ProductSnapshot implements Serializable {

        public String repayTypeDes;
        public String loanUseDes;
        public String termTypeDes;

    }
}
