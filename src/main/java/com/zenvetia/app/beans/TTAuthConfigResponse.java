/*
 * Serializable response with a BigDecimal authProgress, integer statuses for each step, a contact
 * count, three titles and a completion flag. Data is a non-static inner class, so building one
 * directly needs an enclosing instance.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.math.BigDecimal;

public class TTAuthConfigResponse extends TTBaseResponse implements Serializable {
    public Data data;

    public class Data implements Serializable {
        public BigDecimal authProgress;
        public int baseInfoStatus;
        public int idCardStatus;
        public int contactInfoStatus;
        public int contactNo;
        public String topTitle;
        public String baseTitle;
        public String increaseTitle;
        public int authComplete;
    }
}
