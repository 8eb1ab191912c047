package com.zenvetia.app.beans;

/**
 * The answer to an ID card OCR: the recognition id, and name and number from the front side.
 */
public class PeopleData extends TTBaseResponse {
    public Data data;

    public class Data {
        public String ocrUuid;
        public String name;
        public String idCard;
    }
}
