package com.zenvetia.app.beans;

/**
 * The answer to an image upload: the stored file's URL.
 */
public class CommonImageUpload extends TTBaseResponse {
    public Data data;

    public class Data {
        public String fileUrl;
    }
}
