/*
 * Identity response with a name, card number, three image URLs and a second token pair.
 */
package com.zenvetia.app.beans;

public class UserIdCardResponse extends TTBaseResponse {
    public Data data;

    public class Data {
        public String name;
        public String idCard;
        public String fidCardImgurl;
        public String zidCardImgurl;
        public String shangtangImgUrl;
        public String accessTokenHst;
        public String refreshTokenHst;
    }
}
