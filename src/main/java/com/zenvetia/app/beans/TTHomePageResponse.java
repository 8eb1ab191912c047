/*
 * Home page response with the available credit, an apply id, status codes, a BigDecimal progress,
 * a seconds countdown and nested LoanData about repayment. Data and LoanData are static, so they
 * can be created without an outer instance.
 */
package com.zenvetia.app.beans;

import java.math.BigDecimal;

public class TTHomePageResponse extends TTBaseResponse {
    public Data data;

    public static class Data {
        public String availableCredit;
        public long creditApplyId;
        public int platform;
        public int creditStatus;
        public BigDecimal authProgress;
        public int rejectedUserConfig;
        public long availableCreditRestSecs;
        public LoanData loanData;

        public static class LoanData {
            public int isRepaying;
            public String repayAmount;
            public int loanStatus;
            public String repayRemindDesc;
            public int currentDayStatus;
        }
    }
}
