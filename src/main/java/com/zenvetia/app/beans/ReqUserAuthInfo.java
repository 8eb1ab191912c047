/*
 * Request with an integer source and a product type string, both set by the constructor.
 */
package com.zenvetia.app.beans;

public class ReqUserAuthInfo {
    public int source;
    public String financeProductType;

    public ReqUserAuthInfo(int source, String financeProductType) {
        this.source = source;
        this.financeProductType = financeProductType;
    }
}
