/*
 * Home configuration response: announcement lines, a user count and a map of six fixed ad slots.
 * Each Advertise slot has a type, a rotation interval string, a slot code and name, and a list of
 * Banner entries. Each Banner carries an image, a jump method and URL, and a loginNeed flag.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class TTHomeConfigures extends TTBaseResponse {
    public Data data;

    public class Data {
        public List<String> announcement;
        public AdvertiseMap advSpaceMap;
        public int loanUserNumber;
    }

    public class AdvertiseMap {
        public Advertise adv1_1;
        public Advertise adv2_1;
        public Advertise adv3_1;
        public Advertise adv3_2;
        public Advertise adv2_2;
        public Advertise adv3_3;
    }

    public class Advertise {
        public int type;
        /**
         * The interval is kept as a string, so it must be parsed before it is used as a delay.
         */
        public String rotationInterval;
        public String advSpaceCode;
        public String advSpaceName;
        public List<Banner> advDetailList;
    }

    public class Banner {
        public String uuid;
        public String title;
        public String imgUrl;
        public int jumpMethod;
        public String jumpUrl;
        public int loginNeed;
    }
}
