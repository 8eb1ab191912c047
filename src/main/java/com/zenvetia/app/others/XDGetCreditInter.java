/*
 * Callback interface delivering a TTLimitInfo to its implementer through getLimit.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.TTLimitInfo;

public interface XDGetCreditInter {
    void getLimit(TTLimitInfo limitInfo);
}
