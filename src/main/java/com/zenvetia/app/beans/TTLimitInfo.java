/*
 * Serializable quota response with a status, total, balance, used and invalid quota as longs, an
 * end time string and a display status.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class TTLimitInfo extends TTBaseResponse implements Serializable {

    public Data data;

    public class Data implements Serializable {
        public int status;
        public long totalQuota;
        public long balanceQuota;
        public long usedQuota;
        public long invalidQuota;
        public String endTime;
        public int showStatus;
    }
}
