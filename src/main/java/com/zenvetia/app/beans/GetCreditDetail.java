/*
 * Paged response of balance change entries. hasNextPage sits at the top level beside data, not
 * inside it. Each entry's change and after-balance are ints.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class GetCreditDetail extends TTBaseResponse {
    public Data data;
    public boolean hasNextPage;

    public class Data {
        public List<ResultList> list;
    }

    public class ResultList {
        public String createTime;
        public String bizTypeDesc;
        public int balanceChange;
        public String balanceChangeFlag;
        public int balanceAfter;
    }
}
