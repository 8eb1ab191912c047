/*
 * Response whose Data class declares no fields, so data only shows that the block is present.
 */
package com.zenvetia.app.beans;

public class XDCreditLineResponse extends TTBaseResponse {

    public Data data;

    public class Data {
    }
}
