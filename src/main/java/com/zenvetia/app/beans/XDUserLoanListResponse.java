/*
 * Response listing loans. Each has an amount, term, status code, term type text, uuid and loan
 * date, with amounts and dates kept as strings.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.List;

public class XDUserLoanListResponse extends TTBaseResponse {
    public List<Data> data;

    public class Data implements Serializable {

        public String amount;
        public String term;
        public int status;
        public String termTypeDesc;
        public String userLoanUuid;
        public String loanDate;

    }
}
