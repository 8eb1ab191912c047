/*
 * Response carrying two point values as strings.
 */
package com.zenvetia.app.beans;

public class TTValidLoanResponse extends TTBaseResponse {
    public Data data;

    public class Data {
        public String userPoints;
        public String loanPoints;
    }
}
