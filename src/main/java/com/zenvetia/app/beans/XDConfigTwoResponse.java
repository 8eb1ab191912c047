/*
 * Serializable config response with a version, path, business type and product code. It also has a
 * config block holding repay type text and loan amount options as integers.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.List;

public class XDConfigTwoResponse extends TTBaseResponse implements Serializable {

    public String version;
    public String appPath;
    public String businessType;
    public Data config;
    public String productCode;

    public class Data implements Serializable {
        public String repayTypeDes;
        public List<Integer> loanMoney;
    }
}
