/*
 * Response with three integer upload flags: address book, call record and message.
 */
package com.zenvetia.app.beans;

public class CheckUploadStatus extends TTBaseResponse {
    public Data data;

    public class Data {
        public int addressBookUpload;
        public int callRecordUpload;
        public int messageIsUpload;
    }
}
