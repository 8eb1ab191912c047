/*
 * Response listing repayment records. TTRepayRecordAdapter shows each record's amount, type text
 * and bank name with the last four card characters, and splits createDate into date and time.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class XDRepayDetailResponse extends TTBaseResponse {
    public List<Data> data;

    public class Data {
        public int status;
        public String repayAmount;
        public String repayTypeDesc;
        public String bankCard;
        public String bankName;
        public String createDate;
    }
}
