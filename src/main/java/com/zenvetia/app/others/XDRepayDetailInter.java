/*
 * Callback interface delivering an XDRepayDetailResponse to its implementer through
 * repayDetailCall.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDRepayDetailResponse;

public interface XDRepayDetailInter {
    void repayDetailCall(XDRepayDetailResponse repayDetailResponse);
}
