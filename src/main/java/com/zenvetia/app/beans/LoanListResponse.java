/*
 * Response listing products, each with a uuid, name, icon and link URL. LoanBean is static and
 * Serializable, so a single entry can be built or passed on its own.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.List;

public class LoanListResponse extends TTBaseResponse {

    public List<LoanBean> data;

    public static class LoanBean implements Serializable {
        public String uuid;
        public String name;
        public String linkUrl;  // 产品链接地址
        public String icon;
    }
}
