/*
 * Response whose data is a single integer, on top of code and msg.
 */
package com.zenvetia.app.beans;

public class CheckTXLResponse extends TTBaseResponse {

    public int data;
}
