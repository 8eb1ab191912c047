/*
 * Request holding three string identifiers from earlier OCR and face steps.
 */
package com.zenvetia.app.beans;

public class IDCardRequest {

    public String backOcrUuid;
    public String faceOrderNo;
    public String ocrUuid;
}
